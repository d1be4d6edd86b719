package dalraRo.feng.gao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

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
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		activity = Screen.launch();
		local = activity.getLocalTreeViewList();
	}

	@Test
	public void launchShowsTheStorageRootsAndTheReadyStatus() {
		assertEquals("Ready", Screen.status(activity));
		assertEquals(asList("Local File System", "sdcard", "system"), Screen.rows(local));
		assertTrue(Screen.rows(activity.getRemoteTreeViewList()).isEmpty());
	}

	@Test
	public void clickingAFolderListsItFoldersFirstAndClickingAgainFoldsIt() {
		Screen.click(local, "sdcard");
		Screen.waitFor(() -> Screen.rows(local).contains("b.txt"));
		assertEquals(asList("Local File System", "sdcard", "cdir", "zdir", "a.txt", "b.txt", "system"), Screen.rows(local));

		Screen.click(local, "sdcard");
		assertEquals(asList("Local File System", "sdcard", "system"), Screen.rows(local));
	}
}
