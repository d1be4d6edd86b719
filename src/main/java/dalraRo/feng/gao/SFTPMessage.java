package dalraRo.feng.gao;

import android.app.Activity;
import android.os.Message;
import android.widget.TextView;

import java.io.File;

import mobilesftpsdk.feng.gao.SFTPNotifications;

import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;

public class SFTPMessage 
	implements SFTPNotifications {

	private final UIHandler m_UIHandler;

	public SFTPMessage(TextView sftpStatus, TreeStateManager<Integer> m_manager, TreeBuilder<Integer> m_treeBuilder, Activity activity) {
		m_UIHandler = new UIHandler(sftpStatus, m_manager, m_treeBuilder, activity);
	}
	
	@Override
	public void notificationHandler(int statCode, String str)
	{
		// obtainMessage ties the message to m_UIHandler, so sendToTarget runs it on that handler's
		// thread whichever thread makes the call.
		Message sshMsg =  m_UIHandler.obtainMessage(UIHandler.SFTPMsg, new MessageInfo(statCode, str));
		sshMsg.sendToTarget();
	}
	
	public void delegateHandler(int statCode, File file, int parentID) {
		// Same message code as notificationHandler, so the UIHandler cannot tell the two apart by
		// code; it has to check whether the MessageInfo carries a string or a File. The parent's
		// node ID rides along in arg1.
		Message sshMsg =  m_UIHandler.obtainMessage(UIHandler.SFTPMsg, parentID, 0, new MessageInfo(statCode, file));
		sshMsg.sendToTarget();
	}
	
	public UIHandler getUIHandler() {
		return m_UIHandler;
	}
}
