/*
 * Shows local files in a tree list where each node is an Integer ID, and looks up each node's name
 * and File through the activity's LocalFileSystem. Icons depend on the node's level, whether it is
 * a directory, whether its name is exactly "..", and whether its ID matches the activity's cut ID.
 * A click on a directory records it as the selected local directory, then moves up, reports ready,
 * or starts a listing. A touch press registers the list for a context menu and the release
 * unregisters it.
 */
package dalraRo.feng.gao;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public class LocalFileNodeAdapter extends AbstractTreeViewAdapter<Integer>
{
	private final Drawable hardDriveDrawable;
	private final Drawable dirUPDrawable;
	private final Drawable expandedDrawable;
	private final Drawable collapsedDrawable;
	private final Drawable fileDrawable;
	private final Drawable openCutExpandDrawable;
	private final Drawable closeCutExpandDrawable;
	private final Drawable fileCutDrawable;
	private final MainActivity mainActivity;
	private final TreeStateManager<Integer> treeManager;
	private static final int DEFAULT_HARDDRIVE_RESOURCE = R.drawable.hd;	
	private static final int DEFAULT_DIRUP_RESOURCE = R.drawable.dir_up;	
	private static final int DEFAULT_CUTC_RESOURCE = R.drawable.close_cut;	
	private static final int DEFAULT_CUTO_RESOURCE = R.drawable.open_cut;
	private static final int DEFAULT_CUT2_RESOURCE = R.drawable.cutfile;
	private static final int DEFAULT_FILE_RESOURCE = R.drawable.file;
	private static final int DEFAULT_COLLAPSED_RESOURCE = R.drawable.close;
	private static final int DEFAULT_EXPANDED_RESOURCE = R.drawable.open;
	
	public LocalFileNodeAdapter(final Activity activity,
			final TreeStateManager<Integer> treeStateManager,
			final int numberOfLevels) {
		super(activity, treeStateManager, numberOfLevels);
		// The activity must be a MainActivity, or this cast throws ClassCastException during
		// construction.
		mainActivity = (MainActivity) activity;
		treeManager = treeStateManager;
		hardDriveDrawable = activity.getResources().getDrawable(DEFAULT_HARDDRIVE_RESOURCE);
		dirUPDrawable = activity.getResources().getDrawable(DEFAULT_DIRUP_RESOURCE);
		expandedDrawable = activity.getResources().getDrawable(DEFAULT_EXPANDED_RESOURCE);
		collapsedDrawable = activity.getResources().getDrawable(DEFAULT_COLLAPSED_RESOURCE);
		fileDrawable = activity.getResources().getDrawable(DEFAULT_FILE_RESOURCE);
		openCutExpandDrawable = activity.getResources().getDrawable(DEFAULT_CUTO_RESOURCE);
		closeCutExpandDrawable = activity.getResources().getDrawable(DEFAULT_CUTC_RESOURCE);
		fileCutDrawable = activity.getResources().getDrawable(DEFAULT_CUT2_RESOURCE);
	}

	/**
	 * Reads the LocalFileSystem name map by node ID, so it returns null for an ID with no
	 * registered name.
	 */
	private String getDescription(final TreeNodeInfo<Integer> treeNodeInfo) {
		int id = treeNodeInfo.getId();
		return mainActivity.getLocalFileSystem().getLocalFileName(id);
	}

	@Override
	public View getNewChildView(final TreeNodeInfo<Integer> treeNodeInfo) {
		final LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.demo_list_item, null);
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public LinearLayout updateView(final View view,
			final TreeNodeInfo<Integer> treeNodeInfo) {
		final LinearLayout viewLayout = (LinearLayout) view;
		final TextView descriptionView = (TextView) viewLayout
				.findViewById(R.id.demo_list_item_level);
		descriptionView.setText(getDescription(treeNodeInfo));
		return viewLayout;
	} 

	@Override
	public int setListItemWidth(View itemview, TreeNodeInfo<Integer> treeNodeInfo)
	{
		return 0;
	}
	
	@Override
	protected Drawable getCustomDrawable(TreeNodeInfo<Integer> nodeInfo)
	{
		final Drawable ret;
		// Level 0 is the root drive node. Level 1 always gets a folder icon, plain or cut, without
		// checking the file system.
		if (nodeInfo.getLevel() == 0)
		{ 
			ret = hardDriveDrawable;
		}
		else if (nodeInfo.getLevel() == 1)
		{
			if(mainActivity.getLocalCutID() == nodeInfo.getId().intValue())
			{
				ret = nodeInfo.isExpanded() ? openCutExpandDrawable : closeCutExpandDrawable;
			}
			else
			{
				ret = nodeInfo.isExpanded() ? expandedDrawable : collapsedDrawable;
			}
		}
		else
		{
			int id = nodeInfo.getId();
			// isDir is false for IDs with no File, so such nodes fall through to the file icons.
			if(isDir(id))
			{
				String des = getDescription(nodeInfo);
				// Length 2 plus containing ".." means the name is exactly "..", so "a.." with
				// length 3 fails; such a name gets the up icon in place of a folder icon.
				if(des.length() == "..".length() && des.contains(".."))
				{
					ret = dirUPDrawable;
				}
				else if(mainActivity.getLocalCutID() == id)
				{
					ret = nodeInfo.isExpanded() ? openCutExpandDrawable : closeCutExpandDrawable;
				}
				else
				{
					ret = nodeInfo.isExpanded() ? expandedDrawable : collapsedDrawable;	
				}	
			}
			else
			{
				if(mainActivity.getLocalCutID() == id)
				{
					ret = fileCutDrawable;
				}
				else
				{
					ret = fileDrawable;
				}		
			}	
		}
		return ret;
	}
	private boolean isDir(int id)
	{
		File info = mainActivity.getLocalFileSystem().getLocalFile(id);
		// Unregistered IDs count as non-directories, so wherever isDir was true first, getPath
		// finds a File.
		return info == null ? false : info.isDirectory();
	}
	
	private String getPath(TreeNodeInfo<Integer> nodeInfo) {
		File info = mainActivity.getLocalFileSystem().getLocalFile(nodeInfo.getId());
		return info.getAbsolutePath();
	}

	private File getFile(TreeNodeInfo<Integer> nodeInfo) {
		return mainActivity.getLocalFileSystem().getLocalFile(nodeInfo.getId());
	}

	@Override
	public void handleItemClick(View view, Object id) {
		super.handleItemClick(view, id);
		// The highlight colour is applied to any clicked row; only directories go on to the steps
		// below.
		super.getSelectedView().setTextColor(mainActivity.getResources().getColor(R.color.localcolor));
		// The clicked item's ID arrives as an Object and is parsed as a decimal node ID.
		int nodeID = Integer.parseInt(id.toString(), 10);
		if(isDir(nodeID))
		{
			TreeNodeInfo<Integer> nodeInfo = treeManager.getNodeInfo(nodeID);
			// This runs before the branches below, so even a ".." entry becomes the selected
			// directory.
			mainActivity.setLocalSelectedDir(getPath(nodeInfo), nodeID);
			String des = getDescription(nodeInfo);
			if(des.length() == "..".length() && des.contains(".."))
			{
				// Only a ".." at level 2, a direct child of the home node, changes directory, and
				// changeDir rebuilds the whole tree with that path as the new home node. Deeper
				// ".." entries are only selected.
				if(nodeInfo.getLevel() == 2)
				{
					mainActivity.getLocalFileSystem().changeDir(getPath(nodeInfo), getFile(nodeInfo));
				}
			}
			else
			{
				// A directory that already has child nodes is not listed again; only a ready
				// status is posted.
				if(nodeInfo.isWithChildren())
				{
					mainActivity.getSFTPMessage().notificationHandler(ECommand.cmd_update.getValue(), 
							mainActivity.getString(R.string.msg_ready));	
				}
				else
				{
					// Not silent, so an empty folder is reported to the user.
					mainActivity.getLocalFileSystem().listDir(nodeID,getPath(nodeInfo), false);
					
				}			
			}		
		}
	}

	@Override
    public long getItemId(int position) {
        // Item IDs are the tree node IDs, the same keys the LocalFileSystem maps use.
        Integer node = getTreeId(position);
        return node.intValue();
    }
	
	@Override
	protected boolean handleOnTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mainActivity.registerForContextMenu(mainActivity.getLocalTreeViewList());
			break;
		case MotionEvent.ACTION_UP:
			mainActivity.unregisterForContextMenu(mainActivity.getLocalTreeViewList());
			break;
		}
		// Returns false on every action, so the touch is not reported as consumed.
		return false;
	}
}
