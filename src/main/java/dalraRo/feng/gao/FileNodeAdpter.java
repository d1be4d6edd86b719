/*
 * Shows the remote file tree: each node id is a file handler id, and names, directory flags and
 * full paths are looked up through MainActivity's SFTP UI handler. getCustomDrawable picks an icon
 * from the node's level, whether it is a directory, whether it is expanded and whether it matches
 * MainActivity's remote cut id. A click on a directory records it as the selected remote
 * directory. It then sends "cd" for a level-2 "..", sends "ls" for a directory with no children
 * loaded yet, or only posts a ready status when children are already present.
 */
package dalraRo.feng.gao;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public class FileNodeAdpter extends AbstractTreeViewAdapter<Integer> {

    private static final int DEFAULT_COLLAPSED_RESOURCE =R.drawable.close;
    private static final int DEFAULT_CUTC_RESOURCE =R.drawable.close_cut;
    private static final int DEFAULT_CUTO_RESOURCE =R.drawable.open_cut;
    private static final int DEFAULT_EXPANDED_RESOURCE = R.drawable.open;
    private static final int DEFAULT_FILE_RESOURCE =R.drawable.file;
    private static final int DEFAULT_DIRUP_RESOURCE=R.drawable.dir_up;
    private static final int DEFAULT_HARDDRIVE_RESOURCE=R.drawable.network_drive;
    private static final int DEFAULT_CUT2_RESOURCE=R.drawable.cutfile;
    
    private final TreeStateManager<Integer> treeManager;
    private final MainActivity mainActivity;
    private final Drawable collapsedDrawable;
    private final Drawable openCutExpandDrawable;
    private final Drawable closeCutExpandDrawable;
    private final Drawable expandedDrawable;
    private final Drawable dirUPDrawable;
    private final Drawable fileDrawable;
    private final Drawable fileCutDrawable;
    private final Drawable hardDriveDrawable;
    
    

    /**
     * The activity is cast to MainActivity, so it must be one. All icons are loaded here once and
     * reused on every redraw.
     */
    public FileNodeAdpter(final Activity activity,
            final TreeStateManager<Integer> treeStateManager,
            final int numberOfLevels) {
        super(activity, treeStateManager, numberOfLevels);
        
        mainActivity=(MainActivity)activity;
        treeManager = treeStateManager ;
        hardDriveDrawable=activity.getResources().getDrawable(DEFAULT_HARDDRIVE_RESOURCE);
        dirUPDrawable=activity.getResources().getDrawable(DEFAULT_DIRUP_RESOURCE);
        expandedDrawable = activity.getResources().getDrawable(
                DEFAULT_EXPANDED_RESOURCE);
        collapsedDrawable = activity.getResources().getDrawable(
                DEFAULT_COLLAPSED_RESOURCE);
        fileDrawable=activity.getResources().getDrawable(
        		DEFAULT_FILE_RESOURCE);
        openCutExpandDrawable=activity.getResources().getDrawable(DEFAULT_CUTO_RESOURCE);
        closeCutExpandDrawable=activity.getResources().getDrawable(DEFAULT_CUTC_RESOURCE);
        fileCutDrawable=activity.getResources().getDrawable(DEFAULT_CUT2_RESOURCE);
    }

     /**
      * The node id is the file handler id, so the handler returns that remote file's name.
      */
     private String getDescription(final TreeNodeInfo<Integer> infoNode){
        int fileHandlerID=infoNode.getId();

        return mainActivity.getSFTPMessage().getUIHandler().getRemoteFileName(fileHandlerID);
    } 

    @Override
    public View getNewChildView(final TreeNodeInfo<Integer> treeNodeInfo) {
        final LinearLayout viewLayout = (LinearLayout)getActivity().
                        getLayoutInflater().inflate(R.layout.demo_list_item, null);
 
        return updateView(viewLayout, treeNodeInfo);
    }

    @Override
    public LinearLayout updateView(final View view,
        final TreeNodeInfo<Integer> treeNodeInfo) {
        final LinearLayout viewLayout = (LinearLayout)view;
        final TextView descriptionView = (TextView)viewLayout.
                                findViewById(R.id.demo_list_item_level);
        descriptionView.setText(getDescription(treeNodeInfo));

        return viewLayout;
    }

	/**
	 * Every row is given the same width value of 0.
	 */
	@Override
	public int setListItemWidth(View itemview,
			final TreeNodeInfo<Integer> treeNodeInfo) {
		return 0;
	}
	
	/**
	 * Level 0 is the server root, level 1 its folders, and deeper levels hold folders and files.
	 * The cut variants mark the node whose id equals getRemoteCutID.
	 */
	@Override
	protected Drawable getCustomDrawable(TreeNodeInfo<Integer> nodeInfo) {
		Drawable result=null;
		
		 // A root whose name does not contain the remoteFileSystem string gets no icon, because
		 // result stays null.
		 if(nodeInfo.getLevel()==0){
			 String des=getDescription(nodeInfo);
			 String serverName=mainActivity.getString(R.string.remoteFileSystem);
	    	 if(des.contains(serverName)){
	    		 result=hardDriveDrawable;
	    	 }
	     }
	     else if(nodeInfo.getLevel() ==1){
	    	if(mainActivity.getRemoteCutID()==nodeInfo.getId())
	    	{
	    		if(nodeInfo.isExpanded())
	    			result =openCutExpandDrawable;
	    		else
	    			result=closeCutExpandDrawable;
	    		
	    	}
	    	else{
	    		if(nodeInfo.isExpanded())
	    			result=expandedDrawable;
	    		else
	    			result=collapsedDrawable;
	    	}
	     }
	     else{
	    	 int fileHandlerID=nodeInfo.getId();
	    	 if(mainActivity.getSFTPMessage().getUIHandler().isDir(fileHandlerID)){
	    		String des=getDescription(nodeInfo);
	    		// Length 2 together with contains("..") means the name is exactly "..".
	    		if(des.length()==("..").length()&&des.contains("..")){
	    			result=dirUPDrawable;	    	    		
	    		}
	    		else{
	    			if(mainActivity.getRemoteCutID()==fileHandlerID)
	    			{
	    				if(nodeInfo.isExpanded())
	    					result =openCutExpandDrawable;
	    				else
	    					result=closeCutExpandDrawable;

	    			}
	    			else{
	    				if(nodeInfo.isExpanded())
	    					result=expandedDrawable;
	    				else
	    					result=collapsedDrawable;
	    			}
	    		}
	    	 }
	    	 else{
	    		 if(mainActivity.getRemoteCutID()==fileHandlerID)
		    	 {
		    		 result=fileCutDrawable;
		    	 }
	    		 else{
	    			 result=fileDrawable;
	    		 }
	    	 }
	     }
		return result;
	}	
      
	/**
	 * As a side effect, this makes the node the UI handler's current home id before its full path
	 * is returned.
	 */
	private String getPath(final TreeNodeInfo<Integer> infoNode){
		mainActivity.getSFTPMessage().getUIHandler().setCurHomeID(infoNode.getId());
		return mainActivity.getSFTPMessage().getUIHandler().getRemoteFullPath(infoNode.getId());
	}
	
    @Override
	public void handleItemClick(View view, Object id) {
    	// super runs first, so getSelectedView already refers to the clicked row when it is
    	// recoloured.
    	super.handleItemClick(view, id);

        super.getSelectedView().setTextColor(mainActivity.getResources().getColor(R.color.remotecolor));
        
        // The id is parsed as a decimal string, because the tree hands it over as an Object.
        int remoteFileHandlerNodeID=Integer.parseInt(id.toString(),10);
        
        if(mainActivity.getSFTPMessage().getUIHandler().isDir(remoteFileHandlerNodeID)){
        	TreeNodeInfo<Integer> nodeInfo=treeManager.getNodeInfo(remoteFileHandlerNodeID);
        	mainActivity.setRemoteSelectedDir(getPath(nodeInfo),remoteFileHandlerNodeID);
            String des =getDescription(nodeInfo);
        	// A ".." entry sends "cd" only at level 2; a ".." anywhere else does nothing beyond
        	// recording the selection.
        	if(des.length()==("..").length()&&des.contains("..")){
        		String strMsg;
    			if(nodeInfo.getLevel()==2){
                    strMsg="Sending 'cd' command, please wait...";
                    mainActivity.executeCommand(strMsg,ECommand.cd,getPath(nodeInfo));    				
                }
        	}
        	else{
        	// If children are already loaded, no command is sent and only the ready message is
        	// posted under cmd_update.
        	if(nodeInfo.isWithChildren())
        	{
                mainActivity.getSFTPMessage().notificationHandler(ECommand.cmd_update.getValue(),this.mainActivity.getString(R.string.msg_ready));
        	}
            else
            {
               String strMsg;
               strMsg="Sending 'ls' command, please wait...";
               mainActivity.executeCommand(strMsg,ECommand.ls,getPath(nodeInfo));
            }
        	}
        }
	}
    
    @Override
    public long getItemId(int position) {
        // The position is mapped to its tree id, so the item id is the remote file handler id.
        Integer id = getTreeId(position);
        
        return  id.intValue();
    }

	@Override
	protected boolean handleOnTouch(View v, MotionEvent evt) 
	{
        // The remote list is registered for a context menu only while a finger is down, and
        // unregistered on release.
        switch (evt.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	mainActivity.registerForContextMenu(mainActivity.getRemoteTreeViewList());
            break;
        case MotionEvent.ACTION_UP:
        	mainActivity.unregisterForContextMenu(mainActivity.getRemoteTreeViewList());
            break;
        default:
            break;
        }
        // Returning false leaves the touch unconsumed, so normal clicks and long presses still
        // work.
        return false;
	}
 
}
