package com.telteno.care;
import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import com.telteno.widget.MultiDeSelectImageButton;
import com.telteno.widget.MultiSelectImageButton;
import com.telteno.widget.RecursiveImageButton;

import java.io.File;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;

public class CareActivity extends Activity implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, RecursiveImageButton.onActionListener,
		ResetToDefaultActivity.OnResetStatusListener {
	
	private FrameLayout mLayout;
	private LinearLayout mainLayout;
	private MultiDeSelectImageButton mMultiDeSelectButton;
	private MultiSelectImageButton mMultiSelectButton;
	public RecursiveImageButton mRecursiveDelete;
	
	private Player1 playerView1;
	private ImageButton return_main;
	private ImageButton delete;
	private TableLayout playbackVideoTable;

	private FrameLayout playbackVideoFrame;
	private ImageButton play;
	private ImageButton next;
	private ImageButton previous;
	private int firClick = 0;
	private int secClick = 0;
	private int touchScreenCount = 0;
	private Dialog dialog = null;

	private int currentFileIndex = 0;
	private File[] microSdFileList = null;
	private File[] mobileFileList = null;

	private FileAdapter fileAdapter = null;
	private int playMode = 3;
	/**
	 * 1 plays from mobileFileList and any other value from microSdFileList, both indexed by
	 * currentFileIndex.
	 */
	private int playbackPath = 1;
	private Thread playThread = null;
	private ExecutorService newCachedThreadPool = null;

	private GestureDetector mGestureDetector = null;

	private boolean isUVCCameraPreview = false;
	private double startPlayTime = 0.0;
	private double endTime = 0.0;
	private Runnable browseMode = new Runnable() {
		@Override
		public void run() {
			browseMode();
		}
	};
	private boolean isReadyOpenVideo = false;

	private class PlaybackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CommonMethod.clickVoice(CareActivity.this);
			switch (v.getId()) {
			case 1:
				mMultiSelectButton.setVisibility(View.GONE);
				mMultiDeSelectButton.setVisibility(View.GONE);
				fileAdapter.reset();
				mRecursiveDelete.reset();
				// Nothing changes mode while a dialog is showing.
				if (dialog == null) {
					// Mode 0 switches to live view: the playback table and frame are emptied
					// before the player is added and the content view is swapped.
					if (playMode == 0) {
						playMode = 2;
						if (playbackVideoTable.getChildCount() > 0) {
							playbackVideoTable.removeAllViews();
						}
						if (playbackVideoFrame.getChildCount() > 0) {
							playbackVideoFrame.removeAllViews();
						}

						mLayout.addView(playerView1, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));

						setContentView(mainLayout);
						sendGetLightLevelCmd();
						playThread = new Thread() {
							public void run() {
								String rtspSource = CareApplication
										.getRtspSource();
								// With an empty RTSP source nothing is played and
								// isUVCCameraPreview keeps its value.
								if (!rtspSource.equals("")) {
									playerView1.play(rtspSource);
									isUVCCameraPreview = false;
								}
							}
						};
						newCachedThreadPool.execute(playThread);
						// the sooner this follows the start of playback, the longer the wait
						endTime = (getTime() - startPlayTime) * 1000;
						if (endTime < 1000) {
							SleepThread(3000);
						} else if (endTime < 2000) {
							SleepThread(2500);
						} else if (endTime < 3000) {
							SleepThread(2000);
						} else if (endTime < 4000) {
							SleepThread(1500);
						} else if (endTime < 5000) {
							SleepThread(1000);
						} else {
							SleepThread(500);
						}
					} else {
						if(!CommonMethod.isIntent){
							isReadyOpenVideo = false;
							browseMode();
						}
					}

				}

				break;
			case 2:
				// Deletion is offered only while CommonMethod.isIntent is false.
				if(!CommonMethod.isIntent){
					if(isReadyOpenVideo){
						isReadyOpenVideo = false;
						isOpenVideo = true;
					}
					showDeleteFileDialog(getString(R.string.delete_msg), "",
						getString(R.string.confirm), getString(R.string.cancel));
				}
				break;
			case 5:
				Log.d("FYH", "play....");
				disappearVideoController(false);
				if (playbackPath == 1) {

					// An already open stream is resumed; otherwise the current file is opened on a
					// pool thread.
					if (playerView1.isOpen) {
						playerView1.startPlayFFmpeg();
					} else {
						playThread = new Thread() {
							public void run() {
								// The path and index are read when the thread runs, so a change
								// made before then selects a different file.
								if (playbackPath == 1) {
									playerView1
											.play(mobileFileList[currentFileIndex]
													.getAbsolutePath());
								} else {
									playerView1
											.play(microSdFileList[currentFileIndex]
													.getAbsolutePath());
								}
							}
						};
						newCachedThreadPool.execute(playThread);
					}

				}
				controllerPauseLayout();
				break;
			case 6:
				disappearVideoController(true);
				if (playbackPath == 1) {
					playerView1.pauseFFmpeg();
				}
				controllerPlayLayout();
				break;
			case 7:
				touchScreenCount++;
				if (touchScreenCount == 1) {
					// The cast keeps only the low 32 bits of the millisecond clock, so only the
					// gap between two such values is meaningful.
					firClick = (int) System.currentTimeMillis();
					// The first tap schedules touchScreenFunciton after 300 ms; a second tap
					// inside that window only records its time.
					handler.postDelayed(touchScreenFunciton, 300);
				} else if (touchScreenCount == 2) {
					secClick = (int) System.currentTimeMillis();
				}
				break;
			case 8:
				touchScreenCount++;
				if (touchScreenCount == 1) {
					firClick = (int) System.currentTimeMillis();
					handler.postDelayed(touchScreenFunciton, 300);
				} else if (touchScreenCount == 2) {
					secClick = (int) System.currentTimeMillis();
				}
				break;
			case 9:
				touchScreenCount++;
				if (touchScreenCount == 1) {
					firClick = (int) System.currentTimeMillis();
					handler.postDelayed(touchScreenFunciton, 300);
				} else if (touchScreenCount == 2) {
					secClick = (int) System.currentTimeMillis();
				}
				break;

			case 11:
				fileAdapter.setSelectAll();
				break;
			case 12:
				fileAdapter.setDeSelectAll();
				break;
			}
			// Clearing this after every click lets the next touch on any button be accepted even
			// if its ACTION_UP was never seen.
			playbackClickId = -1;
		}

	}

	private int playbackClickId = -1;

	private class PlaybackTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only one button is tracked at a time; -1 means none, and while one is held, touches
			// on other views are consumed and ignored.
			if (playbackClickId < 0 || v.getId() == playbackClickId) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ACTION_DOWN claims the button, and ACTION_UP or a move outside the view
					// releases it.
					playbackClickId = v.getId();
				}
				switch (playbackClickId) {
				case 1:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						return_main
								.setImageBitmap(CommonMethod.getBitmapScale(
										getResources(),
										R.drawable.return_press));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
						return_main.setImageBitmap(CommonMethod
								.getBitmapScale(getResources(),
										R.drawable.return_btn));
						playbackClickId = -1;
					}
					// Returning false lets the view's click listener still fire after the pressed
					// image is swapped.
					return false;
				case 2:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						delete.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.delete_press));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
						delete.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.delete));
						playbackClickId = -1;
					}
					return false;
				case 3:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						next.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.next_press));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
						next.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.next));
						playbackClickId = -1;
					}
					return false;
				case 4:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						previous.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.previous_press));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
						previous.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.previous));
						playbackClickId = -1;
					}
					return false;
				case 5:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
						playbackClickId = -1;
					}
					return false;
				case 6:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
						playbackClickId = -1;
					}
					break;
				case 7:
					break;
				case 8:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
						playbackClickId = -1;
					}
					return false;
				case 9:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
						playbackClickId = -1;
					}
					return false;

				default:
					return false;
				}

				// only cases 6 and 7 pass the event on to the gesture detector
				if (mGestureDetector != null) {
					mGestureDetector.onTouchEvent(event);
				}
				return true;
			}
			return true;

		}
	}

	private int filePlaybackClickId = -1;

	public class FileTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (filePlaybackClickId < 0 || v.getId() == filePlaybackClickId) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					filePlaybackClickId = v.getId();
				} else {
					if (isTouchMoveOutImage(event.getX(), event.getY(), v)) {
						filePlaybackClickId = -1;
					}
				}
				// Returning false while tracking lets the item's own click handling run; touches
				// on other items meanwhile are consumed.
				return false;
			}
			return true;
		}

	}

	public class FileCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int deleteFileIndex = (Integer) buttonView.getTag();
			FileAdapter.FileItem item_i = (FileAdapter.FileItem) fileAdapter.getItem(deleteFileIndex);

			item_i.setIsChecked(true);

		}

	}
	
	public class FileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The tag holds the adapter position; the item's check state and the delete index set
			// in mRecursiveDelete are flipped together so they stay in step.
			int deleteFileIndex = (Integer) view.getTag();
			FileAdapter.FileItem item_i = (FileAdapter.FileItem) fileAdapter.getItem(deleteFileIndex);
			boolean isChecked = item_i.isChecked();

			if (isChecked) {
				item_i.setIsChecked(false);
				mRecursiveDelete.removeDeleteFileIndex(deleteFileIndex);
			} else {
				item_i.setIsChecked(true);
				mRecursiveDelete.setDeleteFileIndex(deleteFileIndex);
			}

			fileAdapter.notifyDataSetChanged();
			CommonMethod.clickVoice(CareActivity.this);
		}

		/**
		 * Sets the state explicitly instead of toggling, and neither refreshes the adapter nor
		 * plays the click sound, so the caller must refresh the list.
		 */
		public void onClick(int index, boolean isChecked) {
			int deleteFileIndex = index;
			FileAdapter.FileItem item_i = (FileAdapter.FileItem) fileAdapter.getItem(deleteFileIndex);

			if (isChecked) {
				item_i.setIsChecked(true);
				mRecursiveDelete.setDeleteFileIndex(deleteFileIndex);
			} else {
				item_i.setIsChecked(false);
				mRecursiveDelete.removeDeleteFileIndex(deleteFileIndex);
			}
		}

	}

	public class CompratorByLastModified implements Comparator<File> {

		public int compare(File file1, File file2) {

			// Subtracting longs and returning only the sign avoids the overflow an int cast could
			// cause; the order is newest first, e.g. file1 at 1000 and file2 at 2000 give diff
			// 1000, so file1 sorts after file2.
			long diff = file2.lastModified() - file1.lastModified();

			if (diff > 0)
				return 1;
			else if (diff == 0)
				return 0;
			else
				return -1;
		}

		public boolean equals(Object obj) {
			return true;
		}

	}

	private boolean isOpenVideo = false;

}
