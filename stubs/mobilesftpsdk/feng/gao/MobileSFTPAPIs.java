/*
 * Stand-in for the SFTP SDK (mobilesftpsdk.feng.gao), whose native library mobileSFTPjni can't be
 * had: the same four static calls, doing real SFTP through JSch. SFTPPumpMessage runs one session
 * on the caller's thread, carrying out in order the commands SFTPSend queues, and answers through
 * the handler given to SFTPSetDataHandler. Codes are the app's ECommand values; "!@#" splits two
 * arguments.
 */
package mobilesftpsdk.feng.gao;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MobileSFTPAPIs {

	private static final int PASSWORD = 0;
	private static final int CD = 1;
	private static final int CLOSE = 3;
	private static final int EXIT = 6;
	private static final int GET = 7;
	private static final int LCD = 9;
	private static final int LS = 11;
	private static final int MGET = 12;
	private static final int MKDIR = 13;
	private static final int MPUT = 14;
	private static final int MV = 15;
	private static final int PUT = 17;
	private static final int QUIT = 19;
	private static final int REN = 21;
	private static final int RM = 23;
	private static final int RMDIR = 24;
	private static final int HOMEDIR = 25;
	private static final int CMD_COMPLETED = 28;
	private static final int CMD_FATA_ERR = 29;
	private static final int CMD_FAILED = 30;
	private static final String DELIMITER = "!@#";
	private static final String SILENT = DELIMITER + "silent";
	private static final String SEPARATOR = "/";

	private static class Command {
		final int code;
		final String arg;

		Command(int code, String arg) {
			this.code = code;
			this.arg = arg;
		}
	}

	private static final LinkedBlockingQueue<Command> commands = new LinkedBlockingQueue<Command>();
	private static SFTPNotifications handler;
	private static String user;
	private static String host;
	private static int port;

	public static void SFTPSetDataHandler(SFTPNotifications dataHandler) {
		handler = dataHandler;
	}

	/** Sets the target of the next session; commands left from an earlier one are dropped. */
	public static void SFTPInit(String sshUser, String sshHost, int sshPort) {
		user = sshUser;
		host = sshHost;
		port = sshPort;
		commands.clear();
	}

	/** Queues a command for the session; never blocks. */
	public static void SFTPSend(int code, String arg) {
		commands.add(new Command(code, arg));
	}

	/** Runs one session: connect, ask for the password, log in, then carry out commands until close, quit or exit. */
	public static void SFTPPumpMessage() {
		final int[] closedBy = {0};
		Session session = null;
		try {
			session = new JSch().getSession(user, host, port);
			session.setConfig("StrictHostKeyChecking", "no");
			session.setConfig("PreferredAuthentications", "password");
			session.setUserInfo(new UserInfo() {
				private String password = null;
				private boolean asked = false;

				public boolean promptPassword(String message) {
					if (asked) {
						return false;
					}
					asked = true;
					send(PASSWORD, message);
					try {
						while (password == null) {
							Command command = commands.take();
							if (command.code == PASSWORD) {
								password = command.arg;
							} else if (isClosing(command.code)) {
								closedBy[0] = command.code;
								return false;
							}
						}
					} catch (InterruptedException e) {
						return false;
					}
					return true;
				}

				public String getPassword() {
					return password;
				}

				public String getPassphrase() {
					return null;
				}

				public boolean promptPassphrase(String message) {
					return false;
				}

				public boolean promptYesNo(String message) {
					return false;
				}

				public void showMessage(String message) {
				}
			});
			session.connect();
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			send(HOMEDIR, sftp.pwd());
			while (closedBy[0] == 0) {
				Command command = commands.take();
				if (isClosing(command.code)) {
					closedBy[0] = command.code;
				} else {
					try {
						execute(sftp, command);
						send(CMD_COMPLETED, Integer.toString(command.code));
					} catch (Exception e) {
						send(CMD_FAILED, reason(e));
					}
				}
			}
		} catch (Exception e) {
			if (closedBy[0] == 0) {
				send(CMD_FATA_ERR, reason(e));
			}
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
		if (closedBy[0] != 0) {
			send(closedBy[0], "");
		}
	}

	private static void execute(ChannelSftp sftp, Command command) throws SftpException {
		String arg = command.arg;
		switch (command.code) {
		case LS:
			for (LsEntry entry : list(sftp, arg)) {
				send(LS, entry.getLongname() + DELIMITER + entry.getFilename());
			}
			break;
		case CD:
			if (arg.endsWith(SILENT)) {
				sftp.cd(arg.substring(0, arg.length() - SILENT.length()));
			} else {
				sftp.cd(arg);
				send(CD, sftp.pwd());
			}
			break;
		case LCD:
			sftp.lcd(arg);
			break;
		case GET:
			sftp.get(first(arg), second(arg));
			break;
		case PUT:
			sftp.put(first(arg), second(arg));
			break;
		case MGET:
			download(sftp, second(arg), new File(sftp.lpwd()));
			break;
		case MPUT:
			upload(sftp, new File(second(arg)), sftp.pwd());
			break;
		case MKDIR:
			sftp.mkdir(arg);
			break;
		case RM:
			sftp.rm(arg);
			break;
		case RMDIR:
			removeFolder(sftp, arg);
			break;
		case REN:
		case MV:
			sftp.rename(first(arg), second(arg));
			break;
		default:
			throw new SftpException(ChannelSftp.SSH_FX_OP_UNSUPPORTED, "Unsupported command " + command.code);
		}
	}

	private static boolean isClosing(int code) {
		return code == CLOSE || code == QUIT || code == EXIT;
	}

	/** The entries of a remote folder, "." and ".." included, by name. */
	private static List<LsEntry> list(ChannelSftp sftp, String path) throws SftpException {
		List<LsEntry> entries = new ArrayList<LsEntry>(sftp.ls(path));
		Collections.sort(entries, new Comparator<LsEntry>() {
			public int compare(LsEntry a, LsEntry b) {
				return a.getFilename().compareTo(b.getFilename());
			}
		});
		return entries;
	}

	private static boolean isDots(LsEntry entry) {
		return entry.getFilename().equals(".") || entry.getFilename().equals("..");
	}

	private static String join(String folder, String name) {
		return folder.endsWith(SEPARATOR) ? folder + name : folder + SEPARATOR + name;
	}

	/** Copies a remote file or folder, with what it holds, into a local folder. */
	private static void download(ChannelSftp sftp, String remote, File localFolder) throws SftpException {
		File target = new File(localFolder, remote.substring(remote.lastIndexOf(SEPARATOR) + 1));
		if (sftp.stat(remote).isDir()) {
			target.mkdirs();
			for (LsEntry entry : list(sftp, remote)) {
				if (!isDots(entry)) {
					download(sftp, join(remote, entry.getFilename()), target);
				}
			}
		} else {
			sftp.get(remote, target.getPath());
		}
	}

	/** Copies a local file or folder, with what it holds, into a remote folder. */
	private static void upload(ChannelSftp sftp, File local, String remoteFolder) throws SftpException {
		String target = join(remoteFolder, local.getName());
		if (local.isDirectory()) {
			sftp.mkdir(target);
			File[] children = local.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				upload(sftp, children[i], target);
			}
		} else {
			sftp.put(local.getPath(), target);
		}
	}

	private static void removeFolder(ChannelSftp sftp, String path) throws SftpException {
		for (LsEntry entry : list(sftp, path)) {
			if (!isDots(entry)) {
				String child = join(path, entry.getFilename());
				if (entry.getAttrs().isDir()) {
					removeFolder(sftp, child);
				} else {
					sftp.rm(child);
				}
			}
		}
		sftp.rmdir(path);
	}

	private static String first(String arg) {
		return arg.substring(0, arg.lastIndexOf(DELIMITER));
	}

	private static String second(String arg) {
		return arg.substring(arg.lastIndexOf(DELIMITER) + DELIMITER.length());
	}

	private static String reason(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	private static void send(int code, String text) {
		if (handler != null) {
			handler.notificationHandler(code, text);
		}
	}
}
