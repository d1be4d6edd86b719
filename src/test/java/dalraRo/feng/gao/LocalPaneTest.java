/*
 * Drives the local pane of MainActivity through Screen against a temporary folder set up as the
 * external storage, with two files and two empty folders at its root. Each test launches the
 * activity, expands the storage row and acts on rows by click or through their context menu. It
 * then checks both the rows shown and the files on disk. Listing and file work finish
 * asynchronously, so every check that follows an action first waits for the row it expects.
 */
package dalraRo.feng.gao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalPaneTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File sdcard;
	private MainActivity activity;
	private ListView local;

	@Before
	public void launch() throws IOException {
		sdcard = temp.newFolder("sdcard");
		new File(sdcard, "b.txt").createNewFile();
		new File(sdcard, "a.txt").createNewFile();
		new File(sdcard, "zdir").mkdir();
		new File(sdcard, "cdir").mkdir();
		// The activity reads this as its primary storage, so the "sdcard" row under the root is
		// this temporary folder.
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		activity = Screen.launch();
		local = activity.getLocalTreeViewList();
	}

	@Test
	public void launchShowsTheStorageRootsAndTheReadyStatus() {
		assertEquals("Ready", Screen.status(activity));
		// Before anything is expanded, the local pane shows only the root and two storage rows,
		// and the remote pane stays empty until a connection is made.
		assertEquals(asList("Local File System", "sdcard", "system"), Screen.rows(local));
		assertTrue(Screen.rows(activity.getRemoteTreeViewList()).isEmpty());
	}

	@Test
	public void clickingAFolderListsItFoldersFirstAndClickingAgainFoldsIt() throws IOException {
		String longName = "quarterly-report-final-version-2026.pdf";
		new File(sdcard, longName).createNewFile();
		openStorage();
		// Expanded children sit directly below their folder, folders first by name and then files
		// by name, ahead of the next top-level row.
		assertEquals(asList("Local File System", "sdcard", "cdir", "zdir", "a.txt", "b.txt", longName, "system"),
				Screen.rows(local));
		TextView text = (TextView) Screen.row(local, longName).findViewById(R.id.demo_list_item_level);
		Rect textAt = new Rect();
		local.offsetDescendantRectToMyCoords(text, textAt);
		// The row's text must fit on screen: its left edge in list coordinates, plus the text
		// view's left padding, plus the measured width of the long name may not pass the list
		// width.
		assertTrue(textAt.left + text.getTotalPaddingLeft() + text.getPaint().measureText(longName) <= local.getWidth());

		// A second click on an expanded folder removes all of its child rows again.
		Screen.click(local, "sdcard");
		assertEquals(asList("Local File System", "sdcard", "system"), Screen.rows(local));
	}

	@Test
	public void twoFoldersListedAtOnceEachGetTheirOwnEntries() throws Exception {
		new File(sdcard, "cdir/c1.txt").createNewFile();
		new File(sdcard, "zdir/z1.txt").createNewFile();
		openStorage();
		for (String folder : asList("cdir", "zdir")) {
			int position = Screen.rows(local).indexOf(folder);
			// performItemClick wants the child view, whose index is the adapter position less the
			// first visible position.
			View row = local.getChildAt(position - local.getFirstVisiblePosition());
			local.performItemClick(row, position, local.getItemIdAtPosition(position));
		}
		// Both listings post their entries before the UI thread handles any of them.
		Thread.sleep(500);
		Screen.waitFor(() -> Screen.rows(local).contains("z1.txt"));
		// Each child is placed under its own parent, so c1.txt follows cdir and z1.txt follows
		// zdir even though both listings were in flight together.
		assertEquals(asList("Local File System", "sdcard", "cdir", "c1.txt", "zdir", "z1.txt", "a.txt", "b.txt", "system"),
				Screen.rows(local));
	}

	/** Lists the storage root. */
	private void openStorage() {
		Screen.click(local, "sdcard");
		// Waiting on b.txt shows the storage listing has reached the list before any test acts on
		// its rows.
		Screen.waitFor(() -> Screen.rows(local).contains("b.txt"));
	}

	@Test
	public void newFolderIsMadeAndShownAndAnEmptyNameIsRefused() {
		openStorage();
		Screen.type(activity, local, "cdir", R.id.context_menu_mkdir, "made");
		Screen.waitFor(() -> Screen.rows(local).contains("made"));
		assertTrue(new File(sdcard, "cdir/made").isDirectory());

		Screen.choose(activity, local, "zdir", R.id.context_menu_mkdir);
		// A name made only of a space is refused with the empty-input toast, and zdir stays empty.
		Screen.answer(" ");
		assertEquals(activity.getString(R.string.msg_empty_input), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(sdcard, "zdir").list().length);
	}

	@Test
	public void renameAFileAndAFolder() {
		openStorage();
		// Even with cdir clicked first, the renamed file lands in the storage root beside the old
		// name, so rename keeps the file in its own folder.
		Screen.click(local, "cdir");
		Screen.type(activity, local, "a.txt", R.id.context_menu_rename, "c.txt");
		Screen.waitFor(() -> Screen.rows(local).contains("c.txt"));
		assertTrue(new File(sdcard, "c.txt").isFile());
		assertFalse(Screen.rows(local).contains("a.txt"));

		Screen.type(activity, local, "zdir", R.id.context_menu_rename, "ydir");
		Screen.waitFor(() -> Screen.rows(local).contains("ydir"));
		assertTrue(new File(sdcard, "ydir").isDirectory());
		assertFalse(new File(sdcard, "zdir").exists());
	}

	@Test
	public void deleteAFileAndAFolderWithWhatItHolds() throws IOException {
		// zdir is given a nested folder holding a file, so removing zdir must also delete what it
		// holds.
		new File(sdcard, "zdir/inner").mkdir();
		new File(sdcard, "zdir/inner/deep.txt").createNewFile();
		openStorage();
		Screen.confirm(activity, local, "b.txt", R.id.context_menu_rm);
		Screen.waitFor(() -> !Screen.rows(local).contains("b.txt"));
		assertFalse(new File(sdcard, "b.txt").exists());

		Screen.confirm(activity, local, "zdir", R.id.context_menu_rm);
		Screen.waitFor(() -> !Screen.rows(local).contains("zdir"));
		assertFalse(new File(sdcard, "zdir").exists());
	}

	@Test
	public void cutAndPasteMovesAFileAndUncutDropsTheCut() {
		openStorage();
		Screen.choose(activity, local, "a.txt", R.id.context_menu_cut);
		// Once a row is cut its menu offers uncut; after uncut, no paste is offered on another
		// folder.
		assertTrue(Screen.longPress(activity, local, "a.txt").findItem(R.id.context_menu_uncut).isVisible());
		Screen.choose(activity, local, "a.txt", R.id.context_menu_uncut);
		assertFalse(Screen.longPress(activity, local, "zdir").findItem(R.id.context_menu_past).isVisible());

		Screen.choose(activity, local, "a.txt", R.id.context_menu_cut);
		Screen.confirm(activity, local, "cdir", R.id.context_menu_past);
		// The wait needs both the moved file on disk and its row at index 3, directly under cdir.
		Screen.waitFor(() -> new File(sdcard, "cdir/a.txt").isFile() && Screen.rows(local).indexOf("a.txt") == 3);
		assertEquals(asList("Local File System", "sdcard", "cdir", "a.txt", "zdir", "b.txt", "system"), Screen.rows(local));
		assertFalse(new File(sdcard, "a.txt").exists());
		// After the paste the activity's cut ID is back to 0, so no cut is pending.
		assertEquals(0, activity.getLocalCutID());
	}

	@Test
	public void fileInfoShowsNameRightsSizeAndDates() throws IOException {
		// 2048 zero bytes show as "2.048 KB", so the size is divided by 1000 rather than 1024.
		java.nio.file.Files.write(new File(sdcard, "b.txt").toPath(), new byte[2048]);
		openStorage();
		Screen.choose(activity, local, "b.txt", R.id.context_menu_file_info);
		String info = Screen.message();
		assertTrue(info, info.startsWith("Name: b.txt\nWritable: Yes\nReadable: Yes\n"));
		assertTrue(info, info.contains("Directory: No\nSize: 2.048 KB\nLas Mod: "));
		assertTrue(info, info.endsWith("Full Path: " + new File(sdcard, "b.txt").getPath()));
	}

	@Test
	public void openHandsTheFileToAViewerWithItsType() throws IOException {
		new File(sdcard, "cat.png").createNewFile();
		new File(sdcard, "README").createNewFile();
		new File(sdcard, "data.zzz").createNewFile();
		openStorage();
		// A known extension gives its MIME type, while a name with no extension or with an unknown
		// one is sent as text/plain.
		String[][] cases = {{"cat.png", "image/png"}, {"README", "text/plain"}, {"data.zzz", "text/plain"}};
		for (String[] c : cases) {
			Screen.choose(activity, local, c[0], R.id.context_menu_open);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.fromFile(new File(sdcard, c[0])), intent.getData());
			assertEquals(c[1], intent.getType());
		}
	}

	@Test
	public void eachRowsMenuFollowsTheRules() {
		openStorage();
		// A folder's menu offers mkdir and rm but not open, paste, push or pull.
		Menu folder = Screen.longPress(activity, local, "cdir");
		assertFalse(folder.findItem(R.id.context_menu_open).isVisible());
		assertFalse(folder.findItem(R.id.context_menu_past).isVisible());
		assertFalse(folder.findItem(R.id.context_menu_push).isVisible());
		assertFalse(folder.findItem(R.id.context_menu_pull).isVisible());
		assertTrue(folder.findItem(R.id.context_menu_mkdir).isVisible());
		assertTrue(folder.findItem(R.id.context_menu_rm).isVisible());

		Menu file = Screen.longPress(activity, local, "a.txt");
		assertTrue(file.findItem(R.id.context_menu_open).isVisible());
		assertFalse(file.findItem(R.id.context_menu_mkdir).isVisible());

		// The storage row cannot be removed or renamed, and the top root row offers no file info.
		Menu root = Screen.longPress(activity, local, "sdcard");
		assertFalse(root.findItem(R.id.context_menu_rm).isVisible());
		assertFalse(root.findItem(R.id.context_menu_rename).isVisible());
		assertFalse(Screen.longPress(activity, local, "Local File System").findItem(R.id.context_menu_file_info).isVisible());
	}
}
