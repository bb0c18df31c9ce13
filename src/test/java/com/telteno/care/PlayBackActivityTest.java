/*
 * Drives PlayBackActivity under Robolectric the way CareActivity starts it: an intent carries the
 * file path, its index, the list's count and a status. The tests then check the private play state
 * and the result code the screen finishes with. Each test writes a real clip with
 * PlaybackTest.make into the default user's folder, and start and close empty that folder around
 * the test. Playback begins only after a test feeds the preview's fake surface holder its created
 * and changed callbacks; Host.run then advances the looper so decoding and posted UI work happen.
 * Only one screen is alive at a time, because open and close destroy the previous one.
 */
package com.telteno.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

/**
 * Job 21: PlayBackActivity plays a video of the user's folder through FFmpeg and hands CareActivity
 * its next, previous and delete results; and the rule that a fling stops at the list's ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBackActivityTest {
	/**
	 * These are the values of the screen's private mPlayState as read by state(). The assertions
	 * compare against them, so they must match the numbers PlayBackActivity sets for playing,
	 * paused and finished.
	 */
	private static final int STARTED = 3, PAUSED = 4, COMPLETED = 6;
	/**
	 * This is the screen under test. open replaces it and close tears it down, so it stays null
	 * only until a test's first open.
	 */
	private ActivityController<PlayBackActivity> screen;
	/**
	 * This is the default user's folder, named by the user_default string under
	 * CareActivity.saveFolderPath, and every clip is written here.
	 */
	private File dir;

	@Before
	public void start() {
		Host.prepare();
		// isStoppedAtHead is static, so a value left by an earlier test would carry over.
		// Resetting it makes each test start from the same state.
		PlayBackActivity.isStoppedAtHead = false;
		dir = new File(CareActivity.saveFolderPath, RuntimeEnvironment.getApplication().getString(R.string.user_default));
		// empty also creates the folder, so make can write into it even on a first run.
		PlaybackTest.empty(dir);
	}

	@After
	public void close() {
		// A test may never open a screen, and this guard skips teardown in that case.
		if (screen != null)
			screen.pause().stop().destroy();
		// Removing the clips keeps them out of the file lists of tests that follow.
		PlaybackTest.empty(dir);
	}

	/** The screen as CareActivity starts it for the file at index of count. */
	private PlayBackActivity open(File video, int index, int count) {
		// The earlier screen is destroyed first, so screen and the shadow checks always refer to
		// the newest activity.
		if (screen != null)
			screen.pause().stop().destroy();
		// These extras are the ones CareActivity sends. index and count decide whether a fling has
		// a next or a previous file; for example, index 1 of count 3 has both.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class).putExtra("filePath",
				video.getAbsolutePath()).putExtra("count", count).putExtra("index", index).putExtra("status", 0);
		// setup drives create, start and resume, so the returned activity is ready for touch
		// events and clicks.
		screen = Robolectric.buildActivity(PlayBackActivity.class, i).setup();
		return screen.get();
	}

	private int state() throws Exception {
		// Reads the private field by reflection through Host, so a rename of mPlayState breaks
		// this helper.
		return Host.<Integer>field(screen.get(), "mPlayState");
	}

	// Job 21
	@Test
	public void playsPausesOnTapResumesOnPlayAndShowsPlayAtTheEnd() throws Exception {
		// The clip is one second long and shown as the only file, index 0 of count 1.
		PlayBackActivity pb = open(PlaybackTest.make(dir, "v.h264", 1), 0, 1);
		SurfaceView preview = Host.field(pb, "mPreview");
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder never creates a surface by itself. Calling every callback's
		// surfaceCreated and then emitting a 640x480 size change is what starts decoding.
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		holder.emitSurfaceChanged(0, 640, 480);
		View play = Host.field(pb, "play"), video = Host.field(pb, "videoControllerLayout");
		// The clip is playing as soon as the surface exists, with no tap needed.
		assertEquals(STARTED, state());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 30 ms apart make one tap on the controller layout,
		// and a tap pauses playback.
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 50, 0));
		// Two seconds of looper time let any delayed tap handling run before the state is read.
		Host.run(2000);
		assertEquals(PAUSED, state());
		// While paused, the play button is visible; clicking it resumes playback and hides the
		// button again.
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertEquals(STARTED, state());
		assertEquals(View.INVISIBLE, play.getVisibility());
		// Two more seconds outlast the one-second clip, so playback reaches its end and the play
		// button returns.
		Host.run(2000);
		assertEquals(COMPLETED, state());
		assertEquals(View.VISIBLE, play.getVisibility());
		// played again, paused and left by the back key: the screen's end stops the decoding
		play.performClick();
		t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 50, 0));
		// After 500 ms the clip is paused mid-way rather than finished.
		Host.run(500);
		assertEquals(PAUSED, state());
		pb.onBackPressed();
		// Every callback is told the surface is gone, as happens when the window goes away after
		// back.
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceDestroyed(holder);
		Host.run(1000);
		// The state now reads COMPLETED instead of PAUSED, which is how the test sees that
		// decoding stopped.
		assertEquals(COMPLETED, state());
	}

	// Job 21: the screen left while the video plays and shown again plays it again.
	@Test
	public void playsAgainWhenItsSurfaceComesBack() throws Exception {
		PlayBackActivity pb = open(PlaybackTest.make(dir, "v.h264", 1), 0, 1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) Host.field(pb, "mPreview")).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		holder.emitSurfaceChanged(0, 640, 480);
		// Each callback loses the surface and gets it back in turn, like the screen being left and
		// shown again mid-play.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceDestroyed(holder);
			c.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 640, 480);
		// STARTED after the new surface shows that playback began again rather than staying
		// stopped.
		assertEquals(STARTED, state());
		Host.run(2000);
	}

	// Job 21
	@Test
	public void flingGivesNextOrPreviousDeleteAndReturnEnd() throws Exception {
		// The same file serves every open below; only index and count, here 1 of 3, matter to the
		// flings and the buttons.
		File video = PlaybackTest.make(dir, "v.mp4", 1);
		// A right-to-left swipe from x 600 to 100 finishes the screen with 10002, which
		// PlaybackTest shows CareActivity takes as next; the reverse swipe gives 10003, previous.
		PlaybackTest.fling(Host.field(open(video, 1, 3), "videoControllerLayout"), 600, 100);
		assertTrue(screen.get().isFinishing());
		assertEquals(10002, shadowOf(screen.get()).getResultCode());
		PlaybackTest.fling(Host.field(open(video, 1, 3), "videoControllerLayout"), 100, 600);
		assertEquals(10003, shadowOf(screen.get()).getResultCode());
		// Delete opens a two-item dialog. Item 1 keeps the screen open, while item 0 finishes it
		// with 10001.
		View delete = Host.field(open(video, 1, 3), "delete");
		delete.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(screen.get().isFinishing());
		delete.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(screen.get().isFinishing());
		assertEquals(10001, shadowOf(screen.get()).getResultCode());
		((View) Host.field(open(video, 1, 3), "return_main")).performClick();
		// The return button finishes the screen with result code 0.
		assertTrue(screen.get().isFinishing());
		assertEquals(0, shadowOf(screen.get()).getResultCode());
	}

	// Rule: no next after the last file and no previous before the first.
	@Test
	public void flingStopsAtTheEnds() throws Exception {
		File video = PlaybackTest.make(dir, "v.mp4", 1);
		// Index 0 of 2 has no previous file, so a left-to-right swipe leaves the screen open.
		PlaybackTest.fling(Host.field(open(video, 0, 2), "videoControllerLayout"), 100, 600);
		assertFalse(screen.get().isFinishing());
		// Index 1 of 2 is the last file, so a right-to-left swipe has no next and is ignored.
		PlaybackTest.fling(Host.field(open(video, 1, 2), "videoControllerLayout"), 600, 100);
		assertFalse(screen.get().isFinishing());
	}
}
