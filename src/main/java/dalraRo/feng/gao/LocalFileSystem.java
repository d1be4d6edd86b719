/*
 * Holds the model behind the local file tree: two synchronized maps from node ID to File and to
 * display name, with IDs issued in rising order by getNextID. Listing, deleting, creating,
 * renaming and moving run on new threads. They report back through SFTPMessage, sending each
 * listed file with its parent ID, and each node removal or status text as a notification. The tree
 * grows through the TreeBuilder in changeDir, listDir and updateLocalListViewCallback. cleanup and
 * changeDir both reset the builder and the file map first, so every rebuild starts from an empty
 * tree.
 */
package dalraRo.feng.gao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.calrovia.afiledialog.SFTPLocalChooser;
import ar.com.calrovia.afiledialog.view.FileItem;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;

public class LocalFileSystem {

	/**
	 * This is the directory that createDir and rename relist afterwards. It is set by changeDir,
	 * listDir, setCurHomeID and deleteFile, and from listing threads.
	 */
	private int m_curHomeDirID;
	private final Context m_context;
	private final TextView m_statusView;
	private SFTPLocalChooser m_core;
	private final Map<Integer, File> m_localFiles;
	private final Map<Integer, String> m_localFileNames; 
	private TreeBuilder<Integer> m_localTreeBuilder;
	private TreeStateManager<Integer> m_localManager;
	private final SFTPMessage m_ftpmessage;
	
	@SuppressLint("UseSparseArrays")
	public LocalFileSystem(Context context, TextView status,	TreeBuilder<Integer> localTreeBuilder, TreeStateManager<Integer> manager)
	{	
		m_curHomeDirID = 0;
		m_context = context;
		m_statusView = status;	
		m_core = new SFTPLocalChooser(context);
		m_localTreeBuilder = localTreeBuilder;
		m_localManager = manager;
		// Synchronized because worker threads write these maps while the adapter reads them for
		// display.
		m_localFiles = Collections.synchronizedMap(new HashMap<Integer, File>());
		m_localFileNames = Collections.synchronizedMap(new HashMap<Integer, String>());
		m_ftpmessage = ((MainActivity)m_context).getSFTPMessage();
	}
	public String getLocalFileName(int id)
	{
		return m_localFileNames.get(id);
	}
	public File getLocalFile(int id)
	{
		// Returns null for unknown IDs; key 0 holds the placeholder set by
		// prepareLocalFileSystemInfo.
		return m_localFiles.containsKey(id) ? m_localFiles.get(id) : null;
	}
	public void cleanup()
	{
		// Node 0 is removed only if present; the builder and maps are then reset either way.
		if(m_localManager.isInTree(0))
		{
			m_localManager.removeNodeRecursively(0);
		}
		
		prepareLocalFileSystemInfo();
	}
	public void refreshLocal(int parentID, int id)
	{
		postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_refresh_local_dir));
		// When the parent is node 1 and a real ID is given, only that node is removed and nothing
		// is relisted; id is ignored otherwise. Example: deleting node 7 whose parent is 1 calls
		// refreshLocal(1, 7) and just drops node 7.
		if(parentID == 1 && id != 0)
		{
			removeNodeRecursively(id);
		}
		else if(m_localManager.isInTree(parentID))
		{
			List<Integer> children = m_localManager.getChildren(parentID);
			for (int i = 0; i < children.size(); i++)
			{
				// Node removal goes through the message handler, while the map entries are dropped
				// here at once.
				removeNodeRecursively(children.get(i));
				if (m_localFiles.containsKey(children.get(i)))
				{
					m_localFiles.remove(children.get(i));
				}
				if (m_localFileNames.containsKey(children.get(i)))
				{
					m_localFileNames.remove(children.get(i));
				}	
			}
			// Relists silently, so an emptied folder shows no toast.
			if(getLocalFile(parentID) != null)
				listDir(parentID, getLocalFile(parentID).getAbsolutePath(), true);
		}
		
	}
	
	public boolean parentIsWritableDir(int id)
	{
		File file = getLocalFile(id);
		// Expects id to have a registered File. A directory with no parent gives false; a plain
		// file uses its parent's write permission.
		return file.isDirectory() ? (file.getParentFile() == null ? false : file.getParentFile().canWrite()) : file.getParentFile().canWrite();
	}
	
	public boolean isWritableFile(int id)
	{
		File file = getLocalFile(id);
		// Directories give false whatever their permissions.
		return file.isDirectory() ? false : file.canWrite();
	}
	
	public void performThreadRequest(final ECommand cmd, final String arg)
	{
			// Status text is set on the calling thread before the worker starts. For removal
			// commands, arg is a decimal node ID, and an unknown ID returns without starting a
			// thread. For ren and mv, arg is the old and new path joined by
			// MainActivity.CMDDELIMITER.
			if(cmd == ECommand.rm ||  cmd == ECommand.del || cmd == ECommand.rmdir) 
			{
				File file = getLocalFile(Integer.parseInt(arg));
				if(file == null)
				{
					return;
				}
				m_statusView.setText("Removing " + file.getName() + " please wait...");
			}
			else 
			{
				if(cmd == ECommand.mkdir)
				{
					m_statusView.setText("Creating " + arg + " please wait...");
				}
				else
				{
					if(cmd == ECommand.ren)
					{
						m_statusView.setText("Renaming " + arg.replace(MainActivity.CMDDELIMITER, " to ") + " please wait...");
					}
					else if(cmd == ECommand.mv)
					{
						m_statusView.setText("Moving " + arg.replace(MainActivity.CMDDELIMITER, " to ") + " please wait...");
					}
				}
				
			}
			
			Runnable task = new Runnable()
			{
				public void run(){
					try
					{
						if(cmd == ECommand.rm ||  cmd == ECommand.del || cmd == ECommand.rmdir)
						{
							deleteFile(Integer.parseInt(arg));
						}
						else if(cmd == ECommand.mkdir)
						{
							createDir(arg);
						}
						else if(cmd == ECommand.ren || cmd == ECommand.mv)
						{
							rename(arg, (cmd == ECommand.mv));
						}
					}catch(Exception e){
						postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_cmd_failed));
						showMessage(m_context.getString(R.string.msg_cmd_failed));
					}
				}
			};
			new Thread(task, "").start();		
	}
	public void changeDir(String path, File file) {
		postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_refresh_local_dir) + " "+ path);
		// Resets before adding the root at level 0. The name map keeps its counter, so the new
		// root and home IDs continue from the last issued ID rather than restarting at 1.
		prepareLocalFileSystemInfo();
		int rootID = getNextID(m_context.getString(R.string.localFileSystem), null);
		m_localTreeBuilder.sequentiallyAddNextNode(rootID, 0);
		m_curHomeDirID = getNextID(path, file);
		((MainActivity)m_context).setLocalSelectedDir(path, m_curHomeDirID);
		// The home directory becomes the only child of the root, at level 1.
		m_localTreeBuilder.addRelation(rootID, m_curHomeDirID);
	}
	
	public void listDir(int parentID, File file, boolean silent) {
		// Registers the file as a new child node of parentID; when not silent, its contents are
		// then listed under the new ID on a worker thread.
		m_curHomeDirID = getNextID(file.getName(), file);	
		m_localTreeBuilder.addRelation(parentID, m_curHomeDirID);
		if (!silent)
		{
			listDir(m_curHomeDirID, file.getAbsolutePath(), silent);
		}
	}
	
	public void listDir(final int parentID, final String path, final boolean silent) {
		postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_refresh_local_dir));
		Runnable task = new Runnable()
		{
			public void run(){
				try{
					// loadFolder runs here on the worker thread, off the UI thread.
					List<File> files = loadFiles(path);
					// Written from the worker thread. Each new entry carries parentID itself, so
					// two listings running at once keep their entries apart.
					m_curHomeDirID = parentID;
					// An empty folder adds no nodes and, when silent, posts nothing at all.
					if(files.size() == 0)
					{	
						if (!silent)
						{
							postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_empty_folder));
							showMessage(m_context.getString(R.string.msg_empty_folder));
						}
					}
					else
					{
						for(int i = 0; i < files.size(); i++)
						{
							// Files are not added to the tree here; each is handed to the message
							// handler with its parent ID.
							add2LocalDirView(parentID, files.get(i));
						}					
						postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_ready));
					}
				}catch(Exception e){
					postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_cmd_failed));
				}		
			}
		};
		new Thread(task, "").start();		
	}
	public void updateLocalListViewCallback(int parentID, File file)
	{
		m_statusView.setText("Updating View: " + file.getName());
		// Each file passed back through the handler becomes a child of the folder it was listed
		// in, with a new ID.
		m_localTreeBuilder.addRelation(parentID, getNextID(file.getName(), file));
	}
	
	public void removeLocalListViewCallback(int id)
	{
		if(m_localManager.isInTree(id))
		{
			m_localManager.removeNodeRecursively(id);
		}
	}
	public void setCurHomeID(int id)
	{
		m_curHomeDirID = id;	
		// The selection is only updated when the ID has a registered File.
		if(getLocalFile(m_curHomeDirID) != null)
			((MainActivity)m_context).setLocalSelectedDir(getLocalFile(m_curHomeDirID).getAbsolutePath(),m_curHomeDirID);
	}
	private List<File> loadFiles(String path)
	{
		List<File> list = new LinkedList<File>();
		List<FileItem> files = m_core.loadFolder(path);
		
		for(int i = 0; i < files.size(); i++)
		{
			// Keeps the order loadFolder returns, unwrapping each FileItem into its File.
			list.add(files.get(i).getFile()); 
		}
		return list; 
	}
	
	private void prepareLocalFileSystemInfo()
	{
		// Key 0 of the file map gets a placeholder File. The name map is not cleared, so the ID
		// counter keeps rising across resets.
		File keeper = new File("0");
		m_localTreeBuilder.clear();
		m_localFiles.clear();
		m_localFiles.put(0,keeper);
		m_curHomeDirID = 0;
	}
	
	// Key 0 of the name map holds the last issued ID.
	private int getNextID(String filename, File file)
	{
		int id = 0;
		String curID = "0";
		if(m_localFileNames.containsKey(id))
		{
			curID = m_localFileNames.remove(id);
		}
		// Example: with key 0 holding "4", the next call returns 5, stores "5" under key 0 and
		// maps 5 to filename; the very first call returns 1. A null file registers a name only, as
		// for the root node.
		id = Integer.parseInt(curID, 10) + 1;
		m_localFileNames.put(0, "" + id);
		m_localFileNames.put(id, filename);
		if(file != null)
		{
			m_localFiles.put(id, file);
		}
		return id;
	}

	private void add2LocalDirView(int parentID, File fileInfo) 
	{
		// Under cmd_lls, passes the File and parent ID for the handler to add as a child node.
		m_ftpmessage.delegateHandler(ECommand.cmd_lls.getValue(), fileInfo, parentID);
	}
	
	private void showMessage(final String msg)
	{
		((MainActivity)m_context).runOnUiThread(new Runnable(){
			public void run() 
            {
				// runOnUiThread posts the toast to the UI thread, so worker threads can call
				// showMessage.
				Toast.makeText(m_context, msg, Toast.LENGTH_SHORT).show();
            }
        }); 
	}
	
	private void removeNodeRecursively(int id)
	{
		// Sends the ID as text under cmd_lls; the node leaves the tree only when the handler
		// processes it.
		m_ftpmessage.notificationHandler(ECommand.cmd_lls.getValue(), "" + id);
	}
	private void deleteFile(final int id)
	{	
		File file = getLocalFile(id);
		// Unknown IDs and files already gone are skipped without any message.
		if(file == null || !file.exists())
		{
			return;
		}
		if(deleteDir(file))
		{
			postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_cmd_complete));
			// The deleted node's parent becomes the current directory and is relisted; when that
			// parent is node 1, only the deleted node is removed.
			m_curHomeDirID = m_localManager.getParent(id);
			refreshLocal(m_curHomeDirID, id);

		}
		else
		{
			postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_fail_rm_local));
			showMessage(m_context.getString(R.string.msg_fail_rm_local));
		}
	}
	
	private void createDir(String path)
	{
		if(path == null || path.length() == 0)
		{
			return;
		}
		// An existing directory counts as success; on success the current directory is relisted.
		if(createDirIfNotExists(path))
		{
			postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_cmd_complete));
			refreshLocal(m_curHomeDirID,0);
		}
		else
		{
			postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_fail_mkdir_local));
			showMessage(m_context.getString(R.string.msg_fail_mkdir_local));
		}	
	}
	
	private void rename(String path, boolean move)
	{
		if(path == null)
		{
			return;
		}
		// Splits at the last delimiter: "/a/x", the delimiter, then "/b/y" gives old path "/a/x"
		// and new path "/b/y". A string without the delimiter throws, and the calling thread
		// reports that as a failure.
		String oldpath = path.substring(0, path.lastIndexOf(MainActivity.CMDDELIMITER));
		String newpath = path.substring(path.lastIndexOf(MainActivity.CMDDELIMITER)+MainActivity.CMDDELIMITER.length());
		if(renameFile(oldpath,newpath))
		{
			postUpdateMessage(ECommand.cmd_update, m_context.getString(R.string.msg_cmd_complete));
			refreshLocal(m_curHomeDirID,0);
			if(move)
			{		
				// After a move, the cut node is removed through the handler and the cut ID is
				// reset to 0, so no node keeps the cut icon.
				removeNodeRecursively(((MainActivity)m_context).getLocalCutID());
				((MainActivity)m_context).setLocalCutID(0);
			}
		}	
		else
		{
			String error = move ? m_context.getString(R.string.msg_fail_move_local) : m_context.getString(R.string.msg_fail_rename_local);
			postUpdateMessage(ECommand.cmd_update, error);
			showMessage(error);
		}
	}
	private void postUpdateMessage(ECommand cmd, String message)
	{
		// Sends the command's integer value and the text to the handler.
		m_ftpmessage.notificationHandler(cmd.getValue(), message);
	}
	private boolean deleteDir(File dir) 
	{			
		if (dir.isDirectory()) 
		{
			// list() gives null when the directory cannot be read, and that counts as failure.
			String[] children = dir.list();
			if (children == null)
			{
				return false;
			}
			for (int i = 0; i < children.length; i++) 
			{
				postUpdateMessage(ECommand.cmd_update,  "Deleting " + children[i]);
				// Deletes depth first. The first failing child stops the walk, so the children
				// already deleted stay gone and the directory stays in place.
				boolean success = deleteDir(new File(dir, children[i]));
		        if (!success) 
		        { 
		            return false;
		        }
		    }	    
		}			
		return dir.delete();
	}
	
	private boolean createDirIfNotExists(String fullpath) 
	{
	    boolean ret = true;
	    // Splits at the last separator, and mkdirs also creates any missing parents. A path with
	    // no separator makes substring throw.
	    String path = fullpath.substring(0, fullpath.lastIndexOf(File.separator));
	    String name = fullpath.substring(fullpath.lastIndexOf(File.separator)+1);
	    File file = new File(path, name);
	    if (!file.exists()) 
	    {
	    	if(!file.mkdirs())
	           ret = false;
	    }
	    return ret;
    }
	
	private boolean renameFile(String oldName, String newName)
	{
		String path1 = oldName.substring(0, oldName.lastIndexOf(File.separator));
		String name1 = oldName.substring(oldName.lastIndexOf(File.separator)+1);
		String path2 = newName.substring(0, newName.lastIndexOf(File.separator));
		String name2 = newName.substring(newName.lastIndexOf(File.separator)+1);
		
		File from = new File(path1, name1);
		File to = new File(path2, name2);
		// Returns false both for a missing source and for a failed renameTo, so both cases give
		// the same error message.
		if(from.exists())
			return from.renameTo(to);
		else
			return false;
	}
}
