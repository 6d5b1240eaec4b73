package james.lin.finger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void showsItsViewsAndOptionsMenu() {
		assertTrue(activity.findViewById(R.id.et) instanceof TextView);
		assertTrue(activity.findViewById(R.id.bt) instanceof TextView);
		assertTrue(activity.findViewById(R.id.result_textview) instanceof TextView);
		assertTrue(activity.findViewById(R.id.tv) instanceof TextView);
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("帮助", menu.findItem(2).getTitle().toString());
		assertEquals("关于", menu.findItem(1).getTitle().toString());
		assertEquals("退出", menu.findItem(0).getTitle().toString());
	}

	@Test
	public void helpAndAboutOpenTheirScreens() {
		assertOpens(2, HelpActivity.class, R.string.helpContent);
		assertOpens(1, AboutActivity.class, R.string.aboutInfo);
	}

	private void assertOpens(int itemId, Class<? extends Activity> screen, int text) {
		choose(itemId);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
		ViewGroup content = shown.findViewById(android.R.id.content);
		assertEquals(shown.getText(text).toString(), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void exitFinishes() {
		choose(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksBeforeFinishing() {
		answerBack(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		answerBack(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	private void choose(int itemId) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().findItem(itemId));
	}

	private void answerBack(int button) {
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
