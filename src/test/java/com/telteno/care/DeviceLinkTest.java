/*
 * Tests the app's UDP link to the device under Robolectric: what start asks for, the queue that
 * sends one command at a time and resends it, dropping that queue on a Wi-Fi reconnect, the
 * device's button, charge and SD messages with their ACKs, dropping repeats, and the battery
 * icon's thresholds. Each test starts the activity through the shared helpers, feeds messages as
 * command, id and value, moves the clock with looper runs or ticks, then reads the commands the
 * app sent. Each closes the activity in finally, and static values one test sets are reset so they
 * don't carry into the next.
 */
package com.telteno.care;

import static com.telteno.care.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Jobs 3, 5 and 11: the UDP link to the device, its queue and the replies it brings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceLinkTest {

	@Test
	public void startAsksLevelFirmwareBatteryAndSaysHiEvery15s() throws Exception {
		// Static, so a value left by another test would carry over; it is cleared before the
		// activity starts.
		CareActivity.firmwareVersion = "";
		// the main looper's clock when the activity is created (its first hi is due 15 ms later)
		long created = SystemClock.uptimeMillis();
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			for (String cmd : new String[] {"get_light_level", "get_firmware_version", "get_battery", "hi"})
				assertEquals(cmd, 1, sent(care, cmd).size());
			ImageView battery = Host.field(care, "batteryImage");
			// Before any battery reply the icon is battery_2, dimmed below half alpha.
			assertTrue(shows(battery, R.drawable.battery_2) && battery.getAlpha() < 0.5f);
			device("get_battery", "s1", "55");
			assertEquals("55", CareActivity.batteryValue);
			// A level of 55 lies in the 41 to 60 band, so battery_50 shows at full alpha.
			assertTrue(shows(battery, R.drawable.battery_50) && battery.getAlpha() == 1f);
			// Idles to 15000 ms after creation, which is 15 ms before the second hi is due (15 ms
			// plus 15 s), so only the first hi has gone out.
			ShadowLooper.idleMainLooper(created + 15000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
			Thread.sleep(500);
			assertEquals(1, sent(care, "hi").size());
			// One tick carries the clock past that point, and the second hi follows.
			tick(1);
			Host.run(500);
			assertEquals(2, sent(care, "hi").size());
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void queueSendsOneCommandAtATimeAndResendsUntilTheRetriesRunOut() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			// the device's ACKs get no reply, so the queue resends them
			device("on_record_stop", "q1", null);
			((View) Host.field(care, "light_down")).performClick();
			// Waits up to 2 s of looper time for the first ACK to go out.
			for (int i = 0; i < 20 && sends(care, "on_record_stopACK") == 0; i++)
				Host.run(100);
			tick(10);
			// Eleven sends: the first one plus one resend for each of the 10 ticks.
			assertEquals(11, sends(care, "on_record_stopACK"));
			// Nothing else goes out while the ACK is still being resent.
			assertEquals(0, sent(care, "set_light_down").size());
			tick(1);
			quiet(care);
			// No twelfth send: the retries have run out and the queue moved on to set_light_down.
			assertEquals(11, sends(care, "on_record_stopACK"));
			assertEquals(1, sent(care, "set_light_down").size());
			// The retry count reads 10, the same as the number of resends.
			assertEquals(10, (int) (Integer) Host.field(care, "receiverRetryNum"));
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void wifiReconnectDropsTheQueueAndAsksAgain() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			// Leaves an ACK and set_light_down waiting in the queue before the reconnect.
			device("on_record_stop", "w1", null);
			((View) Host.field(care, "light_down")).performClick();
			int level = sent(care, "get_light_level").size(), firmware = sent(care, "get_firmware_version").size();
			// Robolectric's connectivity shadow now reports Wi-Fi as connected, and the broadcast
			// tells the app.
			shadowOf((ConnectivityManager) care.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			care.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Host.run(300);
			quiet(care);
			// The reconnect asks for the light level and the firmware version once more each.
			assertEquals(level + 1, sent(care, "get_light_level").size());
			assertEquals(firmware + 1, sent(care, "get_firmware_version").size());
			// Twelve ticks are more than the 11 sends an ACK lasts, yet set_light_down never goes
			// out, so the queue was dropped.
			tick(12);
			assertEquals(0, sent(care, "set_light_down").size());
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void deviceButtonsActAndAreAcknowledged() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			ImageView battery = Host.field(care, "batteryImage");
			// The value each light message carries becomes the shown level.
			device("on_light_up", "b1", "7");
			assertEquals("7", text(care, "mLightLevel"));
			device("on_light_down", "b2", "3");
			assertEquals("3", text(care, "mLightLevel"));
			// snapshot and record buttons tap the camera and rec buttons (each tap makes its click sound)
			String[] taps = {"on_snapshot", "on_record", "on_record_start", "on_record_stop"};
			for (int i = 0; i < taps.length; i++) {
				// Compared by reference: a tap's click sound replaces this object.
				Object sound = CommonMethod.mp;
				device(taps[i], "b" + (i + 3), null);
				assertEquals(taps[i], !taps[i].equals("on_record_stop"), sound != CommonMethod.mp); // stop taps only while recording
			}
			device("on_charge_start", "b7", null);
			assertTrue(shows(battery, R.drawable.battery_charge));
			device("on_charge_stop", "b8", "90");
			assertTrue(shows(battery, R.drawable.battery_100) && "90".equals(CareActivity.batteryValue));
			// each is acknowledged with its own id; the queue resends each ACK until its retries run out
			Set<String> acks = new HashSet<>();
			String[] cmds = {"on_light_up", "on_light_down", "on_snapshot", "on_record", "on_record_start", "on_record_stop", "on_charge_start", "on_charge_stop"};
			// Up to 500 steps: a tick while the queue waits on a command, otherwise 100 ms of
			// looper time. An ACK counts only if it has its message's id, b1 for cmds[0] through
			// b8 for cmds[7].
			for (int t = 0; t < 500 && acks.size() < cmds.length; t++) {
				if ((Boolean) Host.field(care, "waitCmdProcess")) tick(1);
				else Host.run(100);
				for (int i = 0; i < cmds.length; i++)
					for (JSONObject ack : sent(care, cmds[i] + "ACK"))
						if (ack.getString("id").equals("b" + (i + 1))) acks.add(cmds[i]);
			}
			assertEquals(cmds.length, acks.size());
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void sdCheckAnswered0OrSdCrashShowsTheSdDialog() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			// A check_sd value of 1 opens no new dialog.
			device("check_sd", "c1", "1");
			assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
			device("check_sd", "c2", "0");
			AlertDialog sd = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(sd.isShowing());
			assertEquals("MicroSD card error", shadowOf(sd).getTitle().toString());
			// The negative button closes the dialog.
			sd.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Host.run(100);
			assertFalse(sd.isShowing());
			// sd_crash carries no value and still opens a new dialog.
			device("sd_crash", "c3", null);
			assertNotSame(sd, ShadowAlertDialog.getLatestAlertDialog());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void repeatedMessagesAreDroppedAndOthersTaken() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			device("get_light_level", "d1", "3");
			// The same command and id again is dropped, so the level stays 3.
			device("get_light_level", "d1", "4");
			assertEquals("3", text(care, "mLightLevel"));
			// A message without an id and a line that isn't JSON don't stop the next message from
			// being taken.
			Host.device("{\"command\":\"get_light_level\",\"value\":\"6\"}"); // no id
			Host.device("not json");
			device("get_light_level", "d2", "4");
			assertEquals("4", text(care, "mLightLevel"));
			// the reply to the command awaited lets the same command and id through again
			((View) Host.field(care, "light_up")).performClick();
			quiet(care);
			String id = sent(care, "set_light_up").get(0).getString("id");
			// The device's reply with that id is taken once; the same reply again is dropped.
			device("set_light_up", id, "5");
			assertEquals("5", text(care, "mLightLevel"));
			device("set_light_up", id, "6");
			assertEquals("5", text(care, "mLightLevel"));
		} finally {
			Host.close(app);
		}
	}

	@Test
	public void eachReplyDoesItsPart() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			CareActivity care = app.get();
			// Counts taken before the replies, so only the commands they bring are measured.
			int level = sent(care, "get_light_level").size(), dateTime = sent(care, "get_date_time").size();
			device("set_reset", "e1", null);
			quiet(care); // a reply while a command waits for its own would take its place
			device("set_date_time", "e2", null);
			quiet(care);
			// Together the two replies bring one more get_light_level and one more get_date_time.
			assertEquals(level + 1, sent(care, "get_light_level").size());
			assertEquals(dateTime + 1, sent(care, "get_date_time").size());
			// The date and time string fills MenuActivity's static fields; the seconds aren't
			// checked.
			device("get_date_time", "e3", "2015-03-07 14:05:09");
			assertArrayEquals(new int[] {2015, 3, 7, 14, 5}, new int[] {MenuActivity.year, MenuActivity.month, MenuActivity.day, MenuActivity.hour, MenuActivity.minute});
			device("get_firmware_version", "e4", "V1.7");
			assertEquals("V1.7", CareActivity.firmwareVersion);
		} finally {
			CareActivity.firmwareVersion = "";
			Host.close(app);
		}
	}

	@Test
	public void batteryIconFollowsTheLevelThresholds() throws Exception {
		ActivityController<CareActivity> app = start();
		try {
			ImageView battery = Host.field(app.get(), "batteryImage");
			// Each pair checks both sides of a band: up to 10 gives battery_0, 11 to 40
			// battery_25, 41 to 60 battery_50, 61 to 80 battery_75, and 81 or "full" battery_100.
			String[] levels = {"10", "11", "40", "41", "60", "61", "80", "81", "full"};
			int[] icons = {R.drawable.battery_0, R.drawable.battery_25, R.drawable.battery_25, R.drawable.battery_50, R.drawable.battery_50,
					R.drawable.battery_75, R.drawable.battery_75, R.drawable.battery_100, R.drawable.battery_100};
			for (int i = 0; i < levels.length; i++) {
				// Ids v0 to v8 all differ, so no level is dropped as a repeat.
				device("get_battery", "v" + i, levels[i]);
				assertTrue(levels[i], shows(battery, icons[i]));
			}
		} finally {
			Host.close(app);
		}
	}
}
