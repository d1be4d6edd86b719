package dalraRo.feng.gao;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity in Robolectric as a phone's launcher does, lets the local pane
 * load and prints what the screen shows. Run it with mvn -q test -Dtest=StartMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

	@Test
	public void start() {
		MainActivity activity = Screen.launch();
		System.out.println("Status: " + Screen.status(activity));
		print("Remote", activity.getRemoteTreeViewList());
		print("Local", activity.getLocalTreeViewList());
	}

	/**
	 * Prints the pane's name, then each row on its own line, indented two spaces.
	 */
	private static void print(String pane, ListView list) {
		System.out.println(pane + " pane:");
		for (String row : Screen.rows(list)) {
			System.out.println("  " + row);
		}
	}
}
