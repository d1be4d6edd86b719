/*
 * Checks how SFTPLocalChooser lists a folder it is given by path, using a temporary folder that
 * holds three files and two empty subfolders. Each test loads that folder and compares the names
 * of the returned items in order, so the expected lists fix both the sort rule and which items are
 * left out.
 */
package ar.com.calrovia.afiledialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import ar.com.calrovia.afiledialog.view.FileItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SFTPFileChooserCoreTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File folder;
	private SFTPLocalChooser chooser;

	@Before
	public void makeFolder() throws IOException {
		folder = temp.newFolder("folder");
		for (String name : asList("b.txt", "A.txt", "a.txt")) {
			new File(folder, name).createNewFile();
		}
		new File(folder, "zdir").mkdir();
		new File(folder, "bdir").mkdir();
		chooser = new SFTPLocalChooser(RuntimeEnvironment.getApplication(), folder.getPath());
	}

	private static List<String> names(List<FileItem> items) {
		List<String> names = new ArrayList<String>();
		for (FileItem item : items) {
			names.add(item.getFile().getName());
		}
		return names;
	}

	@Test
	public void foldersComeFirstThenFilesEachByName() {
		// Folders sort before files, and "A.txt" comes before "a.txt", so names that differ only
		// in case keep the upper-case one first.
		assertEquals(asList("bdir", "zdir", "A.txt", "a.txt", "b.txt"), names(chooser.loadFolder(folder.getPath())));
	}

	@Test
	public void onlySelectableLeavesOutFilesInFolderModeAlone() {
		chooser.setShowOnlySelectable(true);
		// Show-only-selectable on its own keeps all five entries; the three files are dropped only
		// while folder mode is also on.
		assertEquals(5, chooser.loadFolder(folder.getPath()).size());
		chooser.setFolderMode(true);
		assertEquals(asList("bdir", "zdir"), names(chooser.loadFolder(folder.getPath())));
		chooser.setShowOnlySelectable(false);
		assertEquals(5, chooser.loadFolder(folder.getPath()).size());
	}

	@Test
	public void aMissingFolderFallsBackToTheLastOneLoadedAndAFileListsItself() {
		chooser.loadFolder(new File(folder, "bdir").getPath());
		// The missing "gone" folder yields the contents of bdir, which is still empty here. The
		// empty path below then reads bdir again, now holding "inside", while a path to a file
		// lists just that file.
		assertEquals(new ArrayList<String>(), names(chooser.loadFolder(new File(folder, "gone").getPath())));
		new File(folder, "bdir/inside").mkdir();
		assertEquals(asList("inside"), names(chooser.loadFolder("")));
		assertEquals(asList("a.txt"), names(chooser.loadFolder(new File(folder, "a.txt").getPath())));
	}
}
