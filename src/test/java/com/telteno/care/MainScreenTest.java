/*
 * Starts CareActivity under Robolectric, lets real time pass so its start commands go out and the
 * replies played on the command port arrive, then checks its main screen through private fields
 * read by reflection. Each test ends with Host.close in a finally block, so the activity's
 * receiver thread sees it has stopped before the next test binds the same socket. The sent, sends
 * and quiet helpers read the activity's command log and its static command queue. Native graphics
 * mode lets shows compare a view's drawable pixel by pixel with the resource's bitmap.
 */
package com.telteno.care;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Jobs 1, 2, 4, 8, 9, 10, 12 and 13 on CareActivity's main screen, and the light limits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	/** Starts CareActivity and lets it reach its main screen with its start commands answered. */
	static ActivityController<CareActivity> start() throws Exception {
		// Host.prepare has to run before setup, so the sound lengths and the Gallery media store
		// are in place when onCreate runs.
		Host.prepare();
		ActivityController<CareActivity> app = Robolectric.buildActivity(CareActivity.class).setup();
		// The first test shows the logo has given way to mainLayout after this same 2.5 s of real
		// time.
		Host.run(2500);
		// Waiting for the queue to empty keeps the start commands and their replies out of what a
		// test sends next.
		quiet(app.get());
		return app;
	}

	/**
	 * The commands of this name that the app sent, newest first, one per id, from its command log:
	 * its Send lines and the echoes it hears back (a device's reply carries "return"). Two threads
	 * write the log, so either line alone may be lost.
	 */
	static List<JSONObject> sent(CareActivity care, String cmd) throws Exception {
		// LinkedHashMap keeps the log's line order. putIfAbsent keeps the first line seen for each
		// id, so a Send line and the echo with the same id count once.
		Map<String, JSONObject> m = new LinkedHashMap<>();
		for (String line : ((String) Host.field(care, "logString")).split("\n")) {
			if (line.isEmpty()) continue;
			// Each line carries a prefix such as "Send: " before its JSON, so the parse starts at
			// the first brace.
			JSONObject j = new JSONObject(line.substring(line.indexOf('{')));
			// Replies played through device() all carry "return", so they drop out here. An echo
			// without "return" still stands in for a lost Send line.
			if (j.getString("command").equals(cmd) && !j.has("return")) m.putIfAbsent(j.getString("id"), j);
		}
		return new ArrayList<>(m.values());
	}

	/** How many times the app sent commands of this name, resends included. */
	static int sends(CareActivity care, String cmd) throws Exception {
		// Unlike sent(), this counts every Send line, so a resend that reuses an id counts again,
		// while echoes never count.
		int n = 0;
		// The match needs the compact form "command":"name" with no spaces, as the app writes it
		// into the log.
		for (String line : ((String) Host.field(care, "logString")).split("\n"))
			if (line.startsWith("Send: ") && line.contains("\"command\":\"" + cmd + "\"")) n++;
		return n;
	}

	/** Plays the device: one message, answered with return 0, and time to handle it. */
	static void device(String cmd, String id, String value) throws Exception {
		// For device("get_light_level", "l1", "9") this sends
		// {"command":"get_light_level","id":"l1","value":"9","return":"0"}. A null value leaves
		// out the value key, and nothing is escaped.
		Host.device("{\"command\":\"" + cmd + "\",\"id\":\"" + id + "\"" + (value == null ? "" : ",\"value\":\"" + value + "\"") + ",\"return\":\"0\"}");
		// 400 ms lets the receiver thread take the datagram and the main looper update the views.
		Host.run(400);
	}

	/** Runs until the command queue is empty and no command waits for its reply. */
	static void quiet(CareActivity care) throws Exception {
		// Gives up after 50 rounds of 100 ms, about 5 s, and returns without failing. cmdList is
		// static, so it is shared by every CareActivity.
		for (int i = 0; i < 50 && (!CareActivity.cmdList.isEmpty() || (Boolean) Host.field(care, "waitCmdProcess")); i++)
			Host.run(100);
	}

	/** Moves the main looper's clock on one second at a time, as the app's timers see it. */
	static void tick(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds; i++) {
			// Each step moves the main looper's clock on one second and runs what came due. The
			// short sleep gives the other threads time to react.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(60);
		}
	}

	/**
	 * Casting to BitmapDrawable throws if the view shows another kind of drawable. sameAs compares
	 * both size and pixels.
	 */
	static boolean shows(ImageView v, int res) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(CommonMethod.getBitmapScale(v.getResources(), res));
	}

	static String text(CareActivity care, String name) throws Exception {
		return ((TextView) Host.field(care, name)).getText().toString();
	}

	/**
	 * Child 0 of the content frame is the root the activity last set, such as the logo frame,
	 * mainLayout or fillLayout.
	 */
	static View content(CareActivity care) {
		return ((ViewGroup) care.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startShowsLogoThenMainScreenWithUserLanguageDateAndSetsDeviceClock() throws Exception {
		// Deleting users.txt makes this a first run, so the default user gets written.
		new File(RuntimeEnvironment.getApplication().getCacheDir(), "users.txt").delete();
		// With no language saved, the zh-CN qualifiers should lead to "CN".
		RuntimeEnvironment.setQualifiers("+zh-rCN");
		Host.prepare();
		ActivityController<CareActivity> app = Robolectric.buildActivity(CareActivity.class).setup();
		try {
			CareActivity care = app.get();
			ImageView logo = (ImageView) ((FrameLayout) content(care)).getChildAt(0);
			// Read straight after setup, before any looper time, while the logo frame is still the
			// content.
			assertEquals(R.drawable.telteno_care_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
			Host.run(2500);
			assertSame(Host.field(care, "mainLayout"), content(care));
			// first run: the user file holds the default user, who is current
			File users = new File(care.getCacheDir(), "users.txt");
			assertTrue(Files.readString(users.toPath()).contains("Default"));
			assertEquals("Default", text(care, "userName"));
			assertTrue(new File(CareActivity.path, "TELTENOCare/QuideGuide").isDirectory() && CareActivity.file.isDirectory());
			// The app's command socket uses the same port that Host.device sends to.
			assertEquals(19998, CareApplication.getCmdSocket().getLocalPort());
			assertTrue(CareApplication.getImageLoader().isInited() && CareApplication.getAppVersion().startsWith("v"));
			// no saved language: the phone's country gives it and it is saved; a saved one wins
			SharedPreferences settings = care.getSharedPreferences("TELTENOInfo", 0);
			assertEquals("CN", settings.getString("language", ""));
			assertEquals(Locale.CHINA, care.getResources().getConfiguration().locale);
			// Uses commit, not apply, so the value is stored before resume reads it; the saved TW
			// then wins over the phone's CN.
			settings.edit().putString("language", "TW").commit();
			app.pause().resume();
			assertEquals(Locale.TAIWAN, care.getResources().getConfiguration().locale);
			// the date and time shown, and the device clock set from them (month 1-based)
			String date = text(care, "date"), time = text(care, "time");
			assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), date);
			assertTrue(time.matches("\\d\\d:\\d\\d"));
			// The expected value is month, day, hour and minute, then the four-digit year: two
			// digits each from the shown date and time, with the colon dropped.
			String value = date.substring(5, 7) + date.substring(8, 10) + time.replace(":", "") + date.substring(0, 4);
			assertEquals(value, sent(care, "set_date_time").get(0).getString("value"));
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void liveViewReopensTheStreamEveryTwoSecondsWhileItIsDown() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			// The test expects this stream address never to open, since isStartDecord stays false.
			CareActivity.Player1 player = Host.field(care, "playerView1");
			assertEquals("rtsp://127.0.0.1:554/live", player.filePath);
			Set<Object> attempts = new HashSet<>();
			// Samples playThread every 100 ms for 5.5 s. Each reopen puts a new thread object
			// there, so the set counts attempts: one at start and one each 2 s gives 3, and timing
			// jitter can add a fourth.
			for (int i = 0; i < 55; i++) {
				attempts.add(Host.field(care, "playThread"));
				Thread.sleep(100);
			}
			assertTrue("attempts in 5.5 s: " + attempts.size(), attempts.size() >= 3 && attempts.size() <= 4);
			assertFalse(player.isStartDecord);
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void lightButtonsSendTheirCommandsAndTheReplySetsTheLevel() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			// A reply with a value sets the level text directly, here 9, which gives a known level
			// before the clicks.
			device("get_light_level", "l1", "9");
			assertEquals("9", text(care, "mLightLevel"));
			((View) Host.field(care, "light_up")).performClick();
			quiet(care);
			// quiet() makes sure the click's command has left the queue, so its id is in the log
			// and the reply can carry the same id.
			String id = sent(care, "set_light_up").get(0).getString("id");
			device("set_light_up", id, "10");
			assertEquals("10", text(care, "mLightLevel"));
			((View) Host.field(care, "light_down")).performClick();
			quiet(care);
			id = sent(care, "set_light_down").get(0).getString("id");
			device("set_light_down", id, "9");
			assertEquals("9", text(care, "mLightLevel"));
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void lightButtonsSendNothingPastTheLimits() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			View up = Host.field(care, "light_up"), down = Host.field(care, "light_down");
			// At level 10 the up click sends nothing and the down click sends one command, so 10
			// is the upper limit.
			device("get_light_level", "m1", "10");
			up.performClick();
			down.performClick();
			quiet(care);
			assertEquals(0, sent(care, "set_light_up").size());
			assertEquals(1, sent(care, "set_light_down").size());
			// At 0 down sends nothing and up sends one. sent() counts ids, so the earlier down
			// still counts as one.
			device("get_light_level", "m2", "0");
			down.performClick();
			up.performClick();
			quiet(care);
			assertEquals(1, sent(care, "set_light_down").size());
			assertEquals(1, sent(care, "set_light_up").size());
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void lockDisablesTheOtherButtonsWithLockIconsAndUnlockRestoresThem() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			ImageView unlock = Host.field(care, "unlock"), camera = Host.field(care, "camera"), rec = Host.field(care, "rec"),
					up = Host.field(care, "light_up"), menu = Host.field(care, "menu"), playBack = Host.field(care, "play_back");
			// The first click locks and the second unlocks. Each time, the five buttons change
			// both their enabled state and their icons.
			unlock.performClick();
			for (View v : new View[] {camera, rec, up, menu, playBack})
				assertFalse(v.isEnabled());
			assertTrue(shows(unlock, R.drawable.lock_normal) && shows(camera, R.drawable.camera_lock) && shows(rec, R.drawable.rec_lock)
					&& shows(up, R.drawable.light_up_lock) && shows(menu, R.drawable.menu_lock) && shows(playBack, R.drawable.playback_lock));
			unlock.performClick();
			for (View v : new View[] {camera, rec, up, menu, playBack})
				assertTrue(v.isEnabled());
			assertTrue(shows(unlock, R.drawable.unlock_normal) && shows(camera, R.drawable.camera_normal) && shows(rec, R.drawable.rec_normal)
					&& shows(up, R.drawable.light_up) && shows(menu, R.drawable.menu) && shows(playBack, R.drawable.play_back));
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void zoomStepsThroughX1X2X4WithTheirIconsAndOffset() throws Exception {
		// The Live from CaptureTest stays open for the whole test, since its try encloses the
		// activity's start and close.
		try (CaptureTest.Live live = new CaptureTest.Live()) {
		ActivityController<CareActivity> app = CaptureTest.start();
		try {
			CareActivity care = app.get();
			View in = Host.field(care, "increase"), out = Host.field(care, "decrease"), player = Host.field(care, "playerView1");
			ImageView x = Host.field(care, "multiple1");
			// Zoom in steps x1→x2→x4 and wraps back to x1. Zoom out runs the other way, so from x1
			// it goes to x4, then x2.
			int[] icons = {R.drawable.x2, R.drawable.x4, R.drawable.x1};
			for (int icon : icons) {
				in.performClick();
				assertTrue(shows(x, icon));
			}
			out.performClick();
			assertTrue(shows(x, R.drawable.x4));
			out.performClick();
			assertTrue(shows(x, R.drawable.x2));
			// the stream's 320x240 fitted to the window's height, centred in the view
			int dw = (int) (320 * ((float) care.getWindow().getDecorView().getHeight() / 240));
			assertEquals((Constant.VIEW_DW - dw) / 2, player.getX(), 0);
			assertEquals(0, player.getY(), 0);
		} finally {
			Host.close(app);
		}
		}
	}

	@Test
	public void elevenTapsOnTheUserLabelShowTheCommandLog() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			View user = Host.field(care, "user"), log = Host.field(care, "logTable");
			// Ten taps, then a different button, then ten more: no run of eleven yet, so the log
			// must still be detached.
			for (int i = 0; i < 10; i++)
				user.performClick();
			((View) Host.field(care, "increase")).performClick(); // another button starts the count over
			for (int i = 0; i < 10; i++)
				user.performClick();
			Host.run(200);
			assertNull(log.getParent());
			// The eleventh tap in a row attaches logTable to mLayout. The 200 ms run lets posted
			// work finish first.
			user.performClick();
			Host.run(200);
			assertSame(Host.field(care, "mLayout"), log.getParent());
			assertEquals(Host.field(care, "logString"), text(care, "logText"));
			assertTrue(text(care, "logText").contains("Send: "));
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void resetFromTheResetScreenSetsTheLevelTextTo5() throws Exception {
		ActivityController<CareActivity> app = start();
		ActivityController<ResetToDefaultActivity> reset = null;
		try {
			CareActivity care = app.get();
			device("get_light_level", "r1", "8");
			assertEquals("8", text(care, "mLightLevel"));
			reset = Robolectric.buildActivity(ResetToDefaultActivity.class).setup();
			// View id 2 on the reset screen is yes. A finger down goes first, as a real tap gives,
			// then the click.
			View yes = reset.get().findViewById(2);
			yes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			yes.performClick();
			assertTrue(reset.get().isFinishing());
			// Checked without a device reply or a looper run, so the click itself sets the level
			// text to 5.
			assertEquals("5", text(care, "mLightLevel"));
		} finally {
			if (reset != null) reset.pause().stop().destroy();
			Host.close(app);
		}
	}

	@Test
	public void backKeyLeavesFullScreenInLiveView() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			// no view of the live screen reaches full screen without an open stream: run what its double tap runs
			java.lang.reflect.Method full = CareActivity.class.getDeclaredMethod("screenStatus");
			full.setAccessible(true);
			full.invoke(care);
			assertSame(Host.field(care, "fillLayout"), content(care));
			// A back key needs both down and up. The first press only leaves full screen:
			// mainLayout returns and the player moves back into mLayout.
			care.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			care.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertSame(Host.field(care, "mainLayout"), content(care));
			assertSame(Host.field(care, "mLayout"), ((View) Host.field(care, "playerView1")).getParent());
			assertFalse(care.isFinishing());
			// A second back on the main screen finishes the activity.
			care.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			care.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(care.isFinishing());
		} finally {
			Host.close(app);
		}
	}
}
