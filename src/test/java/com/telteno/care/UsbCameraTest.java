package com.telteno.care;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Jobs 14 and 15: the USB camera replaces the device's stream while attached. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsbCameraTest {

	/** A USB video class camera (interface association class 239, subclass 2). */
	private final UsbDevice cam = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 239, 2, 1, "Maker",
			"Camera", "1.0", new UsbConfiguration[0], "1", false, false, false, true, false).build(new IUsbSerialReader.Default());

	/**
	 * Job 14: an attached camera asks permission; refused, the device's stream stays; granted, the
	 * camera is the source (light buttons hidden) and is previewed; detached, the stream is back.
	 */
	@Test
	public void attachAskGrantDetach() throws Exception {
		ActivityController<CareActivity> app = start();
		CareActivity care = app.get();
		try {
			attach(care, false);
			PendingIntent ask = Host.field(Host.field(care.getApplication(), "mUSBMonitor"), "mPermissionIntent");
			ask.send(care, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, cam));
			Host.run(500);
			assertNotEquals("", CareApplication.getRtspSource());
			assertFalse(Host.<Boolean>field(care, "isUVCCameraPreview"));
			ask.send(care, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, cam).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
			usbCamera(care);
			detach(care);
			assertNotEquals("", CareApplication.getRtspSource());
			assertFalse(Host.<Boolean>field(care, "isUVCCameraPreview"));
			assertEquals(View.VISIBLE, ((View) Host.field(care, "light_up")).getVisibility());
			assertEquals(View.VISIBLE, ((View) Host.field(care, "light_down")).getVisibility());
		} finally {
			// the device's stream is the source for the tests that follow
			detach(care);
			Host.close(app);
		}
	}

	/**
	 * Job 15, with the device's stream playing: attached, the USB camera replaces it (the stream is
	 * not re-opened), camera and rec capture the camera (a JPG, then an .mp4 with a .png of its
	 * start); each detach plays the stream again in one loop.
	 */
	@Test
	public void snapshotAndRecord() throws Exception {
		try (CaptureTest.Live live = new CaptureTest.Live()) {
			ActivityController<CareActivity> app = CaptureTest.start();
			CareActivity care = app.get();
			CareActivity.Player1 player = Host.field(care, "playerView1");
			try {
				attach(care, true);
				usbCamera(care);
				// past the stream's 2 s re-open
				Host.run(3000);
				assertFalse(player.isStartDecord);
				assertEquals(0, streamLoops());
				Set<String> before = CaptureTest.names();
				((View) Host.field(care, "camera")).performClick();
				View rec = Host.field(care, "rec");
				rec.performClick();
				Host.run(1500);
				// the encoder is prepared and the camera draws into its input (CAPTURE_RUNNING)
				assertEquals(2, (int) Host.<Integer>field(player, "mCaptureState"));
				rec.performClick();
				Host.run(1500);
				// the encoder's thread has finished the file and released it (CAPTURE_STOP)
				assertEquals(0, (int) Host.<Integer>field(player, "mCaptureState"));
				Set<String> now = CaptureTest.names();
				now.removeAll(before);
				String jpg = null, mp4 = null;
				for (String name : now) {
					if (name.endsWith(".jpg")) jpg = name;
					if (name.endsWith(".mp4")) mp4 = name;
				}
				assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(Files.readAllBytes(new File(CaptureTest.folder(), jpg).toPath()), 2));
				assertEquals(new HashSet<>(Arrays.asList(jpg, mp4, mp4.replace(".mp4", ".png"))), now);
				for (int i = 0; i < 3; i++) {
					detach(care);
					for (int t = 0; t < 20 && !player.isStartDecord; t++) Host.run(250);
					Host.run(2500);
					assertTrue(player.isStartDecord);
					assertEquals(1, streamLoops());
					attach(care, true);
					usbCamera(care);
					Host.run(2500);
					assertEquals(0, streamLoops());
				}
			} finally {
				detach(care);
				Host.close(app);
			}
		}
	}

	/** The threads in the live view's play(), which opens and decodes the device's stream. */
	private static int streamLoops() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(CareActivity.Player1.class.getName()) && e.getMethodName().equals("play")) {
					n++;
					break;
				}
		return n;
	}

	private static ActivityController<CareActivity> start() throws Exception {
		Host.prepare();
		ActivityController<CareActivity> app = Robolectric.buildActivity(CareActivity.class).setup();
		Host.run(1500);
		return app;
	}

	private void attach(CareActivity care, boolean permitted) throws Exception {
		shadowOf(care.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(cam, permitted);
		care.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, cam));
		Host.run(200);
	}

	private void detach(CareActivity care) throws Exception {
		shadowOf(care.getSystemService(UsbManager.class)).removeUsbDevice(cam);
		care.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, cam));
		Host.run(1000);
	}

	/** The camera is connected, the source, previewed, and the light buttons are hidden. */
	private static void usbCamera(CareActivity care) throws Exception {
		for (int i = 0; i < 20 && !Host.<Boolean>field(care, "isUVCCameraPreview"); i++) Host.run(250);
		assertTrue(Host.<Boolean>field(care, "isUVCCameraPreview"));
		assertEquals("", CareApplication.getRtspSource());
		assertEquals(View.INVISIBLE, ((View) Host.field(care, "light_up")).getVisibility());
		assertEquals(View.INVISIBLE, ((View) Host.field(care, "light_down")).getVisibility());
	}
}
