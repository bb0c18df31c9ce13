/*
 * Tests CareActivity's own playback screen: the grid of files in the current user's folder, the
 * large image view with its flings, double taps and delete, and the PlayBackActivity start for
 * videos along with how its result codes move through the list. Each test builds the activity,
 * lets its start-up run, and then writes files with chosen modification times so that the expected
 * order is fixed. start and close empty the folder around each test. The static helpers make,
 * empty, fling and doubleTap are shared with PlayBackActivityTest. Private fields and views are
 * read by name through Host.field, so these tests depend on CareActivity's field names.
 */
package com.telteno.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 16 to 20, CareActivity's playback screen over files made in the current user's folder, and
 * the rules they rest on: which files are listed and in what order, where next and previous wrap,
 * where a fling stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

	/**
	 * This controls the activity's lifecycle; result() pauses and resumes it around a returned
	 * result.
	 */
	private ActivityController<CareActivity> app;
	private CareActivity care;
	/**
	 * The folder is read only after the activity has started and run. It is emptied before each
	 * test writes its files.
	 */
	private File dir;

	@Before
	public void start() throws Exception {
		Host.prepare();
		app = Robolectric.buildActivity(CareActivity.class).setup();
		care = app.get();
		// Two seconds of looper time let start-up work finish before the folder is emptied and
		// files are made.
		Host.run(2000);
		dir = new File(CareActivity.saveFolderPath, CareActivity.currentSelectName);
		empty(dir);
	}

	@After
	public void close() throws Exception {
		Host.close(app);
		empty(dir);
	}

	/**
	 * mkdirs runs first so that listFiles has a directory to list, even on a first run. Only
	 * direct children are deleted, and a non-empty subfolder stays because File.delete fails on
	 * it.
	 */
	static void empty(File dir) {
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
	}

	/**
	 * A picture (.jpg, or the .png beside a video), a one-second video made by Debian's ffmpeg, or
	 * an empty file; modified the given minutes ago.
	 */
	static File make(File dir, String name, int age) throws Exception {
		// The name's ending decides which kind of file is written.
		File f = new File(dir, name);
		if (name.endsWith(".h264") || name.endsWith(".mp4")) {
			// Runs an ffmpeg process from the PATH that renders a 160x120 test pattern at 15 fps
			// with libx264. -y overwrites an existing file, and inheritIO lets ffmpeg's errors
			// reach the test output.
			Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
					"testsrc=size=160x120:rate=15", "-t", "1", "-c:v", "libx264", f.getPath()).inheritIO().start();
			// A nonzero exit fails the test at once instead of leaving a missing or partial clip.
			assertEquals(0, p.waitFor());
		} else if (name.endsWith("jpg") || name.endsWith(".png")) {
			// A solid 160x120 bitmap; the image test later checks this width as the drawable's
			// intrinsic width.
			Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Quality 90 applies only to JPEG, since PNG compression is lossless and ignores
				// it.
				b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			}
		} else {
			// Any other name gives an empty file, which lets a test show that unlisted types stay
			// out of the grid.
			f.createNewFile();
		}
		// The age counts back from now in minutes; for example, age 3 gives now minus 180000 ms.
		// The long literal keeps the product out of int overflow, and the list orders files by
		// this time.
		f.setLastModified(System.currentTimeMillis() - age * 60000L);
		return f;
	}

	/** A quick swipe along x over the view, as the finger makes it. */
	static void fling(View v, float fromX, float toX) {
		// A down, a midway move and an up all at y 100 within 40 ms; 500 px in 40 ms is fast
		// enough to count as a fling. A swipe from 600 to 100 moves left, and 100 to 600 moves
		// right.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** Two taps 100 ms apart. */
	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			// The taps start at t and t + 100, so the second down follows the first by 100 ms,
			// inside the double-tap timeout.
			v.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 50, 50, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 30, MotionEvent.ACTION_UP, 50, 50, 0));
		}
	}

	/**
	 * Clicks play_back, then runs the looper for a second so the list loads before gridView is
	 * read.
	 */
	private GridView playback() throws Exception {
		((View) Host.field(care, "play_back")).performClick();
		Host.run(1000);
		return Host.field(care, "gridView");
	}

	private void tap(GridView grid, int position) {
		// performItemClick needs the child view, and the position doubles as the row id.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/**
	 * Collects the adapter's names in its own order, which is the order the tests assert.
	 */
	private List<String> grid() throws Exception {
		FileAdapter adapter = Host.field(care, "fileAdapter");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(adapter.getFileIndexName(i));
		return names;
	}

	/**
	 * This is the root view now set in the content frame; tests compare it with layout fields to
	 * tell which screen is shown.
	 */
	private View shown() {
		return ((ViewGroup) care.findViewById(android.R.id.content)).getChildAt(0);
	}

	private String name() throws Exception {
		return ((TextView) Host.field(care, "fileNameWord")).getText().toString();
	}

	/** PlayBackActivity started for the video, at its index. */
	private Intent started(File video, int index) {
		// Each call consumes one recorded start, so the wrap test reads the restarts in the order
		// they happened.
		Intent i = shadowOf(care).getNextStartedActivityForResult().intent;
		assertEquals(PlayBackActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(video.getAbsolutePath(), i.getStringExtra("filePath"));
		assertEquals(index, i.getIntExtra("index", -1));
		return i;
	}

	/** PlayBackActivity ends with the code: CareActivity paused while it ran, and gets the result. */
	private void result(Intent started, int code) throws Exception {
		// Pausing before the result and resuming after it mirrors CareActivity being covered by
		// PlayBackActivity. The result is delivered in between, and the final 500 ms lets the work
		// it posts run.
		app.pause();
		shadowOf(care).receiveResult(started, code, null);
		app.resume();
		Host.run(500);
	}

	private CheckBox box(GridView grid, int position) {
		// getChildAt only reaches cells that are currently laid out.
		return grid.getChildAt(position).findViewById(R.id.file_checkbox);
	}

	// Job 16
	@Test
	public void playbackButtonShowsTheFilesNewestFirstWithThumbnails() throws Exception {
		// The ages fix the order: new.h264 and new.png at 1 minute, old.jpg at 2, w.mp4 at 3 and
		// x.h264 at 4. new.png is absent from the expected list because it serves as the video's
		// thumbnail.
		make(dir, "old.jpg", 2);
		make(dir, "new.h264", 1);
		make(dir, "new.png", 1);
		make(dir, "w.mp4", 3);
		make(dir, "x.h264", 4);
		GridView grid = playback();
		assertSame(Host.field(care, "playBackLayout"), shown());
		assertEquals(Arrays.asList("new.h264", "old.jpg", "w.mp4", "x.h264"), grid());
		// Extra looper time lets thumbnails be set before they are checked.
		Host.run(1000);
		// Cell 0 is the video and shows play_table, while cell 1 is the jpg and hides it. Both
		// cells have a drawable; the video's comes from its .png.
		for (int i = 0; i < 2; i++) {
			View cell = grid.getChildAt(i);
			assertNotNull(((ImageView) cell.findViewById(R.id.image)).getDrawable());
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.play_table).getVisibility());
		}
		// those two rows recycled for the videos without a png show no picture of their own
		FileAdapter adapter = Host.field(care, "fileAdapter");
		// Passing a used cell as convertView is how the adapter rebinds a recycled row; positions
		// 2 and 3 are w.mp4 and x.h264.
		for (int i = 0; i < 2; i++)
			adapter.getView(i + 2, grid.getChildAt(i), grid);
		Host.run(1000);
		for (int i = 0; i < 2; i++)
			assertEquals(View.INVISIBLE, grid.getChildAt(i).findViewById(R.id.image).getVisibility());
	}

	// Job 17
	@Test
	public void imageShowsLargeFlingsTogglesFullScreenAndReturns() throws Exception {
		make(dir, "a.jpg", 1);
		make(dir, "b.jpg", 2);
		make(dir, "c.jpg", 3);
		GridView grid = playback();
		// Position 1 is b.jpg. Since c.jpg is older, a left fling reaches it and a right fling
		// comes back.
		tap(grid, 1);
		ImageView image = Host.field(care, "playbackImageView");
		assertEquals("b.jpg", name());
		// 160 is make's bitmap width, which shows the picture itself was decoded and set.
		assertEquals(160, image.getDrawable().getIntrinsicWidth());
		fling(image, 600, 100);
		assertEquals("c.jpg", name());
		fling(image, 100, 600);
		assertEquals("b.jpg", name());
		// A double tap switches to fillLayout and a second one switches back, and each switch
		// needs looper time.
		doubleTap(image);
		Host.run(500);
		assertSame(Host.field(care, "fillLayout"), shown());
		doubleTap(image);
		Host.run(500);
		assertSame(Host.field(care, "playBackLayout"), shown());
		View back = Host.field(care, "return_main");
		// The first return leaves the large view and puts the grid back under fileListFrame; the
		// second one goes to the main screen.
		back.performClick();
		assertSame(Host.field(care, "fileListFrame"), grid.getParent());
		back.performClick();
		assertSame(Host.field(care, "mainLayout"), shown());
	}

	// Job 18
	@Test
	public void videoStartsPlayBackActivityWhoseResultsComeBack() throws Exception {
		make(dir, "a.jpg", 1);
		// The list order is a.jpg at 0, v.h264 at 1 (its v.png is not listed) and w.mp4 at 2.
		File v = make(dir, "v.h264", 2), png = make(dir, "v.png", 2), w = make(dir, "w.mp4", 3);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, v.getAbsolutePath());
		// Adds a MediaStore row for v, which the delete result must remove along with the file.
		care.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		tap(playback(), 1);
		Intent started = started(v, 1);
		// 10002 restarts PlayBackActivity for the next video, w at 2. 10003 goes back to v at 1.
		// 10001 deletes v and its png and drops v from the list.
		result(started, 10002);
		started = started(w, 2);
		result(started, 10003);
		started = started(v, 1);
		result(started, 10001);
		assertFalse(v.exists());
		assertFalse(png.exists());
		try (Cursor c = care.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals("gallery entry", 0, c.getCount());
		}
		assertEquals(Arrays.asList("a.jpg", "w.mp4"), grid());
	}

	// Job 19
	@Test
	public void deleteButtonRemovesTheShownFileAndItsGalleryEntry() throws Exception {
		// a.jpg sits at position 0 with a MediaStore image row; deleting it removes both the file
		// and the row, leaving b.jpg alone.
		File a = make(dir, "a.jpg", 1);
		make(dir, "b.jpg", 2);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, a.getAbsolutePath());
		care.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		tap(playback(), 0);
		View delete = Host.field(care, "delete");
		delete.performClick();
		// Item 1 of the dialog keeps the file, while item 0 deletes it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(a.exists());
		delete.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.run(1000);
		assertFalse(a.exists());
		try (Cursor c = care.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
		assertEquals(Arrays.asList("b.jpg"), grid());
	}

	// Job 20
	@Test
	public void deleteManyShowsCheckBoxesSelectsAllAndDeletesTheChecked() throws Exception {
		File a = make(dir, "a.jpg", 1), b = make(dir, "b.jpg", 2), c = make(dir, "c.jpg", 3);
		GridView grid = playback();
		View many = Host.field(care, "mRecursiveDelete"), all = Host.field(care, "mMultiSelectButton"),
				none = Host.field(care, "mMultiDeSelectButton");
		// The first click on mRecursiveDelete enters selection mode and shows the check boxes and
		// the select-all button. A later click with boxes checked asks for confirmation instead.
		many.performClick();
		Host.run(300);
		assertEquals(View.VISIBLE, box(grid, 0).getVisibility());
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		Host.run(300);
		assertTrue(box(grid, 0).isChecked() && box(grid, 1).isChecked() && box(grid, 2).isChecked());
		none.performClick();
		Host.run(300);
		assertFalse(box(grid, 0).isChecked() || box(grid, 1).isChecked() || box(grid, 2).isChecked());
		box(grid, 1).performClick();
		many.performClick();
		// The negative button keeps b.jpg and clears its check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(300);
		assertTrue(b.exists());
		assertFalse(box(grid, 1).isChecked());
		box(grid, 0).performClick();
		box(grid, 2).performClick();
		many.performClick();
		// The positive button deletes the two checked files, a and c, and leaves b.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(1000);
		assertFalse(a.exists() || c.exists());
		assertEquals(Arrays.asList("b.jpg"), grid());
	}

	// Rule: the list holds videos and pictures by name (case-sensitive), newest first.
	@Test
	public void playbackListsVideosAndJpgsOnlyNewestFirst() throws Exception {
		// Each entry is a name:age pair. The expected list shows that .avi is listed as a video,
		// that A.JPG, the .png and the .txt are left out, and that the rest are ordered from
		// newest to oldest.
		for (String f : new String[] {"d.avi:4", "c.mp4:1", "b.h264:3", "b.png:3", "a.jpg:2", "A.JPG:0", "notes.txt:0"})
			make(dir, f.split(":")[0], Integer.parseInt(f.split(":")[1]));
		playback();
		assertEquals(Arrays.asList("c.mp4", "a.jpg", "b.h264", "d.avi"), grid());
	}

	// Rule: a video's next and previous results wrap around the list's ends.
	@Test
	public void nextAndPreviousResultsWrapAtTheEnds() throws Exception {
		// The order is v at 0, a.jpg at 1 and w at 2. Next from w, the last file, wraps to v at 0,
		// and previous from v wraps back to w at 2.
		File v = make(dir, "v.h264", 1);
		make(dir, "a.jpg", 2);
		File w = make(dir, "w.mp4", 3);
		tap(playback(), 2);
		result(started(w, 2), 10002);
		result(started(v, 0), 10003);
		started(w, 2);
	}

	// Rule: a fling stops at the first and the last file.
	@Test
	public void flingStopsAtTheEnds() throws Exception {
		// With a at 0 and b at 1, a right swipe on the first file stays on a. Two left swipes end
		// on b, so the second one is ignored.
		make(dir, "a.jpg", 1);
		make(dir, "b.jpg", 2);
		tap(playback(), 0);
		ImageView image = Host.field(care, "playbackImageView");
		fling(image, 100, 600);
		assertEquals("a.jpg", name());
		fling(image, 600, 100);
		fling(image, 600, 100);
		assertEquals("b.jpg", name());
	}
}
