/*
 * Shows an SFTP client screen with the remote tree in the top pane and local storage trees in the
 * bottom pane, and turns tree context-menu picks into commands. Each pick builds a command and one
 * argument string whose fields are joined by CMDDELIMITER, asks for confirmation, then
 * executeCommand sends remote commands on a fresh thread through MobileSFTPAPIs.SFTPSend, or hands
 * local ones to LocalFileSystem when the toast is null. Selected folders, cut node IDs, m_isDir
 * and m_connected are shared between the menu handlers, the dialogs and the other classes that
 * call the public setters. onCreate must load the native library before initGUI registers
 * SFTPMessage as the data handler, and startSFTP initialises the session before it starts the
 * message pump. Connection settings and host history are kept in two private files.
 */
package dalraRo.feng.gao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.splitview.SplitView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobilesftpsdk.feng.gao.MobileSFTPAPIs;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;


public class MainActivity extends Activity {
	/**
	 * Depth limit passed to both tree adapters.
	 */
	private final int MAXLEVEL = 100;
	/**
	 * Private file holding user, host and port joined by GLUE, read and written by userSettings.
	 */
	private final String USERSETTINGS = "sftp_settings";
	/**
	 * Private file of past hosts, one per line, used for the host suggestions in the settings
	 * dialog.
	 */
	private final String HOSTNAMES = "hostnames";
	private final String EmptyStr = "";
	/**
	 * Thread name for the message pump started by startSFTP.
	 */
	private final String PUMP = "pumper"; 
	/**
	 * Extra field that prepare2ExecuteCommand appends to the cd sent ahead of a recursive upload.
	 */
	private final String SILENT = "silent";
	/**
	 * Fallback type from getMimeType when a file name has no extension or an unknown one.
	 */
	private final String PLAINTEXT = "text/plain"; 
	/**
	 * Separates the fields inside a single command argument, for example source and destination,
	 * and prepare2ExecuteCommand splits on its last occurrence.
	 */
	public static final String CMDDELIMITER = "!@#";
	/**
	 * Used two ways: as the field separator in the settings file, and as a placeholder in messages
	 * and arguments that getUserInput replaces with what the user typed.
	 */
	public static final String GLUE = "@!@";
	
	/**
	 * Tag values set on the two tree views so the context-menu handlers can tell which tree was
	 * pressed.
	 */
	private static final Integer CONTEXT_MENU_REMOTE = 1;
	private static final Integer CONTEXT_MENU_LOCAL = 2;
    
	private final int SSH_DEFAULT_PORT = 22;
	/**
	 * Connection target, filled from the saved bundle, the settings file or the settings dialog,
	 * and passed to SFTPInit.
	 */
	private String m_ssh_ip = EmptyStr;
	private String m_ssh_user = EmptyStr;
	private int m_ssh_port = SSH_DEFAULT_PORT;
	
	/**
	 * Remote tree state, whose node IDs are the same ints that the UIHandler uses to look up
	 * paths, names and types.
	 */
	private TreeStateManager<Integer> m_manager = null;
	
	/**
	 * Local tree state, whose node IDs are resolved to files through LocalFileSystem.getLocalFile.
	 */
	private TreeStateManager<Integer> m_localManager = null; 
	
	private TreeBuilder<Integer> m_treeBuilder = null; 
	
	private TreeBuilder<Integer> m_localTreeBuilder = null; 
	
	private FileNodeAdpter m_simpleAdapter = null;  
	private LocalFileNodeAdapter m_localSimpleAdapter = null; 
	/**
	 * Registered with MobileSFTPAPIs as the data handler; its UIHandler maps remote node IDs to
	 * paths and tracks the current home node.
	 */
	private SFTPMessage m_receivedMessage;
	private LocalFileSystem m_localFileSystem = null;
	private TreeViewList m_remoteTreeView;
	private TreeViewList m_localTreeView;
	/**
	 * Download destination; a pull is refused while its ID is 0 or the path is null or empty.
	 */
	private String m_localSelectedDir = null;
	
	/**
	 * Upload destination; a push is refused while its ID is 0 or the path is null or empty.
	 */
	private String m_remoteSelectedDir = null; 
	
	/**
	 * Set by each context action from the pressed node and read again later in getUserInput when a
	 * rename finishes, so it must hold the same node's type until the dialog closes.
	 */
	private boolean m_isDir = false; 
	
	/**
	 * Changed through setConnectionState; controls which of connect and disconnect is shown,
	 * whether push is offered, and the exit fallback in finalCheckOnExit.
	 */
	private boolean m_connected = false;
	
	private int m_localSelectedDirID = 0;
	
	private int m_remoteSelectedDirID = 0; 
	
	/**
	 * ID of the local node marked by Cut, or 0 when nothing is marked; it is reset whenever the
	 * node has left the tree.
	 */
	private int m_localCutID = 0; 
	
	/**
	 * Remote counterpart of m_localCutID, with the same rule that 0 means nothing is marked.
	 */
	private int m_remoteCutID = 0; 
	
	/**
	 * Used by other classes and by rename of a remote directory, which makes the directory's
	 * parent the upload destination.
	 */
	public void setRemoteSelectedDir(String dir, int id) {
		this.m_remoteSelectedDir = dir;
		this.m_remoteSelectedDirID = id;
	}
	
	public void setLocalSelectedDir(String dir, int id) {
		this.m_localSelectedDir = dir;
		this.m_localSelectedDirID = id;
	}
	
	/**
	 * Connection flag setter, used by classes outside this activity.
	 */
	public void setConnectionState(boolean con) {
		this.m_connected = con;
	}
	
	public boolean getConnectionState() {
		return this.m_connected;
	}
	
	/**
	 * Returns the selected local folder's node ID, not a path.
	 */
	public int getLocalHomeDir() {
		return this.m_localSelectedDirID;
	}
	
	public int getRemoteCutID() {
		return this.m_remoteCutID;
	}
	
	public int getLocalCutID() {
		return this.m_localCutID;
	}
	
	public void setRemoteCutID(int id) {
		this.m_remoteCutID = id;
	}
	
	public void setLocalCutID(int id) {
		this.m_localCutID = id;
	}
	
	/**
	 * Each command runs on a new unnamed thread so the native send stays off the UI thread;
	 * exceptions from the send are dropped.
	 */
	public void sendThreadRequest(final ECommand cmd, final String arg) {
		Runnable rn = new Runnable() {
			public void run() {
				try {
					sendSFTPCommand(cmd, arg);
				} catch (Exception e) {
				}
			}
		};
		
		new Thread(rn, EmptyStr).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before initGUI, which calls MobileSFTPAPIs.SFTPSetDataHandler.
		System.loadLibrary("mobileSFTPjni");
		initGUI(savedInstanceState);
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Null strings are stored as EmptyStr and port 0 as 22, so a restored instance never reads
		// null for these keys.
		savedInstanceState.putString(getString(R.string.target_user), this.m_ssh_user!= null? this.m_ssh_user:EmptyStr);
		savedInstanceState.putString(getString(R.string.target_ip), this.m_ssh_ip != null?this.m_ssh_ip:EmptyStr);
		savedInstanceState.putInt(getString(R.string.target_port), this.m_ssh_port != 0?this.m_ssh_port:SSH_DEFAULT_PORT);
		
		// Also written to the settings file, so a cold start with a null bundle can still reload
		// the target through userSettings(true, ...).
		if (this.m_ssh_user != null && this.m_ssh_ip != null && this.m_ssh_port != 0) {
			userSettings(false, new String[]{this.m_ssh_user, this.m_ssh_ip, EmptyStr + this.m_ssh_port});
		}
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Exactly one of connect and disconnect is visible, chosen by m_connected each time the
		// menu opens.
		if (menu != null) {
			MenuItem disconnect = menu.findItem(R.id.disconnect_menu_item);
			disconnect.setVisible(this.m_connected);
			
			MenuItem connect = menu.findItem(R.id.connect_menu_item);
			connect.setVisible(!this.m_connected);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        
		if (item.getItemId() == R.id.ssh_menu_item) {
			// The second argument selects the dialog: 0 builds the settings form and 1 the about
			// text.
			this.ShowSSHSettingDialog(getString(R.string.ssh_setting),0); 
        } else if (item.getItemId() == R.id.connect_menu_item) {
			this.startSFTP();
        } else if (item.getItemId() == R.id.disconnect_menu_item) {
        	// Disconnect goes through a confirmation dialog and sends close with an empty
        	// argument.
        	this.ShowConfirmDialog(getString(R.string.confirm_disconnect), 
					getString(R.string.msg_quit_toast), ECommand.close, EmptyStr);
        } else if (item.getItemId() == R.id.about_menu_item) {
			this.ShowSSHSettingDialog(getString(R.string.about),1);
		}
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// One menu resource serves both trees, and every rule below works by hiding items from it.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.remote_context_menu, menu);
		// The adapter's item ID is the tree node ID.
		long id = ((AdapterContextMenuInfo) menuInfo).id;
		Integer tag = (Integer) v.getTag(R.id.context_menu_file_info);
        
		// Nodes with ID 0 or 1 get every item hidden.
		if (id <= 1) {
			menu.findItem(R.id.context_menu_push).setVisible(false);
			menu.findItem(R.id.context_menu_pull).setVisible(false);
			menu.findItem(R.id.context_menu_open).setVisible(false);
			menu.findItem(R.id.context_menu_rm).setVisible(false);
			menu.findItem(R.id.context_menu_mkdir).setVisible(false);
			menu.findItem(R.id.context_menu_cd).setVisible(false);
			menu.findItem(R.id.context_menu_cut).setVisible(false);
			menu.findItem(R.id.context_menu_uncut).setVisible(false);
			menu.findItem(R.id.context_menu_past).setVisible(false);
			menu.findItem(R.id.context_menu_rename).setVisible(false);
			menu.findItem(R.id.context_menu_file_info).setVisible(false);
		} else if(CONTEXT_MENU_REMOTE.equals(tag)) {
			menu.findItem(R.id.context_menu_push).setVisible(false);
			menu.findItem(R.id.context_menu_open).setVisible(false);
			// Without a connection the method returns here, before the remaining filtering and the
			// superclass call.
			if (!this.m_connected) {
				return;
			}
            
			// Files cannot take mkdir or cd.
			if (m_receivedMessage.getUIHandler().isDir((int)id) == false) {
				menu.findItem(R.id.context_menu_mkdir).setVisible(false);
				menu.findItem(R.id.context_menu_cd).setVisible(false);
			}
			// A marked node that has left the tree, for example after a reload, is unmarked and
			// the tree redrawn.
			if (m_remoteCutID != 0 && m_manager.isInTree(m_remoteCutID) == false) {
				m_remoteCutID = 0;
				m_manager.refresh();
			}
			
			// On the marked node only uncut remains among the move-related actions; on any other
			// node uncut is hidden.
			if (m_remoteCutID != id) {
				menu.findItem(R.id.context_menu_uncut).setVisible(false);
			} else {
				menu.findItem(R.id.context_menu_cut).setVisible(false);
				menu.findItem(R.id.context_menu_rename).setVisible(false);
				menu.findItem(R.id.context_menu_rm).setVisible(false);
				menu.findItem(R.id.context_menu_cd).setVisible(false);
			}
            
			// Paste needs a marked node and a directory target that is neither the marked node nor
			// its current parent. Example: with node 7 cut under parent 3, pressing 3 hides paste
			// and pressing another directory 5 shows it.
			if (m_remoteCutID != 0 && m_receivedMessage.getUIHandler().isDir((int)id)) {
            	if (m_remoteCutID != 0 && m_manager.getParent(m_remoteCutID) == id) {
            		menu.findItem(R.id.context_menu_past).setVisible(false);
            	} else {
            		if (m_remoteCutID == id) {
            			menu.findItem(R.id.context_menu_past).setVisible(false);
            		}
            	}
			} else {
				menu.findItem(R.id.context_menu_past).setVisible(false);
			}
			// Level-1 nodes cannot be renamed, removed, cut or uncut.
			if (m_manager.getLevel((int)id) == 1) {
				menu.findItem(R.id.context_menu_rename).setVisible(false);
				menu.findItem(R.id.context_menu_rm).setVisible(false);
				menu.findItem(R.id.context_menu_cd).setVisible(false);
				menu.findItem(R.id.context_menu_cut).setVisible(false);
				menu.findItem(R.id.context_menu_uncut).setVisible(false);
			}
		} else {
			// Local nodes never offer pull or cd.
			menu.findItem(R.id.context_menu_pull).setVisible(false);
			menu.findItem(R.id.context_menu_cd).setVisible(false);
            
			// Open is offered only for files, and mkdir only for directories.
			if (m_localFileSystem.getLocalFile((int)id).isFile() == false) {
				menu.findItem(R.id.context_menu_open).setVisible(false);
			} else {
				menu.findItem(R.id.context_menu_mkdir).setVisible(false);
			}
            
			// Changing a node needs a writable parent directory, as reported by LocalFileSystem.
			if (m_localFileSystem.parentIsWritableDir((int)id) == false) {
				menu.findItem(R.id.context_menu_mkdir).setVisible(false);
				menu.findItem(R.id.context_menu_rename).setVisible(false);
				menu.findItem(R.id.context_menu_rm).setVisible(false);
				menu.findItem(R.id.context_menu_cut).setVisible(false);
			}
            
			// Same stale-mark rule as the remote tree.
			if (m_localCutID != 0 && m_localManager.isInTree(m_localCutID) == false) {
				m_localCutID = 0;
				m_localManager.refresh();
			}
            
			if (m_localCutID != id) {
				menu.findItem(R.id.context_menu_uncut).setVisible(false);
			} else {
				menu.findItem(R.id.context_menu_cut).setVisible(false);
				menu.findItem(R.id.context_menu_rename).setVisible(false);
				menu.findItem(R.id.context_menu_rm).setVisible(false);
			}
            
			// Local paste has the same directory, parent and self checks, plus the
			// same-storage-root check in allow2PasteInLocalSystem.
			if (m_localCutID != 0 && m_localFileSystem.getLocalFile((int)id).isFile() == false) {
            	if ( m_localCutID != 0 && m_localManager.getParent(m_localCutID) == id) {
            		menu.findItem(R.id.context_menu_past).setVisible(false);
            	} else {
            		if (m_localCutID == id) {
            			menu.findItem(R.id.context_menu_past).setVisible(false);
            		} else {
            			if (allow2PasteInLocalSystem(m_localCutID, (int)id) == false) {
            				menu.findItem(R.id.context_menu_past).setVisible(false);
            			}
            		}
            	}
			} else {
				menu.findItem(R.id.context_menu_past).setVisible(false);
			}
            
			if (m_localManager.getLevel((int)id) == 1) {
				menu.findItem(R.id.context_menu_rename).setVisible(false);
				menu.findItem(R.id.context_menu_rm).setVisible(false);
				menu.findItem(R.id.context_menu_cut).setVisible(false);
				menu.findItem(R.id.context_menu_uncut).setVisible(false);
			}
            
			// Push uploads to the server, so it is hidden while disconnected.
			if (!this.m_connected) {
				menu.findItem(R.id.context_menu_push).setVisible(false);
			}
		}
        
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Reads the node, builds the command and its argument, and either finishes in place or
		// falls through to the shared confirmation at the end.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		long id = info.id;
		ECommand cmd = ECommand.unknown;
		String toast = "Sending ";
		String message;
		Intent t;
		// The row's parent is the tree view carrying the remote or local tag.
		View v = ((View) info.targetView.getParent());
		
		// Node 0 is ignored.
		if (id == 0) {
			return true;
		}
        
		Integer tag = (Integer) v.getTag(R.id.context_menu_file_info);
		String filename;
		String fullpath;
        
		if (CONTEXT_MENU_REMOTE.equals(tag)) {
			// The node may have been removed while the menu was open.
			if (m_manager.isInTree((int) id) == false) {
				return true;
			}
			fullpath = m_receivedMessage.getUIHandler().getRemoteFullPath((int)id);
			filename = m_receivedMessage.getUIHandler().getRemoteFileName((int)id);
			// Recorded for the command choice below and for getUserInput.
			m_isDir = m_receivedMessage.getUIHandler().isDir((int)id);
		} else {
			if (m_localManager.isInTree((int) id) == false) {
				return true;
			}
			fullpath = m_localFileSystem.getLocalFile((int)id).getAbsolutePath();
			filename = m_localFileSystem.getLocalFile((int)id).getName();
			m_isDir = m_localFileSystem.getLocalFile((int)id).isDirectory();
		}
        
		switch (item.getItemId()) {
            case R.id.context_menu_pull: {
                // Directories use recursive mget, files use get.
                cmd = m_isDir?ECommand.mget:ECommand.get;
                if (m_localSelectedDirID == 0 ||
                    m_localSelectedDir == null ||
                    m_localSelectedDir.length() == 0) {
                    this.showMessage(getString(R.string.msg_select_local_folder),Toast.LENGTH_SHORT);
                    return true;
                }
                
                // Builds the argument. Example: remote file /home/u/a.txt with local folder
                // /sdcard/dl gives "/home/u/a.txt!@#/sdcard/dl/a.txt"; directory /home/u/d gives
                // "-r!@#/home/u/d!@#/sdcard/dl".
                message = "Download " + fullpath + " to ";
                fullpath = fullpath + CMDDELIMITER;
                message = message + m_localSelectedDir + "?";
                if (m_isDir) {
                    fullpath = fullpath + m_localSelectedDir;
                    fullpath = "-r" + CMDDELIMITER + fullpath;
                } else {
                    fullpath = fullpath + m_localSelectedDir + File.separator + filename;
                }
                toast = toast + "'get' command to download " + filename;
            }
                break;
            case R.id.context_menu_push: {
                // Mirror of pull: mput for directories and put for files, with the same argument
                // layout.
                cmd = m_isDir?ECommand.mput:ECommand.put;
                if (m_remoteSelectedDirID == 0 ||
                    m_remoteSelectedDir == null ||
                    m_remoteSelectedDir.length() == 0) {
                    this.showMessage(getString(R.string.msg_select_remote_folder),Toast.LENGTH_SHORT);
                    return true;
                }
                
                // Records the destination node on the UIHandler before the command is sent.
                m_receivedMessage.getUIHandler().setCurHomeID(m_remoteSelectedDirID);
                message = "Upload " + fullpath + " to ";
                fullpath = fullpath + CMDDELIMITER;
                message = message + m_remoteSelectedDir + "?";
                if (m_isDir) {
                    fullpath = fullpath + m_remoteSelectedDir;
                    fullpath = "-r" + CMDDELIMITER + fullpath;
                } else {
                    // Remote paths are joined with UIHandler.remotePathSeparator, local ones with
                    // File.separator.
                    fullpath = fullpath + m_remoteSelectedDir + UIHandler.remotePathSeparator + filename;
                }
                
                toast = toast + "'put' command to upload " + filename;
            }
                break;
            case R.id.context_menu_rm: {
                // The parent becomes the current home node on whichever side is affected.
                cmd = m_isDir?ECommand.rmdir:ECommand.rm;
                if (CONTEXT_MENU_REMOTE.equals(tag)) {
                    m_receivedMessage.getUIHandler().setCurHomeID(m_manager.getParent((int)id));
                    message = "Are you sure want to delete " + fullpath + " from remote file system?";
                    toast = toast + "'rm' command to remove " + fullpath;
                } else {
                    m_localFileSystem.setCurHomeID(m_localManager.getParent((int)id));
                    message = "Are you sure want to delete " + fullpath + " from local file system?";
                    // Local removal passes the node ID as text instead of a path, and the null
                    // toast routes it to LocalFileSystem.
                    fullpath = id + EmptyStr;
                    toast = null;
                }
            }
                break;
            case R.id.context_menu_rename: {
                // Message and argument keep the GLUE placeholder until getUserInput substitutes
                // the full new path.
                cmd = ECommand.ren;
                message = "Rename " + fullpath + " to " + GLUE + "?";
                fullpath = fullpath + CMDDELIMITER + GLUE;
                if (CONTEXT_MENU_REMOTE.equals(tag)) {
                    toast = toast + "'mv' command to rename " + fullpath + " to " + GLUE;
                    m_receivedMessage.getUIHandler().setCurHomeID(m_manager.getParent((int)id));
                    // Renaming a directory also makes its parent the selected folder.
                    if (m_isDir) {
                        int parentID = m_manager.getParent((int)id);
                        m_receivedMessage.getUIHandler().setCurHomeID(parentID);
                        this.setRemoteSelectedDir(m_receivedMessage.getUIHandler().getRemoteFullPath(parentID),parentID);
                    }
                } else {
                    toast = null;
                    m_localFileSystem.setCurHomeID(m_localManager.getParent((int)id));
                    if (m_isDir) {
                        int parentID = m_localManager.getParent((int)id);
                        File parentfile = m_localFileSystem.getLocalFile(parentID);
                        // When the parent node ID has no local file, the file's own parent
                        // directory is used.
                        if (parentfile == null) {
                            parentfile = m_localFileSystem.getLocalFile((int)id).getParentFile();
                        }
                        m_localFileSystem.setCurHomeID(parentID);
                        this.setLocalSelectedDir(parentfile.getPath(),parentID);
                    }
                }
                
                // Rename returns here; its confirmation is opened by getUserInput once a name is
                // entered.
                getUserInput(cmd, fullpath, message, toast, getString(R.string.rename_title), getString(R.string.msg_rename));
                return true;
            }
            // Cut only records the node and redraws the tree; nothing moves until paste.
            case R.id.context_menu_cut: {
                if (CONTEXT_MENU_REMOTE.equals(tag)) {
                    this.m_remoteCutID = (int)id;
                    m_manager.refresh();
                } else {
                    this.m_localCutID = (int)id;
                    m_localManager.refresh();
                }
                
                return true;
            }
            case R.id.context_menu_uncut: {
                if (CONTEXT_MENU_REMOTE.equals(tag)) {
                    this.m_remoteCutID = 0;
                    m_manager.refresh();
                } else {
                    this.m_localCutID = 0;
                    m_localManager.refresh();
                }
                
                return true;
            }
            case R.id.context_menu_past: {
                cmd = ECommand.mv;
                
                String newpath;
                
                if (CONTEXT_MENU_REMOTE.equals(tag)) {
                    // The marked node may have left the tree since the menu was built, so the mark
                    // is cleared and nothing is sent.
                    if (m_manager.isInTree(m_remoteCutID) == false) {
                        m_remoteCutID = 0;
                        m_manager.refresh();
                        return true;
                    }
                    
                    fullpath = m_receivedMessage.getUIHandler().getRemoteFullPath(m_remoteCutID);
                    filename = m_receivedMessage.getUIHandler().getRemoteFileName(m_remoteCutID);
                    newpath = m_receivedMessage.getUIHandler().getRemoteFullPath((int)id);
                    newpath += UIHandler.remotePathSeparator;
                    newpath += filename;
                } else {
                    if (m_localManager.isInTree(m_localCutID) == false) {
                        m_localCutID = 0;
                        m_localManager.refresh();
                        return true;
                    }
                    
                    fullpath = m_localFileSystem.getLocalFile(m_localCutID).getAbsolutePath();
                    filename = m_localFileSystem.getLocalFile(m_localCutID).getName();
                    newpath = m_localFileSystem.getLocalFile((int)id).getAbsolutePath();
                    newpath += File.separator;
                    newpath += filename;
                }
                
                message = "move " + fullpath + " to " + newpath + "?";
                fullpath += CMDDELIMITER + newpath;
                if (CONTEXT_MENU_REMOTE.equals(tag)) {
                    toast = toast + "'mv' command to move " + message;
                    // The destination directory becomes the current home node.
                    m_receivedMessage.getUIHandler().setCurHomeID((int)id);
                } else {
                    toast = null;
                    m_localFileSystem.setCurHomeID((int)id);
                }
            }
                break;
            // The new folder's name is the GLUE placeholder appended to the pressed folder's path,
            // filled in by getUserInput.
            case R.id.context_menu_mkdir: {
                cmd = ECommand.mkdir;
                if (CONTEXT_MENU_REMOTE.equals(tag)) {
                    message = "Create a new directory " + GLUE + " under " + fullpath + " folder?";
                    fullpath += UIHandler.remotePathSeparator + GLUE;
                    m_receivedMessage.getUIHandler().setCurHomeID((int)id);
                    toast = toast + "'mkdir' command to create a new directory: " + GLUE + " in remote file system?";
                } else {
                    message = "Create a new directory " + GLUE + " under " + fullpath + " folder?";
                    fullpath += File.separator + GLUE;
                    m_localFileSystem.setCurHomeID((int)id);
                    toast = null;
                }
                
                getUserInput(cmd, fullpath, message, toast, getString(R.string.mkdir_title), getString(R.string.msg_mkdir));
                return true;
            }

            // Only reached from the remote tree, since cd is hidden on local nodes.
            case R.id.context_menu_cd: {
                cmd = ECommand.cd;
                m_receivedMessage.getUIHandler().setCurHomeID((int)id);
                message = "Change remote directory to " + fullpath + "?";
                toast = toast + "'cd' command to change directory to " + fullpath;
            }
                break;
            // Remote details come as one prebuilt string from the UIHandler, local ones are built
            // from the File.
            case R.id.context_menu_file_info: {
                if (CONTEXT_MENU_REMOTE.equals(tag)) {
                    showFileDetails(m_receivedMessage.getUIHandler().getRemoteFileInfo((int)id), null);
                } else {
                    showFileDetails(null, m_localFileSystem.getLocalFile((int)id));
                }
            }
                return true;
            // Opens the file with a view intent, typed by its extension.
            case R.id.context_menu_open: {
                t = new Intent();
                t.setAction(android.content.Intent.ACTION_VIEW);
                File file = m_localFileSystem.getLocalFile((int)id);
                t.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
                startActivity(t);
                return true;
            }
            default:
                return super.onContextItemSelected(item);
		}
		
		// Shared ending for pull, push, remove, paste and cd.
		ShowConfirmDialog(message, toast, cmd, fullpath);
		return true;
	}
	
	public SFTPMessage getSFTPMessage() {
		return this.m_receivedMessage;
	}
	
	public LocalFileSystem getLocalFileSystem() {
		return this.m_localFileSystem;
	}
	
	public TreeViewList getRemoteTreeViewList() {
		return this.m_remoteTreeView;
	}
	
	public TreeViewList getLocalTreeViewList() {
		return this.m_localTreeView;
	}
	
	/**
	 * Restores the target, builds both trees, links them to their handlers and loads local
	 * storage.
	 */
	private void initGUI(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.m_ssh_user = savedInstanceState.getString(getString(R.string.target_user));
			this.m_ssh_ip = savedInstanceState.getString(getString(R.string.target_ip));
			this.m_ssh_port = savedInstanceState.getInt(getString(R.string.target_port));
		} else {
			// Filled in place by userSettings, and left as empty strings when the file is missing
			// or malformed.
			String[] settings = {EmptyStr, EmptyStr, EmptyStr};
			userSettings(true, settings);
			
			if (settings != null) {
				try {
					if (settings.length == 3) {
						this.m_ssh_user = settings[0];
						this.m_ssh_ip = settings[1];
						// With no settings file, parseInt of the empty string throws and the port
						// falls back to 22, while user and host stay empty.
						this.m_ssh_port = Integer.parseInt(settings[2]);
					}
				} catch (Exception e) {
					this.m_ssh_port = this.SSH_DEFAULT_PORT;
				}
			}
		}
		// The top pane is given half of the screen height less 40 pixels.
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenHeight -= 40;
		
		SplitView splitview = (SplitView) findViewById(R.id.split_view);
		
		LinearLayout primaryView = (LinearLayout) splitview.findViewById(R.id.primary);
        
		HorizontalScrollView sc = (HorizontalScrollView) primaryView.findViewById(R.id.remotescrollview);
        
		m_remoteTreeView = (TreeViewList) sc.findViewById(R.id.remoteTreeView);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) primaryView
				.getLayoutParams();
		params.height = screenHeight / 2;
		primaryView.setLayoutParams(params);
		
		LinearLayout secondaryView = (LinearLayout) splitview
				.findViewById(R.id.secondary);
		
		sc = (HorizontalScrollView) secondaryView.findViewById(R.id.localscrollview);
		
		m_localTreeView = (TreeViewList) sc.findViewById(R.id.localTreeView);
		
		m_manager = new InMemoryTreeStateManager<Integer>();
		
		m_simpleAdapter = new FileNodeAdpter(this, m_manager, MAXLEVEL);
		
		m_remoteTreeView.setAdapter(m_simpleAdapter);
		m_remoteTreeView.setCollapsible(true);	 
		m_simpleAdapter.setIndicatorGravity(Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
		
		m_treeBuilder = new TreeBuilder<Integer>(m_manager);
		
		// SFTPMessage receives the status view, the remote tree manager and builder, and this
		// activity.
		m_receivedMessage = new SFTPMessage((TextView) primaryView.findViewById(R.id.status), m_manager, m_treeBuilder, this);
		
		m_localManager = new InMemoryTreeStateManager<Integer>();
		
		m_localSimpleAdapter = new LocalFileNodeAdapter(this, m_localManager, MAXLEVEL);
		
		m_localTreeView.setAdapter(m_localSimpleAdapter);
		m_localTreeView.setCollapsible(true);
		m_localSimpleAdapter.setIndicatorGravity(Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
		
		m_localTreeBuilder = new TreeBuilder<Integer>(m_localManager);

		// LocalFileSystem writes to the same status view as SFTPMessage.
		m_localFileSystem = new LocalFileSystem(this, (TextView) primaryView.findViewById(R.id.status), m_localTreeBuilder, m_localManager);
		
		MobileSFTPAPIs.SFTPSetDataHandler(m_receivedMessage);
		
        // These tags are what the context-menu handlers compare against CONTEXT_MENU_REMOTE.
        m_remoteTreeView.setTag(R.id.context_menu_file_info, CONTEXT_MENU_REMOTE);
        m_localTreeView.setTag(R.id.context_menu_file_info, CONTEXT_MENU_LOCAL);
		// Runs last because it needs m_localFileSystem.
		this.loadLocalFileSystem();
	}
	
	
	/**
	 * Refuses a blank host or user; the port is passed as is. The remote UIHandler is cleared
	 * before the pump thread starts, and the pump starts only after SFTPInit.
	 */
	private void startSFTP() {
		if (this.m_ssh_ip == null || this.m_ssh_ip.trim().length() == 0) {
			Toast toast = Toast.makeText(this, getString(R.string.need_ip), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		
		if ( this.m_ssh_user == null || this.m_ssh_user.trim().length() == 0) {
			Toast toast = Toast.makeText(this, getString(R.string.need_user), Toast.LENGTH_LONG);
			toast.show();
			return ;
		}
		
		MobileSFTPAPIs.SFTPInit(this.m_ssh_user, this.m_ssh_ip, this.m_ssh_port);
		this.m_receivedMessage.getUIHandler().cleanup();
		startPumpingSFTPMessages();
	}
	
	
	/**
	 * Sends the command's value and argument on the calling thread.
	 */
	private void sendSFTPCommand(ECommand cmd, String arg) {
		MobileSFTPAPIs.SFTPSend(cmd.getValue(), arg);
	}
	
	/**
	 * The pump runs on its own thread named PUMP, off the UI thread, and exceptions from it are
	 * dropped.
	 */
	private void startPumpingSFTPMessages() {
		Runnable rn = new Runnable() {
			public void run() {
				try {
					MobileSFTPAPIs.SFTPPumpMessage();
				} catch (Exception e) {
					
				}
			}
		};
		
		new Thread(rn, PUMP).start();
	}
	
	/**
	 * One builder serves both modes; about only shows the formatted about text, while the settings
	 * form edits user, host and port.
	 */
	private void ShowSSHSettingDialog(String title, final int about) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.VERTICAL);
		lin.setBackgroundColor(Color.BLACK);
        dlg.setTitle(title);
        TextView logo = new TextView(this);
        TextView tv_u = new TextView(this);
        final EditText e_u = new EditText(this);
        TextView tv_ip = new TextView(this);
        final CComboBox e_ip = new CComboBox(this);
        
        TextView tv_port = new TextView(this);
        final EditText e_port = new EditText(this);
        if (about == 1) {
        	lin.addView(logo);
        	logo.setTextColor(Color.WHITE);
        	logo.setText(Html.fromHtml(getString(R.string.about_details)));
        } else {
        	e_u.setBackgroundColor(Color.WHITE);
            e_ip.setBackgroundColor(Color.WHITE);
            e_port.setBackgroundColor(Color.WHITE);
            e_u.setTextColor(Color.BLACK);
            e_ip.setTextColor(Color.BLACK);
            e_port.setTextColor(Color.BLACK);
            tv_u.setTextColor(Color.WHITE);
            tv_u.setPadding(5, 5, 5, 5);
            tv_ip.setTextColor(Color.WHITE);
            tv_ip.setPadding(5, 5, 5, 5);
            tv_port.setTextColor(Color.WHITE);
            tv_port.setPadding(5, 5, 5, 5);
            e_port.setInputType(InputType.TYPE_CLASS_NUMBER);
            tv_u.setText(getString(R.string.user_name));
            tv_ip.setText(getString(R.string.target_ip));
            tv_port.setText(getString(R.string.target_port));
            lin.addView(tv_u);
            lin.addView(e_u);
            lin.addView(tv_ip);
            lin.addView(e_ip);
            lin.addView(tv_port);
            lin.addView(e_port);
            
            if (this.m_ssh_user != null) {
            	e_u.setText(this.m_ssh_user);
            } else {
            	e_u.setText(EmptyStr);
            }
            
            if (this.m_ssh_ip != null) {
            	e_ip.setText(this.m_ssh_ip);
            } else {
            	e_ip.setText(EmptyStr);
            }
            
            // Suggestions come from the host history, with the current host first.
            ArrayList<String> items = hostNames(true, null);
            e_ip.setSuggestionSource(items);
        
            // A port of 0 is shown and kept as 22.
            if (this.m_ssh_port == 0) {
            	this.m_ssh_port = SSH_DEFAULT_PORT;
            }
            e_port.setText(EmptyStr + this.m_ssh_port);
        }
        
        dlg.setView(lin);
        dlg.setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {            	
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Only the settings form saves: the port falls back to 22 when it cannot be
                	// parsed, and then the settings file and the host list are both rewritten.
                	if (about == 0) {
                		m_ssh_user = e_u.getText().toString().trim();
                    	m_ssh_ip = e_ip.getText().toString().trim();
                    	
                    	try {
                    		m_ssh_port = Integer.parseInt(e_port.getText().toString());
                    	} catch (Exception e) {
                    		m_ssh_port = SSH_DEFAULT_PORT;
                    	}
                    	
                    	userSettings(false, new String[]{m_ssh_user, m_ssh_ip, m_ssh_port + EmptyStr});
                    	// Hosts removed through the neutral button are dropped from the history
                    	// only here, when OK is pressed.
                    	hostNames(false, e_ip.getItems());
                	}
                }
            });
        
        if (about == 0) {
	        dlg.setNegativeButton(getString(R.string.cancel),
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    return;
	                   }
	        });
	        
	        // The real handler is attached after show() so the dialog stays open
	        dlg.setNeutralButton(getString(R.string.remove_ip), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});
        }
        
        AlertDialog alert = dlg.create();
        alert.show();
        
        // The neutral button is fetched after show() and given a view listener so pressing it does
        // not dismiss the dialog. The about dialog sets no neutral button, so getButton returns
        // one that stays hidden there.
        Button remove = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
        
        // Opens the remove confirmation for the host combo box.
        remove.setOnClickListener(new OnClickListener() {
				
        	@Override
        	public void onClick(View v) {
        		ShowRemoveConfirmDialog(e_ip,getString(R.string.confirm_remove));
        	}
        });
        
        // Makes links in the about text clickable.
        logo.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * OK runs executeCommand with the given toast, command and argument; Cancel does nothing.
	 */
	private void ShowConfirmDialog(String message, final String toast, final ECommand cmd, final String arg) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.confirm_title));
        dlg.setMessage(message);
        dlg.setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    return;
                   }
        });
        dlg.setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {            	
                public void onClick(DialogInterface dialog, int whichButton) {
                	executeCommand(toast, cmd, arg);
                }
            });
        
        // Every command value reaches dlg.show().
        switch (cmd) {
        case quit:
        case rm:
        case del:
        case exit:
        case close:
        case mput:
        case mget:
        case rmdir:
        	dlg.show();
        	break;
        default:
        	dlg.show();
        	break;
        }
	}
	
	public void executeCommand(String toast, final ECommand cmd, final String arg) {
		// Closing commands clear the remote UIHandler before anything is sent.
		if (cmd == ECommand.quit || cmd == ECommand.exit || cmd == ECommand.close) {
			m_receivedMessage.getUIHandler().cleanup();
		}
		
		// A null toast marks a local file system operation
		if (toast != null) {
        	// The toast is shown and the argument prepared on the calling thread, where
        	// prepare2ExecuteCommand may already send a cd or lcd, before the main command goes
        	// out on a new thread.
        	this.showMessage(toast,Toast.LENGTH_SHORT);
        	sendThreadRequest(cmd, prepare2ExecuteCommand(cmd, arg));
		} else {
			// Local operations get the same prepared argument through LocalFileSystem.
			m_localFileSystem.performThreadRequest(cmd, prepare2ExecuteCommand(cmd, arg));
		}
	}
	
	/**
	 * For mget and mput the last field is split off and sent as a separate command. Example:
	 * "-r!@#/home/u/d!@#/sdcard/dl" sends lcd "/sdcard/dl" and returns "-r!@#/home/u/d"; for mput
	 * the cd argument gets "!@#silent" appended.
	 */
	private String prepare2ExecuteCommand(ECommand cmd, String arg) {
		// Recursive transfers first change into the target directory
		if (cmd == ECommand.mget || cmd == ECommand.mput) {
			String subarg = arg;
			arg = arg.substring(0,arg.lastIndexOf(CMDDELIMITER));
			// The substring starts at the delimiter, so replace strips it and leaves the bare
			// path.
			subarg = subarg.substring(subarg.lastIndexOf(CMDDELIMITER)).replace(CMDDELIMITER, EmptyStr);
			ECommand subcmd = ECommand.cd;
			if (cmd == ECommand.mget) {
				subcmd = ECommand.lcd;
			} else {
				subarg = subarg + CMDDELIMITER + SILENT;
			}
			
			this.sendSFTPCommand(subcmd, subarg);
		} else if (cmd == ECommand.quit || cmd == ECommand.close) {
			// quit and close arm the exit fallback timer.
			this.finalCheckOnExit();
		}
		
		return arg;
	}
	
	
	/**
	 * Blank input is refused with a toast, and GLUE is then replaced in message, toast and
	 * argument.
	 */
	private void getUserInput(final ECommand cmd, final String arg, final String message, final String toast, String title, String hint) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(title);
		alert.setMessage(hint);	
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final Editable value = input.getText();
				
				if (value == null || value.toString().trim().length() == 0) {
					showMessage(getString(R.string.msg_empty_input), Toast.LENGTH_SHORT);
					return;
				}
				
				String userInput = value.toString().trim();
				
				// Rename turns the typed name into a full path in the old file's folder. Example:
				// argument "/sdcard/a.txt!@#@!@" and input "b.txt" give "/sdcard/b.txt", so the
				// final argument is "/sdcard/a.txt!@#/sdcard/b.txt".
				if (cmd == ECommand.ren) {
					// A null toast marks a local rename, so the local separator is used.
					String sep = toast == null? File.separator:UIHandler.remotePathSeparator;
					if (m_isDir == false) {
						userInput =  arg.substring(0, arg.lastIndexOf(sep)) + sep + userInput;
					} else {
						userInput = arg.substring(0, arg.lastIndexOf(sep)) + sep + userInput;
					}
				}				
				
				ShowConfirmDialog(message.replace(GLUE, userInput), 
					toast == null?null:toast.replace(GLUE, userInput), cmd, arg.replace(GLUE, userInput));
				
			}
		});

		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				  
			  }
		});
		
		alert.show();
    }
	
	/**
	 * Saving needs exactly three entries and writes them trimmed, each followed by GLUE, as UTF-8
	 * after deleting the old file.
	 */
	private void userSettings(boolean load, String[] usersettings) {
		try {
			if (!load) {
				if (usersettings == null || usersettings.length != 3) {
					return;
				}
				getBaseContext().deleteFile(USERSETTINGS);
				FileOutputStream out = getBaseContext().openFileOutput(USERSETTINGS, Context.MODE_PRIVATE);
				String settings = usersettings[0].trim().concat(GLUE);
				settings = settings.concat(usersettings[1].trim()).concat(GLUE);
				out.write(settings.concat(usersettings[2].trim()).concat(GLUE).getBytes("UTF-8"));
				out.close();
			} else {
				// Loading reads at most 512 bytes in one read into a fixed buffer.
				byte[] buffer = new byte[512];
				FileInputStream in = getBaseContext().openFileInput(USERSETTINGS);
				if (in != null) {
					in.read(buffer);
					in.close();
					String settings = new String(buffer, "UTF-8");
					
					if (settings != null && settings.contains(GLUE)) {
						// Only the first three parts are copied; whatever follows the last GLUE in
						// the buffer is ignored.
						String[] vals = settings.split(GLUE);
						
						if (vals != null && vals.length >= 3) {
							usersettings[0] = vals[0];
							usersettings[1] = vals[1];
							usersettings[2] = vals[2];
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void showMessage(String message, int duration) {
		// Messages go both to the status line through SFTPMessage and to a toast.
		this.getSFTPMessage().notificationHandler(ECommand.cmd_update.getValue(), message);
		Toast toast = Toast.makeText(this, message, duration);
		toast.show();
	}
	
	/**
	 * Collects storage roots in order: external storage, an extra SD card when one is found, then
	 * the system root. The first becomes the current directory and the rest are listed at level 1.
	 */
	public void loadLocalFileSystem() {
		m_localFileSystem.cleanup();
		List<File> paths = new ArrayList<File>();
		
		showMessage(getString(R.string.msg_loading_local_file_system), Toast.LENGTH_SHORT);
		
		if (!checkExternalMediaWritable()) {
			this.showMessage(getString(R.string.msg_external_not_writable), Toast.LENGTH_LONG);
		}
		
		try {
			File external = Environment.getExternalStorageDirectory();
			paths.add(external);
			
		} catch (Exception e) {
		}

		try {
			File ext_externalsdcard = ExternalStorage.getAllStorageLocations().get("externalSdCard");
			
			if (ext_externalsdcard != null) {
				paths.add(ext_externalsdcard);
			}
		} catch (Exception e) {
		}
		
		try {
			File internal = Environment.getRootDirectory();
			paths.add(internal);
		} catch (Exception e) {
		}
		
		// changeDir runs on paths.get(0), the first root added.
		m_localFileSystem.changeDir(paths.get(0).getName(), paths.get(0));
		for (int i = 1; i < paths.size(); ++i) {
			m_localFileSystem.listDir(1,paths.get(i),true);
		}
		
		this.getSFTPMessage().notificationHandler(ECommand.cmd_update.getValue(), getString(R.string.msg_ready));
	}
	
	/**
	 * Reports true only for MEDIA_MOUNTED; read-only and every other state give false.
	 */
	private boolean checkExternalMediaWritable() {
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;
	}
	
	@SuppressLint("NewApi")
	private void showFileDetails(String file, File local) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.file_details));
		
		if (file != null) {
			dlg.setMessage(file);
		} else if (local != null) {
			String msg = "Name: " + local.getName() + "\n";
			msg += "Writable: " + (local.canWrite()?"Yes":"No") + "\n";
			msg += "Readable: " + (local.canRead()?"Yes":"No") + "\n";
			msg += "Executable: " + (local.canExecute()?"Yes":"No") + "\n";
			msg += "Directory: " + (local.isDirectory()?"Yes":"No") + "\n";
			// Size is bytes divided by 1000, so 2500 bytes shows as 2.5 KB.
			msg += "Size: " + ((float)local.length() / 1000.0) + " KB" + "\n";
			
			msg += "Las Mod: " + DateFormat.format("MM/dd/yyyy hh:mm::ss", 
					new Date(local.lastModified())).toString() + "\n";
			msg += "Full Path: " + local.getPath();
		    dlg.setMessage(msg);
		}
	    
	    dlg.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {

	    	}
	    });

		dlg.show();
	}
	
	/**
	 * Looks up the part after the last dot, so "notes.txt" uses its "txt" extension; a name with
	 * no dot, or an extension with no known type, gives text/plain.
	 */
	private String getMimeType(String url)
    {
        String type;
      
        if (url.lastIndexOf('.') < 0) {
        	type = PLAINTEXT;
        } else {
            String extension = url.substring(url.lastIndexOf('.'));
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(extension));
            
            if (type == null || type.length() == 0) {
            	type = PLAINTEXT;
            }
        }
        return type;
    }
	
	// Pasting is only allowed when both nodes sit under the same storage root
	private boolean allow2PasteInLocalSystem(final int cutID, final int responseID) {
		// Walks up from each node's parent until level 1 and pastes only when both walks end on
		// the same node. Example: cut under root A and target under root A gives true, and target
		// under root B gives false; a cutID of 0 always gives false.
		if (cutID != 0) {
			int root_of_cut;
			for (root_of_cut = m_localManager.getParent(cutID); m_localManager.getLevel(root_of_cut) > 1; root_of_cut = m_localManager.getParent(root_of_cut)) {
				
			}
			int root_of_paste;
			for (root_of_paste = m_localManager.getParent(responseID); m_localManager.getLevel(root_of_paste) > 1; root_of_paste = m_localManager.getParent(root_of_paste)) {
				
			}
			return (root_of_cut == root_of_paste);
		}
		return false;
		
	}
	
	/**
	 * While connected, checks every 500 ms for up to 5 seconds; it cancels once disconnected,
	 * otherwise it sends exit when the time runs out.
	 */
	private void finalCheckOnExit() {
		if (this.m_connected) {
			new CountDownTimer(5000,500) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (m_connected == false) {
						cancel();
					}
				}

				@Override
				public void onFinish() {
					if (m_connected) {
						sendThreadRequest(ECommand.exit, EmptyStr);
					}
				}
				
			}.start();
		}
	}
	
	/**
	 * Saving writes the current host first, then each non-blank entry that differs from it.
	 * Loading returns the current host first, then the stored lines that differ from it, or just
	 * the current host when the file is missing.
	 */
	private ArrayList<String> hostNames(boolean load, String[] hostnames) {
		ArrayList<String> vals = new ArrayList<String>();
		try {
			String path = this.getFilesDir().getAbsolutePath();
			if (!path.endsWith("/")) {
				path += "/";
			}
			
			if (!load) {
				if (hostnames == null || hostnames.length == 0) {
					return vals;
				}
				
				getBaseContext().deleteFile(HOSTNAMES);
				FileWriter fos = new FileWriter(path + HOSTNAMES);
				
				if (this.m_ssh_ip != null && this.m_ssh_ip.length() > 0) {
					fos.write(this.m_ssh_ip + "\n");
				}
				
				for (int i = 0; i < hostnames.length; ++i) {
					if (hostnames[i] != null && hostnames[i].trim().length() != 0 &&
						this.m_ssh_ip != null && 
						hostnames[i].contentEquals(this.m_ssh_ip) == false) {
						fos.write(hostnames[i] + "\n");
					}
				}
				
				fos.close();
			} else {
				try {
					if (this.m_ssh_ip != null && this.m_ssh_ip.length() > 0) {
						vals.add(this.m_ssh_ip);
					}
					BufferedReader fin = new BufferedReader(new FileReader(path+HOSTNAMES));
					
					
					String str;
					while ((str = fin.readLine()) != null) {
						if (str.contentEquals(this.m_ssh_ip) == false) {
							vals.add(str);
						}
					}
					fin.close();
				} catch (FileNotFoundException fe) {
					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return vals;
	}
	
	/**
	 * OK removes the selected host from the combo box only; the history file changes when the
	 * settings dialog is confirmed.
	 */
	private void ShowRemoveConfirmDialog(final CComboBox host,String message) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.confirm_title));
        dlg.setMessage(message);
        dlg.setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    return;
                   }
        });
        dlg.setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {            	
                public void onClick(DialogInterface dialog, int whichButton) {
                	host.removeSelectedItem();
                }
            });
        dlg.show();
	}
}
