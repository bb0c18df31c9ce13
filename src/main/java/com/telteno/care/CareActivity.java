package com.telteno.care;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.serenegiant.usb.UVCCamera;
import com.telteno.video.Encoder;
import com.telteno.video.SurfaceEncoder;
import com.telteno.widget.MultiDeSelectImageButton;
import com.telteno.widget.MultiSelectImageButton;
import com.telteno.widget.RecursiveImageButton;
import com.telteno.widget.TouchImageView;
import com.telteno.widget.UVCCameraTextureView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sysu.ss.xu.FFmpeg;

/*
 * 主界面activity
 */
@SuppressWarnings("deprecation")
public class CareActivity extends Activity implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, RecursiveImageButton.onActionListener, ResetToDefaultActivity.OnResetStatusListener {


	/**
	 * Held in mLocalRecordState when no local recording runs; the rec handlers switch it to
	 * LOCAL_RECORD_STATE (103) when one starts and back to this value on every stop path.
	 */
	private static int LOCAL_RECORD_IDLE = 101; // 本地录像状态,空闲状态

	/**
	 * While true, disableAllButton("unlock") has left the controls disabled, and a recording that
	 * ends shows the rec_lock icon instead of re-enabling the buttons.
	 */
	private boolean isScreenLock = false; // 是否锁屏
	/**
	 * True while zoomTableLayout is attached to a parent; displayZoom(true) checks it so the bar
	 * is added once, and displayZoom(false) clears it.
	 */
	private boolean isZoomDisplay = false;
	/**
	 * True while a disableZoom countdown is queued on handler, so a second displayZoom(true) does
	 * not start a second one-second chain.
	 */
	private boolean isRunZoom = false;
	/**
	 * Seconds the zoom bar stays after a zoom tap; increaseZoomMultiple and decreaseZoomMultiple
	 * set it to 4 and disableZoom counts it down. From 4 the checks run at 4, 3, 2, 1 and 0 a
	 * second apart, so the bar hides about five seconds after the countdown starts.
	 */
	private int zoom_second = 0; 
	/**
	 * Phone clock fields filled by initLocalDateTime and read by runTime and sendDateTimeCmd;
	 * month keeps Calendar's 0-based value, so January is 0 and both readers add 1.
	 */
	private int minuteValue = 0;
	private int hourValue = 0;
	private int day = 0;
	private int month = 0;
	private int year = 0;
	private boolean isVideoControllerDisplay = false; // used to record video controller status
	/**
	 * Set by disappearVideoController when it queues countdownVideoController and cleared when
	 * that countdown stops, so showing the controller again only resets the seconds instead of
	 * queuing a second chain.
	 */
	private boolean isRunVideoController = false; // used to avoid thread of videoController is running
	/**
	 * disappearVideoController(true) sets 2; with the video playing, countdownVideoController then
	 * runs at 2, 1 and 0 a second apart and hides the controller on the 0 run, about three seconds
	 * after it was shown.
	 */
	private int videoControllerDisplaySecond = 0; // video controller disappear second

	/** 视频播放视图 */
	private Player1 playerView1;

	/**
	 * The live-view screen: left button column, the video frame mLayout and the right column.
	 * mainViewStart makes it the content view 1.5 s after start, and the return button and
	 * screenStatus switch back to it.
	 */
	private LinearLayout mainLayout;
	/**
	 * Centred spinner placed in playbackVideoFrame; readFileSource makes it visible while a device
	 * video is fetched over SMB and hides it when the local copy already exists.
	 */
	private TableLayout videoViewProgressBarTable;
	private TableLayout gridViewProgressBarTable; // gridview的进度条
	private TableLayout playbackVideoTable; // 回放界面的右侧视频父容器
	/**
	 * Frame put into playbackVideoTable in place of playerView1 whenever the video area should
	 * show the spinner table instead of the player.
	 */
	private FrameLayout playbackVideoFrame;
	private GridView gridView; // 显示文件列表网格控件

	/**
	 * CareActivity registers itself as its action listener in playbackLayoutInit, and every new
	 * FileAdapter is added as a further listener, so a delete or cancel reaches both.
	 */
	public RecursiveImageButton mRecursiveDelete; // 删除按钮

	/**
	 * The three file listeners are built once in playbackLayoutInit and handed to every
	 * FileAdapter, so state they touch, such as filePlaybackClickId, survives adapter swaps.
	 */
	private FileClickListener fileClickListener;
	private FileTouchListener fileTouchListener;
	private FileCheckListener mFileCheckListener;
	/**
	 * Replaced whenever the list source changes (playback entry, delete, device listing); null
	 * until the playback button first builds one, which is why downloadSmbFile checks it before
	 * refreshing.
	 */
	private FileAdapter fileAdapter = null;
	/**
	 * Device share listing as local File objects under the admin download folder, filled by
	 * getSmbFileList; an entry may name a file not yet downloaded, so readFileSource checks
	 * exists() before playing.
	 */
	private ArrayList<File> microSdFileNameList;
	/**
	 * Filled by getMobileFileList from the selected user's folder, newest first; deleteFile(int)
	 * removes files from disk, while entries leave the list only through fileNameList in
	 * deleteFile().
	 */
	private ArrayList<File> mobileFileNameList;			//array list of internal file name

	// palymode = 3 main player view
	// playMode = 2 ip view
	// palymode = 1 the video for play back in the playback
	// palymode = 0 the picture for scan in the playback
	private int playMode = 3;					// 1 : on flying, 3 : initial mode
	/**
	 * 0 until readFileSource first shows a file. removePlayView reads it before readFileSource
	 * overwrites it, so it detaches the view of the file shown previously.
	 */
	private int currentPlayType = 0;			// 1 : Video,     2 : Image,		
	/**
	 * readFileSource, deleteFile(int), onFling and onActivityResult pick microSdFileNameList or
	 * mobileFileNameList by this value; refreshPlaybackFileAdapter sets it back to 1 after every
	 * delete.
	 */
	private int playbackPath = 1;				// 0 : MicroSD,   1 : Mobile(Initial mode)
	/**
	 * Set true by playbackFinish once a playback stream has ended.
	 */
	private boolean isVideoFinish = true;

	/**
	 * Created in onCreate before processViews and every thread start; the playback, download,
	 * listing, delete, stream and battery workers all run on it.
	 */
	private ExecutorService newCachedThreadPool = null; // 线程池

	// ************************ for LOCAL_RECORD_STATE ************************
	private int mLocalRecordState = LOCAL_RECORD_IDLE;
	/**
	 * True after sendAppRecordStartCmd has told the device a recording began. Each stop path
	 * clears it before calling sendAppRecordStopCmd, so one start is answered by at most one stop
	 * command.
	 */
	private boolean isRemoteRecord = false;

	// 是否为UVC摄像头预览
	private boolean isUVCCameraPreview = false;

	/**
	 * Last battery text from the device. setBatteryImage reads it only when CommonMethod.isNumeric
	 * accepts it, so a non-numeric value leaves the current icon.
	 */
	public static String batteryValue = "";
	/**
	 * Times of the first and second tap on a playback video view, and the tap count; see
	 * touchScreenFunciton. The times are System.currentTimeMillis() cast to int: the cast drops
	 * high bits, but the difference of two nearby values stays right because int subtraction wraps
	 * the same way.
	 */
	private int firClick = 0;
	private int secClick = 0;
	private int touchScreenCount = 0;
	
	private TextView date;
	private TextView time;
	/** 拍照图标 */
	private ImageButton camera;
	/** 录像图标 */
	private ImageButton rec;
	private ImageView batteryImage;
		
	/**
	 * Holds the latest worker created for the pool; each use builds a new Thread and passes it to
	 * execute, so the field only keeps the most recent one.
	 */
	private Thread thread = null;
	
	/**
	 * Maps the percentage to one of five icons: up to 10 battery_0, 11 to 40 battery_25, 41 to 60
	 * battery_50, 61 to 80 battery_75, above 80 battery_100. For example "45" gives battery_50 and
	 * "80" gives battery_75.
	 */
	private Runnable setBatteryImage = new Runnable() {
		public void run() {
			if (CommonMethod.isNumeric(batteryValue)) {
				int battery = Integer.valueOf(batteryValue);
				if (battery<=10) {
					batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.battery_0));
				} else if (battery<=40) {
					batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.battery_25));
				} else if (battery<=60) {
					batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.battery_50));
				} else if (battery<=80) {
					batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.battery_75));
				} else {
					batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.battery_100));
				}
				// Full opacity undoes the 0.2 alpha that setGreyBatteryImage sets before the first
				// reading.
				batteryImage.setAlpha(1f);
			}
		}
	};

	/**
	 * Dimmed placeholder icon; onCreate posts it so the battery shows grey until the device's
	 * first battery reply.
	 */
	public Runnable setGreyBatteryImage = new Runnable() {
		@Override
		public void run() {
			batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.battery_2));
			batteryImage.setAlpha(0.2f);
		}
	};
	
	/**
	 * Shows the fields from initLocalDateTime; month is stored 0-based, so month 0 prints as 1
	 * after the +1.
	 */
	private Runnable runTime = new Runnable() {
		public void run() {
			date.setText(year + "/" + CommonMethod.numberToAddZero(month+1) + "/" + CommonMethod.numberToAddZero(day));
			time.setText(CommonMethod.numberToAddZero(hourValue) + ":" + CommonMethod.numberToAddZero(minuteValue));
		}
	};
	
	/**
	 * Replaces the logo layout set in onCreate with the live-view layout; onCreate posts it 1.5 s
	 * after start.
	 */
	private Runnable mainViewStart = new Runnable() {
		public void run() {
			setContentView(mainLayout);
		}
	};
	
	/**
	 * recOnIconDelayTime and recOffIconDelayTime post each other every 500 ms while
	 * playerView1.isRecord is true, swapping the rec icon between pressed and normal so it blinks.
	 * When isRecord has turned false (the 600 s limit in recordTimeDelay, or the USB encoder
	 * releasing), whichever runs next stops the recording, resets the state and puts the still
	 * icon back.
	 */
	private Runnable recOnIconDelayTime = new Runnable() {
		public void run() {
			if (playerView1.isRecord) {
				rec.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.rec_normal_press));
				handler.postDelayed(recOffIconDelayTime, 500);
			} else {
				// The USB camera path stops its encoder; the stream path stops the stream
				// recording and, when the device was told of the start, sends it the stop command.
				if (isUVCCameraPreview) {
					playerView1.stopUVCRecord();
					mLocalRecordState = LOCAL_RECORD_IDLE;
				} else {
					playerView1.stopRecord();
					mLocalRecordState = LOCAL_RECORD_IDLE;
					if (isRemoteRecord) {
						isRemoteRecord = false;
						sendAppRecordStopCmd();
					}
				}
				// A locked screen keeps the controls disabled, so only the icon changes; otherwise
				// enableAllButton("rec") re-enables what the recording start disabled and
				// unlockImage(3) restores the playback and menu icons.
				if (isScreenLock) {
					rec.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.rec_lock));
				} else {
					enableAllButton("rec");
					unlockImage(rec.getId());
					rec.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.rec_normal));
				}
			}
		} 
	};

	/**
	 * Other half of the blink pair; see recOnIconDelayTime for the stop logic it repeats.
	 */
	private Runnable recOffIconDelayTime = new Runnable() {
		public void run() {
			if (playerView1.isRecord) {
				CommonMethod.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_normal);
				rec.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
				handler.postDelayed(recOnIconDelayTime, 500);
			} else {
				if (isUVCCameraPreview) {
					playerView1.stopUVCRecord();
					mLocalRecordState = LOCAL_RECORD_IDLE;
				} else {
					playerView1.stopRecord();
					mLocalRecordState = LOCAL_RECORD_IDLE;
					if (isRemoteRecord) {
						isRemoteRecord = false;
						sendAppRecordStopCmd();
					}
				}
				if (isScreenLock) {
					CommonMethod.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_lock);
					rec.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
				} else {
					enableAllButton("rec");
					unlockImage(rec.getId());
					CommonMethod.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rec_normal);
					rec.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
				}
			}
		} 
	};

	/**
	 * Restores the normal camera icon; the snapshot branches post it 500 ms after showing
	 * camera_on.
	 */
	private Runnable cameraIconDelayTime = new Runnable() {
		@Override
		public void run() {
			CommonMethod.bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.camera_normal);
			camera.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		}
	};

	/**
	 * Counts zoom_second down once a second; at 0 it clears the flags and hides the zoom bar. A
	 * zoom tap resetting zoom_second to 4 while this runs lengthens the same chain instead of
	 * starting another.
	 */
	private Runnable disableZoom = new Runnable() {
		public void run() {
			if (zoom_second == 0) {
				isRunZoom = false;
				isZoomDisplay = false;
				displayZoom(false);
			} else {
				zoom_second--;
				handler.postDelayed(disableZoom, 1000);
			}
		} 
	};

	/**
	 * Posted by Player1.play when a stream ends in viewer mode (playMode 1): the controller shows
	 * for two seconds with the play button, ready to start again.
	 */
	private Runnable playbackFinish = new Runnable() {

		@Override
		public void run() {
			disappearVideoController(true);
			controllerPlayLayout();
			isVideoFinish = true;
		}
	};
	
	/**
	 * Runs 300 ms after the first tap on a playback video view. Two taps less than 300 ms apart
	 * toggle full screen: taps at t and t+200 give 200 < 300 with a count of 2. A lone tap outside
	 * the live view, on the phone list, shows the video controller instead.
	 */
	private Runnable touchScreenFunciton = new Runnable() {
		public void run() {
			if (secClick - firClick < 300 && touchScreenCount >= 2) {
				// In the live view the toggle needs an open stream; in the viewer a picture (type
				// 2) toggles through screenImageStatus and anything else through screenStatus.
				if (playMode==2) {
					if (playerView1.isOpen) {
						screenStatus();
					}
				} else {
					if (currentPlayType==2) {
						screenImageStatus();
					} else {
						screenStatus();
					}
				}
			} else {
				if (touchScreenCount==1 && playMode!=2 && playbackPath!=0
						&& playbackPath!=0) {
					disappearVideoController(true);
				}
			}
			// Reset so the next tap starts a new count.
			touchScreenCount = 0;
			firClick = 0;
			secClick = 0;
		} 
	};
	
	/**
	 * Id of the file view a finger is on, -1 when none; FileTouchListener uses it to ignore
	 * touches on other file views meanwhile.
	 */
	private int filePlaybackClickId = -1;
	/**
	 * Latest listing of the share, overwritten by each SMB method that lists it.
	 */
	private SmbFile[] smbFileList = null;
	/**
	 * Message for the alert that handler case 21 shows; the SMB methods set it before sending 21.
	 */
	private String errorStr = "";
	
	/**
	 * Runs on the main thread after a single delete. On the device path deleteFile() removes the
	 * local copy and its entry when the list is not empty; on the phone path a playing video is
	 * stopped first. Both end by posting refreshPlaybackFileAdapter, which reloads and shows the
	 * phone folder.
	 */
	private Runnable deleteFile = new Runnable() {
		public void run() {
			if (playbackPath==0) {
				if (microSdFileNameList.size() > 0) {
					deleteFile();
				}
				isDeleteVideoFile = false;
			} else if (mobileFileNameList.size() > 0) {
				if (currentPlayType==1) {
					playerView1.stop();
				}
				deleteFile();
			}
			handler.post(refreshPlaybackFileAdapter);
		}
	};
    /**
     * Progress of the picture download, counted down from the last share entry; -1 means idle.
     * downloadPenguinFile repeats passes until it reaches 0 and then sets it back to -1.
     */
    private int downloadFailIndex = -1;
	/**
	 * Cleared by the deleteFile runnable on the device path.
	 */
	private boolean isDeleteVideoFile = false;

	/**
	 * Redraws the current adapter; downloadSmbFile posts it every ten pictures and at the end of a
	 * pass, so fileAdapter must already exist by then.
	 */
	public Runnable refreshFileAdapter = new Runnable(){
        
        @Override
		public void run(){
            fileAdapter.refreshAdapter();
        }       	                             
	};
	
	/**
	 * Id of the playback button under a finger, -1 when none; PlaybackTouchListener drops other
	 * views' events while it is set, and PlaybackClickListener clears it after each click.
	 */
	private int playbackClickId = -1;
	
	/**
	 * Posted after a delete: rebinds the grid, shows the spinner, switches to the phone path and
	 * reloads the phone folder on a pool thread, whose setPlaybackMobileFile hides the spinner
	 * again.
	 */
	public Runnable refreshPlaybackFileAdapter = new Runnable() {
		public void run() {
			gridView.setAdapter(fileAdapter);
			// Hidden then shown in one main-thread run, so the spinner ends visible until
			// setPlaybackMobileFile hides it.
			gridViewProgressBarTable.setVisibility(View.INVISIBLE);
			gridViewProgressBarTable.setVisibility(View.VISIBLE);
			playbackPath = 1;
			// load the mobile file list in the background, then show it
			thread = new Thread() {
				public void run() {
					getMobileFileList();
					handler.post(setPlaybackMobileFile);
				}
			};
			newCachedThreadPool.execute(thread);
			// Drops a device listing still queued, so it cannot replace the phone list just
			// requested.
			handler.removeCallbacks(setPlaybackSdFile);
		}
	};
	
	/**
	 * Shows the device listing, starts the picture download and puts the spinner frame in the
	 * video area, since a device video must be fetched before it plays.
	 */
	public Runnable setPlaybackSdFile = new Runnable() {
		public void run() {
			gridViewProgressBarTable.setVisibility(View.INVISIBLE);
			fileAdapter = new FileAdapter(CareActivity.this, microSdFileNameList, fileTouchListener, fileClickListener,
					mFileCheckListener);
			mRecursiveDelete.addActionListener(fileAdapter);
			gridView.setAdapter(fileAdapter);
			// Starts a download thread only when none is running; see downloadPenguinFile.
			downloadPenguinFile();
			if (playbackVideoTable.getChildCount() > 0) {
				playbackVideoTable.removeAllViews();
			}
			if (playbackVideoFrame.getChildCount() > 0) {
				playbackVideoFrame.removeAllViews();
			}
			playbackVideoTable.addView(playbackVideoFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			playbackVideoFrame.addView(videoViewProgressBarTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	};
	
	/**
	 * Reuses the adapter with the new phone list and puts playerView1 back into the video area in
	 * place of the spinner frame.
	 */
	public Runnable setPlaybackMobileFile = new Runnable() {
		public void run() {
			gridViewProgressBarTable.setVisibility(View.INVISIBLE);
			fileAdapter.updateFiles(mobileFileNameList);
			gridView.setAdapter(fileAdapter);
			if (playbackVideoTable.getChildCount() > 0) {
				playbackVideoTable.removeAllViews();
			}
			if (playbackVideoFrame.getChildCount() > 0) {
				playbackVideoFrame.removeAllViews();
			}
			playbackVideoTable.addView(playerView1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	};
	
	/**
	 * Shows the device list in a new adapter without starting downloads or touching the video
	 * area.
	 */
	public Runnable refreshPlaybackSDFile = new Runnable() {
		public void run() {
			gridViewProgressBarTable.setVisibility(View.INVISIBLE);
			fileAdapter = new FileAdapter(CareActivity.this, microSdFileNameList, fileTouchListener, fileClickListener,
					mFileCheckListener);
			mRecursiveDelete.addActionListener(fileAdapter);
			gridView.setAdapter(fileAdapter);
		}
	};
	/**
	 * getTime() in seconds when the phone list appeared on entering playback; the return button
	 * waits longer the sooner it follows this.
	 */
	private double startPlayTime = 0.0;
	
	/**
	 * Posted once the playback button's thread has read the phone folder; records startPlayTime
	 * and shows the list in a new adapter.
	 */
	public Runnable refreshPlaybackMobileFile = new Runnable() {
		public void run() {
			gridViewProgressBarTable.setVisibility(View.INVISIBLE);
			startPlayTime = getTime();
			fileAdapter = new FileAdapter(CareActivity.this, mobileFileNameList, fileTouchListener, fileClickListener,
					mFileCheckListener);
			mRecursiveDelete.addActionListener(fileAdapter);
			gridView.setAdapter(fileAdapter);
		}
	};
    
	/**
	 * Posted by onActivityResult for any result other than next or previous, so the list returns
	 * after the player closes or a delete.
	 */
	private Runnable browseMode = new Runnable(){
        
        @Override
		public void run(){
            browseMode();
        }       	                             
	}; 
    
	/**
	 * Lets the download thread in readFileSource open the player on the main thread once the video
	 * file is local.
	 */
	private Runnable startVideo = new Runnable() {
		@Override
		public void run() {
			CareActivity.this.startVideo();
		}
	};
	
	/**
	 * Set when readFileSource prepares a video; the return and delete buttons clear it, so a
	 * download still running does not open the player afterwards.
	 */
	private boolean isReadyOpenVideo = false;
	/**
	 * Set by the delete button when it cancels a video about to open, and cleared again by the
	 * delete dialog.
	 */
	private boolean isOpenVideo = false;
	
	/**
	 * One tick a second while the video plays; at 0 the controller hides. If the video is paused
	 * or closed the countdown stops without hiding, so paused controls stay on screen.
	 */
	private Runnable countdownVideoController = new Runnable() {
		public void run() {
			if (videoControllerDisplaySecond == 0) {
				isRunVideoController = false;
				isVideoControllerDisplay = false;
				disappearVideoController(false);
			} else if (!playerView1.isPause() && playerView1.isOpen) {
				videoControllerDisplaySecond--;
				handler.postDelayed(countdownVideoController, 1000);
			} else {
				isRunVideoController = false;
			}
		}
	};
	
	/**
	 * Reset to -1 by MainClickListener after each click and by onStop.
	 */
	private int clickId = -1;

	/**
	 * Outgoing command queue. The send methods append (sendHiCmd puts its command first),
	 * mCmdProcThread takes the head, receiverCmd may drop a head whose id matches a reply, and the
	 * Wi-Fi receiver clears it. Compound checks hold the list's lock, as synchronizedList only
	 * guards single calls.
	 */
	public static volatile List<JSONObject> cmdList = null;
	/**
	 * Set when Wi-Fi connects; mCmdProcThread then stops waiting for the current command's reply
	 * and moves to the next.
	 */
	public static boolean forceNextCmd = false;
	
	/**
	 * Seconds left before recordTimeDelay's thread ends the recording.
	 */
	private int recRecordTime = 0;

	/**
	 * Set before the first get-NBI command, so repeated taps on the NBI button send it once.
	 */
	private boolean isNBICmdAlive = false; // NBI模式命令是否已发送
	
	/**
	 * Kept so receiverCmdToast can cancel the previous toast before showing the next.
	 */
	private Toast toast = null;
	
	/**
	 * Shows the last parsed reply as a toast, cancelling any toast still up so they do not stack.
	 */
	public Runnable receiverCmdToast = new Runnable() { 
		@Override
		public void run() { 
			if (toast!=null) {
				toast.cancel();
			}
			toast = Toast.makeText(CareActivity.this, receiverJsonObject.toString(), Toast.LENGTH_SHORT);
			toast.show();
		} 
	};
	
	/**
	 * Last reply parsed by processData on the receiver thread.
	 */
	private JSONObject receiverJsonObject;
	
	/**
	 * Runs on the main thread. When Wi-Fi is connected it drops queued commands and sets
	 * forceNextCmd so the command thread stops waiting; a connectivity change also queues the
	 * light-level, firmware and battery requests again through getCl480Info(true).
	 */
	private BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) { 
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean isConnected = false;
				// getNetworkInfo can return null when there is no Wi-Fi network type, so the null
				// check comes first.
				if (wifi!=null && wifi.isConnected()) {
					isConnected = true;
				}
				if (isConnected) {
					cmdList.clear();
					forceNextCmd = true;
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { 
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean isConnected = false;
				if (wifi!=null && wifi.isConnected()) {
					isConnected = true;
				}
				if (isConnected) {
					Log.d("CareActivity", "^^^^^^^^^^^^^^is Connected^^^^^^^^^^^^^^^^^^");
					cmdList.clear();
					// true forces the firmware request even when firmwareVersion is already known.
					getCl480Info(true);
					forceNextCmd = true;
				}
			}
		}
	};
	
	/**
	 * Switches the live view to the USB camera when CareApplication reports it connected, and back
	 * to the device's stream when it is disconnected.
	 */
	private BroadcastReceiver mUVCCamReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(UsbIntent.UVC_CAMERA_CONNECTED)) {
				// The light buttons are hidden while the USB camera is shown and come back when it
				// detaches, as mainLayoutInit hides them when there is no stream source.
				light_up.setVisibility(View.INVISIBLE);
				light_down.setVisibility(View.INVISIBLE);
				// stop() sleeps 400 ms and playUVCCam another 400 ms, both on the main thread
				// here.
				playerView1.stop();
				playerView1.playUVCCam(CareApplication.getUVCCamera());
			} else if (intent.getAction().equals(UsbIntent.UVC_CAMERA_DISCONNECTED)) {
				UVCCamera uvcCamera = CareApplication.getUVCCamera();
				if (uvcCamera != null) {
					uvcCamera.stopPreview();
				}
				isUVCCameraPreview = false;
				light_up.setVisibility(View.VISIBLE);
				light_down.setVisibility(View.VISIBLE);
				// play blocks until the stream ends and then schedules its own restart in the live
				// view, so it runs on a pool thread.
				playThread = new Thread() {
					@Override
					public void run() {
						playerView1.play(CareApplication.getRtspSource());
					}
				};
				newCachedThreadPool.execute(playThread);
			}
		}
	};
	
	/**
	 * Scratch object for several send methods; each builds a fresh JSONObject, so the field only
	 * holds the latest command.
	 */
	private JSONObject cmdJsonobject;
	private MediaPlayer logoMp;
	private ImageButton play;
	private TextView userName;
	/**
	 * Screen size in pixels and density from onCreate; screenStatus uses the size for full screen.
	 */
	private int vWidth = 0;
	private int vHeight = 0;
	private int dpi = 0;
	/**
	 * Command mCmdProcThread has taken; cmdRunnable reads it on the main thread and sends it.
	 */
	private JSONObject cmdJson = null;
	
	/**
	 * Non-null while an alert from showAlertDialog is up; both of its buttons null it again.
	 */
	private Dialog errorDialog = null;

	/**
	 * Set in onDestroy; Player1.play checks it before and after its delay so the live stream is
	 * not restarted after destruction.
	 */
	private boolean isDestroy = false;

	/**
	 * Second handler on the main looper: it carries sayHiRunnable and the first run of each
	 * command, while cmdRunnable's resends go through handler, where receiverCmd removes them.
	 */
	public Handler mCmdHandler = new Handler();

	/**
	 * Main-thread handler that the whole class posts runnables to; the worker threads send it the
	 * message codes below.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The codes come from the receiver thread, the command thread and onCreate; each case
			// runs on the main thread.
			switch (msg.what) {
			// The device's light buttons and the light up, down and level replies carry the level.
			case 0:
			case 1:
			case 13:
			case 14:
			case 26:
				mLightLevel.setText(msg.getData().getString("value"));
				break;
			// The device's record and snapshot buttons act as taps on rec and camera.
			case 2:
				rec.performClick();
				break;
			case 3:
				camera.performClick();
				break;
			// Device-side start and stop only tap rec when the local state differs, so a start
			// while recording or a stop while idle is ignored.
			case 4:
				if (!playerView1.isRecord) {
					rec.performClick();
				}
				break;
			case 5:
				if (playerView1.isRecord) {
					rec.performClick();
				}
				break;
			// Charging started: charge icon at full opacity until a battery value replaces it.
			case 6:
				batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.battery_charge));
				batteryImage.setAlpha(1f);
				break;
			// Charging stopped carries the current percentage, which goes through setBatteryImage.
			case 7:
				batteryValue = msg.getData().getString("value");
				setBatteryImage.run();
				break;
			// Sent after the device answered the set-date command, to read the device clock back.
			case 15:
				sendGetDateTimeCmd();
				break;
			// Sent after a reset reply, to read the light level the reset left.
			case 17:
				sendGetLightLevelCmd();
				break;
			// Posted one second after start, after case 19 has filled the fields sendDateTimeCmd
			// reads.
			case 18:
				sendDateTimeCmd();
				break;
			// Reloads the phone clock into the fields and shows it.
			case 19:
				initLocalDateTime();
				runTime.run();
				break;
			case 21:
				showAlertDialog(errorStr, "", getString(R.string.confirm), "");
				break;
			case 24:
				showAlertDialog(getString(R.string.error_sd_crash), "", getString(R.string.confirm), "");
				break;
			case 22:
				// The log goes over the live view once; further taps only refresh it.
				if (logTable.getParent() == null) {
					mLayout.addView(logTable);
				}
			// Case 22 has no break, so the first show also fills the log at once; case 23 alone
			// only refreshes it while it is attached.
			case 23:
				if (logTable.getParent() != null) {
					logText.setText(logString);
					// The number is how many commands are still queued.
					cmdNumText.setText(cmdList.size() + "");
				}
				break;
			// The device answered the hi command, so the connection-fail check queued 90 s after
			// start is cancelled.
			case 25:
				handler.removeCallbacks(showConnectionFail);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the main thread for cmdJson, the command mCmdProcThread took, and sends it again
	 * every second until receiverCmd removes it. A run for the id already sent is a resend; when
	 * the receiverRetryNum resends are spent the queue moves on and the count is restored.
	 */
	private Runnable cmdRunnable = new Runnable() {
		@Override
		public void run() {
			String cmdId = cmdJson.optString(getString(R.string.key_cmd_id));
			// With receiverRetryNum at 10: the first run for a new id skips the decrement because
			// the ids differ, then each resend decrements to 9, 8 and on to 0 and still sends; the
			// twelfth run takes it to -1 and gives up, so a command goes out 11 times about a
			// second apart.
			if (cmdId.equals(mProcessCmdId) && --receiverRetryNum < 0) {
				// Releases mCmdProcThread and returns without reposting, which ends this command's
				// resend chain.
				waitCmdProcess = false;
				receiverRetryNum = 10;
				return;
			}
			// Remembered so the next run counts as a resend and receiverCmd can match the reply.
			mProcessCmdId = cmdId;
			// the resend is in place before the reply can remove it
			handler.postDelayed(this, 1000);
			// Sent from the main thread; onCreate's StrictMode policy lets the network call run
			// here.
			snedUDPBroadcastSocket(cmdJson);
			// Newest entry first; receiverCmd trims the log when it grows past 6000 characters.
			logString = "Send: " + cmdJson.toString() + "\n" + logString;
			handler.sendEmptyMessage(23);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// showAlertDialog builds its dialogs on currentActivity; onResume sets it back to this.
		currentActivity = this;
		isDestroy = false;

		// Shared flags in CommonMethod start cleared for this activity.
		CommonMethod.isFinish = false;
		CommonMethod.isTurnMenu =false;
		CommonMethod.isVideoStreamChange = false;
		CommonMethod.isVideoModeChange = false;
		CommonMethod.isShowDialog = false;
		
		  IntentFilter intentFilter = new IntentFilter();
		// 注册一个广播
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络状态改变广播
        // Both Wi-Fi state and connectivity changes go to mWifiStateChangedReceiver; onDestroy
        // unregisters it.
        registerReceiver(mWifiStateChangedReceiver, intentFilter);

		// The USB camera events come through the app's local broadcasts, not system ones.
		intentFilter = new IntentFilter(UsbIntent.UVC_CAMERA_CONNECTED);
		intentFilter.addAction(UsbIntent.UVC_CAMERA_DISCONNECTED);
		LocalBroadcastManager.getInstance(this).registerReceiver(mUVCCamReceiver,
				intentFilter);

		handler.post(setGreyBatteryImage);

		// Starts in the live view.
		playMode = 2;

		// Preferences read by readLanguage, initFileData and refreshUI.
		settings = getSharedPreferences("TELTENOInfo", Context.MODE_PRIVATE);
		
		//让屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//获取屏幕分辨率
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		vWidth = dm.widthPixels;
		vHeight = dm.heightPixels;	
		dpi = dm.densityDpi;
		// Constant.UICalculate is called only while both scale values are still 1.0f, so a later
		// onCreate keeps values that already differ from it.
		if(Constant.SCALE_VALUE == 1.0f && Constant.IMAGE_SCALE_VALUE == 1.0f)
		{
			Constant.UICalculate(vWidth, vHeight, dpi);
		}
		
			// permitAll lets network and disk work run on the main thread, where cmdRunnable sends
			// UDP and several buttons sleep.
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();  
		    StrictMode.setThreadPolicy(policy);
		
		//开机后隐藏状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The logo shows until mainViewStart swaps in mainLayout; requestWindowFeature above must
		// come before this first setContentView, as the window rejects feature requests once
		// content is set.
		setContentView(R.layout.telteno_care_logo);


		// Plays once and releases itself when done.
		logoMp = MediaPlayer.create(this, R.raw.opcomlinklogo);
		logoMp.start();
		logoMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				logoMp.stop();
				logoMp.release();
			}
		});

		// Kept across activities; the menu button calls setClass on it, so it must not be null.
		if(CommonMethod.intent == null)
		{
			CommonMethod.intent = new Intent();
		}
		
		// Built before any sender can queue; several threads call add and remove on it.
		cmdList = Collections.synchronizedList(new ArrayList<JSONObject>());

		newCachedThreadPool = Executors.newCachedThreadPool();
		
		// The views must exist before processControllers attaches listeners, before initFileData
		// writes userName, and before the threads below touch playerView1.
		processViews();
		processControllers();

		// Takes mSocket, which snedUDPBroadcastSocket also sends on; sends before this point find
		// it null and are skipped. The receiver thread starts here.
		receiverCmdSocketData();

		// An empty stream source means the USB camera is shown; play blocks while the stream runs,
		// so it is started on the pool.
		playThread = new Thread(){
			@Override
			public void run(){
				String rtspSource = CareApplication.getRtspSource();
				if(rtspSource.equals("")){
					//播放USB 摄像头
					Log.d("FYH", "play uvc camera");
					playerView1.playUVCCam(CareApplication.getUVCCamera());
				} else {
					//播放CL480摄像头
					Log.d("FYH", "rtsp source:" + rtspSource);
					playerView1.play(rtspSource);
				}
			}
		};
		// execute can throw when the pool rejects the task; the error is dropped and the view
		// stays empty.
		try
		{
			newCachedThreadPool.execute(playThread);
		}
		catch(Exception e1)
		{
			
		}

		// Takes queued commands one by one and waits until the current one is handled or skipped
		mCmdProcThread = new Thread(){
			@Override
			public void run(){
				while(mCmdProceStart)
				{
					// The queue is shared with the main, battery and receiver threads, so the
					// head is taken under its lock.
					JSONObject nextCmd = null;
					synchronized (cmdList) { if (cmdList.size() > 0) nextCmd = cmdList.remove(0); }
					if(nextCmd != null)
					{
						// Set before posting cmdRunnable, so a quick reply that clears it in
						// receiverCmd is not overwritten afterwards.
						waitCmdProcess = true;
						// cmdRunnable reads this on the main thread.
						cmdJson = nextCmd;
						
						mCmdHandler.post(cmdRunnable);
						// Cleared for each command, so only a Wi-Fi connect after this point ends
						// the wait early.
						CareActivity.forceNextCmd = false;
						
						// Polls every 500 ms; the wait ends when receiverCmd sees the reply, when
						// cmdRunnable spends its resends, or when forceNextCmd is set.
						while(waitCmdProcess && !CareActivity.forceNextCmd)
						{
							SleepThread(500);
						}
						
						// The name is read and discarded; only a missing key is logged.
						if(!CareActivity.forceNextCmd)
						{
							try
							{
								cmdJson.getString(getResources().getString(R.string.key_cmd));
							}
							catch (Resources.NotFoundException e)
							{
								e.printStackTrace();
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		try
		{
			newCachedThreadPool.execute(mCmdProcThread);
		}
		catch(Exception e1)
		{
			
		}
		
		// Case 19 fills the date fields now and case 18 sends them a second later, in that order.
		handler.sendEmptyMessage(19);
		handler.postDelayed(mainViewStart, 1500);
		handler.sendEmptyMessageDelayed(18, 1000);
		


		// Needs userName, built in processViews.
		initFileData();
		
	    // Queues the light-level request and, while firmwareVersion is empty, the firmware
	    // request, and starts the 30 s battery poll. On a first start the two requests get ids "1"
	    // and "2".
	    getCl480Info(false);

		// Clears the playback folder named by penguin_playback_folder at each start, on a pool
		// thread.
		deletePenguinFile();

		// ResetToDefaultActivity reports back through onResetStatus.
		ResetToDefaultActivity.setOnResetStatusListener(this);


		// Only with a stream source: the hi command starts 15 ms later and repeats every 15 s, and
		// showConnectionFail runs after 90 s unless a hi reply (case 25) removes it first.
		if(!CareApplication.getRtspSource().equals("")){
			//启动检测CL480是否匹配成功
			mCmdHandler.postDelayed(sayHiRunnable, 15);
			handler.postDelayed(showConnectionFail, 90 * 1000);
		}
	}

	/**
	 * Inserted at index 0 so it is sent next, ahead of any queued commands; its id is the clock in
	 * milliseconds.
	 */
	private void sendHiCmd(){
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_hi));
			cmdList.add(0, cmdJsonobject);
		}
		catch (JSONException e)
		{
		}
	}

    // Sends the keep-alive command every 15 seconds.
    Runnable sayHiRunnable = new Runnable() {
        @Override
        public void run() {
            sendHiCmd();
            // Reposts itself on mCmdHandler; onDestroy removes it.
            mCmdHandler.postDelayed(this, 15000L);
        }
    };

	/**
	 * Queued 90 s after start and cancelled by handler case 25 when the device answers hi.
	 */
	private Runnable showConnectionFail = new Runnable() {
		@Override
		public void run() {
		}
	};
	
	/**
	 * True while mCmdProcThread waits for the current command; receiverCmd clears it on the
	 * matching reply and cmdRunnable when its resends are spent.
	 */
	private boolean waitCmdProcess = false;

	/**
	 * User names read from docFile by initFileData.
	 */
	public static ArrayList<String> userList = null;
	/**
	 * Selected user; it names the subfolder of saveFolderPath that holds that user's snapshots and
	 * recordings.
	 */
	public static String currentSelectName = "";
	/**
	 * User list file in the cache directory.
	 */
	public static File docFile = null;
	/**
	 * Shared scratch File; initFileData and startRecord point it at folders.
	 */
	public static File file = null;
	/**
	 * Root of external storage; saveFolderPath builds on it.
	 */
	public static String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static SharedPreferences settings = null;
	/**
	 * Storage setting, "0" when preferences hold none.
	 */
	public static String storage = "0";
	
	/**
	 * Language code chosen by readLanguage and applied by setLanguage.
	 */
	public static String language = "";
	
	/**
	 * Metrics captured in onCreate; setLanguage applies the locale only when these exist.
	 */
	public static DisplayMetrics dm = null;
	
	/**
	 * Reads the level from mLightLevel's text; text that is not a number returns false, so the up
	 * command is still sent. For example "10" meets LIGHT_MAX_LEVEL (10) and blocks it.
	 */
	boolean isLightMax()
	{
		int lightLevel = 0;
		try
		{
			lightLevel = Integer.parseInt(mLightLevel.getText().toString());
		}
		catch(Exception e)
		{
			return false;
		}
		
		if(lightLevel >= LIGHT_MAX_LEVEL)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Mirror of isLightMax: "0" reaches LIGHT_MIN_LEVEL and blocks the down command, and
	 * non-numeric text lets it through.
	 */
	public boolean isLightMin()
	{
		int lightLevel = 0;
		try
		{
			lightLevel = Integer.parseInt(mLightLevel.getText().toString());
		}
		catch(Exception e)
		{
			return false;
		}
		
		if(lightLevel <= LIGHT_MIN_LEVEL)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Clears the loop flags each worker checks, then interrupts the three thread objects.
	 */
	private void finishAllThread()
	{
		
		mReceiverStart = false;
		mGetBatteryStart = false;
		mCmdProceStart = false;
		if(mGetBattryStatusThread != null)
		{
			mGetBattryStatusThread.interrupt();
		}
		if(receverCmdSocketThread != null)
		{
			receverCmdSocketThread.interrupt();
		}
		if(mCmdProcThread != null)
		{
			mCmdProcThread.interrupt();
		}

	}
	
	/**
	 * A stored language wins; otherwise a device country equal to the language_tw or language_cn
	 * string picks that code and any other picks English, and the choice is stored so later starts
	 * skip this step. Then it is applied.
	 */
	public void readLanguage()
	{
		language = settings.getString(getString(R.string.language_value), "");
		if(language.equals(""))
		{
			String countryString = getResources().getConfiguration().locale.getCountry();
			//根据国际化代码获取当前手机的国家
			if(countryString.equals(getString(R.string.language_tw)))
			{
				language = getString(R.string.language_tw);			
			}
			else if(countryString.equals(getString(R.string.language_cn)))
			{
				language = getString(R.string.language_cn);
			}
			else
			{
				language = getString(R.string.language_us);
			}
			settings.edit().putString(getString(R.string.language_value), language).commit();
		}
		
		setLanguage(getResources(),dm);
	}
	
	/**
	 * Any code other than the two Chinese ones falls to English. With dm null the locale is set on
	 * conf but updateConfiguration is not called.
	 */
	public static void setLanguage(Resources res, DisplayMetrics dm)
	{
		Configuration conf = res.getConfiguration();//获取设置对象
		Locale locale = null;
		if(language.equals(res.getString(R.string.language_tw)))
		{
			// 台湾
			locale = Locale.TAIWAN;
		}
		else if(language.equals(res.getString(R.string.language_cn)))
		{
			// 简体中文
			locale = Locale.CHINA;
		}
		else
		{
			// 其他一律为英文
			locale = Locale.ENGLISH;
		}
		conf.locale = locale;//语言
		if(dm != null)    //如果该参数为null则不更新返回值
		{
			res.updateConfiguration(conf, dm);//更新配置
		}
	}
	
	/**
	 * A first start creates the user file with the default user and stores that name; later starts
	 * read the list and the saved name. Then it makes the save folder and defaults the storage
	 * value to "0".
	 */
	private void initFileData()
	{
		//初始化用户信息
		userList = new ArrayList<String>();
		docFile = new File(getCacheDir() + "/" + getString(R.string.user_save_path_name));
		if(!docFile.exists())
		{
			try
			{
				// If createNewFile throws, the default user is not added or saved and userName
				// keeps the text from mainLayoutInit.
				docFile.createNewFile();
				userList.add(getString(R.string.user_default));
				currentSelectName = getString(R.string.user_default);
				userName.setText(currentSelectName);
				settings.edit().putString(getString(R.string.user_value), currentSelectName).commit();
				CommonMethod.writeToFile(docFile , userList);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
		}
		else
		{

	        // Fills userList from the file; the shown name comes from preferences, not from the
	        // list.
	        CommonMethod.readInStream(docFile, userList);
			currentSelectName = settings.getString(getString(R.string.user_value), "");
			userName.setText(currentSelectName);
		}
		//初始化存储文件位置
		file = new File(path+"/TELTENOCare","");

		// mkdirs also creates missing parents.
		if(!file.exists())
		{
			file.mkdirs();
		}
		storage = settings.getString(getString(R.string.storage_value), "");
		if(storage.equals(""))
		{
			storage = "0";
			settings.edit().putString(getString(R.string.storage_value), storage).commit();
		}
	}
	
	public static Activity currentActivity = null;

	private boolean startShowDialog = false;

	/**
	 * Does nothing while an alert is already up or before the first onResume sets startShowDialog.
	 * It builds on currentActivity, so the dialog appears in whichever activity set that field
	 * last. An empty message is left out, and the right button only appears when its name is not
	 * empty.
	 */
	public void showAlertDialog(final String title, String message,
			final String leftButtonName, final String rightButtonName)
	{
		if (errorDialog == null && startShowDialog)
		{
			// 先得到构造器
			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			// 设置提示的title
			builder.setTitle(title);
			if (!message.equals(""))
				// 设置提示的内容
				builder.setMessage(message);

			builder.setCancelable(false);

			builder.setNegativeButton(leftButtonName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (title.equals(getString(R.string.error_sd_crash))) {
					}
					// Both buttons dismiss and clear errorDialog so a later alert can show.
					errorDialog.dismiss();
					errorDialog = null;
				}
			});
			if (!rightButtonName.equals(""))
				builder.setPositiveButton(rightButtonName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						errorDialog.dismiss();
						errorDialog = null;
					}
				});

			builder.setCancelable(false);

			errorDialog = builder.create();

			errorDialog.show();

		}
	}
	
	/**
	 * Empty until the device answers the firmware request; getCl480Info keeps asking while it is
	 * empty.
	 */
	public static String firmwareVersion = "";
	/**
	 * Its text is the light level from the device's replies; isLightMax and isLightMin parse it.
	 */
	private TextView mLightLevel;
	/**
	 * Loop flags for the command, battery and receiver workers; finishAllThread clears all three.
	 */
	private boolean mCmdProceStart = true;
	private boolean mGetBatteryStart = true;
	private boolean mReceiverStart = true;
	
	private Thread receverCmdSocketThread = null;
	private Thread mGetBattryStatusThread = null;
	private Thread mCmdProcThread = null;
	private Thread playThread = null;
	
	/**
	 * Rebuilt by setRtspUrl from a host name.
	 */
	private String rtspStr = "rtsp://10.10.10.254:554/live";
	/**
	 * Bounds checked by isLightMax and isLightMin before a light command is queued.
	 */
	private static int LIGHT_MAX_LEVEL = 10;
	private static int LIGHT_MIN_LEVEL = 0;
	private Calendar calendar = null;
	private int secondValue = 0;
	
	/**
	 * Command socket from CareApplication, used for both sending and receiving.
	 */
	private DatagramSocket mSocket = null;
	/**
	 * Host of the SMB share; the cl480.ip system property overrides the default.
	 */
	private String cl480Ip = System.getProperty("cl480.ip", "10.10.10.254");
	
	public void setRtspUrl(String url)
	{
		cl480Ip = url;
		rtspStr = "rtsp://" + url + ":554/live";
	}
	
	/**
	 * Queues the light level, the firmware when unknown or when asked to, and starts the battery
	 * poll once: the null check keeps one poll thread per activity, which queues a battery request
	 * every 30 s until mGetBatteryStart is cleared or its sleep is interrupted.
	 */
	private void getCl480Info(boolean isGetImmeVersion)
	{
		sendGetLightLevelCmd();
		if(firmwareVersion.equals("") ||
				isGetImmeVersion)
		{
			sendGetFirmwareCmd();
		}
		
		if(mGetBattryStatusThread == null)
		{
			mGetBattryStatusThread = new Thread(){
				@Override
				public void run(){
					while(mGetBatteryStart)
					{
						sendGetBatteryCmd();
						
						try
						{
							Thread.sleep(30 * 1000);
						}
						catch (InterruptedException e)
						{
							break;
						}
					}
				}
			};
			try
			{
				newCachedThreadPool.execute(mGetBattryStatusThread);
			}
			catch(Exception e1)
			{
				
			}
		}
	}
	
	/**
	 * Phone clock into the fields; see runTime and sendDateTimeCmd.
	 */
	private void initLocalDateTime()
	{
		calendar = Calendar.getInstance();
		secondValue = calendar.get(Calendar.SECOND);
		minuteValue = calendar.get(Calendar.MINUTE);
		hourValue = calendar.get(Calendar.HOUR_OF_DAY);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * Source of command ids. Some senders set it to the clock and others add 1, so commands queued
	 * together get distinct ids for receiverCmd to match. It starts at 0, so the first two +1
	 * senders get "1" and "2".
	 */
	private long current_time = 0L;
	/**
	 * Appended at the tail; the add runs after the try, so the object is queued even if a put
	 * failed.
	 */
	private void sendGetFirmwareCmd()
	{
		cmdJsonobject = new JSONObject();
		current_time += 1;
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_get_firmware_version));
		}
		catch (JSONException e)
		{
			
		}
		cmdList.add(cmdJsonobject);
	}
	
	/**
	 * Clock id; MainClickListener sends it only below LIGHT_MAX_LEVEL. The reply carries the new
	 * level (case 13).
	 */
	private void sendLightUpCmd()
	{
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_set_light_up));
			cmdList.add(cmdJsonobject);
		}
		catch (JSONException e)
		{
			
		}
	}
	
	private void sendLightDownCmd()
	{
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_set_light_down));
			cmdList.add(cmdJsonobject);
		}
		catch (JSONException e)
		{
			
		}
	}
	
	/**
	 * Queued after a set-date reply (case 15); its reply fills MenuActivity's date fields.
	 */
	private void sendGetDateTimeCmd()
	{
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_get_date_time));
			cmdList.add(cmdJsonobject);
		}
		catch (JSONException e)
		{
			
		}
	}
	
	/**
	 * Queued every 30 s by the battery thread.
	 */
	private void sendGetBatteryCmd()
	{
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_get_battery));
			cmdList.add(cmdJsonobject);
		}
		catch (JSONException e)
		{
			
		}
	}
	
	/**
	 * Value "1" while isOpenNbi is false and "0" while it is true, so it asks for the opposite of
	 * the current mode.
	 */
	private void sendSetNBIModeCmd()
	{
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_value), !isOpenNbi ? "1" : "0");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_set_nbi_mode));
		}
		catch (JSONException e)
		{
			
		}
		cmdList.add(cmdJsonobject);
	}
	
	/**
	 * NBI mode as last known by the app; sendSetNBIModeCmd asks for its opposite.
	 */
	private boolean isOpenNbi = false;

	/**
	 * Uses a local object, not the cmdJsonobject field; id from the counter plus 1.
	 */
	public void sendGetLightLevelCmd()
	{
		JSONObject cmdJsonobject = new JSONObject();
		current_time += 1;
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_get_light_level));
			cmdList.add(cmdJsonobject);
		}
		catch (JSONException e)
		{
			Log.e("CareActivity", e.getMessage());
		}
	}

	/**
	 * Uses the fields from initLocalDateTime, which must run first or every part is 0; the value
	 * is month (1-based, as the device takes it), day, hour, minute and year, in that order.
	 */
	public void sendDateTimeCmd()
	{
		JSONObject cmdJsonobject = new JSONObject();
		current_time += 1;
		try
		{
			// Example: a month field of 2 is sent from 3, since the field is 0-based, and day 5
			// from 5, followed by hour, minute and year.
			String timeDate = CommonMethod.numberToAddZero(month+1) + CommonMethod.numberToAddZero(day) + CommonMethod.numberToAddZero(hourValue)
					+ CommonMethod.numberToAddZero(minuteValue) + CommonMethod.numberToAddZero(year);
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_set_date_time));
			cmdJsonobject.put(getString(R.string.key_value), timeDate);
			cmdList.add(cmdJsonobject);
		}
		catch (JSONException e)
		{
			Log.e("CareActivity", e.getMessage());
		}
	}

	/**
	 * Tells the device a local recording started; the rec handler pairs it with isRemoteRecord.
	 */
	public void sendAppRecordStartCmd()
	{
		JSONObject cmdJsonobject = new JSONObject();
		current_time += 1;
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_set_record_start));
			cmdList.add(cmdJsonobject);
		}
		catch (JSONException e)
		{
			Log.e("CareActivity", e.getMessage());
		}
	}
	
	/**
	 * Sent on each stop path only while isRemoteRecord is set.
	 */
	public void sendAppRecordStopCmd()
	{
		JSONObject cmdJsonobject = new JSONObject();
		current_time += 1;
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_set_record_stop));
			cmdList.add(cmdJsonobject);
		}
		catch (JSONException e)
		{
			Log.e("CareActivity", e.getMessage());
		}
	}
	
	/**
	 * Queued before a device video download; a reply value of "0" raises the SD error dialog (case
	 * 24).
	 */
	private void sendGetSDStatusCmd()
	{
		cmdJsonobject = new JSONObject();
		current_time += 1;
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_check_sd));
		}
		catch (JSONException e)
		{
			
		}
		cmdList.add(cmdJsonobject);
	}
	
	/**
	 * The active flag goes as "1" or "0".
	 */
	private void sendGetNBIModeCmd(boolean isActive)
	{
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_get_nbi_mode));
			if(isActive)
				cmdJsonobject.put(getString(R.string.key_active), "1");
			else
				cmdJsonobject.put(getString(R.string.key_active), "0");
		}
		catch (JSONException e)
		{
			
		}
		cmdList.add(cmdJsonobject);
	}
	
	/**
	 * Sends one datagram to port 19998 at the host in the cl480.ip system property, or at the
	 * brocast_ip resource when unset. Every error is dropped and a null mSocket skips the send;
	 * the resend by cmdRunnable is what retries.
	 */
	private void snedUDPBroadcastSocket(JSONObject sendData)
	{
		try
		{
			InetAddress serverAddress = InetAddress.getByName(System.getProperty("cl480.ip", getString(R.string.brocast_ip)));
			// getBytes uses the platform default charset.
			byte[] data = sendData.toString().getBytes();
			DatagramPacket packet = new DatagramPacket(data, data.length, serverAddress, 19998);
			if(mSocket != null)
			{
				mSocket.send(packet);
			}
		}
		catch (SocketException e1)
		{
			
		} catch (UnknownHostException e1)
		{
			
		}
		catch (IOException e)
		{
			
		}
	}
	
	/**
	 * Reads replies on one pool thread into a reused 2048-byte packet; a longer datagram is cut by
	 * receive and then fails JSON parsing in processData. The null check keeps one receiver per
	 * activity.
	 */
	public void receiverCmdSocketData()
	{
		mSocket = CareApplication.getCmdSocket();
		
		byte[] buf = new byte[2 * 1024];
		final DatagramPacket dgram = new DatagramPacket(buf, buf.length);
		
		if(receverCmdSocketThread == null)
		{
			receverCmdSocketThread = new Thread(){
				@Override
				public void run(){
					while(mReceiverStart)
					{
						try
						{
							// Pauses 100 ms before each receive.
							Thread.sleep(100);
							mSocket.receive(dgram);
							String packet_ip_addr = dgram.getAddress().getHostAddress();
							String data = new String(dgram.getData(),dgram.getOffset(), dgram.getLength());

							// Runs on this receiver thread, so processData hands UI work to
							// handler.
							processData(packet_ip_addr, data);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							break;
						}
						catch (IOException e)
						{
							// An I/O error, such as a closed socket, ends the receiver.
							break;
						}
					}
				}
			};
			newCachedThreadPool.execute(receverCmdSocketThread);
		}
	}

	public void receiverServerSocketData()
	{
	}
	/**
	 * Newest-first send and receive log shown by handler cases 22 and 23.
	 */
	private String logString = "";
	/**
	 * Decremented when a reply matches the queue head.
	 */
	private int receiverCmdFailNum = 0;
	/**
	 * Resends left for the command cmdRunnable is sending; receiverCmd and cmdRunnable reset it to
	 * 10.
	 */
	private int receiverRetryNum = 10;
	/**
	 * Id cmdRunnable is sending; receiverCmd resets it to "-1" after any reply.
	 */
	private String mProcessCmdId = "-1";
	/**
	 * Command and id of the last reply handled; processData skips a reply equal to both, and
	 * receiverCmd clears them when the awaited reply arrives.
	 */
	private String oldCmdId = "-1";
	private String oldCmd = "";
	
    /**
     * Parses one datagram on the receiver thread and branches on the cmd key. Text that is not
     * JSON is dropped.
     */
    private void processData(String source_ip, String jsondata) {	
		String cmd = null;
		String cmdId = null;
		String value = null;
		String ret = null;
		try {
			receiverJsonObject = new JSONObject(jsondata);
			try {
				// The keys are read in this order and the first missing one throws, leaving it and
				// the rest null: a reply with a cmd and id but no value keeps value and ret null
				// even if ret is present.
				cmd = receiverJsonObject.getString(getResources().getString(R.string.key_cmd)).trim();
				cmdId = receiverJsonObject.getString(getResources().getString(R.string.key_cmd_id)).trim();
				value = receiverJsonObject.getString(getResources().getString(R.string.key_value)).trim();
				ret = receiverJsonObject.getString(getResources().getString(R.string.key_return)).trim();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Skip a repeat of the command just handled
			if (!((cmd == null) || (cmdId == null))&&!((cmd.equals(oldCmd)) && (cmdId.equals(oldCmdId)))) {
				Message msg;
				oldCmdId = cmdId;
				oldCmd = cmd;
				if(cmd.equals(getResources().getString(R.string.cmd_get_date_time))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						// A value such as "yyyy-MM-dd HH:mm" loses its separators and is cut at 4,
						// 6, 8, 10 and 12 characters into year, month, day, hour and minute.
						String dateTimeStr=value.replace("-", "").replace(" ", "").replace(":", "");
						MenuActivity.year = Integer.valueOf(dateTimeStr.substring(0, 4));
						MenuActivity.month = Integer.valueOf(dateTimeStr.substring(4, 6));
						MenuActivity.day = Integer.valueOf(dateTimeStr.substring(6, 8));
						MenuActivity.hour = Integer.valueOf(dateTimeStr.substring(8, 10));
						MenuActivity.minute = Integer.valueOf(dateTimeStr.substring(10, 12));
						// MenuActivity.setTime runs on the main thread through handler.
						handler.post(MenuActivity.setTime);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_get_firmware_version))){
					// Stored for getCl480Info, which stops asking once it is set.
					receiverCmd(receiverJsonObject);
					if(value!=null){
						firmwareVersion = value;
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_get_battery))){
					// Battery reply; the icon update goes to the main thread.
					receiverCmd(receiverJsonObject);
					if(value!=null){
						batteryValue = value;
						handler.post(setBatteryImage);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_check_sd))){
					 // Only "0" raises the SD error.
					 receiverCmd(receiverJsonObject);
					if(value!=null&&value.equals("0")){
						handler.sendEmptyMessage(24);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_set_light_up))){
					// The reply carries the new light level, shown by case 13; case 14 does the
					// same for down.
					receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 13;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_set_light_down))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 14;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_set_reset))){
					 // After a reset the light level is read again (case 17).
					 receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(17);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_set_date_time))){
					// After setting the device clock the app reads it back (case 15).
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(15);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_get_light_level))){
					 receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 26;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_hi))){
					// Cancels the connection-fail check (case 25).
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(25);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_sd_crash))){
					 receiverCmd(receiverJsonObject);
					 handler.sendEmptyMessage(24);
				 }
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_light_up))){
					// The cmd_on_ commands are events the device starts; each is handled like a
					// button press and answered by sendOnCmdACK with the device's own id. The two
					// light events only act and answer when they carry a value.
					receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 0;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
						sendOnCmdACK(cmdId, cmd, value, ret);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_light_down))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
						sendOnCmdACK(cmdId, cmd, value, ret);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_snapshot))){
					// Device snapshot button: tap camera (case 3).
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(3);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_record))){
					// Device record button toggles rec (case 2); the start and stop events below
					// only act when the local state differs (cases 4 and 5).
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(2);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_record_start))){
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(4);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_record_stop))){
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(5);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_charge_start))){
					// Charging started: charge icon (case 6).
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(6);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_charge_stop))){
					// Charging stopped carries the battery value (case 7).
					receiverCmd(receiverJsonObject);
					msg = new Message();
					msg.what = 7;
					Bundle data = new Bundle();
					data.putString("value", value);
					msg.setData(data);
					handler.sendMessage(msg);
					sendOnCmdACK(cmdId, cmd, value, ret);
				} else if(cmd.equals(getResources().getString(R.string.cmd_set_record_start))){
					// Replies to the app's own record commands only end the wait.
					receiverCmd(receiverJsonObject);
				}else if(cmd.equals(getResources().getString(R.string.cmd_set_record_stop))){
					receiverCmd(receiverJsonObject);
				}
			}
		} catch (JSONException e) {
			//Do not follow format
		}
      }
    
    /**
     * Answers a device event with the same id and the command name plus "ACK", so "X" is answered
     * as "XACK"; value and ret do not go into the reply. It joins the tail of the queue like other
     * commands.
     */
    private void sendOnCmdACK(String cmdId,String cmd,String value,String ret){
		cmdJsonobject = new JSONObject();
		current_time=System.currentTimeMillis();
		try {
			cmdJsonobject.put(getString(R.string.key_cmd_id), cmdId);
			cmd += "ACK";
			cmdJsonobject.put(getString(R.string.key_cmd), cmd);
		} catch (JSONException e1) {
		}
		cmdList.add(cmdJsonobject);
	}
	/**
	 * Every reply goes through here. When its id is the one cmdRunnable is sending, the pending
	 * resend is removed and the command thread released; the head of the queue is also dropped if
	 * it has the reply's id.
	 */
	private void receiverCmd(JSONObject receiverJsonObject){
		try {
			String cmdId = receiverJsonObject.getString(getResources().getString(R.string.key_cmd_id)).trim();
			// Read only so a missing cmd throws and skips the rest of this block.
			receiverJsonObject.getString(getResources().getString(R.string.key_cmd)).trim();
			if(cmdId.equals(mProcessCmdId)) {
				handler.removeCallbacks(cmdRunnable);
				// Forgetting the last reply lets a later reply with the same id and cmd through
				// processData's repeat check.
				oldCmdId = "-1";
				oldCmd = "";
				waitCmdProcess = false;
			}
			// Reset after any reply: the next cmdRunnable run then takes its command as new and
			// does not spend a resend.
			mProcessCmdId = "-1";
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			logString = "Receiver: "+receiverJsonObject.toString()+"\n"+logString;
			// Trims after the first "}" at or past index 6000; for a 6500-character log with "}"
			// at 6040, 6041 characters remain. If no "}" follows, indexOf gives -1 and
			// substring(0, 0) empties the log.
			if(logString.length() > 6000){
				int lastIndex = logString.indexOf("}", 6000);
				logString = logString.substring(0, lastIndex+1);
			}
			handler.sendEmptyMessage(23);
			// Check and remove under the list's lock, as mCmdProcThread takes the head under the
			// same lock.
			synchronized (cmdList) {
				if (cmdList.size() > 0 && cmdList.get(0).getString(getString(R.string.key_cmd_id)).equals(receiverJsonObject.getString(getString(R.string.key_cmd_id)))) {
					receiverCmdFailNum--;
					cmdList.remove(0);
					receiverRetryNum = 10;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (JSONException e) {
		}
	}
	private void displayBriefMemory() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
	}


	private ImageButton return_main;
	private ImageButton delete;
	/**
	 * Index into the list shown; readFileSource clamps it to the last entry, and onFling and
	 * onActivityResult step it.
	 */
	private int currentFileIndex = 0; 	//array counter
	
	private TableLayout videoControllerLayout;
	private TableLayout tableLayout;
	private TableLayout deleteProgressBarTable;

	private LinearLayout playBackLayout; // 回放布局
	private LinearLayout buttonLinear;

	private FrameLayout videoLayout;
	private ImageButton pause;
	
	private TableRow tableRow;
	
	private TextView play_word;
	
	private FrameLayout mainMiddleLayout;
	private TableLayout mainTable;
	private FrameLayout fileListFrame;
	
	private TableLayout deleteTable;
	private TableLayout returnTable;
	
	private TableLayout fileNameLayout;
	
	private TextView fileNameWord;							//File name
	
	private TableLayout seekBarControllerLayout;
	
	private TextView currentVideoTime;
	private TextView totalVideoTime;
	private SeekBar     seekBar;
	
	private TableLayout blankTable;
	
	private TableLayout microSDTable;
	private TableLayout mobileTable;

	private TableLayout mRecursiveDeleteTable;

	private MultiSelectImageButton mMultiSelectButton;
	private MultiDeSelectImageButton mMultiDeSelectButton;
	
	private ImageButton next;
	private ImageButton previous;
	
    /**
     * Built in playbackLayoutInit from localFilter; getMobileFileList lists with it.
     */
    private FilenameFilter namefilter = null;
    
    /**
     * Matched anywhere in the name, not only at the end, so "clip.mp4.part" also passes.
     */
    private String [] localFilter = {".h264",".jpg",".avi",".mp4"};
    
    /**
     * Gets the playback touches passed on by PlaybackTouchListener and MainTouchListener, for
     * fling and double tap.
     */
    private GestureDetector mGestureDetector = null;
	
	private MyVideoView   video;
	private TouchImageView playbackImageView;
	private ViewFlipper   mViewFlipper;
	private ProgressBar  gridViewProgressBar;
	private ProgressBar  videoViewProgressBar;
	private ProgressBar  deleteViewProgressBar;

	
	/**
	 * Builds the playback screen: a title column, the middle frame holding the file grid or the
	 * viewer, and the button column. The numeric ids set here are what PlaybackClickListener and
	 * PlaybackTouchListener switch on.
	 */
	private void playbackLayoutInit(){
		
		playbackVideoFrame = new FrameLayout(this);
		videoViewProgressBarTable = new TableLayout(this);
		videoViewProgressBar = new ProgressBar(this);
		videoViewProgressBarTable.setGravity(Gravity.CENTER);
		videoViewProgressBarTable.addView(videoViewProgressBar, new TableRow.LayoutParams(scaleValue(100), scaleValue(100)));
		
		deleteViewProgressBar = new ProgressBar(this);
		deleteProgressBarTable = new TableLayout(this);
		deleteProgressBarTable.addView(deleteViewProgressBar, new TableRow.LayoutParams(scaleValue(100), scaleValue(100)));
        
		fileClickListener = new FileClickListener();
		fileTouchListener = new FileTouchListener();
		
		mFileCheckListener = new FileCheckListener();

		// True when any localFilter extension occurs in the name.
		namefilter=new FilenameFilter() {
            @Override
            public boolean accept(File dir, final String filename) {
            	boolean bIsMatched=false;
            	for(int i=0;i< localFilter.length;i++)
            	{
            		if(filename.indexOf(localFilter[i])!=-1)
            		{
            		   return true;
            		}
            	}
            	return bIsMatched;
            }
        };

		playBackLayout = new LinearLayout(this);
		buttonLinear = new LinearLayout(this);
		tableLayout = new TableLayout(this);
		videoControllerLayout = new TableLayout(this);
	    playbackVideoTable = new TableLayout(this);
		tableRow = new TableRow(this);
		
		TableLayout control_word_table = new TableLayout(this);
		TableLayout return_play_table = new TableLayout(this);
		play_word = new TextView(this);
		play = new ImageButton(this);
		pause = new ImageButton(this);
		returnTable = new TableLayout(this);
		return_main = new ImageButton(this);	
		blankTable   = new TableLayout(this);
		deleteTable  = new TableLayout(this);
		mRecursiveDeleteTable = new TableLayout(this);
		delete = new ImageButton(this);
		mRecursiveDelete = new RecursiveImageButton(this);
		mRecursiveDelete.addActionListener(this);
		next  = new ImageButton(this);
		previous = new ImageButton(this);
		video = new MyVideoView(this);
		
		mainMiddleLayout = new FrameLayout(this);
		mainTable = new TableLayout(this);
		fileListFrame = new FrameLayout(this);
		videoLayout = new FrameLayout(this);
		playbackImageView = new TouchImageView(this);
		
		mViewFlipper = new ViewFlipper(this);
		mGestureDetector = new GestureDetector(this.getApplicationContext(),this);
		
		playbackImageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
			
			@Override
			public void onMove() {
				playbackImageView.getScrollPosition();
				playbackImageView.getZoomedRect();
				playbackImageView.getCurrentZoom();
				playbackImageView.isZoomed();
			}
		});
		
		
		fileNameLayout = new TableLayout(this);
		fileNameWord = new TextView(this);
		seekBarControllerLayout = new TableLayout(this);
		seekBar = new SeekBar(this);
		currentVideoTime = new TextView(this);
		totalVideoTime = new TextView(this);
		
		gridViewProgressBarTable = new TableLayout(this);
		gridViewProgressBar = new ProgressBar(this);
		gridView = new GridView(this);
		microSDTable = new TableLayout(this);
		mobileTable  = new TableLayout(this);
		
		gridView.setGravity(Gravity.CENTER);
    	gridView.setHorizontalSpacing(3);
        gridView.setVerticalSpacing(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setNumColumns(5);
        // A tap on a grid cell opens that file; readFileSource clamps the index if the list has
        // shrunk.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView arg0, View view, int position, long id) {
        		currentFileIndex = position;
        		
    			  readFileSource();
        	}
        });

        gridViewProgressBarTable.setGravity(Gravity.CENTER);
        gridViewProgressBarTable.addView(gridViewProgressBar, new TableRow.LayoutParams(scaleValue(100), scaleValue(100)));
        
		mMultiSelectButton = new MultiSelectImageButton(this);
		mMultiDeSelectButton = new MultiDeSelectImageButton(this);
		// The select-all and deselect-all buttons stay hidden until onFileSelectionListener shows
		// them.
		mMultiSelectButton.setVisibility(View.GONE);
		mMultiDeSelectButton.setVisibility(View.GONE);
		mMultiSelectButton.setBackgroundColor(Color.BLACK);
		mMultiDeSelectButton.setBackgroundColor(Color.BLACK);
		
        microSDTable.setGravity(Gravity.CENTER);
        mobileTable.setGravity(Gravity.CENTER);
        microSDTable.addView(mMultiSelectButton, new TableRow.LayoutParams(scaleValue(150),scaleValue(150)));
        mobileTable.addView(mMultiDeSelectButton, new TableRow.LayoutParams(scaleValue(150),scaleValue(150)));
        
		next.setVisibility(View.INVISIBLE);
		previous.setVisibility(View.INVISIBLE);
		
		play.setBackgroundColor(Color.TRANSPARENT);
		pause.setBackgroundColor(Color.TRANSPARENT);
		tableLayout.setBackgroundColor(Color.BLACK);
	
		returnTable.setGravity(Gravity.CENTER);
		returnTable.setBackgroundColor(Color.YELLOW);
		returnTable.addView(return_main, new TableRow.LayoutParams(scaleValue(150), scaleValue(150)));
		return_main.setBackgroundColor(Color.BLACK);
		
		deleteTable.addView(delete, new TableRow.LayoutParams(scaleValue(150), scaleValue(150)));
        deleteTable.setGravity(Gravity.CENTER);
		delete.setBackgroundColor(Color.BLACK);
		
		mRecursiveDeleteTable.addView(mRecursiveDelete, new TableRow.LayoutParams(scaleValue(150), scaleValue(150)));
		mRecursiveDeleteTable.setGravity(Gravity.CENTER);
		mRecursiveDelete.setBackgroundColor(Color.BLACK);
		
		
		next.setBackgroundColor(Color.BLACK);
		previous.setBackgroundColor(Color.BLACK);
		
		deleteTable.setVisibility(View.GONE);
		blankTable.setVisibility(View.GONE);
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.play);
		play.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
	    CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.pause);
		pause.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.return_btn);
		return_main.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.delete);
		delete.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.next);
		next.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		
		CommonMethod.bitmap=BitmapFactory.decodeResource(this.getResources(),
				R.drawable.previous);
		previous.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));

		play_word.setText(R.string.play);
		play_word.setTextColor(Color.WHITE);

		// Ids 1 to 12 match the cases in the playback listeners: 1 return, 2 delete, 5 play, 6
		// pause, 7 controller, 9 video area, 11 select all, 12 deselect all.
		return_main.setId(1);
		delete.setId(2);
		next.setId(3);
		previous.setId(4);
		play.setId(5);
		pause.setId(6);
		videoControllerLayout.setId(7);
		videoLayout.setId(9);
		playbackImageView.setId(10);
		mMultiSelectButton.setId(11);
		mMultiDeSelectButton.setId(12);
		
		play_word.setPadding(Constant.FUNCTION_WORD_LEFT_PADDING, 0, 0, 0);
		play_word.setTextSize(Constant.FUNCTION_WORD_SIZE);
		play_word.setTypeface(Typeface.DEFAULT_BOLD);
		
		fileNameWord.setBackgroundResource(R.drawable.file_name_bk);
		fileNameWord.setTypeface(Typeface.DEFAULT_BOLD);
		fileNameWord.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_CONTENT_WORD_SIZE);
		
		tableRow.addView(fileNameWord);
		tableRow.setGravity(Gravity.LEFT);
		fileNameLayout.addView(tableRow);
		fileNameLayout.setGravity(Gravity.TOP);
		
		videoControllerLayout.setGravity(Gravity.CENTER);
		
        tableRow = new TableRow(this);
		currentVideoTime.setText("00:00:00");
		totalVideoTime.setText("00:00:00");
		tableRow.addView(currentVideoTime, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		// The seek bar takes two thirds of the view width.
		tableRow.addView(seekBar, new TableRow.LayoutParams(Constant.VIEW_DW*2/3, TableRow.LayoutParams.WRAP_CONTENT));
		tableRow.addView(totalVideoTime, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		tableRow.setGravity(Gravity.CENTER);
		tableRow.setBackgroundResource(R.drawable.file_name_bk);
		
		seekBarControllerLayout.addView(tableRow);
		seekBarControllerLayout.setGravity(Gravity.BOTTOM);
		
		control_word_table.setBackgroundColor(Color.BLACK);
		return_play_table.setBackgroundColor(Color.BLACK);
		buttonLinear.setBackgroundColor(Color.BLACK);
		play_word.setGravity(Gravity.CENTER);
		play_word.setPadding(0, Constant.FUNCTION_WORD_TOP_PADDING, 0, 0);
		control_word_table.addView(play_word,new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT,Constant.FUNCTION_WORD_HEIGHT));
		playBackLayout.addView(control_word_table,new LinearLayout.LayoutParams(
				Constant.CONTROL_DW/2,LayoutParams.MATCH_PARENT));
		
		// The video area sits under the controller, which is added second and so draws on top.
		videoLayout.addView(playbackVideoTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		videoLayout.addView(videoControllerLayout);
				
		playBackLayout.addView(mainTable, new LinearLayout.LayoutParams(Constant.VIEW_DW, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mainTable.addView(fileListFrame, new LinearLayout.LayoutParams(Constant.VIEW_DW, LinearLayout.LayoutParams.MATCH_PARENT));
		
		fileListFrame.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		fileListFrame.addView(gridViewProgressBarTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		TableLayout blank_line = new TableLayout(this);
		buttonLinear.addView(blank_line, new LinearLayout.LayoutParams(scaleValue(20), scaleValue(45)));
		buttonLinear.addView(returnTable,
					           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		
		buttonLinear.addView(blankTable,  new LinearLayout.LayoutParams(scaleValue(20), scaleValue(20)));
		buttonLinear.addView(deleteTable,
		           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		
		TableLayout blank_line11 = new TableLayout(this);
		buttonLinear.addView(blank_line11,  new LinearLayout.LayoutParams(scaleValue(20), scaleValue(20)));
		buttonLinear.addView(microSDTable,
		           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		
		TableLayout blank_line12 = new TableLayout(this);
		buttonLinear.addView(blank_line12,  new LinearLayout.LayoutParams(scaleValue(20), scaleValue(20)));
		buttonLinear.addView(mobileTable,
		           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		
		TableLayout blank_line2 = new TableLayout(this);
		buttonLinear.addView(blank_line2,  new LinearLayout.LayoutParams(scaleValue(20), scaleValue(20)));
		buttonLinear.addView(mRecursiveDeleteTable,
		           new TableRow.LayoutParams(scaleValue(300)/2, LayoutParams.WRAP_CONTENT));
		buttonLinear.setOrientation(LinearLayout.VERTICAL);
		buttonLinear.setGravity(Gravity.CENTER_HORIZONTAL);
		
		return_play_table.addView(buttonLinear,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		playBackLayout.addView(return_play_table,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				
		// The touch listener swaps button icons; the click listener acts.
		PlaybackTouchListener playback_touch_listener = new PlaybackTouchListener();
		return_main.setOnTouchListener(playback_touch_listener);
		delete.setOnTouchListener(playback_touch_listener);
		next.setOnTouchListener(playback_touch_listener);
		previous.setOnTouchListener(playback_touch_listener);
		
		PlaybackClickListener playback_listener = new PlaybackClickListener();
		return_main.setOnClickListener(playback_listener);
		mMultiSelectButton.setOnClickListener(playback_listener);
		mMultiDeSelectButton.setOnClickListener(playback_listener);
		delete.setOnClickListener(playback_listener);
		next.setOnClickListener(playback_listener);
		previous.setOnClickListener(playback_listener);
		play.setOnClickListener(playback_listener);
		pause.setOnClickListener(playback_listener);
		videoControllerLayout.setOnClickListener(playback_listener);
		videoControllerLayout.setOnTouchListener(playback_touch_listener);
		videoLayout.setOnClickListener(playback_listener);

	}

	/**
	 * The checkbox's tag holds the item position.
	 */
	public class FileCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
				int itemPosition = (Integer)buttonView.getTag();
				FileAdapter.FileItem fileItem = (FileAdapter.FileItem)fileAdapter.getItem(itemPosition);
				fileItem.setIsChecked(isChecked);
		}
	}

	/**
	 * While one file view is held, touches on other file views return true and are consumed; the
	 * held view's events return false so its click still fires. The id is cleared when the pointer
	 * is reported outside the view.
	 */
	public class FileTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bRet = false;
			// another file view is already being touched
			if(filePlaybackClickId >= 0){
				if (v.getId() != filePlaybackClickId ) {
	   				return true;
				}
	   		}
			if(event.getAction() == MotionEvent.ACTION_DOWN){
	   			//set click Id
	   			filePlaybackClickId = v.getId();
			}else{
	   			if(isTouchMoveOutImage(event.getX(),event.getY(),v)){
	   				filePlaybackClickId = -1;
	   			}
			}

			return bRet;
		}
					

	}
		
	/**
	 * Milliseconds to hh:mm:ss: 3725000 ms is 3725 s, or 62 min, so 1 hour, 2 minutes and 5
	 * seconds, "01:02:05". Hours are not wrapped, so 100 hours print as 100.
	 */
	public String ShowTime(int time)  
    {  
        
        time /= 1000;  
        int minute = time / 60;  
        int hour = minute / 60;  
        int second = time % 60;  
        minute %= 60; 
        
        return String.format("%02d:%02d:%02d", hour, minute, second);  
    }

	
	/**
	 * Coordinates are relative to the view; exactly the width or height still counts as inside.
	 */
	private boolean isTouchMoveOutImage(float ontouchImageX, float ontouchImageY, View v){
		return ontouchImageX < 0 || 
					ontouchImageX > v.getWidth() ||
					ontouchImageY < 0 || 
					ontouchImageY > v.getHeight();
	}

	
	/**
	 * Status 0 shows level 5 without asking the device.
	 */
	@Override
	public void onResetStatus(int status) {
		if(status == 0) 
		{

			mLightLevel.setText("5");
			
		} 
	}

	/**
	 * Deletes the share file whose name equals the name at deleteIndex in microSdFileNameList; the
	 * index is only checked against both lengths, and the first match is deleted. The finally
	 * block posts the deleteFile runnable on every exit, including the early returns and the error
	 * paths.
	 */
	public void deleteSmbFile(String ip, int deleteIndex) {
		String newDir = "/public/";
		// Account and password come from string resources.
		String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/"
				+ newDir;
		try {
			SmbFile shareDir = new SmbFile(sbUrl);
			if (shareDir.isDirectory()) {
				smbFileList = shareDir.listFiles();
				Log.e("==smbFileList.length==:" + smbFileList.length,
						"==deleteIndex==:" + deleteIndex + " ,==microSdFileNameList.size()==:"
						+ microSdFileNameList.size());
				if (smbFileList.length > deleteIndex && microSdFileNameList.size() > deleteIndex) {
					String deleteFileName = microSdFileNameList.get(deleteIndex).getName();
					for (int i = 0; i < smbFileList.length; i++) {
						if (smbFileList[i].getName().equals(deleteFileName)) {
							smbFileList[i].delete();
							return;
						}
					}
					return;
				}
			}
		} catch (MalformedURLException e) {
			errorStr = new String(e.getMessage());
			handler.sendEmptyMessage(21);
			return;
		} catch (SmbException smbe) {
			errorStr = new String(smbe.getMessage());
			handler.sendEmptyMessage(21);
			return;
		} finally {
			// refresh the file list whatever the outcome
			handler.post(deleteFile);
		}
	}

	/**
	 * Each index is looked up in microSdFileNameList, which this method does not change, so later
	 * indexes stay valid. A matched share file is removed from the copy smbFileList_, so two
	 * indexes naming one file delete it once. An SMB error shows the alert and skips the remaining
	 * indexes.
	 */
	public void deleteSmbFiles(String ip, List<Integer> delFileIndexList) {
		Log.d("CareActivity", "deleteSmbFiles");
		String newDir = "/public/";
		String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/"
				+ newDir;
		try {
			SmbFile shareDir = new SmbFile(sbUrl);
			if (shareDir.isDirectory()) {
				smbFileList = shareDir.listFiles();
				List<SmbFile> smbFileList_ = new ArrayList<>(Arrays.asList(smbFileList));
				for (Integer integer : delFileIndexList) {
					int i = integer;
					Log.d("CareActivity", "file index:" + i);
					Log.d("CareActivity", "microSdFilenameList size:" + microSdFileNameList.size());
					String deleteFileName = microSdFileNameList.get(i).getName();
					Log.d("CareActivity", "file name to be deleted:" + deleteFileName);
					for (SmbFile smbFile : smbFileList_) {
						Log.d("CareActivity", "all files in smb:" + smbFile.getName());
					}
					for (SmbFile smbFile : smbFileList_) {
						Log.d("CareActivity", "name:" + smbFile.getName());
						if (smbFile.getName().equals(deleteFileName)) {
							Log.d("CareActivity", "deleted init");
							// leaving the loop right after removal keeps the iterator safe
							smbFileList_.remove(smbFile);
							smbFile.delete();
							Log.d("CareActivity", "deleted ok");
							break;
						}
					}
				}
			} else {
				Log.d("CareActivity", "not dir");
			}
		} catch (MalformedURLException e) {
			Log.d("CareActivity", "==MalformedURLException==" + e.getMessage());
			errorStr = new String(e.getMessage());
			handler.sendEmptyMessage(21);
		} catch (SmbException smbe) {
			Log.d("CareActivity", "==SmbException==" + smbe.getMessage());
			errorStr = new String(smbe.getMessage());
			handler.sendEmptyMessage(21);
		}
	}

	/**
	 * Same lookup and delete as deleteSmbFile, without posting the deleteFile runnable afterwards.
	 */
	public void deleteSmbFile1(String ip, int deleteIndex) {
		Log.d("CareActivity", "deleteSmbFile1 index:" + deleteIndex);
		String newDir = "/public/";
		String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/"
				+ newDir;
		try {
			SmbFile shareDir = new SmbFile(sbUrl);
			if (shareDir.isDirectory()) {
				smbFileList = shareDir.listFiles();
				Log.e("==smbFileList.length==:" + smbFileList.length,
						"==deleteIndex==:" + deleteIndex + " ,==microSdFileNameList.size()==:"
						+ microSdFileNameList.size());
				if (smbFileList.length > deleteIndex && microSdFileNameList.size() > deleteIndex) {
					String deleteFileName = microSdFileNameList.get(deleteIndex).getName();
					for (int i = 0; i < smbFileList.length; i++) {
						if (smbFileList[i].getName().equals(deleteFileName)) {
							smbFileList[i].delete();
							return;
						}
					}
					return;
				}
			}
		} catch (MalformedURLException e) {
			errorStr = new String(e.getMessage());
			handler.sendEmptyMessage(21);
		} catch (SmbException smbe) {
			errorStr = new String(smbe.getMessage());
			handler.sendEmptyMessage(21);
		}
	}
    /**
     * Non-null while the download loop runs; downloadPenguinFile starts none while it is set.
     */
    private Thread downloadThread = null;
    /**
     * Points at the list readFileSource last chose, so removals through it change that list too.
     */
    private ArrayList<File> fileNameList;
    private File microSdFileList[] = null;
	private File[] mobileFileList = null;					//file list(File)
    private Uri uri = null;
    /**
     * Folder under external storage for user folders, the admin download folder and the playback
     * folder.
     */
    public static final String saveFolderPath = CareActivity.path + "/TELTENOCare";
    /**
     * Stays 0 here; readFileSource only places a video while it is 0.
     */
    private int playbackScreenMode = 0;
    private ByteBuffer buffer;
	private double endTime = 0.0;

	/**
	 * Newest first: with file1 modified at 100 and file2 at 200, diff is 100 and the result 1 puts
	 * file1 after file2. Comparing the sign avoids casting a long difference to int.
	 */
	public class CompratorByLastModified implements Comparator<File> {

		public int compare(File file1, File file2) {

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

    /**
     * Lists the share and keeps .jpg and .avi files with names of 17 or more characters, mapped to
     * where they would land in the admin folder, sorted with FileSorter(5). microSdFileNameList is
     * replaced only when the share lists at least one entry; errors are dropped.
     */
    public void getSmbFileList(String ip){
        String newDir = "/public/";
        File file = new File(saveFolderPath + "/admin");
        if (!file.exists())
            file.mkdirs();

        String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/" + newDir;

        try{
            SmbFile smbFile = new SmbFile(sbUrl);
            if (smbFile.isDirectory()) {
                smbFileList = smbFile.listFiles();
                if (smbFileList != null && smbFileList.length > 0) {
                    ArrayList<File> smbList = new ArrayList<File>();
                    microSdFileNameList = new ArrayList<File>();
                    for (int i = 0; i < smbFileList.length; i++) {
                        if (smbFileList[i].isFile() && (smbFileList[i].getName().contains(".jpg") || smbFileList[i].getName().contains(".avi"))){
                            // Names shorter than 17 characters are skipped.
                            if (smbFileList[i].getName().length() >= 17) {
                                File target = new File(saveFolderPath + "/admin/" + File.separator + smbFileList[i].getName());
                                // A name that resolves outside the admin folder, such as one with
                                // "..", is skipped.
                                if (!isInsideFolder(new File(saveFolderPath + "/admin"), target))
                                    continue;
                                file = target;
                                smbList.add(file);
                            }
                        }
                    }
                    if (smbList.size() > 0) {
                        microSdFileList = new File[smbList.size()];
                        for (int i = 0; i < smbList.size(); i++) {
                            microSdFileList[i] = smbList.get(i);
                        }
                    }
                    else
                        microSdFileList = null;

                    if (microSdFileList != null) {
                        Arrays.sort(microSdFileList, new FileSorter(5));
                        for (int i = 0; i < microSdFileList.length; i++) {
                            microSdFileNameList.add(microSdFileList[i]);
                        }
                    }
                }
            }

        }catch (MalformedURLException e) {

        }catch (SmbException e) {

        }
    }

    /**
     * Walks the share from its last entry to its first and downloads each .jpg that has no local
     * copy yet.
     */
    public void downloadSmbFile(String ip){
        String newDir = "/public/";
        FileOutputStream fos = null;
        SmbFileInputStream smbIs = null;
        byte[] buffer = new byte[8192];
        int bytes_read = 0;
        int total_byte = 0;
        boolean isDownloadFail = false;
        int downloadImageNum = 0;
        // A non-negative index from an earlier pass marks a retry.
        if (downloadFailIndex >= 0)
            isDownloadFail = true;
        File file = new File(saveFolderPath + "/admin");
        if (!file.exists())
            file.mkdirs();

        String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/" + newDir;

        try{
            int i;
            SmbFile smbFile = new SmbFile(sbUrl);
            if (smbFile.isDirectory()) {
                smbFileList = smbFile.listFiles();
                // downloadFailIndex falls to each index the loop reaches, so it reads 0 only after
                // a pass gets down to the first entry. An exception leaves it at the entry that
                // failed, and downloadPenguinFile calls again while it is not 0. A retry pass keeps
                // that index and starts again at the failed entry.
                if (!isDownloadFail)
                    downloadFailIndex = smbFileList.length - 1;                
                for (i = smbFileList.length - 1; i >= 0; i--) {
                    // If has fail and return then jump it.
                    if (isDownloadFail)
                        if (downloadFailIndex < i)
                            continue;
                    if (downloadFailIndex > i)
                        downloadFailIndex = i;
                    // Non-picture entries are passed over with a 100 ms pause each.
                    if (!smbFileList[i].isFile() || !smbFileList[i].getName().contains(".jpg")) {
                        SleepThread(100);
                        continue;
                    }
                    File target = new File(saveFolderPath + "/admin/" + File.separator + smbFileList[i].getName());
                    if (!isInsideFolder(new File(saveFolderPath + "/admin"), target))
                        continue;
                    file = target;
                    // An existing file counts as done and is skipped, which is why the error paths
                    // delete the file being written.
                    if (!file.exists())
                        file.createNewFile();
                    else
                        continue;
                    long t3 = System.currentTimeMillis();

                    smbIs = new SmbFileInputStream(smbFileList[i]);
                    fos = new FileOutputStream(file);

                    // read returns -1 at the end of the file, which ends the loop.
                    while((bytes_read = smbIs.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytes_read);
                        total_byte += bytes_read;
                    }

                    smbIs.close();
                    fos.close();

                    downloadImageNum++;

                    // Refresh the list every ten downloaded images
                    if (downloadImageNum % 10 == 0) {
                        // Only while the device list is shown.
                        if (playbackPath == 0 && fileAdapter != null) {
                            handler.post(refreshFileAdapter);
                        }
                    }

                    SleepThread(100);
                }

                // Final redraw when the pass completes.
                handler.post(refreshFileAdapter);
            }

        }catch (MalformedURLException e) {
            // Removes the partly written file so the next pass fetches it again.
            if (file != null)
                file.delete();
        }catch (SmbException e) {
            if (file != null)
                file.delete();
        }catch (IOException e) {
            if (file != null)
                file.delete();
        }
        finally{
            // Closes streams an error left open; errors from closing are dropped.
            try {
                if (smbIs != null)
                    smbIs.close();
                if (fos != null)
                    fos.close();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Downloads every share file whose name contains fileName into the admin folder. Unlike
     * downloadSmbFile it has no skip for existing files: a local copy is overwritten, as
     * FileOutputStream truncates it.
     */
    public void downloadSmbVideoFile(String ip, String fileName){
        String newDir = "/public/";
        FileOutputStream fos = null;
        SmbFileInputStream smbIs = null;
        byte[] buffer = new byte[8192];
        int bytes_read = 0;
        int total_byte = 0;
        File file = new File(saveFolderPath + "/admin");
        if (!file.exists())
            file.mkdirs();

        String sbUrl = "smb://" + getString(R.string.samba_acc) + ":" + getString(R.string.samba_pwd) + "@" + ip + "/" + newDir;

        try{
            SmbFile smbFile = new SmbFile(sbUrl);
            if (smbFile.isDirectory()) {
                smbFileList = smbFile.listFiles();
                for (int i = 0; i < smbFileList.length; i++) {
                    if (!smbFileList[i].isFile() || !smbFileList[i].getName().contains(fileName))
                        continue;
                    File target = new File(saveFolderPath + "/admin/" + File.separator + smbFileList[i].getName());
                    if (!isInsideFolder(new File(saveFolderPath + "/admin"), target))
                        continue;
                    file = target;
                    if (!file.exists())
                        file.createNewFile();
                    long t3 = System.currentTimeMillis();

                    smbIs = new SmbFileInputStream(smbFileList[i]);
                    fos = new FileOutputStream(file);

                    while((bytes_read = smbIs.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytes_read);
                        total_byte += bytes_read;
                    }

                    smbIs.close();
                    fos.close();

                    long t4 = System.currentTimeMillis();
                }
            }

        }catch (MalformedURLException e) {

        }catch (SmbException e) {
            // As in downloadSmbFile, a half-written video is deleted so the exists() check does
            // not take it as complete.
            if (file != null)
                file.delete();
        }catch (IOException e) {
            if (file != null)
                file.delete();
        }
        finally{
            try {
                if (smbIs != null)
                    smbIs.close();
                if (fos != null)
                    fos.close();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Compares canonical paths with a separator appended, so a sibling such as "/x/adminB/f" does
     * not pass for folder "/x/admin". An I/O error counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Lists the selected user's folder, created if missing, through namefilter and sorts it newest
     * first.
     */
    private void getMobileFileList() {
        File dir;

        dir = new File(saveFolderPath + "/" + currentSelectName);
        if (dir != null) {
            if (!dir.exists())
                dir.mkdirs();
        }

        mobileFileNameList = new ArrayList<File>();
        mobileFileList = dir.listFiles(namefilter);

        Arrays.sort(mobileFileList, new CompratorByLastModified());

        for (int i = 0; i < mobileFileList.length; i++) {
            mobileFileNameList.add(mobileFileList[i]);
        }
    }

    /**
     * Two decodes: the first reads only the bounds, the second samples down by the smaller of the
     * two ratios, at least 1. A 4000x3000 picture for a 100x100 thumbnail gives ratios 40 and 30
     * and a sample size of 30; extractThumbnail then scales and crops to the exact size and
     * recycles the decoded input.
     */
    public Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth < beHeight) {
            be = beWidth;
        }
        else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Builds the thumbnail from the video and fits it to the size like getImageThumbnail.
     */
    public Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    
    /**
     * Back to the file list: playMode 0, the stream stopped, the list buttons shown and the grid
     * with its spinner put back in the middle frame.
     */
    private void browseMode(){
        playMode = 0;
        playerView1.stop();
        blankTable.setVisibility(View.GONE);
        deleteTable.setVisibility(View.GONE);
        microSDTable.setVisibility(View.VISIBLE);
        mRecursiveDeleteTable.setVisibility(View.VISIBLE);
        mobileTable.setVisibility(View.VISIBLE);
        mRecursiveDeleteTable.setVisibility(View.VISIBLE);
        if (fileListFrame.getChildCount() > 0)
            fileListFrame.removeAllViews();
        fileListFrame.addView(gridView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        fileListFrame.addView(gridViewProgressBarTable,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Seconds as a double from nanoTime; only differences are meaningful.
     */
    static final double getTime(){ return System.nanoTime() / 1000000000.0; }

    /**
     * Runs NewUserActivity.DeleteRecursive on the playback folder from a pool thread.
     */
    private void deletePenguinFile(){
            thread = new Thread() {
                public void run() {
                    NewUserActivity.DeleteRecursive(new File(saveFolderPath + "/" + getString(R.string.penguin_playback_folder)));
                }
            };
            newCachedThreadPool.execute(thread);
    }

    /**
     * Starts at most one download thread. Trace for 8 share entries: the index starts at -1, a
     * clean pass walks 7 down to 0 and the loop ends; if entry 4 throws, the index stays 4,
     * differs from -1, and the next pass resumes at 4. The thread resets the index and clears
     * downloadThread when done.
     */
    private void downloadPenguinFile(){
        if (downloadThread == null) {
            downloadThread = new Thread() {
                public void run() {
                    while (downloadFailIndex != 0) {
                        int lastFailIndex = downloadFailIndex;
                        downloadSmbFile(cl480Ip);
                        // A pass that got no further (device unreachable, no share, an empty share
                        // or the same entry failing again) ends the loop.
                        if (downloadFailIndex == lastFailIndex)
                            break;
                    }
                    downloadFailIndex = -1;
                    downloadThread = null;
                }
            };

            newCachedThreadPool.execute(downloadThread);
        }
    }

    /**
     * The play button shows while paused or finished and the pause button while playing; each
     * replaces the other.
     */
    private void controllerPlayLayout(){
        if (videoControllerLayout.getChildCount() > 0)
            videoControllerLayout.removeAllViews();
        videoControllerLayout.addView(play, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void controllerPauseLayout(){
        if (videoControllerLayout.getChildCount() > 0)
            videoControllerLayout.removeAllViews();
        videoControllerLayout.addView(pause, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
    
    private void readFileSource() {
        // Path 0 reads the device listing and any other value reads the phone folder. Files are
        // taken from the name list, which a delete shrinks.
        if (playbackPath == 0) {
            fileNameList = microSdFileNameList;

        }
        else {
            fileNameList = mobileFileNameList;
        }

        // Viewer mode: the grid gives way to mainMiddleLayout.
        playMode = 1;
        removePlayView();

        if (fileNameList.size() > 0) {
            // Clamp: index 7 in a 5-file list becomes 4.
            if (currentFileIndex >= fileNameList.size()) {
                currentFileIndex = fileNameList.size() - 1;
            }

            fileNameWord.setText(fileNameList.get(currentFileIndex).getName());

            // A name containing ".jpg" is shown as a picture; anything else is treated as a video.
            if (fileNameList.get(currentFileIndex).getName().contains(".jpg")) {
                currentPlayType = 2;
                uri = Uri.parse(fileNameList.get(currentFileIndex).getAbsolutePath());
                playbackImageView.setImageURI(uri);
                mainMiddleLayout.addView(playbackImageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            else {
                currentPlayType = 1;
                controllerPauseLayout();
                if (playbackScreenMode == 0) {
                    mainMiddleLayout.addView(videoLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // Phone files are local, so the player opens at once.
                    if (playbackPath == 1) {
                        isReadyOpenVideo = true;
                        if (playbackVideoTable.getChildCount() > 0)
                            playbackVideoTable.removeAllViews();
                        if (playbackVideoFrame.getChildCount() > 0)
                            playbackVideoFrame.removeAllViews();
                        playbackVideoTable.addView(playbackVideoFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        playbackVideoFrame.addView(videoViewProgressBarTable, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        videoViewProgressBarTable.setVisibility(View.INVISIBLE);
                        if (isReadyOpenVideo)
                            startVideo(fileNameList.get(currentFileIndex).getAbsolutePath());
                    }
                    else {
                        isReadyOpenVideo = true;
                        File videoFile = new File(fileNameList.get(currentFileIndex).getAbsolutePath());


                        if (playbackVideoTable.getChildCount() > 0)
                            playbackVideoTable.removeAllViews();
                        if (playbackVideoFrame.getChildCount() > 0)
                            playbackVideoFrame.removeAllViews();

                        playbackVideoTable.addView(playbackVideoFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        playbackVideoFrame.addView(videoViewProgressBarTable, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                        // A device video plays from its downloaded copy; otherwise it is fetched
                        // first.
                        if (videoFile.exists()) {
                            videoViewProgressBarTable.setVisibility(View.INVISIBLE);

                            if (isReadyOpenVideo)
                                startVideo();
                        }
                        else {
                            // Fetch the video from the device before playing it
                            videoViewProgressBarTable.setVisibility(View.VISIBLE);
                            thread = new Thread() {
                                public void run() {
                                    // The SD check goes to the device before the download.
                                    sendGetSDStatusCmd();
                                    // The name is read from the adapter on this pool thread when
                                    // it runs.
                                    downloadSmbVideoFile(cl480Ip, fileAdapter.getFileIndexName(currentFileIndex));
                                    if (isReadyOpenVideo) {
                                        handler.post(startVideo);
                                    }
                                }
                            };
                            
                            newCachedThreadPool.execute(thread);                            
                        }
                    }
                }
                // Controls start hidden.
                disappearVideoController(false);
            }
        }
    }

	
	/**
	 * Last free path chosen by isFileExist.
	 */
	private String filePath = "";
    
	/*------------------------------------------------------------------------
	 * Get File Source of OnFlying
	 -----------------------------------------------------------------------*/
	private void readFileSourceFromOnFlying() {
		// fileNameList becomes the same list object as mobileFileNameList, so the remove() in
		// deleteFile() also shrinks the mobile list. Files are taken from that list, not from the
		// array, which keeps a deleted file.
		fileNameList = mobileFileNameList;
		
		// Viewer mode, as in readFileSource.
		playMode = 1;
		
		//Remove views
		removePlayView();
		
		//Input value to layout
		if (fileNameList.size() > 0)
		{
			if (currentFileIndex >= fileNameList.size())
			{
				currentFileIndex = fileNameList.size() - 1;
			}
			fileNameWord.setText(fileNameList.get(currentFileIndex).getName());
			
			if(fileNameList.get(currentFileIndex).getName().contains(".jpg"))
			{
				currentPlayType = 2;
				uri = Uri.parse(fileNameList.get(currentFileIndex).getAbsolutePath());	//assign the image to uri object
				playbackImageView.setImageURI(uri);						//uri -> imageView
				mainMiddleLayout.addView(playbackImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
			else
			{
				currentPlayType = 1;
				controllerPauseLayout();
				
				if(playbackScreenMode == 0)
				{						
					mainMiddleLayout.addView(videoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					isReadyOpenVideo = true;
					
					if(playbackVideoTable.getChildCount() > 0) {
						playbackVideoTable.removeAllViews();
					}
					if(playbackVideoFrame.getChildCount() > 0) {
						playbackVideoFrame.removeAllViews();
					}
						
					playbackVideoTable.addView(playbackVideoFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					
					playbackVideoFrame.addView(videoViewProgressBarTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					videoViewProgressBarTable.setVisibility(View.INVISIBLE);
					
					// A fling opens the player with status 7 where a tap uses 0.
					if(isReadyOpenVideo) {
						stopVideo(fileNameList.get(currentFileIndex).getAbsolutePath());
					}
				}
				disappearVideoController(false);
			}
		}
	}	
			
	private void startVideo() {
		// The path and the count both come from fileNameList, the list shown.
		String src = fileNameList.get(currentFileIndex).getAbsolutePath();
		// Marks that another activity is open; onPause clears it, and the return and delete
		// buttons wait for that.
		CommonMethod.isIntent = true;
		CommonMethod.intent = new Intent(this, PlayBackActivity.class);
		CommonMethod.intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		CommonMethod.intent.putExtra("filePath", src);
		CommonMethod.intent.putExtra("count", fileNameList.size());
		CommonMethod.intent.putExtra("index", currentFileIndex);
		CommonMethod.intent.putExtra("status", 0);
		// Request code 0; onActivityResult reads the result code to step or delete.
		startActivityForResult(CommonMethod.intent, 0);
	}
	/**
	 * Same as startVideo() with an explicit path; count and index still come from fileNameList.
	 */
	private void startVideo(String path) {
		CommonMethod.isIntent = true;
		CommonMethod.intent = new Intent(this, PlayBackActivity.class);
		CommonMethod.intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		CommonMethod.intent.putExtra("filePath", path);
		CommonMethod.intent.putExtra("count", fileNameList.size());
		CommonMethod.intent.putExtra("index", currentFileIndex);
		CommonMethod.intent.putExtra("status", 0);
		startActivityForResult(CommonMethod.intent, 0);
	}	
	
	/**
	 * As startVideo(path) with status 7.
	 */
	private void stopVideo(String path) {
		CommonMethod.isIntent = true;
		CommonMethod.intent = new Intent(this, PlayBackActivity.class);
		CommonMethod.intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		CommonMethod.intent.putExtra("filePath", path);
		CommonMethod.intent.putExtra("count", fileNameList.size());
		CommonMethod.intent.putExtra("index", currentFileIndex);
		CommonMethod.intent.putExtra("status", 7);
		startActivityForResult(CommonMethod.intent, 0);
	}

	private void removePlayView() {
		blankTable.setVisibility(View.VISIBLE);
		deleteTable.setVisibility(View.VISIBLE);
		
		mRecursiveDeleteTable.setVisibility(View.GONE);
		microSDTable.setVisibility(View.GONE);
		mobileTable.setVisibility(View.GONE);
		
		fileListFrame.removeView(gridView);
		fileListFrame.removeView(mainMiddleLayout);
		fileListFrame.addView(mainMiddleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		mainMiddleLayout.removeView(fileNameLayout);
		
		if (currentPlayType == 1)		//Video
		{
			if (playbackScreenMode == 0)
			{
				mainMiddleLayout.removeView(videoLayout);
			}
		}
		else if (currentPlayType == 2)	//Image
		{
			mainMiddleLayout.removeView(playbackImageView);
		}
	}
	
	/*------------------------------------------------------------------------
	 * Delete File
	 -----------------------------------------------------------------------*/
	private void deleteFile() {
    	deleteFile(currentFileIndex);
    	
    	fileNameList.remove(currentFileIndex);

    	fileListFrame.removeView(mainMiddleLayout);
    	fileListFrame.removeView(gridView);	
    	fileListFrame.removeView(gridViewProgressBarTable);
    	fileListFrame.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	fileListFrame.addView(gridViewProgressBarTable, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		fileAdapter=new FileAdapter(this, fileNameList, fileTouchListener, fileClickListener, mFileCheckListener);
        mRecursiveDelete.addActionListener(fileAdapter);
		gridView.setAdapter(fileAdapter);

		deleteTable.setVisibility(View.GONE);
		blankTable.setVisibility(View.GONE);
		microSDTable.setVisibility(View.VISIBLE);
		mRecursiveDeleteTable.setVisibility(View.VISIBLE);
		mobileTable.setVisibility(View.VISIBLE);
	}

	private void deleteFile(int fileIndex) {
		ArrayList<File> fileNameList;
		
		if (playbackPath == 0)
		{
			fileNameList = microSdFileNameList;
		}
		else
		{
			fileNameList = mobileFileNameList;
		}
		
		if (fileNameList.size() > 0 && fileNameList.size() > fileIndex)
		{
			String filePath = fileNameList.get(fileIndex).getAbsolutePath();
			
			if(filePath.contains(".h264"))
			{
				// Only the last "h264", the extension, is replaced, e.g. "/h264/clip.h264" becomes
				// "/h264/clip.png".
				File deleteFile = new File(filePath.substring(0, filePath.lastIndexOf("h264")) + "png");
				if(deleteFile.exists())
				{
					deleteFile.delete();
				}
				// The full path is passed, as exportToGallery stores it in the DATA column.
				unExportVideoFromGallery(fileNameList.get(fileIndex).getAbsolutePath());
			}				
			else
			{
				unExportToGallery(fileNameList.get(fileIndex));
			}
			fileNameList.get(fileIndex).delete();
		}
	}
	
	
	private void unExportVideoFromGallery(String videoPath) {
		String[] projection = {MediaStore.Images.Media._ID};

		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = {videoPath};

		// Query the media store's videos, where exportToGallery puts a recording
		Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		Cursor galleryCursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

		if (galleryCursor.moveToFirst()) {
		  // Get the field values
		  long idData = galleryCursor.getLong(galleryCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
		  
		  Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, idData);
		  contentResolver.delete(deleteUri, null, null);
		}
		 
		// Close the cursor
		galleryCursor.close();
	}
	
	private void unExportToGallery(File file) {
		String[] projection = {MediaStore.Images.Media._ID};

		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = {file.getAbsolutePath()};

		// Query the media store
		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		Cursor galleryCursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

		if (galleryCursor.moveToFirst()) {
		  // Get the field values
		  long idData = galleryCursor.getLong(galleryCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
		  
		  Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idData);
		  contentResolver.delete(deleteUri, null, null);
		}
		 
		// Close the cursor
		galleryCursor.close();
	}

	private void disappearVideoController(Boolean isDisplay)
	{
		if(isDisplay)
		{
			videoControllerDisplaySecond = 2;
			if(!isVideoControllerDisplay)
			{
				isVideoControllerDisplay = true;
				videoControllerLayout.bringToFront();
				videoControllerLayout.setVisibility(View.VISIBLE);
				seekBarControllerLayout.setVisibility(View.VISIBLE);
			}
			if (!isRunVideoController) 
			{
				isRunVideoController = true;
				handler.postDelayed(countdownVideoController, 1000L);
			}
		}
		else
		{
			isVideoControllerDisplay = false;
			videoControllerLayout.setVisibility(View.INVISIBLE);
			seekBarControllerLayout.setVisibility(View.INVISIBLE);
		}
	}	

	/** 视频显示框架 */
	private FrameLayout mLayout;
	private LinearLayout buttonLinear1;
	private LinearLayout buttonLinear2;
	private TableLayout tableLayout1;
	private TableLayout tableLayout2;
	private TableLayout walkIconTableLayout;

	private TextView logText;

	/** 菜单图标 */
	private ImageButton menu;
	/** 增大图标 */
	private ImageButton light_up;
	/** 减小图标 */
	private ImageButton light_down;
	/** 回放图标 */
	private ImageButton play_back;

	/** 解锁图标 */
	private ImageButton unlock;
	private ImageButton increase;
	private ImageButton decrease;

	private ImageButton nbiButton;

	private ImageView walk_icon;
	private ImageView wifi_logo;
	private ImageView rec_w;
	private ImageView multiple1;
	private ImageView multiple2;
	private ImageView brightnessImage;

	private TextView recTime;
	private TextView user;

	private TextView home;

	private int mCurrentSize = 0;
	private int screenMode = 0; // 0: normal layout, 1: full screen
	private int recHour = 0;
	private int recMinute = 0;
	private int recSecond = 0;

	private TableLayout recWTableLayout;

	private FrameLayout fillLayout;
	private TableLayout logTable;
	private TextView cmdNumText;

	private ScrollView logScroll;
	private TableLayout logScrollTable;
	private TableLayout zoomTableLayout;


	private void mainLayoutInit() {

		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonLinear1 = new LinearLayout(this);
		buttonLinear2 = new LinearLayout(this);
		mainLayout = new LinearLayout(this);
		tableLayout1 = new TableLayout(this);
		tableLayout2 = new TableLayout(this);
		walkIconTableLayout = new TableLayout(this);
		zoomTableLayout = new TableLayout(this);
		TableRow zoomTableRow = new TableRow(this);
		multiple1 = new ImageView(this);
		multiple2 = new ImageView(this);
		increase = new ImageButton(this);
		decrease = new ImageButton(this);

		batteryImage = new ImageView(this);
		home = new TextView(this);
		nbiButton = new ImageButton(this);
		mLightLevel = new TextView(this);
		menu = new ImageButton(this);
		unlock = new ImageButton(this);
		rec = new ImageButton(this);
		wifi_logo = new ImageView(this);
		date = new TextView(this);
		time = new TextView(this);
		user = new TextView(this);
		userName = new TextView(this);
		light_up = new ImageButton(this);
		light_down = new ImageButton(this);
		play_back = new ImageButton(this);
		camera = new ImageButton(this);
		rec_w = new ImageView(this);
		recTime = new TextView(this);
		recWTableLayout = new TableLayout(this);
		mLayout = new FrameLayout(this);
		fillLayout = new FrameLayout(this);
		walk_icon = new ImageView(this);
		brightnessImage = new ImageView(this);
		brightnessImage.setBackgroundColor(Color.TRANSPARENT);

		playerView1 = new Player1(this, Constant.VIEW_DW, Constant.VIEW_DH);
		logTable = new TableLayout(this);
		cmdNumText = new TextView(this);
		logScroll = new ScrollView(this);
		logScrollTable = new TableLayout(this);
		logText = new TextView(this);

		cmdNumText.setTextColor(Color.RED);
		logText.setTextColor(Color.WHITE);

		logScroll.addView(logScrollTable, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		logScrollTable.addView(logText, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		logTable.addView(cmdNumText, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		logTable.addView(logScroll, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		rec_w.setImageResource(R.drawable.rec_w);

		multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.x1));
		multiple2.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.x1));
		decrease.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.zoomout_normal));
		increase.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.zoomin_normal));
		wifi_logo.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.wifi_logo));
		nbiButton.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.nbi));
		mLightLevel.setTextColor(Color.WHITE);
		menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.menu));
		camera.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.camera_normal));
		rec.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.rec_normal));
		light_up.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.light_up));
		light_down.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.light_down));
		play_back.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.play_back));
		unlock.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.unlock_normal));
		batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.battery_0));

		recTime.setText(CommonMethod.numberToAddZero(recHour) + ":"
				+ CommonMethod.numberToAddZero(recMinute) + ":"
				+ CommonMethod.numberToAddZero(recSecond));
		recTime.setTextColor(Color.parseColor("#da2128"));
		recTime.setPadding(10, 0, 0, 0);
		recTime.setTextSize(36);
		recTime.setTypeface(Typeface.DEFAULT_BOLD);
		home.setText(this.getString(R.string.home));

		Calendar calendar = Calendar.getInstance();
		date.setText(calendar.get(Calendar.YEAR)
				+ "/"
				+ CommonMethod.numberToAddZero(calendar.get(Calendar.MONTH) + 1)
				+ "/"
				+ CommonMethod.numberToAddZero(calendar
						.get(Calendar.DAY_OF_MONTH)));
		time.setText(CommonMethod.numberToAddZero(calendar
				.get(Calendar.HOUR_OF_DAY))
				+ ":"
				+ CommonMethod
						.numberToAddZero(calendar.get(Calendar.MINUTE)));
		user.setText(this.getString(R.string.text_user));
		userName.setText(this.getString(R.string.user_default));

		user.setTypeface(Typeface.DEFAULT_BOLD);
		userName.setTypeface(Typeface.DEFAULT_BOLD);
		user.setGravity(Gravity.CENTER);
		userName.setGravity(Gravity.CENTER);

		wifi_logo.setPadding(Constant.WIFI_LOGO_LEFT_PADDING, 0, 0, 0);
		home.setPadding(Constant.HOME_TIME_LEFT_PADDING, 0, 0, 0);
		date.setPadding(Constant.HOME_TIME_LEFT_PADDING, 0, 0, 0);
		time.setPadding(Constant.HOME_TIME_LEFT_PADDING, 0, 0, 0);

		date.setTextColor(Color.WHITE);
		time.setTextColor(Color.WHITE);
		home.setTextColor(Color.WHITE);
		date.setTextSize(scaleTextSize(20));
		time.setTextSize(scaleTextSize(20));
		home.setTextSize(scaleTextSize(32));
		user.setTextSize(scaleTextSize(32));
		userName.setTextSize(scaleTextSize(18));

		date.setTextColor(Color.WHITE);
		time.setTextColor(Color.WHITE);
		date.setTypeface(Typeface.DEFAULT_BOLD);
		time.setTypeface(Typeface.DEFAULT_BOLD);
		home.setTypeface(Typeface.DEFAULT_BOLD);
		home.setGravity(Gravity.CENTER_VERTICAL);
		time.setGravity(Gravity.CENTER_VERTICAL);
		date.setGravity(Gravity.CENTER_VERTICAL);

		mLayout.setBackgroundColor(Color.BLACK);
		nbiButton.setBackgroundColor(Color.BLACK);
		menu.setBackgroundColor(Color.BLACK);
		camera.setBackgroundColor(Color.BLACK);
		rec.setBackgroundColor(Color.BLACK);
		light_up.setBackgroundColor(Color.BLACK);
		light_down.setBackgroundColor(Color.BLACK);
		play_back.setBackgroundColor(Color.BLACK);
		unlock.setBackgroundColor(Color.BLACK);

		increase.setBackgroundColor(Color.TRANSPARENT);
		decrease.setBackgroundColor(Color.TRANSPARENT);
		multiple1.setBackgroundColor(Color.TRANSPARENT);
		multiple2.setBackgroundColor(Color.TRANSPARENT);

		walk_icon.setBackgroundColor(Color.TRANSPARENT);
		playerView1.setBackgroundColor(Color.TRANSPARENT);

		rec_w.setBackgroundColor(Color.TRANSPARENT);
		multiple2.setVisibility(View.INVISIBLE);

		nbiButton.setId(0);
		menu.setId(1);
		unlock.setId(2);
		rec.setId(3);
		light_up.setId(4);
		light_down.setId(5);
		play_back.setId(6);
		camera.setId(7);
		increase.setId(8);
		decrease.setId(9);

		if (CareApplication.getRtspSource().equals("")) {
			light_up.setVisibility(View.INVISIBLE);
			light_down.setVisibility(View.INVISIBLE);

		}

		mLayout.setId(11);
		fillLayout.setId(12);
		playerView1.setId(13);
		user.setId(14);
		mLayout.addView(playerView1);

		TableLayout zoomTable = new TableLayout(this);

		lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(Constant.HOME_ZOOM_LEFT_MARGINS, 0, 0,
				Constant.HOME_ZOOM_BOTTOM_MARGINS);
		zoomTableRow.addView(multiple1, lp);
		lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, Constant.HOME_ZOOM_RIGHT_MARGINS, 0);
		zoomTableRow.addView(decrease, lp);
		lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		zoomTableRow.addView(increase, lp);
		lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, Constant.HOME_ZOOM_LEFT_MARGINS,
				Constant.HOME_ZOOM_BOTTOM_MARGINS);
		zoomTableRow.addView(multiple2, lp);
		zoomTableRow.setGravity(Gravity.BOTTOM);
		zoomTable.addView(zoomTableRow, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		zoomTable.setGravity(Gravity.CENTER);
		zoomTableLayout.addView(zoomTable, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		zoomTableLayout.setGravity(Gravity.BOTTOM);

		TableRow recWRow = new TableRow(this);
		recWRow.addView(rec_w);
		recWRow.addView(recTime);
		recWRow.setGravity(Gravity.LEFT);
		recWTableLayout.addView(recWRow);
		recWTableLayout.setGravity(Gravity.TOP);
		walkIconTableLayout = new TableLayout(this);
		walkIconTableLayout.setGravity(Gravity.BOTTOM);
		TableRow walk_iconRow = new TableRow(this);
		walk_iconRow.setGravity(Gravity.RIGHT);
		walk_iconRow.addView(walk_icon);
		walk_iconRow.setPadding(0, 0, 5, 5);
		walkIconTableLayout.addView(walk_iconRow);

		mLayout.addView(walkIconTableLayout);
		mainLayout.addView(tableLayout1, new LinearLayout.LayoutParams(Constant.CONTROL_DW / 2, LayoutParams.MATCH_PARENT));

		mainLayout.addView(mLayout, new LinearLayout.LayoutParams(Constant.VIEW_DW, LayoutParams.MATCH_PARENT));

		tableLayout1.setBackgroundColor(Color.BLACK);
		tableLayout2.setBackgroundColor(Color.BLACK);
		buttonLinear1.setBackgroundColor(Color.BLACK);
		buttonLinear2.setBackgroundColor(Color.BLACK);
		tableLayout1.setGravity(Gravity.TOP);
		tableLayout2.setGravity(Gravity.TOP);
		TableLayout tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER_HORIZONTAL);
		tl.addView(batteryImage, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, scaleValue(30)));
		tl.addView(home, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				scaleValue(50)));
		tl.addView(date, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				scaleValue(30)));
		tl.addView(time, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				scaleValue(30)));
		tableLayout1.addView(tl, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, scaleValue(140)));

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(nbiButton);
		nbiButton.setVisibility(View.INVISIBLE);
		nbiButton.setPadding(0, 0, 0, 0);
		buttonLinear1.addView(tl);

		addPadding1View();

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(menu);
		menu.setPadding(0, 0, 0, 0);
		buttonLinear1.addView(tl);

		addPadding1View();
		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(unlock);
		unlock.setPadding(0, 0, 0, 0);
		buttonLinear1.addView(tl);

		addPadding1View();
		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(rec);
		rec.setPadding(0, 0, 0, 0);
		buttonLinear1.addView(tl);
		addPadding1View();
		buttonLinear1.setOrientation(LinearLayout.VERTICAL);
		buttonLinear1.setGravity(Gravity.CENTER);
		tableLayout1.addView(buttonLinear1, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mainLayout.addView(tableLayout2,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

		TableLayout ly1 = new TableLayout(this);
		ly1.setGravity(Gravity.CENTER_HORIZONTAL);
		ly1.addView(user, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				scaleValue(90)));
		ly1.addView(userName, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, scaleValue(50)));
		tableLayout2.addView(ly1, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, scaleValue(140)));
		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(light_up);
		light_up.setPadding(0, 0, 0, 0);
		buttonLinear2.addView(tl);

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(mLightLevel);

		buttonLinear2.addView(tl);

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(light_down);
		light_down.setPadding(0, 0, 0, 0);
		buttonLinear2.addView(tl);

		addPadding2View();

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(play_back);
		play_back.setPadding(0, 0, 0, 0);
		buttonLinear2.addView(tl);

		addPadding2View();

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(camera);
		camera.setPadding(0, 0, 0, 0);
		buttonLinear2.addView(tl);

		buttonLinear2.setOrientation(LinearLayout.VERTICAL);
		buttonLinear2.setGravity(Gravity.CENTER);
		tableLayout2.addView(buttonLinear2, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	private void addPadding2View() {
		TableLayout tl = new TableLayout(this);
		TextView v = new TextView(this);

		v.setText("-1");
		v.setVisibility(View.INVISIBLE);

		tl.setGravity(Gravity.CENTER);
		tl.addView(v);
		buttonLinear2.addView(tl);
	}

	private void addPadding1View() {
		TableLayout tl = new TableLayout(this);
		TextView v = new TextView(this);

		v.setVisibility(View.INVISIBLE);
		tl.setGravity(Gravity.CENTER);
		tl.addView(v);
		buttonLinear1.addView(tl);
	}

	private void processViews() {
		playbackLayoutInit();
		mainLayoutInit();
	}

	// Returns the first "/mnt/sdcard/<type><n>" path that does not exist yet.
	private String isFileExist(String type) {
		int i = 1;

		while (true) {
			String newFilePath = "";
			String fileName = "";
			if (type.equals("image")) {
				fileName = type + i + ".jpg";
				newFilePath = "/mnt/sdcard/" + fileName;

			} else {
				fileName = type + i + ".mov";
				newFilePath = "/mnt/sdcard/" + fileName;
			}

			File file = new File("/mnt/sdcard/", fileName);
			if (!file.exists()) {
				filePath = newFilePath;
				break;
			}
			i++;
		}
		return filePath;
	}

	private void processControllers() {

		MainTouchListener mt = new MainTouchListener();
		MainClickListener mcl = new MainClickListener();

		menu.setOnClickListener(mcl);
		camera.setOnClickListener(mcl);
		rec.setOnClickListener(mcl);
		light_up.setOnClickListener(mcl);
		light_down.setOnClickListener(mcl);
		play_back.setOnClickListener(mcl);
		unlock.setOnClickListener(mcl);
		increase.setOnClickListener(mcl);
		decrease.setOnClickListener(mcl);
		playerView1.setOnClickListener(mcl);
		fillLayout.setOnClickListener(mcl);
		mLayout.setOnClickListener(mcl);
		playbackImageView.setOnClickListener(mcl);
		user.setOnClickListener(mcl);

		menu.setOnTouchListener(mt);
		camera.setOnTouchListener(mt);
		rec.setOnTouchListener(mt);
		light_up.setOnTouchListener(mt);
		light_down.setOnTouchListener(mt);
		play_back.setOnTouchListener(mt);
		unlock.setOnTouchListener(mt);
		increase.setOnTouchListener(mt);
		decrease.setOnTouchListener(mt);
		playerView1.setOnTouchListener(mt);
		fillLayout.setOnTouchListener(mt);
		mLayout.setOnTouchListener(mt);
		playbackImageView.setOnTouchListener(mt);
		user.setOnTouchListener(mt);
	}

	private void screenImageStatus() {

		if (screenMode == 0) {
			screenMode = 1;
			mainMiddleLayout.removeView(playbackImageView);
			fillLayout.addView(playbackImageView, new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			setContentView(fillLayout);

		} else if (screenMode == 1) {
			screenMode = 0;
			fillLayout.removeView(playbackImageView);
			mainMiddleLayout.addView(playbackImageView, new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			setContentView(playBackLayout);
		}

	}

	private void screenStatus() {
		displayZoom(false);

		if (playbackPath == 0){
			return;
		}
		if (screenMode == 0) {

			screenMode = 1;

			if (mLayout.getChildCount() > 0) {
				mLayout.removeAllViews();
			}
			playbackVideoTable.removeView(playerView1);

			if (playbackPath == 1 ||playMode == 2) {
				playerView1.changeLayoutSize(vWidth, vHeight);

				fillLayout.addView(playerView1, new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			if (playMode == 1) {
				videoLayout.removeView(videoControllerLayout);
				fillLayout.removeView(videoControllerLayout);
				fillLayout.addView(videoControllerLayout, new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}

			setContentView(fillLayout);

		} else if (screenMode == 1) {

			screenMode = 0;
			fillLayout.removeView(playerView1);

			if (playbackVideoTable.getChildCount()> 0) {
				playbackVideoTable.removeAllViews();
			}
			if (playbackVideoFrame.getChildCount() > 0) {
				playbackVideoFrame.removeAllViews();
			}

			fillLayout.removeView(walkIconTableLayout);

			mCurrentSize = 0;
			if (playMode == 2) {
				playerView1.changeLayoutSize(Constant.VIEW_DW, Constant.VIEW_DH);

				mLayout.addView(playerView1, new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				// the walk icon went with removeAllViews above and sits over the video again
				mLayout.addView(walkIconTableLayout);

				setContentView(mainLayout);

			} else {
				if (playbackPath == 1) {
					playbackVideoTable.addView(playerView1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				} else {
					playbackVideoTable.addView(playbackVideoFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					playbackVideoFrame.addView(videoViewProgressBarTable, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				}
				videoLayout.removeView(videoControllerLayout);
				fillLayout.removeView(videoControllerLayout);

				videoLayout.addView(videoControllerLayout);

				setContentView(playBackLayout);
			}
	 	}
	}

	private void displayZoom(Boolean isDisplay) {

		if (isDisplay) {
			if (isZoomDisplay == false) {
				isZoomDisplay = true;

				if (screenMode == 1 && mCurrentSize == 0) {
					fillLayout.addView(zoomTableLayout);
				} else {
					mLayout.addView(zoomTableLayout);
				}
			}

			if (isRunZoom == false) {
				isRunZoom = true;
				handler.postDelayed(disableZoom, 1000L);
			}

		} else {
			zoom_second = 0;
			isRunZoom = false;
			isZoomDisplay = false;
			if (screenMode == 1 && mCurrentSize == 0) {
				fillLayout.removeView(zoomTableLayout);
			} else {
				mLayout.removeView(zoomTableLayout);
			}
		}
	}

	private void enableAllButton(String name) {

		if (!name.equals("rec")) {
			rec.setEnabled(true);
			camera.setEnabled(true);

			light_up.setEnabled(true);
			light_down.setEnabled(true);
			playerView1.setEnabled(true);
			fillLayout.setEnabled(true);
			mLayout.setEnabled(true);

			if (playerView1.isRecord == false) {
				menu.setEnabled(true);
				play_back.setEnabled(true);
			}
		} else {
			menu.setEnabled(true);
			play_back.setEnabled(true);
		}
		increase.setEnabled(true);
		decrease.setEnabled(true);
	}

    private int mVideoWidth;
    private int mVideoHeight;
    private static int videoStream = -1;
    private float scale = 0.0F;
    private int zoomMultipleValue = 1;
    private int surface_dw = 0;
    private int surface_dh = 0;
    private boolean isPauseActivity = false;
    private int surfaceBestFitX = 0;
    private int surfaceBestFitY = 0;
    private Dialog dialog = null;

    private void disableAllButton(String notDisableButtonName) {

        menu.setEnabled(false);
        if (!notDisableButtonName.equals("rec")) {
            rec.setEnabled(false);
            light_up.setEnabled(false);
            light_down.setEnabled(false);
            camera.setEnabled(false);
            playerView1.setEnabled(false);
            fillLayout.setEnabled(false);
            mLayout.setEnabled(false);
        }
        increase.setEnabled(false);
        decrease.setEnabled(false);
        play_back.setEnabled(false);
    }

    private void displayRecW(boolean isDisplay) {
        if (screenMode == 1 && mCurrentSize == 0) {
            if (isDisplay) {
                fillLayout.addView(recWTableLayout);
            } else {
                fillLayout.removeView(recWTableLayout);
            }
        } else {
            if (isDisplay) {
                mLayout.addView(recWTableLayout);
            } else {
                mLayout.removeView(recWTableLayout);
            }
        }
    }
    private Thread recordTimeThread = null;

    // Stops the recording after 600 seconds.
    private void recordTimeDelay() {
        recRecordTime = 60 * 10;
        if (recordTimeThread == null) {
            recordTimeThread = new Thread() {
                @Override
                public void run() {
                    while (playerView1.isRecord) {
                        if (--recRecordTime < 0) {
                            playerView1.isRecord = false;
                            break;
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    recordTimeThread = null;
                }
            };
            newCachedThreadPool.execute(recordTimeThread);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == 10001) {
            deleteSmbFile();
        } else if (resultCode == 10002) {
            ArrayList<File> currentFileList;
            if (playbackPath == 0) {
                currentFileList = microSdFileNameList;
            } else {
                currentFileList = mobileFileNameList;
            }
            if (currentFileIndex >= currentFileList.size() - 1) {
                currentFileIndex = 0;
            } else {
                currentFileIndex += 1;
            }
            readFileSource();
            return;
        } else if (resultCode == 10003) {
            ArrayList<File> currentFileList;
            if (playbackPath == 0) {
                currentFileList = microSdFileNameList;
            } else {
                currentFileList = mobileFileNameList;
            }
            if (currentFileIndex == 0) {
                currentFileIndex = currentFileList.size() - 1;
            } else {
                currentFileIndex -= 1;
            }
            readFileSource();
            return;
        }
        handler.post(browseMode);
    }

    private void lockImage(int status) {
        if (status == 2) {
            if (!playerView1.isRecord) {
                rec.setImageBitmap(CommonMethod.getBitmapScale(
                        getResources(), R.drawable.rec_lock));
            }
            camera.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.camera_lock));
            light_up.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.light_up_lock));
            light_down.setImageBitmap(CommonMethod.getBitmapScale(
                    getResources(), R.drawable.light_down_lock));
            play_back.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.playback_lock));
            menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.menu_lock));
        } else if (status == 3) {
            play_back.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.playback_lock));
            menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.menu_lock));
        }

    }

    private void unlockImage(int status) {
        if (status == 2) {
            if (!playerView1.isRecord) {
                rec.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                        R.drawable.rec_normal));
                play_back.setImageBitmap(CommonMethod.getBitmapScale(
                        getResources(), R.drawable.play_back));
                menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                        R.drawable.menu));
            }
            camera.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.camera_normal));
            light_up.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.light_up));
            light_down.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.light_down));

        } else if (status == 3) {
            play_back.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.play_back));
            menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.menu));
        }
    }

    protected void setBrightnessLevel(int brightness_level) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = (float) brightness_level * (1f / 255f);
        getWindow().setAttributes(lp);
    }

    private void zoomDisplacement() {
        if (zoomMultipleValue == 1) {
            playerView1.setX(surfaceBestFitX);
        } else if (zoomMultipleValue == 2) {
            surfaceBestFitX = surfaceBestFitX - surface_dw / 4;
        } else if (zoomMultipleValue == 4) {
            surfaceBestFitX = surfaceBestFitX - surface_dw * 3 / 8;
        }
        if (surface_dh > vHeight) {
            surfaceBestFitY = -(surface_dh - vHeight) / 2;
        }
        playerView1.setX(surfaceBestFitX);
        playerView1.setY(surfaceBestFitY);
    }

    private void increaseZoomMultiple() {
        zoom_second = 4;
        if (zoomMultipleValue == 1) {
            if (screenMode == 1 && mCurrentSize == 0) {
            }
            zoomMultipleValue = 2;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x2));
        } else if (zoomMultipleValue == 2) {
            zoomMultipleValue = 4;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x4));
        } else {
            if (screenMode == 1 && mCurrentSize == 0) {
            }
            zoomMultipleValue = 1;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x1));
        }
    }

    private void decreaseZoomMultiple() {
        zoom_second = 4;
        if (zoomMultipleValue == 1) {
            if (screenMode == 1 && mCurrentSize == 0) {
            }
            zoomMultipleValue = 4;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x4));
        } else if (zoomMultipleValue == 4) {
            zoomMultipleValue = 2;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x2));
        } else {
            if (screenMode == 1 && mCurrentSize == 0) {
            }
            zoomMultipleValue = 1;
            multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
                    R.drawable.x1));
        }
    }

    private void changeSurfaceSize() {
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();
        int oriDw = dw;
        switch (mCurrentSize) {

            case 0:
                scale = (float) dh / (float) mVideoHeight;
                dw = (int) (mVideoWidth * scale);
                if (screenMode == 0) {
                    // centred: positive for a video narrower than the view, negative for a wider one
                    surfaceBestFitX = (Constant.VIEW_DW - dw) / 2;
                    playerView1.setX(surfaceBestFitX);
                } else {

                    if (oriDw > dw) {
                        surfaceBestFitX = (oriDw - dw) / 2;
                    } else {
                        surfaceBestFitX = (dw - oriDw) / 2;
                    }
                    playerView1.setX(surfaceBestFitX);
                }
                surfaceBestFitY = 0;
                break;
            default:
                break;
        }
        zoomDisplacement();

    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshUI();
        currentActivity = this;
        startShowDialog = true;
        if (dm != null) setLanguage(getResources(), dm);
    }

    private void refreshUI() {
        readLanguage();
        play_word.setText(R.string.play);
        play_word.setTextColor(Color.WHITE);
        play_word.setPadding(Constant.FUNCTION_WORD_LEFT_PADDING, 0, 0, 0);
        home.setText(getString(R.string.home));
        play_word.setTextSize(Constant.FUNCTION_WORD_SIZE);
        play_word.setTypeface(Typeface.DEFAULT_BOLD);

        user.setText(getString(R.string.text_user));
        currentSelectName = settings.getString(getString(R.string.user_value), "");
        userName.setText(currentSelectName);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (currentSelectName != null && !currentSelectName.trim().equals("")) {
            userName.setText(currentSelectName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonMethod.isIntent = false;
        isPauseActivity = true;

    }


    @Override
    protected void onStop() {
        super.onStop();

        clickId = -1;
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        playMode = 3;
        finishAllThread();
        CommonMethod.isFinish = false;
        if (playerView1 != null) {
            playerView1.stop();
        }
        mCmdHandler.removeCallbacks(sayHiRunnable);
        mCmdHandler.removeCallbacks(cmdRunnable);
        handler.removeCallbacks(showConnectionFail);

        unregisterReceiver(mWifiStateChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUVCCamReceiver);
        super.onDestroy();

    }


    public void SleepThread(int SleepMS) {
        try {
            Thread.sleep(SleepMS);
        } catch (InterruptedException e) {

        }
    }

    public void saveImage(Bitmap bitmap, String userDefineName, int bitmapType) {
        FileOutputStream ostream;
        String saveFilePath = saveFolderPath + "/" + currentSelectName;
        File savePath = new File(saveFilePath, "");
        String fname;
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        if (userDefineName.trim().equals("")) {
            calendar = Calendar.getInstance();
            String secondValue = CommonMethod.numberToAddZero(calendar.get(Calendar.SECOND));
            String minuteValue = CommonMethod.numberToAddZero(calendar.get(Calendar.MINUTE));
            String hourValue = CommonMethod.numberToAddZero(calendar.get(Calendar.HOUR_OF_DAY));
            String day = CommonMethod.numberToAddZero(calendar.get(Calendar.DAY_OF_MONTH));
            String month = CommonMethod.numberToAddZero(calendar.get(Calendar.MONTH) + 1);
            String year = (calendar.get(Calendar.YEAR)) + "";
            fname = year + "-" + month + "-" + day + "-" + hourValue + "-" + minuteValue
                    + "-" + secondValue + ".jpg";
        } else {
            fname = userDefineName.trim() + ".png";

        }

        File catchFiles = new File(saveFilePath, fname);
        if (!catchFiles.exists()) {
            try {
                catchFiles.createNewFile();
            } catch (IOException e) {
            }
        }
        try {
            ostream = new FileOutputStream(catchFiles);

            switch (bitmapType) {
                case 0:
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    break;
                case 1:
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                    break;
                default:

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    break;
            }
            ostream.flush();
            ostream.close();

            // JPEG snapshots are registered in the media gallery.
            if (bitmapType == 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, catchFiles.getAbsolutePath());
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(catchFiles)));
            }

        } catch (Exception e) {
        }
    }

    private boolean internetInfo() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            return false;
        } else {
            if (!info.isAvailable()) {
                return false;
            }

        }

        return true;
    }


    private void deleteSmbFile() {
        playMode = 0;
        if (playbackPath != 0) {
            handler.post(deleteFile);
        }
    }

    private void deleteFile(List<Integer> delFileIndexList) {
        if (playbackPath == 0) {
            Log.d("CareActivity", "delete smb begins");
            thread = new Thread() {
                public void run() {
                    deleteSmbFiles(cl480Ip, delFileIndexList);
                }
            };
            newCachedThreadPool.execute(thread);
        } else {
            Log.d("CareActivity", "delete mobile files");
            for (Integer delFileIndex : delFileIndexList) {
                deleteFile(delFileIndex.intValue());
            }
        }
    }

    public void showDeleteFileDialog(String title, String message, String leftButtonName, String rightButtonName) {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new CharSequence[]{getResources().getString(R.string.delete),
                            getResources().getString(R.string.cancel)},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (which == 0) {
                                CommonMethod.clickVoice(CareActivity.this);
                                deleteSmbFile();
                                isOpenVideo = false;

                                dialogInterface.cancel();
                                playbackClickId = -1;
                                dialog = null;
                            } else if (which == 1) {
                                CommonMethod.clickVoice(CareActivity.this);
                                dialog.cancel();
                                dialog = null;

                            }
                        }
                    });
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        }


    }

    public static int getVideoStream() {
        return videoStream;
    }

    public static void setVideoStream(int fileVideoStream) {
        videoStream = fileVideoStream;
    }

    public static int scaleValue(int value) {

        return (int) (value * Constant.SCALE_VALUE);
    }

    public static int scaleTextSize(int value) {
        return (int) (value * Constant.IMAGE_SCALE_VALUE);
    }


    private void exitApp() {
        finish();

    }

    public boolean onDown(MotionEvent event) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isYAxis = false;

        float ev1X = e1.getX();
        float ev2X = e2.getX();

        float ev1Y = e1.getY();
        float ev2Y = e2.getY();


        ArrayList<File> currentFileList;
        if (playbackPath == 0) {
            currentFileList = microSdFileNameList;
        } else {
            currentFileList = mobileFileNameList;
        }
        float valueX = Math.abs(ev1X - ev2X);
        float valueY = Math.abs(ev1Y - ev2Y);
        if (valueY > valueX) {
            isYAxis = true;
        } else {
            if (ev1X > ev2X) {

                if (currentFileIndex >= currentFileList.size() - 1) {
                    return isYAxis;
                } else {
                    currentFileIndex++;
                }
            } else if (ev1X < ev2X) {

                if (currentFileIndex == 0) {
                    return isYAxis;
                } else {
                    currentFileIndex--;
                }
            }

            playbackClickId = -1;
            playerView1.stop();

            readFileSourceFromOnFlying();
        }
        return isYAxis;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onDoubleTap(MotionEvent e) {
        // The shown picture's touches come here (main_surface): a double tap toggles full screen.
        if (currentPlayType == 2)
            screenImageStatus();
        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    public int getMediaCount() {
        if (fileNameList != null) {
            return fileNameList.size();
        } else {
            return 0;
        }

    }

    public int getMediaCurrentIndex() {
        return currentFileIndex;
    }

    @Override
    public void onDeleteActionListener(List<Integer> recursiveDelFileIndexList) {
        Log.d("CareActivity", "onDeleteActionListener");
        for (Integer delFileIndex : recursiveDelFileIndexList) {
            Log.d("CareActivity", "Delete File Index:" + delFileIndex);
        }
        deleteFile(recursiveDelFileIndexList);

        fileListFrame.removeView(mainMiddleLayout);

        fileListFrame.removeView(gridView);
        fileListFrame.removeView(gridViewProgressBarTable);

        fileListFrame.addView(gridView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        fileListFrame.addView(gridViewProgressBarTable, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fileAdapter = new FileAdapter(this, fileNameList, fileTouchListener, fileClickListener, mFileCheckListener, true);
        mRecursiveDelete.addActionListener(fileAdapter);
        gridView.setAdapter(fileAdapter);
        deleteTable.setVisibility(View.GONE);
        blankTable.setVisibility(View.GONE);
        microSDTable.setVisibility(View.VISIBLE);
        mRecursiveDelete.setVisibility(View.VISIBLE);
        mobileTable.setVisibility(View.VISIBLE);

        fileAdapter.resetFileItems();
        handler.post(refreshPlaybackFileAdapter);
    }

    @Override
    public void onCancelActionListener() {
        fileAdapter.resetFileItems();
        fileAdapter.refreshAdapter();
    }
	private boolean isCaptureImage = false;
	private boolean isFirstIntoPlayback = false; // 第一次进入回放模式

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
			if (playMode == 0) {
				return_main.performClick();
				return true;
			} else if (playMode == 1) {
				return_main.performClick();
				return true;
			} else if (playMode == 2) {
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
				if (width == 0 || height == 0) return;
				mPreviewSurface = holder.getSurface();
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
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				Log.v("CareActivity", "onSurfaceTextureUpdated");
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
			if(surfaceTexture != null) {
				mPreviewSurface = new Surface(surfaceTexture);
			}

		}

		public void changeLayoutSize(int displayWidth, int displayHeight) {
			this.displayWidth = displayWidth;
			this.displayHeight = displayHeight;
			setScale(displayWidth, displayHeight);

			if (this.getChildCount() > 0) {
				this.removeAllViews();
			}


			this.addView(mUvcCameraView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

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
			if (width == 0 || height == 0) {
				return;
			}
			matrix.setScale((float) displayWidth / (float) width,
					(float) displayHeight / (float) height);

		}

		public boolean isPause() {

			if (ff.isPause() == 1) {
				return true;
			} else {
				return false;
			}

		}

		public void stop() {

			isOpen = false;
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
				// the size changeSurfaceSize fits to the window
				mVideoWidth = width;
				mVideoHeight = height;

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

				matrix.setScale((float) displayWidth / (float) width,
						(float) displayHeight / (float) height);

				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				videoArray1 = new byte[bitmap.getByteCount()];

				isStartDecord = true;
				ff.decodedFrame(videoArray1);
				isStartDecord = false;
				isUseJni = false;
				isOpen = false;
			}

			if (playMode == 2) {
				// reopen the live stream after a short delay
				playThread = new Thread() {
					public void run() {

						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The activity may have been destroyed, or the live view left, while this
						// thread slept. An empty source means the USB camera is shown: its detach
						// starts the stream again.
						String source = CareApplication.getRtspSource();
						if (!isDestroy && playMode == 2 && !source.equals("")) {
							playerView1.play(source);
						}
					}
				};
				if (!isDestroy) {
					newCachedThreadPool.execute(playThread);
				}

			} else {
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
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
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
			if ((mEncoder == null) && (mCaptureState == CAPTURE_STOP)) {
				mCaptureState = CAPTURE_PREPARE;
				final String path = getCaptureFile(saveFolderPath, ".mp4");

				// Only the last "mp4", the extension, becomes "png".
				String ppath = path.substring(0, path.lastIndexOf("mp4")) + "png";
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
							// Dropping back to STOP, with no encoder, lets a later call try to
							// start recording again.
							mEncoder = null;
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


		private final String getCaptureFile(final String folderPath, final String ext) {
			final File dir = new File(folderPath, CareActivity.currentSelectName);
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
					if (ostream != null) {
						ostream.flush();
						ostream.close();
						ostream = null;
					}
				} catch (Exception e) {
				}

				try {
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
			// The full path is stored here, as the scan broadcast below carries it.
			values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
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
				if (isDrawBitmap) {
					isDrawBitmap = false;
				}
			}

			if (playMode != 2) {
				try {
					Thread.sleep(1000 / playbackFps);
				} catch (InterruptedException e) {
				}
			}

		}


		public void playVideo(byte[] videoArray) {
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
	private static int LOCAL_RECORD_STATE = 103; // 本地录像状态，录像状态

	private int showCmdLogNum = 10; // 剩余点击次数，小于0时显示命令日志

	/**
	 * activity主控件点击监听器
	 */
	private class MainClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() != R.id.disable) {
				CommonMethod.clickVoice(CareActivity.this); // 点击声音
				showCmdLogNum = 10; // 只要点击有点击声音，还原点击次数
			}

			switch (v.getId()) {
			/** 获取NBI模式 */
			case 0:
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
				// device if a remote recording is still flagged. It is sent once, as the flag is
				// cleared first.
				if (isRemoteRecord) {
					isRemoteRecord = false;
					sendAppRecordStopCmd();
				}
				break;

			/** 增大光圈 */
			case R.id.main_light_up:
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
				showCmdLogNum--;
				if (showCmdLogNum < 0) {
					handler.sendEmptyMessage(22);
				}
				break;

			default:
				break;
			}

			clickId = -1;
		}

	}

	/**
	 * activity主控件触摸事件监听器
	 */
	class MainTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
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
				if (dialog == null) {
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

					if (playerView1.isOpen) {
						playerView1.startPlayFFmpeg();
					} else {
						playThread = new Thread() {
							public void run() {
								// The list and index are read when the thread runs, so a change
								// made before then selects a different file.
								playerView1
										.play(fileNameList.get(currentFileIndex)
												.getAbsolutePath());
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
					firClick = (int) System.currentTimeMillis();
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
			playbackClickId = -1;
		}

	}

	private class PlaybackTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (playbackClickId < 0 || v.getId() == playbackClickId) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
	
	public class FileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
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

		public void onClick(int deleteFileIndex, boolean isChecked) {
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
}
