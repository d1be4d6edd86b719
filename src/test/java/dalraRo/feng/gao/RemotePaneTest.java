/*
 * Drives the remote pane of MainActivity against an in-process SftpServer serving a temporary
 * folder, with a second temporary folder as the local storage. connect types the user, the
 * loopback host and the server's port into the SSH settings, picks Connect, answers the password
 * dialog and waits for the home listing. Tests then click or long-press remote and local rows
 * through Screen and check both the rows shown and the files on the server or on local storage.
 * Transfers and commands finish asynchronously, so each check first waits for its result.
 */
package dalraRo.feng.gao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Menu;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import mobilesftpsdk.feng.gao.MobileSFTPAPIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemotePaneTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File server;
	private File sdcard;
	private SftpServer sftp;
	private MainActivity activity;
	private ListView remote;
	private ListView local;

	@Before
	public void launch() throws IOException {
		server = temp.newFolder("server");
		new File(server, "docs").mkdir();
		write(new File(server, "docs/readme.txt"), "read me");
		new File(server, "empty").mkdir();
		write(new File(server, "notes.txt"), "some notes");
		sdcard = temp.newFolder("sdcard");
		new File(sdcard, "incoming").mkdir();
		new File(sdcard, "photos").mkdir();
		write(new File(sdcard, "photos/cat.jpg"), "cat");
		write(new File(sdcard, "todo.txt"), "to do");
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// The server starts on the server folder before the launch, so its port is known when
		// connect fills in the settings.
		sftp = new SftpServer(server.toPath());
		activity = Screen.launch();
		remote = activity.getRemoteTreeViewList();
		local = activity.getLocalTreeViewList();
	}

	@After
	public void stop() throws IOException {
		// A session that is still open is closed through the SDK's close command and awaited, so
		// the activity is disconnected before the server it talks to stops.
		if (activity.getConnectionState()) {
			MobileSFTPAPIs.SFTPSend(ECommand.close.getValue(), "");
			Screen.waitFor(() -> !activity.getConnectionState());
		}
		sftp.stop();
	}

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private void connect(String password) {
		// The port field takes text, so the number is turned into a string.
		Screen.settings(activity, SftpServer.USER, "127.0.0.1", "" + sftp.port());
		Screen.menuItem(activity, R.id.connect_menu_item);
		// The password prompt opens asynchronously, so the wait checks both that a dialog exists
		// and that the latest one is titled Password.
		Screen.waitFor(() -> Screen.dialog() != null && Screen.title().equals("Password"));
		Screen.answer(password);
	}

	private void connect() {
		connect(SftpServer.PASSWORD);
		Screen.waitFor(() -> Screen.rows(remote).contains("notes.txt"));
	}

	@Test
	public void connectShowsTheHomeFolderAndOffersDisconnect() {
		connect();
		// The home folder shows as "/" with its entries listed folders first, then files.
		assertEquals(asList("Remote File System", "/", "docs", "empty", "notes.txt"), Screen.rows(remote));
		assertTrue(activity.getConnectionState());
		Menu menu = Screen.optionsMenu(activity);
		assertTrue(menu.findItem(R.id.disconnect_menu_item).isVisible());
		assertFalse(menu.findItem(R.id.connect_menu_item).isVisible());
	}

	@Test
	public void connectNeedsAHostAndAUser() {
		// With no settings saved, Connect stops at the missing-host toast; with a host but an
		// empty user it stops at the missing-user toast. No connection is made either way.
		Screen.menuItem(activity, R.id.connect_menu_item);
		assertEquals(activity.getString(R.string.need_ip), ShadowToast.getTextOfLatestToast());
		Screen.settings(activity, "", "127.0.0.1", "22");
		Screen.menuItem(activity, R.id.connect_menu_item);
		assertEquals(activity.getString(R.string.need_user), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.getConnectionState());
	}

	@Test
	public void aWrongPasswordEndsInTheFatalError() {
		connect("wrong");
		// A rejected password leaves a status that mentions "Auth", no connection and an empty
		// remote pane.
		Screen.waitFor(() -> Screen.status(activity).contains("Auth"));
		assertFalse(activity.getConnectionState());
		assertTrue(Screen.rows(remote).isEmpty());
	}

	@Test
	public void clickingAFolderListsItAndAnEmptyOneSaysSo() {
		connect();
		Screen.click(remote, "docs");
		Screen.waitFor(() -> Screen.rows(remote).contains("readme.txt"));
		assertEquals(asList("Remote File System", "/", "docs", "readme.txt", "empty", "notes.txt"), Screen.rows(remote));

		Screen.click(remote, "empty");
		// An empty folder adds no rows, so the empty-folder toast is what shows it was listed.
		Screen.waitFor(() -> activity.getString(R.string.msg_empty_folder).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSlashServerAfterABackslashServerGetsSlashPaths() {
		// What the SDK reports for a session with a Windows server that then ends.
		activity.getSFTPMessage().notificationHandler(ECommand.homedir.getValue(), "C:\\Users\\tester");
		activity.getSFTPMessage().notificationHandler(ECommand.close.getValue(), "");
		Screen.waitFor(() -> !activity.getConnectionState());
		// After the session that reported a backslash home ends, a new session with this server
		// must build its paths with slashes, which the mkdir inside docs proves on disk.
		connect();
		Screen.type(activity, remote, "docs", R.id.context_menu_mkdir, "new");
		Screen.waitFor(() -> Screen.rows(remote).contains("new"));
		assertTrue(new File(server, "docs/new").isDirectory());
	}

	@Test
	public void changeDirectoryAndParentFolderShowTheNewHome() {
		connect();
		Screen.confirm(activity, remote, "docs", R.id.context_menu_cd);
		Screen.waitFor(() -> Screen.rows(remote).contains("readme.txt"));
		// Changing directory makes docs the new home, shown as "/docs", with a ".." row above its
		// entries.
		assertEquals(asList("Remote File System", "/docs", "..", "readme.txt"), Screen.rows(remote));

		Screen.click(remote, "..");
		Screen.waitFor(() -> Screen.rows(remote).contains("notes.txt"));
		assertEquals(asList("Remote File System", "/", "docs", "empty", "notes.txt"), Screen.rows(remote));
	}

	@Test
	public void downloadAFileAndAFolderIntoTheSelectedLocalFolder() throws IOException {
		connect();
		Screen.click(local, "sdcard");
		// Clicking incoming makes it the selected local folder, where pulls land.
		Screen.click(local, "incoming");
		Screen.confirm(activity, remote, "notes.txt", R.id.context_menu_pull);
		File notes = new File(sdcard, "incoming/notes.txt");
		Screen.waitFor(() -> notes.exists() && Screen.rows(local).contains("notes.txt"));
		assertEquals("some notes", read(notes));

		Screen.confirm(activity, remote, "docs", R.id.context_menu_pull);
		File readme = new File(sdcard, "incoming/docs/readme.txt");
		// "read me" is 7 bytes, so waiting on that length means the folder pull has written the
		// whole file.
		Screen.waitFor(() -> readme.length() == 7);
		assertEquals("read me", read(readme));
	}

	@Test
	public void uploadAFileAndAFolderIntoTheSelectedRemoteFolder() throws IOException {
		connect();
		Screen.click(local, "sdcard");
		// Clicking docs selects it as the remote target for uploads.
		Screen.click(remote, "docs");
		Screen.confirm(activity, local, "todo.txt", R.id.context_menu_push);
		File todo = new File(server, "docs/todo.txt");
		// "to do" is 5 bytes and "cat" is 3, so each wait ends once that upload is complete.
		Screen.waitFor(() -> todo.length() == 5);
		assertEquals("to do", read(todo));

		Screen.confirm(activity, local, "photos", R.id.context_menu_push);
		File cat = new File(server, "docs/photos/cat.jpg");
		Screen.waitFor(() -> cat.length() == 3);
		assertEquals("cat", read(cat));
	}

	@Test
	public void createRenameAndDeleteAreShownInTheTree() {
		connect();
		Screen.type(activity, remote, "docs", R.id.context_menu_mkdir, "new");
		Screen.waitFor(() -> Screen.rows(remote).contains("new"));
		assertTrue(new File(server, "docs/new").isDirectory());

		Screen.type(activity, remote, "notes.txt", R.id.context_menu_rename, "renamed.txt");
		Screen.waitFor(() -> Screen.rows(remote).contains("renamed.txt"));
		assertTrue(new File(server, "renamed.txt").isFile());

		Screen.confirm(activity, remote, "renamed.txt", R.id.context_menu_rm);
		Screen.waitFor(() -> !Screen.rows(remote).contains("renamed.txt"));
		assertFalse(new File(server, "renamed.txt").exists());

		// docs still holds readme.txt, so this remove must delete a non-empty folder.
		Screen.confirm(activity, remote, "docs", R.id.context_menu_rm);
		Screen.waitFor(() -> !Screen.rows(remote).contains("docs"));
		assertFalse(new File(server, "docs").exists());
	}

	@Test
	public void cutAndPasteMovesAFileAndUncutDropsTheCut() {
		connect();
		Screen.choose(activity, remote, "notes.txt", R.id.context_menu_cut);
		// A row that is cut no longer offers cut, until uncut restores it.
		assertFalse(Screen.longPress(activity, remote, "notes.txt").findItem(R.id.context_menu_cut).isVisible());
		Screen.choose(activity, remote, "notes.txt", R.id.context_menu_uncut);
		assertTrue(Screen.longPress(activity, remote, "notes.txt").findItem(R.id.context_menu_cut).isVisible());

		Screen.choose(activity, remote, "notes.txt", R.id.context_menu_cut);
		Screen.confirm(activity, remote, "docs", R.id.context_menu_past);
		// After the paste, docs is expanded with notes.txt listed ahead of readme.txt, and the
		// root no longer lists notes.txt.
		Screen.waitFor(() -> Screen.rows(remote).equals(asList("Remote File System", "/", "docs", "notes.txt", "readme.txt", "empty")));
		assertTrue(new File(server, "docs/notes.txt").isFile());
		assertFalse(new File(server, "notes.txt").exists());
	}

	@Test
	public void fileInfoShowsTheListingLine() {
		connect();
		Screen.choose(activity, remote, "notes.txt", R.id.context_menu_file_info);
		assertEquals(activity.getString(R.string.file_details), Screen.title());
		// The file info dialog shows the server's listing line for the entry, which starts with
		// the permission bits and ends with the name.
		assertTrue(Screen.message(), Screen.message().startsWith("-rw"));
		assertTrue(Screen.message(), Screen.message().endsWith("notes.txt"));
	}

	@Test
	public void aRefusedCommandShowsTheFailure() {
		connect();
		// Making a folder named like the existing file readme.txt fails, and the failed-command
		// toast reports it.
		Screen.type(activity, remote, "docs", R.id.context_menu_mkdir, "readme.txt");
		Screen.waitFor(() -> activity.getString(R.string.msg_cmd_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void disconnectEmptiesTheRemoteTreeAndOffersConnect() {
		connect();
		Screen.menuItem(activity, R.id.disconnect_menu_item);
		// Disconnect asks for confirmation first; after OK the remote pane empties and the options
		// menu offers Connect again.
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		Screen.waitFor(() -> !activity.getConnectionState());
		assertTrue(Screen.rows(remote).isEmpty());
		assertTrue(Screen.optionsMenu(activity).findItem(R.id.connect_menu_item).isVisible());
	}
}
