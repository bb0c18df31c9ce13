/*
 * Tests the menu reached from CareActivity's menu button and the screens it starts. Each screen
 * opened by a click is checked from the Intent that Robolectric recorded, then built from that
 * intent. Every controller goes into started: screens at the front, CareActivity at the end. After
 * each test, close() destroys them in that order and sends CareActivity through Host.close, which
 * also wakes its receiver thread. The static care field holds the last started CareActivity, and
 * queued() and close() read it.
 */
package com.telteno.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The menu and the screens it opens (jobs 22, 24, 26 to 29), the language choice and the guide's paging. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	static ActivityController<CareActivity> care;
	/** Activities a test started, newest first; CareActivity is destroyed last. */
	static final List<ActivityController<?>> started = new ArrayList<>();

	static CareActivity startApp() throws Exception {
		Host.prepare();
		care = Robolectric.buildActivity(CareActivity.class).setup();
		started.add(care);
		// Waits up to 5 s, in steps of 100 ms, until the main screen with its menu button is
		// showing.
		for (int i = 0; i < 50 && care.get().findViewById(R.id.main_menu) == null; i++) Host.run(100);
		return care.get();
	}

	/** The menu as the app opens it: the main screen's menu button. */
	static MenuActivity menu() throws Exception {
		CareActivity app = startApp();
		app.findViewById(R.id.main_menu).performClick();
		return next(app, MenuActivity.class);
	}

	/** Builds the activity that {@code from} started last, which must be a {@code c}. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Takes the newest recorded start intent and removes it, so each call sees the next screen
		// opened.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return build(c, intent);
	}

	static <T extends Activity> T build(Class<T> c, Intent intent) {
		ActivityController<T> a = Robolectric.buildActivity(c, intent).setup();
		// Adding at the front means newer screens are destroyed before the ones that opened them.
		started.add(0, a);
		return a.get();
	}

	/** A finger down and up on the view, then the main looper runs what that posted. */
	static void tap(View v) {
		// Down and up at the same point, 50 ms apart, count as a tap. Idling the looper then runs
		// the click that the up posted.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View v) throws Exception {
		// Views that are not TextViews keep their label in a field named "text".
		return ((TextView) (v instanceof TextView ? v : Host.field(v, "text"))).getText().toString();
	}

	/** The app's command queue with the command it is sending now. */
	static String queued() throws Exception {
		// Joins the static queue with the command in flight, so a match succeeds whether the
		// command is waiting or already being sent.
		return CareActivity.cmdList + " " + Host.field(care.get(), "cmdJson");
	}

	@After
	public void close() throws Exception {
		for (ActivityController<?> a : started)
			if (a == care) Host.close(a); else a.pause().stop().destroy();
		started.clear();
	}

	@Test
	public void menuButtons() throws Exception {
		MenuActivity menu = menu();
		menu.findViewById(100).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
		// Id 10 starts the phone's date settings for a result, and the same item shows the device
		// clock.
		menu.findViewById(10).performClick();
		ShadowActivity.IntentForResult clock = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_DATE_SETTINGS, clock.intent.getAction());
		// The device's date arrives as yyyy-MM-dd HH:mm:ss; the item shows it as yyyy/MM/dd HH:mm,
		// without the seconds. nanoTime gives an id used only once.
		Host.device("{\"command\":\"get_date_time\",\"id\":\"" + System.nanoTime()
				+ "\",\"value\":\"2031-02-03 04:05:06\",\"return\":\"0\"}");
		Host.run(400);
		assertEquals("2031/02/03 04:05", text(menu.findViewById(10)));
		menu.findViewById(5).performClick();
		assertEquals(ResetToDefaultActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(6).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Id 7 posts its finish rather than blocking, so the menu only finishes after 3 s of
		// looper time.
		menu.findViewById(7).performClick();
		assertFalse(menu.isFinishing());	// the return waits without holding the click's thread
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void languageDialog() throws Exception {
		MenuActivity menu = menu();
		menu.findViewById(9).performClick();
		// Item 0 is TW and, below, item 2 is US. The choice is saved and the menu's labels change
		// at once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("TW", CareActivity.settings.getString("language", ""));
		assertEquals("語言", text(Host.field(menu, "languageText")));
		assertEquals("繁體中文", text(menu.findViewById(9)));
		// CareActivity applies the new language only on resume, where its home label changes.
		care.pause().resume();
		assertEquals("首頁", text(Host.field(care.get(), "home")));
		menu.findViewById(9).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("US", CareActivity.settings.getString("language", ""));
		assertEquals("Language", text(Host.field(menu, "languageText")));
	}

	/** Rule: a saved choice wins; without one the phone's country gives TW, CN or else US, and is saved. */
	@Test
	public void languageFromSavedChoiceOrCountry() throws Exception {
		// The qualifiers must be set before startApp, so the country is read with no saved choice.
		RuntimeEnvironment.setQualifiers("+zh-rTW");
		CareActivity app = startApp();
		assertEquals("TW", CareActivity.settings.getString("language", ""));
		CareActivity.settings.edit().putString("language", "CN").commit();
		care.pause().resume();
		assertEquals("CN", CareActivity.language);
		assertEquals("首页", text(Host.field(app, "home")));
		// Destroys everything and empties started, so the next startApp starts afresh.
		close();
		CareActivity.settings.edit().remove("language").commit();
		// A country that is neither TW nor CN gives US.
		RuntimeEnvironment.setQualifiers("+de-rDE");
		app = startApp();
		assertEquals("US", CareActivity.settings.getString("language", ""));
		assertEquals("Home", text(Host.field(app, "home")));
	}

	@Test
	public void resetScreen() throws Exception {
		MenuActivity menu = menu();
		menu.findViewById(5).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// The same intent builds a fresh reset screen for each button. Only yes queues set_reset,
		// a numeric id followed by the command.
		for (int id : new int[] {3, 1, 2}) {	// no, return, yes
			ResetToDefaultActivity reset = build(ResetToDefaultActivity.class, intent);
			tap(reset.findViewById(id));
			assertTrue(reset.isFinishing());
			assertEquals(id == 2, queued().matches(".*\\{\"id\":\"\\d+\",\"command\":\"set_reset\"}.*"));
		}
	}

	@Test
	public void deleteUserScreenQueuesItsReset() throws Exception {
		startApp();
		DeleteUserActivity screen = build(DeleteUserActivity.class, new Intent());
		tap(screen.findViewById(2));
		assertTrue(screen.isFinishing());
		// This screen's reset is queued without an id, unlike the reset screen's.
		assertTrue(queued().contains("{\"command\":\"set_reset\"}"));
	}

	@Test
	public void about() throws Exception {
		MenuActivity menu = menu();
		// The firmware reply comes before About opens, so About can show the version it holds.
		Host.device("{\"command\":\"get_firmware_version\",\"id\":\"" + System.nanoTime()
				+ "\",\"value\":\"FW-7.1\",\"return\":\"0\"}");
		Host.run(300);
		menu.findViewById(6).performClick();
		AboutActivity about = next(menu, AboutActivity.class);
		assertEquals(about.getString(R.string.fw_version) + "FW-7.1\n" + about.getString(R.string.app_version) + "v1.0",
				text(Host.field(about, "about_content")));
		// View id 2 on About opens the user guide.
		about.findViewById(2).performClick();
		next(about, UserGuideActivity.class);
	}

	static UserGuideActivity guide() throws Exception {
		UserGuideActivity guide = build(UserGuideActivity.class, new Intent());
		// 300 ms lets the guide load its first page.
		Host.run(300);
		return guide;
	}

	static String page(UserGuideActivity g) {
		return ((TextView) g.findViewById(R.id.photo_num_index)).getText() + "/"
				+ ((TextView) g.findViewById(R.id.photo_total_num)).getText() + " "
				+ ((TextView) g.findViewById(R.id.photo_decpt)).getText();
	}

	@Test
	public void userGuidePages() throws Exception {
		UserGuideActivity g = guide();
		assertEquals("1/3 Power on the camera", page(g));
		g.findViewById(R.id.btn_next).performClick();
		assertEquals("2/3 Join the camera Wi-Fi", page(g));
		g.findViewById(R.id.btn_previous).performClick();
		assertEquals("1/3 Power on the camera", page(g));
		g.findViewById(R.id.btn_return).performClick();
		assertTrue(g.isFinishing());
	}

	/** Rule: previous does nothing on the first page, next nothing on the last. */
	@Test
	public void userGuideStopsAtItsEnds() throws Exception {
		UserGuideActivity g = guide();
		g.findViewById(R.id.btn_previous).performClick();
		assertEquals("1/3 Power on the camera", page(g));
		// From page 1, two nexts reach page 3 and the third changes nothing.
		for (int i = 0; i < 3; i++) g.findViewById(R.id.btn_next).performClick();
		assertEquals("3/3 Start the app", page(g));
		g.findViewById(R.id.btn_previous).performClick();
		assertEquals("2/3 Join the camera Wi-Fi", page(g));
	}
}
