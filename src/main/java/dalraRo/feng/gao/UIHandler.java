/*
 * Runs on the main looper and turns SFTP messages posted by the protocol thread into UI changes:
 * status text, toasts, a password prompt and the remote file tree. Each listing entry arrives as
 * its own message. It is stored under a fresh integer ID taken from a counter kept at key 0 of
 * m_remoteFiles, then linked into the tree under the current dir. Full remote paths are rebuilt by
 * walking tree parents and joining names with the session's separator. A homedir or cd reply
 * clears everything, re-adds the root and home nodes, then requests an ls; completed edits drop
 * the current dir's children and list it again.
 */
package dalraRo.feng.gao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobilesftpsdk.feng.gao.MobileSFTPAPIs;

import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

/*
 * UIHandler: 
 * All UI interactions/display are handled in Activity (one thread), 
 * The MobileCall thread send an UI message back to Activity for message/UI displaying 
 */
public class UIHandler extends Handler {
    
	/**
	 * Value of Message.what that marks a MessageInfo payload; a message with any other what goes
	 * to the base Handler.
	 */
	public static final int SFTPMsg = 254;
	private TextView m_statusView = null;
	private TreeStateManager<Integer> m_manager = null;
	private TreeBuilder<Integer> m_remoteTreeBuilder = null;
	private int m_curHomeDirID = 0;
	private final Context m_context;
	
    /**
     * Key 0 is not a node: it holds the last issued ID as a decimal string, which getNextID reads
     * and bumps.
     */
    private final Map<Integer, String> m_remoteFiles; //ID and file/dir info
    /**
     * Holds the name part after the last CMDDELIMITER; an entry without a delimiter stores its
     * whole text here as well.
     */
    private final Map<Integer, String> m_remoteFilenames; //for level > 1 only
    private boolean skippedCurrentDir = false;
    private boolean skippedParentDir = false;
    /**
     * Counts entries added since the last setCurHomeID; a zero count when an ls or dir completes
     * triggers the empty-folder toast.
     */
    private int fileCount = 0; //to show empty msg
    private CountDownTimer m_timer = null;
    public static String remotePathSeparator = "/"; 
    private final String altPathSeparator = "\\";
    public static final String ZERO = "0";
    public static final String SPACE = " ";
    public static final String EMPTSTR = "";
    public static final char DIRCHAR = 'd';
    public static final String PARENTDIR = "..";
    public static final char CURDIR = '.';
    
    @SuppressLint("UseSparseArrays")
	public UIHandler(TextView statusView, TreeStateManager<Integer> treeManager,
    			TreeBuilder<Integer> treeBuilder, Context activity)
    {
    	// Binding to the main looper makes handleMessage run on the UI thread even though messages
    	// are sent from the SFTP thread.
    	super(Looper.getMainLooper());
    	
    	m_statusView = statusView;
    	m_manager = treeManager;
    	m_remoteTreeBuilder = treeBuilder;
    	m_context = activity;
    	m_curHomeDirID = 0;
        fileCount = 0;
        skippedCurrentDir = false;
        skippedParentDir = false;
        m_remoteFiles = new HashMap<Integer, String>();
        m_remoteFilenames = new HashMap<Integer, String>();
    }

    /*
     * handleMessage:UI callback from mobile protocol
     */
    @Override
    public void handleMessage(Message msg)
    {
		if(msg.what != UIHandler.SFTPMsg)
			super.handleMessage(msg);
		else { //SFTP message 
			if(m_timer != null)
				m_timer.cancel();
			
			if (msg.obj != null) {
				MessageInfo msgInfo = (MessageInfo) msg.obj;
				ECommand cmd = msgInfo.Command();
				String message = msgInfo.Info();
				File localFile = msgInfo.LocalFile();
				switch(cmd) {
	            case cmd_update:
	                if (message != null && message.length() > 0)
	                	m_statusView.setText(message);
					break;
	            case cmd_update_wait:
	            case cmd_fata_err:
	                if (message != null && message.length() > 0)
	                	m_statusView.setText(message);
					showMessage(message, false);
					break;
	            case password:
					getPassword();
					break;
	            case cmd_completed:
	            	// For cmd_completed the info text carries the finished command's numeric code
	            	// in base 10, so it is mapped back to an ECommand to choose the follow-up
	            	// step.
	            	int command = Integer.parseInt(message, 10);
					ECommand ecmd = ECommand.getEnum(command);
	            	m_statusView.setText(m_context.getString(R.string.msg_cmd_complete));
	            	switch(ecmd) {
	            	case cd:
	            		((MainActivity)m_context).setRemoteCutID(0);
	            		break;
	            	case ls:
	            	case dir:
	            		if (fileCount == 0) //empty folder
	            			showMessage(m_context.getString(R.string.msg_empty_folder), true);
	            		break;
	            	case mkdir:
	            	case mv:
	            	case put:
	            	case rm:
	            	case rmdir:
	            	case ren:
	            		// An edit changes the current dir's contents, so its children are dropped
	            		// and listed again rather than patched in place.
	            		refreshRemote(m_curHomeDirID);
	            		if(ecmd == ECommand.mv) {
	            			// For mv, the node recorded as cut is removed from its old place if it
	            			// is still in the tree, and the cut ID is reset.
	            			int cutid = ((MainActivity)m_context).getRemoteCutID();
	            			if(m_manager.isInTree(cutid))
	            				m_manager.removeNodeRecursively(cutid);
	            			((MainActivity)m_context).setRemoteCutID(0);
	            		}
	            		if(ecmd == ECommand.mkdir)
	            			m_manager.expandDirectChildren(m_curHomeDirID); 
	            		break;
	            	case get:
	            		// It is ok to merge on the fly for local file
	            		((MainActivity)m_context).getLocalFileSystem().refreshLocal(((MainActivity)m_context).getLocalHomeDir(), 0);//refresh current
	            		break;
	            	}
	            	break;
	            case cmd_failed:
	            	m_statusView.setText(m_context.getString(R.string.msg_cmd_failed));
					showMessage(m_context.getString(R.string.msg_cmd_failed), false);
	            	break;
	            case ls:
	            case dir:
	            	int len = message.length();
	            	// The listing arrives one entry per message. The first entry ending in a
	            	// single "." is taken as the current dir and dropped once per listing.
	            	// skippedCurrentDir is cleared again only by setCurHomeID.
	            	if(!skippedCurrentDir && len > 2 &&
	            			message.charAt(len-1) == CURDIR &&
	            			message.charAt(len-2) != CURDIR) { //skipped 1st "."
	            		skippedCurrentDir = true;
	            		break;
	            	}
	            	if(!skippedParentDir && len > 2 &&
	            			message.charAt(len-1) == CURDIR &&
	            			message.charAt(len-2) == CURDIR) { //skipped 1st ".."
	            		skippedParentDir = true;
	            		// After a rebuild the root gets ID 1 and the home dir ID 2. The ".." entry
	            		// is therefore kept only while the home dir itself is being listed, and
	            		// not when its stored path ends with the separator, as with "/".
	            		String val = m_remoteFiles.get(m_curHomeDirID);
						if(val.charAt(val.length()-1) == remotePathSeparator.charAt(0)
						    || m_curHomeDirID != 2) //show ".." only for a home dir that is not the root
							break;
	            	}
	            	// Every other entry, and a ".." that was kept, becomes a new child of the
	            	// current dir.
	            	add2RemoteDirView(m_curHomeDirID, message);
	            	break;
	            case cmd_lls: // for "lls" or for "delete local"
					if (localFile != null)
						((MainActivity)m_context).getLocalFileSystem().updateLocalListViewCallback(msg.arg1, localFile);
					else if (message != null)
						((MainActivity)m_context).getLocalFileSystem().removeLocalListViewCallback(Integer.parseInt(message));
					// A local file means add that entry under the parent ID in arg1. Otherwise the
					// message is a numeric ID to remove.
					break;
	            case chmod:
	            case del:
	            case get:
	            case help:
	            case lcd:
	            case lpwd:
	            case mget:
	            case mkdir:
	            case mput:
	            case mv:
	            case open:
	            case put:
	            case pwd:
	            case reget:
	            case ren:
	            case reput:
	            case rm:
	            case rmdir:
	            	break;
	            case homedir:
	            	m_statusView.setText(m_context.getString(R.string.msg_connected));
	            	((MainActivity)m_context).setConnectionState(true);
	            	// The separator is switched to backslash when the home path does not start
	            	// with "/". It is static, so the choice carries over to every later path built
	            	// in the session; each new session starts again from "/".
	            	remotePathSeparator = "/";
	            	if(message.length() > 0 && !message.substring(0, 1).contains(remotePathSeparator))
	            		//Windows or Unix-like, UTF8 and non-UTF8 
	            		remotePathSeparator = altPathSeparator;
	            	getFilesInRemoteHomeDir(message);
	            	break;
	            case cd:
	            	// A cd reply carries the new dir path, and the whole tree is rebuilt with it
	            	// as the home dir; unlike homedir, the separator chosen at connect time stays
	            	// unchanged.
	            	getFilesInRemoteHomeDir(message);
	            	break;
	            case close:
	            case quit:
	            case exit:
					((MainActivity)m_context).setConnectionState(false);
					showMessage(m_context.getString(R.string.msg_sftp_close), false);
	            	break;
	            default:
	                showMessage(message, false);
	                break;
	        	}
			}
		}
    }
    
    public String getRemoteFileInfo(int id) {
    	return m_remoteFiles.get(id);
    }
    
    public String getRemoteFileName(int id) {
    	// Root and home nodes (levels 0 and 1) return their whole stored text; deeper nodes return
    	// the name part that getNextID split off.
    	return m_manager.getNodeInfo(id).getLevel() <= 1 ? getRemoteFileInfo(id) : 
			m_remoteFilenames.get(id);
    }
    
	public String getRemoteFullPath(int id) {
		String path = "";
		String plast = "";

		if (m_manager.isInTree(id)) {
			path = getRemoteFileName(id);
			int parentID = m_manager.getParent(id).intValue();
			TreeNodeInfo<Integer> parentInfo = m_manager.getNodeInfo(parentID);
			// Example: with home "/home/u" the ".." entry resolves to "/home"; with home "/home"
			// the last separator is at index 0, so it resolves to "/".
			if(parentInfo.getLevel() == 1 && path.length() == 2 && path.contains(PARENTDIR)) {//".." entry of the home dir
				plast = getRemoteFileName(parentID).trim();
				if(plast.lastIndexOf(remotePathSeparator) == 0) //home dir sits directly under the root
					path = plast.substring(0, 1);
				else
					path = plast.substring(0, plast.lastIndexOf(remotePathSeparator));
			}
			else {
				// Prepends each ancestor's name up to, but not including, the level-0 root node.
				// For example, "docs" under home "/home/u" gives "/home/u/docs", while under home
				// "/" it gives "/docs" because no second separator is added.
				while (parentInfo.getLevel() > 0){ //not root
					plast = getRemoteFileName(parentID).trim();
					if(plast.endsWith(remotePathSeparator))
						path = plast + path;
					else
						path = plast + remotePathSeparator + path;
					parentID = m_manager.getParent(parentID).intValue();
					parentInfo = m_manager.getNodeInfo(parentID);
				}
			}
		}
		return path;
	}
    
    /**
     * Called before a dir is listed, so the skip flags and fileCount apply only to that listing.
     */
    public void setCurHomeID(int id) {
    	m_curHomeDirID = id;
		((MainActivity)m_context).setRemoteSelectedDir(getRemoteFullPath(id), id);
		// reset the listing state for the newly selected dir
        fileCount = 0;
        skippedCurrentDir = false;
        skippedParentDir = false;
    }
    
    public boolean isDir(int id) {
    	String info = getRemoteFileInfo(id);
    	// An entry counts as a dir when its info text starts with 'd'; an unknown ID gives false.
    	return info != null && info.charAt(0) == DIRCHAR;
    }
    
    private void refreshRemote(int parentID) { //refresh remote from parent dir node
    	if(m_manager.isInTree(parentID)) {
    		// Setting the home ID first also resets fileCount and the skip flags, so the "." and
    		// ".." of the new listing are filtered again.
    		setCurHomeID(parentID);
    		showMessage(m_context.getString(R.string.msg_refresh_remote_dir), true);    //toast
    		List <Integer> childList = m_manager.getChildren(parentID);
    		for (int i = 0; i < childList.size(); i++)
				m_manager.removeNodeRecursively(childList.get(i));
    		((MainActivity)m_context).sendThreadRequest(ECommand.ls, getRemoteFullPath(m_curHomeDirID));
    	}	
    }
    
	private void getPassword() {
		AlertDialog.Builder alert = new AlertDialog.Builder(m_context);

		alert.setTitle(m_context.getString(R.string.password));
		alert.setMessage(m_context.getString(R.string.enter_password));

		final EditText input = new EditText(m_context);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());//mask password

		alert.setView(input);

		// The typed text goes straight to the SFTP layer, tagged with the password command code,
		// while Cancel instead issues a quit command.
		alert.setPositiveButton(m_context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				MobileSFTPAPIs.SFTPSend(ECommand.password.getValue(), value.toString());
			}
		});

		alert.setNegativeButton(m_context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Send cancel command to SFTP 
				((MainActivity) m_context).executeCommand("Sending cancel command, please wait...",
						ECommand.quit, EMPTSTR);
			}
		});

		alert.show();
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread; the text is shown both in the
	 * status line and in a toast, short or long depending on _short.
	 */
	public void showMessage(final String msg, final boolean _short) {
		((MainActivity) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_statusView.setText(msg);
				Toast.makeText(m_context, msg, _short ? Toast.LENGTH_SHORT
						: Toast.LENGTH_LONG).show();
			}
		});
	}
    
    /**
     * Removes node 0's subtree if it is present, then resets the builder, both maps and the ID
     * counter.
     */
    public void cleanup() {
    	if(m_manager.isInTree(0)) 
    		m_manager.removeNodeRecursively(0);
    	prepareNewFileSystemInfo();
    }

	private void prepareNewFileSystemInfo() {
		m_remoteTreeBuilder.clear();
		m_remoteFiles.clear(); 
    	m_remoteFiles.put(0, ZERO); //ID starts from 1
		m_remoteFilenames.clear();
		setCurHomeID(0);
	}
    
    private int getNextID(String fileInfo) {
    	// Counter example: if key 0 holds "2", this returns 3 and stores "3"; right after a reset
    	// the first call returns 1.
    	int nextID = Integer.parseInt(m_remoteFiles.remove(0), 10) + 1;
    	m_remoteFiles.put(0, nextID+"");
    	// Text containing CMDDELIMITER is split at its last occurrence: the part before goes to
    	// m_remoteFiles as the info, and the part after goes to m_remoteFilenames as the name.
    	if(fileInfo.contains(MainActivity.CMDDELIMITER)) {
    		String filename = fileInfo.substring(fileInfo.lastIndexOf(MainActivity.CMDDELIMITER)+MainActivity.CMDDELIMITER.length());
			m_statusView.setText("Updating View: "+filename);
    		m_remoteFiles.put(nextID, fileInfo.substring(0, fileInfo.lastIndexOf(MainActivity.CMDDELIMITER)));
    		m_remoteFilenames.put(nextID, filename);
    	}
    	else {
	    	m_remoteFiles.put(nextID, fileInfo);
	    	m_remoteFilenames.put(nextID, fileInfo);
    	}
    	return nextID;
    }
    
    private void getFilesInRemoteHomeDir(String homedir) {
			m_statusView.setText(m_context.getString(R.string.msg_remote_dir)+SPACE+homedir);

			// cleanup resets the counter, so the root gets ID 1 and the home dir ID 2, which the
			// ".." check in handleMessage relies on.
			cleanup();
			
			//Add new rootDir to the empty tree
			int rootID = getNextID(m_context.getString(R.string.remoteFileSystem));
			m_remoteTreeBuilder.sequentiallyAddNextNode(rootID, 0); // so "0" is dummy root to root dir

			//Add the home dir under the root
			m_curHomeDirID = getNextID(homedir);
			((MainActivity)m_context).setRemoteSelectedDir(homedir, m_curHomeDirID);
			m_remoteTreeBuilder.addRelation(rootID, m_curHomeDirID);
			
			//show the new sub-tree  
			((MainActivity)m_context).executeCommand(m_context.getString(R.string.msg_refresh_remote_dir), 
					ECommand.ls, homedir); 
    }
    
    private void add2RemoteDirView(int parentDirID, String fileinfo) {

				// Counted before insertion so that the ls completion step can tell whether any
				// entry arrived.
				fileCount++;
				m_remoteTreeBuilder.addRelation(parentDirID, getNextID(fileinfo));
		
    }
}
