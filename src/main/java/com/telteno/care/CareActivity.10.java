package com.telteno.care;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import com.telteno.widget.RecursiveImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/*
 * 主界面activity
 */
public class CareActivity extends Activity implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, RecursiveImageButton.onActionListener,
		ResetToDefaultActivity.OnResetStatusListener {

	/**
	 * mLocalRecordState holds one of these two values. It is IDLE until a recording starts.
	 */
	private static int LOCAL_RECORD_IDLE = 101; // 本地录像状态,空闲状态
	private static int LOCAL_RECORD_STATE = 103; // 本地录像状态，录像状态

	private GestureDetector mGestureDetector;

	/** 解锁图标 */
	private ImageButton unlock;

	/** 菜单图标 */
	private ImageButton menu;
	/** 录像图标 */
	private ImageButton rec;
	/** 增大图标 */
	private ImageButton light_up;
	/** 减小图标 */
	private ImageButton light_down;
	/** 回放图标 */
	private ImageButton play_back;
	/** 拍照图标 */
	private ImageButton camera;

	private boolean isScreenLock = false; // 是否锁屏

	/** 视频显示框架 */
	private FrameLayout mLayout;

	/** 视频播放视图 */
	private Player1 playerView1;

	private LinearLayout playBackLayout; // 回放布局
	private TableLayout gridViewProgressBarTable; // gridview的进度条
	private TableLayout playbackVideoTable; // 回放界面的右侧视频父容器

	private Thread thread = null;
	private FileAdapter fileAdapter = null;
	private GridView gridView; // 显示文件列表网格控件
	/**
	 * 0 means playback. The starting value 3 is simply not playback.
	 */
	private int playMode = 3; // 播放模式：0为回放模式
	private boolean isFirstIntoPlayback = false; // 第一次进入回放模式

	public RecursiveImageButton mRecursiveDelete; // 删除按钮

	private FileTouchListener fileTouchListener;
	private FileClickListener fileClickListener;
	private FileCheckListener mFileCheckListener;

	private ExecutorService newCachedThreadPool = null; // 线程池

	private int showCmdLogNum = 10; // 剩余点击次数，小于0时显示命令日志

	// ************************ for LOCAL_RECORD_STATE ************************
	private int mLocalRecordState = LOCAL_RECORD_IDLE;
	private boolean isRemoteRecord = false;

	// 是否为UVC摄像头预览
	private boolean isUVCCameraPreview = false;

	/**
	 * Restores the normal camera icon after a capture. It writes the shared CommonMethod.bitmap
	 * like the other icon updates.
	 */
	private Runnable cameraIconDelayTime = new Runnable() {
		@Override
		public void run() {
			CommonMethod.bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.camera_normal);
			camera.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		}
	};

	private int clickId = -1;

	private boolean isNBICmdAlive = false; // NBI模式命令是否已发送

	/**
	 * activity主控件点击监听器
	 */
	private class MainClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The debug-log target is left out here on purpose. If it reset showCmdLogNum to 10,
			// the decrement below could never get it under zero.
			if (v.getId() != R.id.disable) {
				CommonMethod.clickVoice(CareActivity.this); // 点击声音
				showCmdLogNum = 10; // 只要点击有点击声音，还原点击次数
			}

			switch (v.getId()) {
			/** 获取NBI模式 */
			case 0:
				// The flag keeps repeated taps from sending the NBI query again until it is
				// cleared.
				if (!isNBICmdAlive) {
					isNBICmdAlive = true;
					sendGetNBIModeCmd(true);
				}
				break;

			/** 菜单界面 */
			case R.id.main_menu:
				playerView1.stop();
				CommonMethod.isIntent = true;
				CommonMethod.intent.setClass(CareActivity.this,
						MenuActivity.class);
				startActivity(CommonMethod.intent);
				SleepThread(1000);
				break;

			/** 锁屏或解锁 */
			case R.id.main_unlock:

				// Locking disables recording and the other buttons. Unlocking turns them back on.
				// The icon always shows the state just entered.
				if (isScreenLock) {
					isScreenLock = false;
					CommonMethod.bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.unlock_normal);
					unlock.setImageBitmap(CommonMethod
							.imageScale(CommonMethod.bitmap));

					rec.setEnabled(true);
					unlockImage(v.getId());
					enableAllButton("unlock");
				} else {
					isScreenLock = true;
					CommonMethod.bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.lock_normal);
					unlock.setImageBitmap(CommonMethod
							.imageScale(CommonMethod.bitmap));

					rec.setEnabled(false);
					lockImage(v.getId());
					disableAllButton("unlock");
				}
				break;

			/** 录像或停止 */
			case R.id.main_rec:
				// A live stream takes priority. The break stops the UVC and fallback branches from
				// running as well. isRemoteRecord pairs the device commands, so start is sent only
				// when it was false and stop only when it was true.
				if (playerView1.isOpen) {
					if (playerView1.isRecord) {
						rec.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.rec_normal));
						enableAllButton("rec");
						unlockImage(v.getId());
						// 停止录像
						playerView1.stopRecord();
						mLocalRecordState = LOCAL_RECORD_IDLE;
						if (isRemoteRecord) {
							isRemoteRecord = false;
							sendAppRecordStopCmd();
						}
					} else {
						lockImage(v.getId());
						disableAllButton("rec");
						handler.postDelayed(recOnIconDelayTime, 500);
						// 开始录像
						playerView1.startRecord();
						recordTimeDelay();
						mLocalRecordState = LOCAL_RECORD_STATE;
						if (!isRemoteRecord) {

							isRemoteRecord = true;
							sendAppRecordStartCmd();
						}
					}
					break;
				}

				// This branch runs only when the stream is not open. It records locally and sends
				// no remote start or stop command.
				if (isUVCCameraPreview) {
					if (playerView1.isRecord) {
						rec.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.rec_normal));
						enableAllButton("rec");
						unlockImage(v.getId());
						playerView1.stopUVCRecord();
						mLocalRecordState = LOCAL_RECORD_IDLE;
					} else {
						lockImage(v.getId());
						disableAllButton("rec");
						handler.postDelayed(recOnIconDelayTime, 500);
						playerView1.startUVCRecord();
						recordTimeDelay();
						mLocalRecordState = LOCAL_RECORD_STATE;
					}
					break;
				}

				// With no stream and no UVC preview, the only action is a stop command to the
				// device if a remote recording is still flagged.
				if (isRemoteRecord) {
					sendAppRecordStopCmd();
				}
				break;

			/** 增大光圈 */
			case R.id.main_light_up:
				// The command is sent only while the light is below its limit, so taps at the
				// limit do nothing.
				if (!isLightMax())
					sendLightUpCmd();
				break;

			/** 减小光圈 */
			case R.id.main_light_down:
				if (!isLightMin())
					sendLightDownCmd();
				break;

			/** 切换回放 */
			case R.id.main_playback:
				// 切换播放模式为回放模式
				playMode = 0;
				isFirstIntoPlayback = true;
				// 释放播放视图资源
				if (playerView1.isOpen) {
					// An empty RTSP source means the view is showing a UVC camera, which needs its
					// own stop call.
					if (CareApplication.getRtspSource().equals("")){
						// for uvc cam
						playerView1.stopUVCCam();
					} else {
						playerView1.stop();
					}
				}
				// 从主界面布局删除视频控件
				mLayout.removeView(playerView1);
				// 添加播放布局表
				playbackVideoTable.addView(playerView1, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				// 显示进度圈
				gridViewProgressBarTable.setVisibility(View.VISIBLE);
				// 初始化显示内容
				fileAdapter = new FileAdapter(CareActivity.this,
						new ArrayList<File>(), fileTouchListener,
						fileClickListener, mFileCheckListener);
				// 添加删除按钮监听
				mRecursiveDelete.addActionListener(fileAdapter);
				gridView.setAdapter(fileAdapter);
				// 开启线程获取文件
				thread = new Thread() {
					@Override
					public void run() {
						// 获取设备的文件列表
						getMobileFileList();
						handler.post(refreshPlaybackMobileFile);
					}
				};
				newCachedThreadPool.execute(thread);
				// 切换到回放视图布局
				setContentView(playBackLayout);
				break;

			/** 拍照 */
			case R.id.main_camera:
				// Capture works for an open stream or a UVC preview. In both cases the camera icon
				// goes back to normal 500 ms later through cameraIconDelayTime.
				if (playerView1.isOpen) {
					CommonMethod.shotVoice(CareActivity.this);
					CommonMethod.bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.camera_on);
					camera.setImageBitmap(CommonMethod
							.imageScale(CommonMethod.bitmap));

					playerView1.captureStillImage();
					handler.postDelayed(cameraIconDelayTime, 500);
					break;
				}

				if (isUVCCameraPreview) {
					CommonMethod.shotVoice(CareActivity.this);
					CommonMethod.bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.camera_on);
					camera.setImageBitmap(CommonMethod
							.imageScale(CommonMethod.bitmap));

					playerView1.captureStillImage();
					handler.postDelayed(cameraIconDelayTime, 500);
				}
				break;

			/** 放大 */
			case R.id.main_enlarge:
				// The zoom multiple changes before the resize, so the surface is sized with the
				// new value.
				increaseZoomMultiple();
				changeSurfaceSize();
				break;

			/** 缩小 */
			case R.id.main_lessen:
				decreaseZoomMultiple();
				changeSurfaceSize();
				break;

			/** 多次点击后显示命令日志 */
			case R.id.disable:
				// With showCmdLogNum starting at 10, the eleventh tap in a row is the first to
				// send message 22, since 10 taps bring it to 0 and the next to -1. Every further
				// tap sends it again. A tap on any other button starts the count over.
				showCmdLogNum--;
				if (showCmdLogNum < 0) {
					handler.sendEmptyMessage(22);
				}
				break;

			default:
				break;
			}

			// Reset after every click, whichever branch ran, so a stale id never carries over to
			// the next click.
			clickId = -1;
		}

	}

	/**
	 * activity主控件触摸事件监听器
	 */
	class MainTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the view's own touch handling go on, so onClick still fires for
			// the buttons.
			switch (v.getId()) {
			/** 获取NBI模式 */
			case 0:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {

				}
				break;

			/** 菜单界面 */
			case R.id.main_menu:
				// The pressed image shows on ACTION_DOWN. The normal one comes back on ACTION_UP,
				// or as soon as the finger slides off the view.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					menu.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.menu_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					menu.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.menu));
				}
				break;
			/** 锁屏或解锁 */
			case R.id.main_unlock:

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isScreenLock) {
						CommonMethod.bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.lock_press);

						unlock.setImageBitmap(CommonMethod
								.imageScale(CommonMethod.bitmap));
					} else {
						CommonMethod.bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.unlock_press);

						unlock.setImageBitmap(CommonMethod
								.imageScale(CommonMethod.bitmap));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					if (isScreenLock) {
						CommonMethod.bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.lock_normal);

						unlock.setImageBitmap(CommonMethod
								.imageScale(CommonMethod.bitmap));
					} else {
						CommonMethod.bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.unlock_normal);

						unlock.setImageBitmap(CommonMethod
								.imageScale(CommonMethod.bitmap));
					}
				}
				break;

			/** 录像或停止 */
			case R.id.main_rec:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					CommonMethod.bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.rec_normal_press);

					rec.setImageBitmap(CommonMethod
							.imageScale(CommonMethod.bitmap));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {

					CommonMethod.bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.rec_normal);

					rec.setImageBitmap(CommonMethod
							.imageScale(CommonMethod.bitmap));
				}
				break;

			/** 开始手势缩放检测 */
			case R.id.main_surface:
				// Returning true consumes ACTION_DOWN, so the surface keeps getting the rest of
				// the gesture for the detector.
				if (mGestureDetector != null)
					mGestureDetector.onTouchEvent(event);
				return true;

			/** 增大光圈 */
			case R.id.main_light_up:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					light_up.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.light_up_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					light_up.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.light_up));
				}
				break;

			/** 减小光圈 */
			case R.id.main_light_down:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					light_down.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.light_down_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					light_down.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.light_down));
				}
				break;

			/** 切换回放 */
			case R.id.main_playback:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CommonMethod.bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.play_back_press);

					play_back.setImageBitmap(CommonMethod
							.imageScale(CommonMethod.bitmap));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					CommonMethod.bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.play_back);

					play_back.setImageBitmap(CommonMethod
							.imageScale(CommonMethod.bitmap));
				}
				break;

			/** 拍照 */
			case R.id.main_camera:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					camera.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.camera_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					camera.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.camera_normal));
				}
				break;

			/** 放大 */
			case R.id.main_enlarge:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {

				}
				break;

			/** 缩小 */
			case R.id.main_lessen:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {

				}
				break;

			case 11:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					if (event.getAction() != MotionEvent.ACTION_UP) {

					}
				}
				break;

			case 12:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					if (event.getAction() != MotionEvent.ACTION_UP) {

					}
				}
				break;

			case 13:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {
					if (event.getAction() != MotionEvent.ACTION_UP) {

					}
				}
				break;

			/** 显示调试码 */
			case R.id.disable:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| isTouchMoveOutImage(event.getX(), event.getY(), v)) {

				}
				break;

			default:
				break;
			}

			return false;
		}

	}
}
