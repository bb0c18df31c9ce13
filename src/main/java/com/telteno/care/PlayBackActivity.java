/*
 * Plays back one recorded file full-screen through a Player whose repeat and H.264 recording hooks
 * are emptied, and returns a result code to the caller when the screen closes. onCreate reads the
 * file path, list index, count and status from the intent extras and builds the whole view tree in
 * code. The surface callbacks then give the file and surface to the player, and start it once the
 * surface has a size. One static state field is shared by startPlay, pausePlay, resumePlay and
 * stopPlay, and each acts only from the states it checks. A tap on the video pauses and the play
 * button starts or resumes, while horizontal flings and the delete dialog finish the screen with
 * result codes.
 */
package com.telteno.care;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telteno.player.Player;
import com.telteno.player.exception.VideoFileNotFound;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import sysu.ss.xu.FFmpeg;

public class PlayBackActivity extends Activity implements SurfaceHolder.Callback, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener ,Player.OnCompletionListener {
	// playback only: no repeat and no recording
	private Player mPlayer = new Player() {
		@Override
		public void repeat() {
		}

		@Override
		public void recordH264(byte[] videoPacket, int size) {
		}
	};
	/**
	 * Filled by getFileList, sorted newest first.
	 */
	private File[] mFileList;
	private String mFilePath;
	private static final String TAG = "PlayBackActivity";

	private MediaPlayer mMediaPlayer = null;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private LinearLayout buttonLinear;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private Bundle extras;

	private FrameLayout videoLayout;
	private ImageButton return_main,delete ,next,previous,play;
	private TextView play_word;
	private int mVideoWidth;
	private int mVideoHeight;

	// table layout
	private TableLayout mainTable, tableLayout, videoControllerLayout;
	private LinearLayout playBackLayout;

	private int playbackClickId = -1;
	private boolean isFileOpen;
	private Dialog dialog;

	/**
	 * Position of this file in the caller's list and the list size. onFling uses them to block
	 * swipes past either end: with count 5, index 4 blocks a left swipe and index 0 blocks a right
	 * swipe.
	 */
	private int media_index, media_count;

	/**
	 * Player states stored in mPlayState. STOPATHEAD is only compared against the status extra and
	 * is never stored as a state.
	 */
	private static final int IDLE = 0;
	private static final int INITIALIZED = 1;
	private static final int PREPARED = 2;
	private static final int STARTED = 3;
	private static final int PAUSED = 4;
	private static final int STOPPED = 5;
	private static final int COMPLETED = 6;
	private static final int STOPATHEAD = 7;

	// view ids
	private static final int RETURN_BUTTON_ID = 1;
	/**
	 * Set on views in processViews so both listeners can switch on v.getId(). The values must stay
	 * distinct from each other and from -1, which marks no active touch.
	 */
	private static final int DELETE_BUTTON_ID = 2;
	private static final int PLAY_BUTTON_ID = 3;
	private static final int VIDEO_CONTROLLER_ID = 4;

	/**
	 * Static, so it is shared by every instance. onCreate resets it to IDLE. mInstance records the
	 * newest instance, so an older instance's late surface teardown cannot stop playback or
	 * overwrite the shared state.
	 */
	private static int mPlayState = IDLE;
	private static Object mInstance = null;
	/***
	 * true, play back screen stop at head.
	 */
	public static boolean isStoppedAtHead = false;

	private static final boolean DEBUG = true;

	private GestureDetector mGestureDetector = null;

	// file extensions accepted in the current record folder.
	private String[] localFilter = new String[] { ".h264", ".jpg", ".avi",
			".mp4" };

	/**
	 * Converts the monotonic nanosecond clock to seconds, e.g. 1 500 000 000 ns gives 1.5.
	 */
	static final double getTime() {
		return System.nanoTime() / 1e9;
	}
	/**
	 * Closes the player and shows the play icon. The state becomes COMPLETED, so the play button's
	 * startPlay can run the file again, and releaseMediaPlayer clears the FFmpeg player on pause
	 * or destroy.
	 */
	@Override
	public void OnCompletion(Player mp) {
		mPlayer.close();
		isFinishVideo = true;
		// show play button
		play.setVisibility(View.VISIBLE);
		play.setImageBitmap(CommonMethod.getBitmapScale(getResources(),  R.drawable.play));
		mPlayState = COMPLETED;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mPlayState = IDLE;
		CareActivity.currentActivity = this;
		mInstance = this;

		// The extras must hold filePath, count, index and status. The Integer casts unbox, so a
		// missing count, index or status throws NullPointerException here.
		extras = getIntent().getExtras();
		// get file path
		mFilePath = (String) extras.get("filePath");
		media_count = (Integer) extras.get("count");
		media_index = (Integer) extras.get("index");
		int status = (Integer) extras.get("status");
		if (status == STOPATHEAD) {
			isStoppedAtHead = true;
		}

		// Views must exist before processControllers attaches listeners to them.
		processViews();
		processControllers();
	}

	/**
	 * Builds a three-column row. The left column holds the play label, the centre frame holds the
	 * video surface overlaid by the controller layout with the play button, and the right column
	 * holds the return and delete buttons separated by spacers.
	 */
	private void processViews() {
		playBackLayout = new LinearLayout(this);
		buttonLinear = new LinearLayout(this);
		tableLayout = new TableLayout(this);
		videoControllerLayout = new TableLayout(this);
		TableRow controllerLayout = new TableRow(this);
		TableLayout returnLayout = new TableLayout(this);
		TableLayout buttonLayout = new TableLayout(this);
		play_word = new TextView(this);
		play = new ImageButton(this);
		return_main = new ImageButton(this);
		delete = new ImageButton(this);
		next = new ImageButton(this);
		previous = new ImageButton(this);
		mainTable = new TableLayout(this);
		videoLayout = new FrameLayout(this);
		mPreview = new SurfaceView(this);
		mGestureDetector = new GestureDetector(getApplicationContext(), this);

		holder = mPreview.getHolder();
		// Registering here drives playback: surfaceCreated and surfaceChanged arrive only after
		// setContentView attaches mPreview.
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);
		Typeface typeFace = Typeface.DEFAULT_BOLD;

		play.setBackgroundColor(Color.TRANSPARENT);
		tableLayout.setBackgroundColor(Color.BLACK);
		return_main.setBackgroundColor(Color.BLACK);
		delete.setBackgroundColor(Color.BLACK);
		next.setBackgroundColor(Color.BLACK);
		previous.setBackgroundColor(Color.BLACK);
		play.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.play));
		return_main.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.return_btn));
		CommonMethod.bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.delete);
		delete.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.delete));
		play_word.setText(R.string.play);
		play_word.setTextColor(Color.WHITE);

		return_main.setId(RETURN_BUTTON_ID);
		delete.setId(DELETE_BUTTON_ID);
		play.setId(PLAY_BUTTON_ID);
		// This id lets the touch listener forward touches on the video area to the gesture
		// detector.
		videoControllerLayout.setId(VIDEO_CONTROLLER_ID);

		play_word.setPadding(Constant.FUNCTION_WORD_LEFT_PADDING, 0, 0, 0);
		play_word.setTextSize(Constant.FUNCTION_WORD_SIZE);
		play_word.setTypeface(typeFace);

		// The play button stays hidden until a pause or completion shows it.
		play.setVisibility(View.INVISIBLE);
		videoControllerLayout.addView(play, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		videoControllerLayout.setGravity(Gravity.CENTER);

		returnLayout.setBackgroundColor(Color.BLACK);
		buttonLayout.setBackgroundColor(Color.BLACK);
		buttonLinear.setBackgroundColor(Color.BLACK);

		play_word.setGravity(Gravity.CENTER);
		play_word.setPadding(0, Constant.FUNCTION_WORD_TOP_PADDING, 0, 0);
		returnLayout.addView(play_word, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, Constant.FUNCTION_WORD_HEIGHT));

		playBackLayout.addView(returnLayout, new LinearLayout.LayoutParams(
				Constant.CONTROL_DW / 2, LayoutParams.FILL_PARENT));
		videoLayout.addView(mPreview, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Added after mPreview so the controller layout sits on top in the FrameLayout and
		// receives the touches over the video.
		videoLayout.addView(videoControllerLayout);

		playBackLayout.addView(mainTable, new LinearLayout.LayoutParams(
				Constant.VIEW_DW, LayoutParams.FILL_PARENT));
		mainTable.addView(videoLayout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		TableLayout buttom = new TableLayout(this);
		// Spacers sized through CareActivity.scaleValue keep the button gaps in step with the
		// screen scale.
		buttonLinear.addView(buttom, new LinearLayout.LayoutParams(CareActivity.scaleValue(20), CareActivity.scaleValue(52)));
		buttonLinear.addView(return_main, new TableRow.LayoutParams(
				CareActivity.scaleValue(300) / 2, LayoutParams.WRAP_CONTENT));
		TableLayout blank = new TableLayout(this);
		buttonLinear.addView(blank, new LinearLayout.LayoutParams(CareActivity.scaleValue(20), CareActivity.scaleValue(37)));
		buttonLinear.addView(delete, new TableRow.LayoutParams(
				CareActivity.scaleValue(300) / 2, LayoutParams.WRAP_CONTENT));
		buttonLinear.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.addView(buttonLinear, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		playBackLayout.addView(buttonLayout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		play.setVisibility(View.INVISIBLE);
		play.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.play));

		setContentView(playBackLayout);
	}

	/**
	 * Both touch and click listeners go on the same views. The touch listener returns false, so
	 * the click listener still fires after a release.
	 */
	private void processControllers() {
		PlaybackTouchListener playbackTouchListener = new PlaybackTouchListener();
		return_main.setOnTouchListener(playbackTouchListener);
		delete.setOnTouchListener(playbackTouchListener);
		play.setOnTouchListener(playbackTouchListener);
		videoControllerLayout.setOnTouchListener(playbackTouchListener);

		PlaybackClickListener playbackClickListener = new PlaybackClickListener();
		return_main.setOnClickListener(playbackClickListener);
		delete.setOnClickListener(playbackClickListener);
		play.setOnClickListener(playbackClickListener);
		videoControllerLayout.setOnClickListener(playbackClickListener);
	}

	/**
	 * An interruption is swallowed, so the call may return before the full delay.
	 */
	public void SleepThread(int miliseconds) {
		try {
			Thread.sleep(miliseconds);
		} catch (InterruptedException e) {
		}

	}

	/**
	 * show delete record dialog.
	 * 
	 * @param title
	 * @param message
	 * @param leftButtonName
	 * @param rightButtonName
	 */
	public void showDeleteFileDialog(String title, String message,
			String leftButtonName, String rightButtonName) {

		// The null guard keeps repeated delete taps from stacking dialogs. Each item handler sets
		// the field back to null, so the next tap builds a new dialog.
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			final CharSequence[] charArray = {
					getResources().getString(R.string.delete),
					getResources().getString(R.string.cancel) };
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the item index in charArray: 0 is delete, 1 is cancel. Delete
					// finishes with result 10001 for the caller to act on.
					if (which == 0) {
						CommonMethod.clickVoice(PlayBackActivity.this);
						setResult(10001);
						finish();
						PlayBackActivity.this.dialog.cancel();
						PlayBackActivity.this.dialog = null;
					} else if (which == 1) {
						CommonMethod.clickVoice(PlayBackActivity.this);
						PlayBackActivity.this.dialog.cancel();
						PlayBackActivity.this.dialog = null;
					}
				}
			};

			builder.setItems(charArray, listener);
			// Not cancelable, so only the two items close it, and those are the only places that
			// reset the dialog field.
			builder.setCancelable(false);

			dialog = builder.create();

			dialog.show();
		}
	}

	/**
	 * Coordinates are relative to the view. With a width of 100, x = 120 or x = -1 gives true, and
	 * both edges count as inside.
	 */
	private boolean isTouchMoveOutImage(float eventx, float eventy, View view) {
		if (eventx < 0 || eventx > view.getWidth() || eventy < 0
				|| eventy > view.getHeight()) {
			return true;
		}
		return false;
	}

	private boolean isFinishVideo = false;

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Only configures the player. Starting waits for surfaceChanged, which supplies the
		// display size.
		playVideoInit();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		mPlayer.setDisplay(surfaceholder);// 给player设置SurfaceView以在其上显示视频
		mPlayer.setDisplaySize(width, height);// 设置显示尺寸
		startPlay();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Only the newest instance stops playback. An older one just logs when DEBUG is set.
		if (mInstance == this) {
			stopPlay();
		} else {
			if (DEBUG)
				Log.d(TAG, "mInstance:" + mInstance + " this:" + this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
	}

	/**
	 * Clears the FFmpeg player only once playback has stopped or completed. A started or paused
	 * player is left attached.
	 */
	private void releaseMediaPlayer() {
		if (mPlayState == STOPPED || mPlayState == COMPLETED) {
			FFmpeg.setNullPlayer();
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent ev1, MotionEvent ev2, float arg2,
			float arg3) {

		// Any fling sets this flag, even a vertical one or one at either end of the list.
		isStoppedAtHead = true;

		float swipeX1 = ev1.getX();
		float swipeX2 = ev2.getX();
		float swipeY1 = ev1.getY();
		float swipeY2 = ev2.getY();
		// Example: a fling from (300,100) to (100,140) gives dx 200 and dy 40, so it counts as
		// horizontal. Since x1 > x2 it is a left swipe and asks for the next file if index < count
		// - 1.
		float diffAbsX = Math.abs(swipeX1 - swipeX2);
		float diffAbsY = Math.abs(swipeY1 - swipeY2);

		// ignore vertical swipes
		if (diffAbsY > diffAbsX) {
			return true;
		}
		if (swipeX1 > swipeX2) {
			// swipe left: next file, unless this is the last one
			if (media_index < media_count - 1) {
				play.setVisibility(View.INVISIBLE);
				stopPlay();
				// Stopping before finish ends the player while this instance is still current. The
				// caller receives 10002 for next or 10003 for previous.
				setResult(10002);
				finish();
			}
		} else if (swipeX1 < swipeX2) {
			// swipe right: previous file, unless this is the first one
			if (media_index > 0) {
				play.setVisibility(View.INVISIBLE);
				stopPlay();
				setResult(10003);
				finish();
			}
		}
		return true;
	}

	/**
	 * Creates the current record folder if it is missing, then lists files whose names contain any
	 * extension in localFilter. indexOf matches anywhere in the name, so "a.mp4.bak" is accepted
	 * too.
	 */
	private void getFileList() {

		File f = new File(CareActivity.saveFolderPath + "/"
				+ CareActivity.currentSelectName);
		if (!f.exists()) {
			f.mkdirs();
		}
		mFileList = f.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				for (int i = 0; i < localFilter.length; i++) {
					if (filename.indexOf(localFilter[i]) != -1)
						return true;
				}
				return false;
			}
		});

		Arrays.sort(mFileList, new CompratorByLastModified());
	}

	private void playVideoInit() {
		mPlayer.setFilePath(mFilePath);
		mPlayer.setOnCompletionListener(this);
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		Log.d(TAG, "onLongPress");
	}

	// newest file first
	public class CompratorByLastModified implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			// The sign is reversed so a later lastModified sorts first, e.g. lhs 1000 and rhs 2000
			// give 1, placing lhs after rhs. The long difference is compared to zero rather than
			// cast to int.
			long result = rhs.lastModified() - lhs.lastModified();
			if (result > 0) {
				return 1;
			} else if (result == 0) {
				return 0;
			} else {
				return -1;
			}
		}
		
		public boolean equals(Object object) {
			return true;
		}
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		Log.d(TAG, "onScroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		Log.d(TAG, "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		Log.d(TAG, "onDoubleTap");
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		Log.d(TAG, "onDoubleTapEvent");
		return false;
	}

	/**
	 * Player controller : single click
	 * */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		// Any tap not in PAUSED goes to pausePlay, which still acts only when STARTED. While
		// paused, the touch listener stops feeding the detector, so this is not reached.
		if (mPlayState != PAUSED) {
			pausePlay();
		}
		return false;
	}

	private void pausePlay() {
		// Only a running player is paused. The play icon switches to the pause image while paused.
		if (mPlayState == STARTED && mPlayer != null) {
			mPlayer.pause();
			mPlayState = PAUSED;
			play.setVisibility(View.VISIBLE);
			play.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
					R.drawable.pause));
		}
	}

	private void startPlay() {
		try {
			// Playback starts only from IDLE, STOPPED or COMPLETED. surfaceChanged can fire more
			// than once, but after the first start the state is STARTED and repeat calls do
			// nothing. A surface change after a stop or completion starts the file again.
			if (mPlayState == IDLE || mPlayState == STOPPED || mPlayState == COMPLETED) {
				// A VideoFileNotFound from start skips the state change, so mPlayState keeps its
				// old value and a later call can try again.
				mPlayer.start();
				mPlayState = STARTED;
			}
		} catch (VideoFileNotFound e) {
			e.printStackTrace();
		}
	}

	private void resumePlay() {
		if (mPlayer != null && mPlayState == PAUSED) {
			mPlayer.resume();
			mPlayState = STARTED;
		}
	}

	/**
	 * Unlike stopPlay, this stops without checking the current state.
	 */
	private void forceStopPlay() {
		mPlayer.stop();
		mPlayState = STOPPED;
	}

	private void stopPlay() {
		// A paused player is stopped only when the screen finishes; otherwise it stays paused for
		// the play button to resume when the screen comes back.
		if (mPlayer != null && (mPlayState == STARTED || mPlayState == PAUSED && isFinishing())) {
			mPlayer.stop();
			mPlayState = STOPPED;
		}
	}

	/**
	 * 
	 * PlaybackTouchListener
	 */
	private class PlaybackTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The id is captured on ACTION_DOWN, so the later move and up events of the same
			// gesture take the same case even though they carry no new id. Resetting to -1 ends
			// that routing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				playbackClickId = v.getId();
			}

			switch (playbackClickId) {
			case RETURN_BUTTON_ID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return_main
							.setImageBitmap(CommonMethod.getBitmapScale(
									getResources(), R.drawable.return_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					return_main
							.setImageBitmap(CommonMethod.getBitmapScale(
									getResources(), R.drawable.return_btn));
					playbackClickId = -1;
				}
				break;
			case DELETE_BUTTON_ID:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					delete.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.delete_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					delete.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.delete));
					playbackClickId = -1;
				}
				break;
			case PLAY_BUTTON_ID:
				// Any touch event on the play button clears the flag, not just the release.
				isStoppedAtHead = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					playbackClickId = -1;
				}
				break;
			case VIDEO_CONTROLLER_ID:
				// gestures on the video are handled only while not paused
				if (mPlayState != PAUSED) {
					if (mGestureDetector != null) {
						mGestureDetector.onTouchEvent(event);
					}
				}
				break;
			default:
				break;
			}
			// Returning false leaves the view's own touch handling in place, so clicks are still
			// delivered.
			return false;
		}
	}

	/**
	 * 
	 * PlaybackClickListener
	 */
	private class PlaybackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CommonMethod.clickVoice(PlayBackActivity.this);

			switch (v.getId()) {
			case RETURN_BUTTON_ID:
				// A paused player is resumed first so its state is STARTED, which stopPlay in
				// surfaceDestroyed accepts.
				if (mPlayState == PAUSED) { // Resume the play.
					resumePlay();
				}
				setResult(RESULT_CANCELED);
				finish();
				break;
			case DELETE_BUTTON_ID:
				showDeleteFileDialog(getString(R.string.delete_msg), "",
						getString(R.string.confirm), getString(R.string.cancel));
				break;
			case PLAY_BUTTON_ID:
				play.setVisibility(View.INVISIBLE);
				isStoppedAtHead = false;
				// COMPLETED and IDLE start the file and PAUSED resumes it. STARTED and STOPPED are
				// left as they are.
				if (mPlayState == COMPLETED || mPlayState == IDLE) {

					startPlay();
				} else if (mPlayState == PAUSED) {
					resumePlay();
				}
				break;
			default:
				break;
			}
			// Clears the touch routing after every click, whatever the button.
			playbackClickId = -1;
		}
	}

}
