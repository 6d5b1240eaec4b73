/*
 * Robolectric tests that drive MainActivity. They check its views and options menu, the menu's
 * navigation, and the back-key confirmation. They also run the prediction flow. The JVM's HTTP
 * proxy properties send the app's request either to a local PredictionSite or to a port where
 * nothing listens. The predict helper clicks the button and then runs main-looper tasks until the
 * worker's message closes the progress dialog, so each check reads the screen after the answer has
 * arrived.
 */
package james.lin.finger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import site.PredictionSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh activity; setup() runs
	 * it through create, start and resume, so its views and options menu already exist.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void showsItsViewsAndOptionsMenu() {
		assertTrue(activity.findViewById(R.id.et) instanceof TextView);
		assertTrue(activity.findViewById(R.id.bt) instanceof TextView);
		assertTrue(activity.findViewById(R.id.result_textview) instanceof TextView);
		assertTrue(activity.findViewById(R.id.tv) instanceof TextView);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// The menu item ids are 0 for exit, 1 for about and 2 for help; choose and assertOpens
		// rely on the same ids.
		assertEquals("帮助", menu.findItem(2).getTitle().toString());
		assertEquals("关于", menu.findItem(1).getTitle().toString());
		assertEquals("退出", menu.findItem(0).getTitle().toString());
	}

	@Test
	public void helpAndAboutOpenTheirScreens() {
		assertOpens(2, HelpActivity.class, R.string.helpContent);
		assertOpens(1, AboutActivity.class, R.string.aboutInfo);
	}

	/**
	 * The method selects the item and takes the Intent that MainActivity started. It then builds
	 * the target screen from that Intent and compares the text of the first child under
	 * android.R.id.content with the given string resource. The check holds only if that layout's
	 * first top-level view is a TextView.
	 */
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
		// The negative answer must come first, because once the positive answer has finished the
		// activity, the not-finishing state can't be checked.
		answerBack(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		answerBack(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void predictShowsTheSitesReading() throws Exception {
		// Port 0 lets the server take any free port, and the finally block stops it even when
		// predict fails.
		HttpServer site = PredictionSite.start(0);
		try {
			// The request for the site URL goes through the proxy, so it reaches this local
			// server; the server also accepts a request line that holds the absolute URL.
			proxyTo(site.getAddress().getPort());
			predict("oxXoo");
		} finally {
			site.stop(0);
		}
		assertEquals(activity.getText(R.string.result).toString(), text(R.id.result_textview));
		// Tracing "oxXoo" with case ignored gives O, X, X, O and O, that is whorl, loop, loop,
		// whorl, whorl, so the counts are 3 whorls and 2 loops.
		assertEquals("拇指斗 食指箕 中指箕 无名指斗 小指斗 斗3个，箕2个", text(R.id.tv));
	}

	@Test
	public void predictRejectsAnEmptyOrBadCode() throws Exception {
		// The cases are an empty code, a letter other than O or X, and only four letters; each is
		// rejected with an alert and sends no request, so no proxy is needed here.
		for (String code : new String[] {"", "oxxoa", "oxxo"}) {
			predict(code);
			assertTrue(code, alertMessage().startsWith("请输入您正確的指纹代码"));
		}
		assertEquals("", text(R.id.tv));
	}

	@Test
	public void predictReportsAFailedConnection() throws Exception {
		int closed;
		// Opening and closing a socket on port 0 yields a port where nothing listens, so the app's
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		proxyTo(closed);
		predict("OXXOO");
		assertTrue(alertMessage().startsWith("预测失败"));
	}

	@Test
	public void predictAnsweredAfterTheScreenIsGoneShowsNothing() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog progress;
		try (ServerSocket site = new ServerSocket(0)) {
			proxyTo(site.getLocalPort());
			((TextView) screen.get().findViewById(R.id.et)).setText("OXXOO");
			screen.get().findViewById(R.id.bt).performClick();
			progress = ShadowDialog.getLatestDialog();
			// accept() blocks until the request arrives, so the worker is waiting for an answer
			// when the screen is destroyed; closing the socket then makes it fail only after
			// destruction.
			Socket request = site.accept();
			screen.pause().stop().destroy();
			request.close();
		}
		// The loop waits up to 3000 × 10 ms = 30 s for the worker to post a task to the main
		// looper; idle() then runs that task.
		for (int i = 0; i < 3000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// If the latest alert dialog is still the progress dialog, no failure alert was created
		// for the destroyed screen.
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * System properties are JVM-wide and persist between tests, so every test that sends a request
	 * sets them first.
	 */
	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Types the code, presses the button and waits until the worker's message closes the progress dialog. */
	private void predict(String code) throws InterruptedException {
		((TextView) activity.findViewById(R.id.et)).setText(code);
		activity.findViewById(R.id.bt).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Each round runs pending main-looper tasks so that the worker's message can dismiss the
		// dialog; after about 30 s the assertion below fails.
		for (int i = 0; i < 3000 && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void choose(int itemId) {
		// Passing FEATURE_OPTIONS_PANEL goes the same way as a tap on the options menu and reaches
		// onOptionsItemSelected.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().findItem(itemId));
	}

	private void answerBack(int button) {
		// Only a key-down event is sent, and a true result means the activity consumed the back
		// key rather than finishing at once.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Running the looper lets the dismissal or the finish take effect before the caller's
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
