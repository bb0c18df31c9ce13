package com.telteno.care;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: starts the app under Robolectric, its host, in the
 * landscape tablet of robolectric.properties against the device at -Dcl480.ip, lets it run for -Dstart.seconds, then prints
 * what the main screen shows and writes its screenshot to -Dstart.screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.prepare();
		ActivityController<CareActivity> app = Robolectric.buildActivity(CareActivity.class).setup();
		CareActivity care = app.get();
		Host.run(1000L * Integer.getInteger("start.seconds", 20));
		CareActivity.Player1 player = Host.field(care, "playerView1");
		StringBuilder s = new StringBuilder("\n== Main screen (device " + System.getProperty("cl480.ip") + ") ==\n");
		s.append("battery:     ").append(CareActivity.batteryValue).append('\n');
		for (String name : new String[] {"mLightLevel", "date", "time", "userName"})
			s.append(String.format("%-12s %s%n", name + ":", ((TextView) Host.field(care, name)).getText()));
		s.append("stream open and decoding: ").append(player.isStartDecord).append('\n');
		s.append("firmware:    ").append(CareActivity.firmwareVersion).append('\n');
		String[] files = new java.io.File(CareActivity.saveFolderPath, CareActivity.currentSelectName).list();
		s.append("user files:  ").append(files == null ? "[]" : java.util.Arrays.toString(files)).append('\n');
		String png = System.getProperty("start.screenshot");
		Host.screenshot(care.getWindow().getDecorView(), png);
		s.append("screenshot:  ").append(png).append('\n');
		System.out.print(s);
		Host.close(app);
	}
}
