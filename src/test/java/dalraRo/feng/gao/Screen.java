package dalraRo.feng.gao;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives MainActivity as a user does: launch, wait, read the panes, click and long-press rows. */
public class Screen {

	/** Launches MainActivity as the launcher does and waits for the local pane to load. */
	public static MainActivity launch() {
		// Uses the same intent the launcher sends.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The ready status means the local pane has finished loading.
		waitFor(() -> status(activity).equals(activity.getString(R.string.msg_ready)));
		return activity;
	}

	/** Runs the UI thread until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// Deadline of 20 seconds, wall-clock time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Advances the main looper by 20 ms, so posted and delayed UI work runs before the
			// check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// A real sleep gives background threads time to post their results.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String status(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.status)).getText().toString();
	}

	/** The text of each row the list holds, in order. */
	public static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView builds a fresh view for every position, so rows scrolled off
			// screen are read too.
			texts.add(text(adapter.getView(i, null, list)));
		}
		return texts;
	}

	/**
	 * Returns the text of the first TextView found, depth first, or null if there is none.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = text(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/** Scrolls the list to the row that shows this text, and returns the row. */
	public static View row(ListView list, String name) {
		waitFor(() -> rows(list).contains(name));
		// find only searches laid-out children, so the list is first scrolled to the row.
		list.setSelection(rows(list).indexOf(name));
		waitFor(() -> find(list, name) != null);
		return find(list, name);
	}

	private static View find(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i)))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	public static void click(ListView list, String name) {
		View row = row(list, name);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Touches and long-presses the row, as a user opens its context menu. */
	public static Menu longPress(MainActivity activity, ListView list, String name) {
		View row = row(list, name);
		// A touch down comes before the long click, as on a device.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.performLongClick();
		// The context menu is read from the window's mContextMenu field.
		return ReflectionHelpers.getField(activity.getWindow(), "mContextMenu");
	}

	/** Long-presses the row and picks an item of its context menu. */
	public static void choose(MainActivity activity, ListView list, String name, int item) {
		Menu menu = longPress(activity, list, name);
		// A hidden item fails the test instead of being invoked.
		if (!menu.findItem(item).isVisible()) {
			throw new AssertionError("menu item not offered");
		}
		menu.performIdentifierAction(item, 0);
		// Idles the looper once, so work posted by the action runs.
		waitFor(() -> true);
	}

	/** Long-presses the row, picks the item and confirms. */
	public static void confirm(MainActivity activity, ListView list, String name, int item) {
		choose(activity, list, name, item);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Long-presses the row, picks the item, types the text and confirms. */
	public static void type(MainActivity activity, ListView list, String name, int item, String text) {
		choose(activity, list, name, item);
		answer(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Opens the options menu as a user does. */
	public static Menu optionsMenu(MainActivity activity) {
		// A fresh menu each time, so visibility reflects the current state.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	public static void menuItem(MainActivity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		waitFor(() -> true);
	}

	/** Types user, host and port into the SSH settings dialog and presses OK. */
	public static void settings(MainActivity activity, String user, String host, String port) {
		menuItem(activity, R.id.ssh_menu_item);
		// Children 1, 3 and 5 of the form are the user, host and port boxes.
		ViewGroup form = (ViewGroup) shadowOf(dialog()).getView();
		((EditText) form.getChildAt(1)).setText(user);
		((CComboBox) form.getChildAt(3)).setText(host);
		((EditText) form.getChildAt(5)).setText(port);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Types into the latest dialog's text box and presses OK. */
	public static void answer(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	public static String title() {
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	public static String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the button of the latest dialog. */
	public static void press(int button) {
		dialog().getButton(button).performClick();
		waitFor(() -> true);
	}
}
