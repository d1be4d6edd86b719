/*
 * Checks the SSH settings dialog, the host history, the about dialog, the saving of settings when
 * the activity is recreated, and the handle that splits the panes. shown reads user, host and port
 * from the dialog's fields and then cancels, so reading never changes what is saved. Form children
 * 1, 3 and 5 are the user box, the host combo and the port box.
 */
package dalraRo.feng.gao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with a freshly launched
	 * activity.
	 */
	private MainActivity activity = Screen.launch();

	/** Opens SSH settings and returns user, host and port as the dialog shows them. */
	private String[] shown() {
		Screen.menuItem(activity, R.id.ssh_menu_item);
		ViewGroup form = (ViewGroup) shadowOf(Screen.dialog()).getView();
		String[] fields = {((EditText) form.getChildAt(1)).getText().toString(),
				((CComboBox) form.getChildAt(3)).getText(), ((EditText) form.getChildAt(5)).getText().toString()};
		Screen.press(DialogInterface.BUTTON_NEGATIVE);
		return fields;
	}

	private CComboBox hostBox() {
		return (CComboBox) ((ViewGroup) shadowOf(Screen.dialog()).getView()).getChildAt(3);
	}

	@Test
	public void settingsAreSavedAndThereAtTheNextLaunch() {
		Screen.settings(activity, "alice", "sftp.example", "2222");
		// A second launch reads the saved values back, so they outlive the first activity.
		activity = Screen.launch();
		assertArrayEquals(new String[] {"alice", "sftp.example", "2222"}, shown());

		Screen.settings(activity, "alice", "sftp.example", "");
		// An empty port is saved as 22.
		assertEquals("22", shown()[2]);
	}

	@Test
	public void cancelChangesNothing() {
		Screen.settings(activity, "alice", "sftp.example", "2222");
		Screen.menuItem(activity, R.id.ssh_menu_item);
		ViewGroup form = (ViewGroup) shadowOf(Screen.dialog()).getView();
		((EditText) form.getChildAt(1)).setText("bob");
		// Cancel drops the edit to the user name, so the saved values are unchanged.
		Screen.press(DialogInterface.BUTTON_NEGATIVE);
		assertArrayEquals(new String[] {"alice", "sftp.example", "2222"}, shown());
	}

	@Test
	public void hostsEnteredBeforeAreOfferedCurrentFirstAndRemoveIPTakesOneOut() {
		Screen.settings(activity, "alice", "first.example", "22");
		Screen.settings(activity, "alice", "second.example", "22");
		Screen.menuItem(activity, R.id.ssh_menu_item);
		AlertDialog settings = Screen.dialog();
		CComboBox hosts = hostBox();
		// Hosts entered before are offered newest first.
		assertEquals(asList("second.example", "first.example"), asList(hosts.getItems()));

		hosts.setText("first.example");
		// The neutral button removes the host in the box after a confirmation, leaving only the
		// other host.
		settings.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(activity.getString(R.string.confirm_remove), Screen.message());
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(asList("second.example"), asList(hosts.getItems()));

		hosts.setText("unknown.example");
		settings.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Screen.press(DialogInterface.BUTTON_POSITIVE);
		// A host that is not in the history cannot be removed, and a toast says so.
		assertEquals(activity.getString(R.string.msg_no_remove), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheAboutText() {
		Screen.menuItem(activity, R.id.about_menu_item);
		assertEquals(activity.getString(R.string.about), Screen.title());
		TextView text = (TextView) ((ViewGroup) shadowOf(Screen.dialog()).getView()).getChildAt(0);
		assertEquals(Html.fromHtml(activity.getString(R.string.about_details)).toString(), text.getText().toString());
	}

	@Test
	public void savingTheStateKeepsTheSettingsAndWritesThem() throws IOException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		Screen.settings(activity, "alice", "sftp.example", "2222");
		File file = new File(activity.getFilesDir(), "sftp_settings");
		// The settings file is deleted so that only the save during recreate can write it again.
		file.delete();

		activity = controller.recreate().get();
		assertArrayEquals(new String[] {"alice", "sftp.example", "2222"}, shown());
		// The file holds user, host and port, each followed by "@!@".
		assertEquals("alice@!@sftp.example@!@2222@!@", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void draggingTheHandleResizesThePanes() {
		View handle = activity.findViewById(R.id.handle);
		View primary = activity.findViewById(R.id.primary);
		View secondary = activity.findViewById(R.id.secondary);
		int primaryHeight = primary.getHeight();
		int secondaryHeight = secondary.getHeight();
		long now = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		// Moving the touch 50 pixels up takes 50 from the primary pane and gives them to the
		// secondary one, so their heights together stay the same.
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 250, 0));
		Screen.waitFor(() -> primary.getHeight() == primaryHeight - 50);
		assertEquals(secondaryHeight + 50, secondary.getHeight());
		// The primary pane was taller than 50 pixels, so the 50-pixel shrink fits within it.
		assertTrue(primaryHeight > 50);
	}
}
