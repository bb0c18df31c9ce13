package com.telteno.care;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.telteno.video.Encoder;
import com.telteno.video.SurfaceEncoder;
import com.telteno.widget.MultiDeSelectImageButton;
import com.telteno.widget.MultiSelectImageButton;
import com.telteno.widget.RecursiveImageButton;
import com.telteno.widget.UVCCameraTextureView;
import com.serenegiant.usb.UVCCamera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sysu.ss.xu.FFmpeg;

public class CareActivity extends Activity implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, RecursiveImageButton.onActionListener,
		ResetToDefaultActivity.OnResetStatusListener {

	public static File file = null;
	public static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	public final static String saveFolderPath = path + "/TELTENOCare";
	public static String currentSelectName = "";

	private MultiDeSelectImageButton mMultiDeSelectButton;
	private MultiSelectImageButton mMultiSelectButton;
	private ImageButton pause;
	private ImageButton play;
	private Player1 playerView1;
	private ImageButton return_main;

	private int screenMode = 0;

	private Thread thread = null;

	private boolean isDestroy = false;

	private String filePath = "";
	private boolean isCaptureImage = false;
	private Calendar calendar = null;
	private int secondValue = 0;
	private int minuteValue = 0;
	private int hourValue = 0;
	private int day = 0;
	private int month = 0;
	private int year = 0;

	private Uri uri = null;
	private FileAdapter fileAdapter = null;

	// palymode = 3 main player view
	// playMode = 2 ip view
	// palymode = 1 the video for play back in the playback
	// palymode = 0 the picture for scan in the playback
	private int playMode = 3;

	private boolean isFirstIntoPlayback = false;

	private Thread playThread = null;

	private ExecutorService newCachedThreadPool = null;

	private boolean isUVCCameraPreview = false;

	/**
	 * This runs on the handler when video playback ends. It restores the play controls and marks
	 * the video as finished.
	 */
	private Runnable playbackFinish = new Runnable() {

		@Override
		public void run() {
			disappearVideoController(true);
			controllerPlayLayout();
			isVideoFinish = true;
		}
	};

	@Override
	public void onFileSelectionListener() {
		fileAdapter.refreshAdapter();
		mMultiSelectButton.setVisibility(View.VISIBLE);
		mMultiDeSelectButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFileDeSelectionListener() {
		fileAdapter.refreshAdapter();
		mMultiDeSelectButton.setVisibility(View.GONE);
		mMultiSelectButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In both playback modes, Back acts like the return button instead of closing the
			// activity.
			if (playMode == 0) {
				return_main.performClick();
				return true;
			} else if (playMode == 1) {
				return_main.performClick();
				return true;
			} else if (playMode == 2) {
				// In live mode, Back first leaves full screen (screenMode 1). Otherwise it falls
				// through to the default handling.
				if (screenMode == 1) {
					screenStatus();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public class Player1 extends TableLayout {

		private byte[] videoArray1;
		private Bitmap bitmap = null;

		public String filePath = "";
		public String fileName = "";

		private Paint paint;
		private ByteBuffer buffer = null;
		private int width;
		private int height;
		private int displayWidth;
		private int displayHeight;
		private boolean isOpen = false;
		private Matrix matrix = null;
		public FFmpeg ff;

		private boolean isUseJni = false;

		private boolean isWaitPlay = false;

		private int playbackFps = 85;

		// control the record cap and help to reacord
		private File recordFile = null;
		private boolean isRecord = false;
		public FileOutputStream ostream = null;
		public Canvas canvas = null;
		public boolean isRecordCapture = false;
		public String recordName = "";

		public UVCCameraTextureView mUvcCameraView;

		private static final int CORE_POOL_SIZE = 1;
		private static final int MAX_POOL_SIZE = 4;
		private static final int KEEP_ALIVE_TIME = 10;

		private boolean isDrawBitmap = false;
		public boolean isStartDecord = false;

		private Encoder mEncoder;

		private int mCaptureState = CAPTURE_STOP;
		/**
		 * With an unbounded queue the pool never grows past its single core thread, so tasks run
		 * one at a time in order.
		 */
		protected final ThreadPoolExecutor EXECUTER
			= new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

		private final Encoder.EncodeListener mEncodeListener = new Encoder.EncodeListener() {
			@Override
			public void onPreapared(Encoder encoder) {
				CareApplication.getUVCCamera().startCapture(((SurfaceEncoder) encoder).getInputSurface());
				mCaptureState = CAPTURE_RUNNING;
				isRecord = true;
			}

			@Override
			public void onRelease(Encoder encoder) {
				CareApplication.getUVCCamera().stopCapture();
				mCaptureState = CAPTURE_STOP;
				isRecord = false;
			}
		};

		private final SimpleDateFormat sDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		private static final int CAPTURE_STOP = 0;
		private static final int CAPTURE_PREPARE = 1;
		private static final int CAPTURE_RUNNING = 2;

		private Surface mPreviewSurface;
		private final SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.v("CareActivity", "surfaceCreated");
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				// Size callbacks that report zero width or height are ignored.
				if (width == 0 || height == 0) return;
				mPreviewSurface = holder.getSurface();
				if (!isUVCCameraPreview) {
					// The UVC camera is used only when no RTSP source is configured.
					if (CareApplication.getRtspSource().equals("")) {
						playUVCCam(CareApplication.getUVCCamera());
					} else {
						Log.d("CareActivity", "not empty string");
					}
				} else {
					Log.d("CareActivity", "isUVCCameraPreview:" + isUVCCameraPreview);
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.v("CareActivity", "surfaceDestroyed");
				final UVCCamera uvcCamera = CareApplication.getUVCCamera();
				if (uvcCamera != null)
					uvcCamera.stopPreview();
				isUVCCameraPreview = false;
				mPreviewSurface = null;
			}
		};

		private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				Log.v("CareActivity", "onSurfaceTextureAvailable");
				// A Surface created in the constructor is kept. Otherwise one is made from the
				// newly available texture.
				if (mPreviewSurface == null) {
					mPreviewSurface = new Surface(surface);
				}
				if (!isUVCCameraPreview) {
					if (CareApplication.getRtspSource().equals("")) {
						playUVCCam(CareApplication.getUVCCamera());
					}
				} else {
					Log.d("CareActivity", "isUVCCameraPreview:" + isUVCCameraPreview);
				}
				Log.d("CareActivity", "mPreviewSurface:" + mPreviewSurface);
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				Log.v("CareActivity", "onSurfaceTextureSizeChanged");
				if (!isUVCCameraPreview) {
					if (CareApplication.getRtspSource().equals("")) {
						playUVCCam(CareApplication.getUVCCamera());
					} else {
						Log.d("CareActivity", "not empty string");
					}
				} else {
					Log.d("CareActivity", "isUVCCameraPreview:" + isUVCCameraPreview);
				}
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				final UVCCamera uvcCamera = CareApplication.getUVCCamera();
				if (uvcCamera != null)
					uvcCamera.stopPreview();
				if (mPreviewSurface != null) {
					mPreviewSurface.release();
					mPreviewSurface = null;
				}
				isUVCCameraPreview = false;
				// Returning true lets the TextureView release the SurfaceTexture. The Surface
				// wrapped around it is released above.
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				Log.v("CareActivity", "onSurfaceTextureUpdated");
				// Each new preview frame is forwarded to the encoder only while capture is
				// running.
				if ((mEncoder != null) && (mCaptureState == CAPTURE_RUNNING)) {
					mEncoder.frameAvailable();
				}
			}
		};


		public Player1(Context context, int DisplayWidth, int DisplayHeight) {
			super(context);

			if (matrix == null) {
				matrix = new Matrix();
			}
			if (paint == null) {
				paint = new Paint();
			}

			ff = FFmpeg.getInstance(this);
			mUvcCameraView = new UVCCameraTextureView(context);
			mUvcCameraView.setSurfaceTextureListener(mSurfaceTextureListener);

			displayWidth = DisplayWidth;
			displayHeight = DisplayHeight;

			this.addView(mUvcCameraView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			// For Surface Texture Listener to retrieving bitmaps
			SurfaceTexture surfaceTexture = mUvcCameraView.getSurfaceTexture();
			// The texture is usually not ready yet at this point. onSurfaceTextureAvailable covers
			// the later case.
			if(surfaceTexture != null) {
				mPreviewSurface = new Surface(surfaceTexture);
			}

		}

		public void changeLayoutSize(int displayWidth, int displayHeight) {
			this.displayWidth = displayWidth;
			this.displayHeight = displayHeight;
			setScale(displayWidth, displayHeight);

			if (this.getChildCount() > 0) {
				// The texture view is removed and added again so it picks up the new layout.
				this.removeAllViews();
			}


			this.addView(mUvcCameraView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			// A paused decoder delivers no new frames. The last bitmap is redrawn every 100 ms
			// until one draw succeeds or playback resumes.
			if (isPause()) {
				isDrawBitmap = true;
				thread = new Thread() {
					public void run() {
						while (isDrawBitmap) {
							if (isPause()) {
								drawBitmap();
								SleepThread(100);
							} else {
								break;
							}
						}
						isDrawBitmap = false;
					}
				};
				newCachedThreadPool.execute(thread);

			}

		}

		public void setScale(int displayWidth, int displayHeight) {

			this.displayWidth = displayWidth;
			this.displayHeight = displayHeight;
			// Without source dimensions the scale cannot be computed, so the matrix is left
			// unchanged.
			if (width == 0 || height == 0) {
				return;
			}
			matrix.setScale((float) displayWidth / (float) width,
					(float) displayHeight / (float) height);

		}

		public boolean isPause() {

			// The decoder reports 1 when paused.
			if (ff.isPause() == 1) {
				return true;
			} else {
				return false;
			}

		}

		public void stop() {

			isOpen = false;
			// isOpen is cleared first so startRecord refuses to start. The caller is then held for
			// 400 ms.
			ff.stopDecodedFrame();
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public void pauseFFmpeg() {

			ff.pause();
		}

		public void startPlayFFmpeg() {

			ff.play();
		}

		@SuppressLint("NewApi")
		public void play(String filePath) {
			this.filePath = filePath;
			String[] filePathName = filePath.split("/");

			if (filePathName != null && filePathName.length > 0) {
				fileName = filePathName[filePathName.length - 1];
			}

			 isOpen = ff.openLive(this.filePath);


			if (isOpen) {
				width = ff.getWidth();
				height = ff.getHeight();

				// A source that opens but reports a zero dimension is treated as not opened. This
				// also keeps the scale division below from using zero.
				if (width == 0 || height == 0) {
					isOpen = false;
					isUseJni = false;
				}

			}

			if (isOpen) {

				Log.d("CarePlayer", "is open start to play");
				ff.play();
				ff.setScreenSize(displayWidth, displayHeight);
				ff.prepareResources();

				// The matrix stretches the source to the display. For example, 640x480 shown at
				// 1280x720 gives scale 2.0 x 1.5.
				matrix.setScale((float) displayWidth / (float) width,
						(float) displayHeight / (float) height);

				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				// RGB_565 uses 2 bytes per pixel, so a 640x480 frame needs 614400 bytes.
				videoArray1 = new byte[bitmap.getByteCount()];

				// isStartDecord is true only while decodedFrame runs. Once it returns, isOpen is
				// cleared, so the next play() call opens the source again.
				isStartDecord = true;
				ff.decodedFrame(videoArray1);
				isStartDecord = false;
				isUseJni = false;
				isOpen = false;
			}

			// Live mode re-runs play() on the same path after 2000 ms, whether this attempt opened
			// or not. This repeats until isDestroy is set.
			if (playMode == 2) {
				// reopen the live stream after a short delay
				playThread = new Thread() {
					public void run() {

						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						playerView1.play(playerView1.filePath);

					}
				};
				if (!isDestroy) {
					newCachedThreadPool.execute(playThread);
				}

			} else {
				// The first time play() returns in playback mode, playbackFinish is skipped. Every
				// later return in video playback (mode 1) posts it.
				if (isFirstIntoPlayback) {
					isFirstIntoPlayback = false;
				} else {
					// play back the finish link
					if (playMode == 1) {
						handler.post(playbackFinish);

					}
				}

			}

		}

		public void playUVCCam(UVCCamera uvcCamera) {
			if (uvcCamera == null) {
				Log.d("CareActivity", "uvc camera instance is null");
			} else {
				try {
					// This blocks the calling thread for 400 ms before preview starts.
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// isUVCCameraPreview guards against repeated starts, because every surface
				// callback calls this method.
				if (mPreviewSurface != null && !isUVCCameraPreview) {
					uvcCamera.setPreviewDisplay(mPreviewSurface);
					uvcCamera.startPreview();
					isUVCCameraPreview = true;
				} else {
					if (mPreviewSurface == null) {
						Log.d("CareActivity", "Surface is not ready");
					}
					if (isUVCCameraPreview) {
						Log.d("CareActivity", "uvc is already in preview");
					}
				}
			}
		}


		/** UVC Camera functions */
		public void  captureStillImage(String path){
			final Bitmap bitmap = mUvcCameraView.getBitmap();
			final FileOutputStream fos;
			try {
				fos = new FileOutputStream(new File(path));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Capture current frame of the camera view to a file
		 */
		public void  captureStillImage() {
			final Bitmap bitmap = mUvcCameraView.getBitmap();
			final String path = getCaptureFile(saveFolderPath, ".jpg");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(path));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void stopUVCCam() {
			final UVCCamera uvcCamera = CareApplication.getUVCCamera();
			uvcCamera.destroy();
			isUVCCameraPreview = false;
		}


		public void startUVCRecord() {
			isRecord = true;
			// The PREPARE state blocks a second start while the encoder task is still pending.
			if ((mEncoder == null) && (mCaptureState == CAPTURE_STOP)) {
				mCaptureState = CAPTURE_PREPARE;
				final String path = getCaptureFile(saveFolderPath, ".mp4");

				// replace() changes every "mp4" in the path, not only the extension.
				String ppath = path.replace("mp4", "png");
				captureStillImage(ppath);
				EXECUTER.execute(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(path)) {
							throw new RuntimeException("Failed to start capture.");
						}
						mEncoder = new SurfaceEncoder(path);
						mEncoder.setEncodeListener(mEncodeListener);
						try {
							mEncoder.prepare();
							mEncoder.startRecording();
						} catch (final IOException e) {
							// Dropping back to STOP lets a later call try to start recording
							// again.
							mCaptureState = CAPTURE_STOP;
						}
					}
				});
			}
		}


		public void stopUVCRecord() {
			if (mEncoder != null) {
				mEncoder.stopRecording();
				mEncoder = null;
			}



			if (isRecord) {
				if (recordFile != null) {

					exportToGallery(recordFile);
				}
			}
			isRecord = false;
		};


		/**
		 * Returns null when the folder cannot be written. File names have one-second resolution,
		 * so two captures in the same second share a name.
		 */
		private final String getCaptureFile(final String type, final String ext) {
			final File dir = new File(type, CareActivity.currentSelectName);
			dir.mkdirs();
			if (dir.canWrite()) {
				return new File(dir, getDateTimeString() + ext).toString();
			}
			return null;
		}

		private final String getDateTimeString() {
			final GregorianCalendar now = new GregorianCalendar();
			return sDateTimeFormat.format(now.getTime());
		}
		public void startRecord() {
			// Recording only starts while a source is open; stop() clears isOpen.
			if (isOpen) {
				calendar = Calendar.getInstance();
				String secondValue = CommonMethod
						.numberToAddZero(calendar.get(Calendar.SECOND));
				String minuteValue = CommonMethod
						.numberToAddZero(calendar.get(Calendar.MINUTE));
				String hourValue = CommonMethod
						.numberToAddZero(calendar.get(Calendar.HOUR_OF_DAY));
				String day = CommonMethod.numberToAddZero(calendar
						.get(Calendar.DAY_OF_MONTH));
				// Calendar.MONTH is zero-based, so 1 is added.
				String month = CommonMethod.numberToAddZero(calendar
						.get(Calendar.MONTH) + 1);
				String year = calendar.get(Calendar.YEAR) + "";
				recordName = year + "-" + month + "-" + day + "-" + hourValue
						+ "-" + minuteValue + "-" + secondValue;

				String saveFilePath = saveFolderPath + "/" + currentSelectName;
				file = new File(saveFilePath, "");
				if (!file.exists()) {
					file.mkdirs();
				}

				recordFile = new File(saveFilePath, recordName + ".h264");
				if (!recordFile.exists()) {
					try {
						recordFile.createNewFile();
					} catch (IOException e) {
					}
				}

				try {
					// Any stream left over from an earlier recording is closed before a new one is
					// opened.
					if (ostream != null) {
						ostream.flush();
						ostream.close();
						ostream = null;
					}
				} catch (Exception e) {
				}

				try {
					// If opening fails, ostream stays null and recordH264 writes nothing.
					ostream = new FileOutputStream(recordFile);
				} catch (FileNotFoundException e) {

				}

				isRecordCapture = true;
				isRecord = true;
				ff.startRecord();
			}
		}

		public void stopRecord() {
			ff.stopRecord();
			if (isRecord) {
				if (recordFile != null) {
					exportToGallery(recordFile);
				}
			}
			isRecord = false;
		}

		private Uri exportToGallery(File file) {
			final ContentValues values = new ContentValues();
			// Only the file name is stored here. The scan broadcast below carries the full path.
			values.put(MediaStore.Video.Media.DATA, file.getName());
			final Uri uri = getContentResolver().insert(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			return uri;
		}


		public void recordH264(byte[] videoPacket, int size) {
			if (isRecord) {
				if (recordFile != null) {
					if (ostream != null) {
						try {
							ostream.write(videoPacket, 0, size);
						} catch (IOException e) {

						}
					}

				}
			} else {
				// After recording stops, the next packet releases the file and closes the stream.
				try {
					if (recordFile != null) {
						recordFile = null;
					}
					if (ostream != null) {
						ostream.flush();
						ostream.close();
						ostream = null;
					}
				} catch (Exception e) {
				}
			}
		}

		private void drawBitmap() {
			Canvas canvas = mUvcCameraView.lockCanvas();
			if (canvas != null) {
				canvas.concat(matrix);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				mUvcCameraView.unlockCanvasAndPost(canvas);
				// Clearing the flag after the first posted frame ends the redraw loop in
				// changeLayoutSize. If no canvas was available, that loop tries again.
				if (isDrawBitmap) {
					isDrawBitmap = false;
				}
			}

			if (playMode != 2) {
				try {
					// Outside live mode each draw waits 1000 / 85 = 11 ms (integer division),
					// which paces playback. Live frames are drawn as fast as they arrive.
					Thread.sleep(1000 / playbackFps);
				} catch (InterruptedException e) {
				}
			}

		}


		public void playVideo(byte[] videoArray) {
			// Nothing is drawn until a source has reported its size.
			if (width > 0 && height > 0) {
				if (bitmap == null) {
					Log.d("CareActivity", "playVideo bitmap = null");
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				}
				if (videoArray != null) {
					buffer = ByteBuffer.wrap(videoArray1);
					bitmap.copyPixelsFromBuffer(buffer);
				}
				if (isRecordCapture) {
					isRecordCapture = false;
					saveImage(bitmap, recordName, 1);
				}
				if (isCaptureImage) {
					isCaptureImage = false;
					saveImage(bitmap, "", 0);
				}
				drawBitmap();

			}
		}

	}
}
