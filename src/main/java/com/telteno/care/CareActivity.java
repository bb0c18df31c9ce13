package com.telteno.care;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.telteno.widget.RecursiveImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import jcifs.smb.SmbFile;
import org.json.JSONObject;

public class CareActivity extends Activity implements 
		GestureDetector.OnDoubleTapListener, 
		GestureDetector.OnGestureListener, RecursiveImageButton.onActionListener, ResetToDefaultActivity.OnResetStatusListener {
	
	/**
	 * Value of mLocalRecordState when no local recording is running.
	 */
	private static int LOCAL_RECORD_IDLE = 101;

	private boolean isScreenLock = false;
	private boolean isZoomDisplay = false;
	private boolean isRunZoom = false;
	private int zoom_second = 0; 
	private int minuteValue = 0;
	private int hourValue = 0;
	private int day = 0;
	private int month = 0;
	private int year = 0;
	private boolean isVideoControllerDisplay = false; // used to record video controller status
	private boolean isRunVideoController = false; // used to avoid thread of videoController is running
	private int videoControllerDisplaySecond = 0; // video controller disappear second
	private Player1 playerView1;

	private LinearLayout mainLayout;
	private TableLayout videoViewProgressBarTable;
	private TableLayout gridViewProgressBarTable;
	private TableLayout playbackVideoTable;
	private FrameLayout playbackVideoFrame;
	private GridView gridView;
	public RecursiveImageButton mRecursiveDelete;

	private FileClickListener fileClickListener;
	private FileTouchListener fileTouchListener;
	private FileCheckListener mFileCheckListener;
	private FileAdapter fileAdapter = null;
	private ArrayList<File> microSdFileNameList;
	private ArrayList<File> mobileFileNameList;

	private int playMode = 3;
	private int currentPlayType = 0;
	private int playbackPath = 1;
	private boolean isVideoFinish = true;
	private ExecutorService newCachedThreadPool = null;
	private int mLocalRecordState = LOCAL_RECORD_IDLE;
	private boolean isRemoteRecord = false;
	private boolean isUVCCameraPreview = false;

	public static String batteryValue = "";
	private int firClick = 0;
	private int secClick = 0;
	private int touchScreenCount = 0;
	
	private TextView date;
	private TextView time;

	private ImageButton camera;
	private ImageButton rec;
	private ImageView batteryImage;
		
	private Thread thread = null;
	
	private Runnable setBatteryImage = new Runnable() {
		public void run() {
			// A non-numeric batteryValue leaves the icon unchanged. Thresholds are inclusive upper
			// bounds: for example, "35" shows battery_25 and "81" shows battery_100.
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
				batteryImage.setAlpha(1f);
			}
		}
	};
	
	public Runnable setGreyBatteryImage = new Runnable() {
		public void run() {
			batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.battery_2));
			batteryImage.setAlpha(0.2f);
		}
	};
	
	private Runnable runTime = new Runnable() {
		public void run() {
			// The stored month is zero-based, so 1 is added before display. For example, month 0
			// shows as month 1.
			date.setText(year + "/" + CommonMethod.numberToAddZero(month+1) + "/" + CommonMethod.numberToAddZero(day));
			time.setText(CommonMethod.numberToAddZero(hourValue) + ":" + CommonMethod.numberToAddZero(minuteValue));
		}
	};
	
	private Runnable mainViewStart = new Runnable() {
		// Posted through the handler so the content view is set on the main thread.
		public void run() {
			setContentView(mainLayout);
		}
	};
	
	private Runnable recOnIconDelayTime = new Runnable() {
		public void run() {
			// Together with recOffIconDelayTime this alternates the record icon every 500 ms while
			// playerView1.isRecord is true, so the icon blinks. The first run after recording ends
			// stops the recorder, resets mLocalRecordState and restores the icon.
			if (playerView1.isRecord) {
				rec.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.rec_normal_press));
				handler.postDelayed(recOffIconDelayTime, 500);
			} else {
				if (isUVCCameraPreview) {
					playerView1.stopUVCRecord();
					mLocalRecordState = LOCAL_RECORD_IDLE;
				} else {
					playerView1.stopRecord();
					mLocalRecordState = LOCAL_RECORD_IDLE;
					// The stop command is sent only once, because isRemoteRecord is cleared first.
					if (isRemoteRecord) {
						isRemoteRecord = false;
						sendAppRecordStopCmd();
					}
				}
				// While the screen is locked the buttons stay disabled and the lock icon is shown.
				// Only an unlocked screen re-enables them.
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

	private Runnable cameraIconDelayTime = new Runnable() {
		public void run() {
			// Restores the normal camera icon after the delayed post.
			CommonMethod.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_normal);
			camera.setImageBitmap(CommonMethod.imageScale(CommonMethod.bitmap));
		} 
	};

	private Runnable disableZoom = new Runnable() {
		public void run() {
			// Runs once per second until zoom_second reaches 0. For example, zoom_second = 3 hides
			// the zoom on the fourth run, about 3 s later.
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

	private Runnable playbackFinish = new Runnable() {
		// Hides the controller and resets the play layout before isVideoFinish marks playback as
		// done.
		public void run() {
			disappearVideoController(true);
			controllerPlayLayout();
			isVideoFinish = true;
		} 
	};
	
	private Runnable touchScreenFunciton = new Runnable() {
		public void run() {
			// Two touches whose click values differ by less than 300 count as a double tap. The
			// counters are reset after every evaluation, whatever the result.
			if (secClick - firClick < 300 && touchScreenCount >= 2) {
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
			touchScreenCount = 0;
			firClick = 0;
			secClick = 0;
		} 
	};
	
	private int filePlaybackClickId = -1;
	private SmbFile[] smbFileList = null;
	private String errorStr = "";
	
	private Runnable deleteFile = new Runnable() {
		public void run() {
			if (playbackPath==0) {
				if (microSdFileNameList.size() > 0) {
					deleteFile();
				}
				isDeleteVideoFile = false;
			} else if (mobileFileNameList.size() > 0) {
				// When currentPlayType is 1 the player is stopped before the mobile file is
				// deleted.
				if (currentPlayType==1) {
					playerView1.stop();
				}
				deleteFile();
			}
			// The list is always reloaded afterwards, even when nothing was deleted.
			handler.post(refreshPlaybackFileAdapter);
		}
	};
	
	private int downloadFailIndex = -1;
	private boolean isDeleteVideoFile = false;
	
	public Runnable refreshFileAdapter = new Runnable() {
		public void run() {
			fileAdapter.refreshAdapter();
		}
	};
	
	private int playbackClickId = -1;
	
	public Runnable refreshPlaybackFileAdapter = new Runnable() {
		public void run() {
			gridView.setAdapter(fileAdapter);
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
			// Drops any SD listing still queued, so it cannot overwrite the mobile list loaded
			// below.
			handler.removeCallbacks(setPlaybackSdFile);
		}
	};
	
	public Runnable setPlaybackSdFile = new Runnable() {
		public void run() {
			gridViewProgressBarTable.setVisibility(View.INVISIBLE);
			// Each new adapter is registered with mRecursiveDelete so recursive delete actions
			// reach the list now shown.
			fileAdapter = new FileAdapter(CareActivity.this, microSdFileNameList, fileTouchListener, fileClickListener,
					mFileCheckListener);
			mRecursiveDelete.addActionListener(fileAdapter);
			gridView.setAdapter(fileAdapter);
			downloadPenguinFile();
			// A view can have only one parent, so both containers are emptied before
			// playbackVideoFrame and videoViewProgressBarTable are added again. Otherwise addView
			// throws IllegalStateException.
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
	
	public Runnable setPlaybackMobileFile = new Runnable() {
		public void run() {
			gridViewProgressBarTable.setVisibility(View.INVISIBLE);
			// Reuses the current adapter rather than creating one, so fileAdapter must already
			// exist. It is not registered again with mRecursiveDelete.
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
	
	public Runnable refreshPlaybackSDFile = new Runnable() {
		public void run() {
			gridViewProgressBarTable.setVisibility(View.INVISIBLE);
			fileAdapter = new FileAdapter(CareActivity.this, microSdFileNameList, fileTouchListener, fileClickListener,
					mFileCheckListener);
			mRecursiveDelete.addActionListener(fileAdapter);
			gridView.setAdapter(fileAdapter);
		}
	};
	
	private double startPlayTime = 0;
	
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
	
	private Runnable browseMode = new Runnable() {
		public void run() {
			browseMode();
		}
	};
	
	private Runnable startVideo = new Runnable() {
		public void run() {
			startVideo();
		}
	};
	
	private boolean isReadyOpenVideo = false;
	private boolean isOpenVideo = false;
	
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
	
	private int clickId = -1;
	
	public static ArrayList<JSONObject> cmdList;
	public static boolean forceNextCmd = false;
	
	private int recRecordTime = 0;
	
	private boolean isNBICmdAlive = false;
	
	private Toast toast = null;
	
	public Runnable receiverCmdToast = new Runnable() { 
		@Override
		public void run() { 
			// Cancels the previous toast so rapid commands replace each other instead of queueing.
			if (toast!=null) {
				toast.cancel();
			}
			toast = Toast.makeText(CareActivity.this, receiverJsonObject.toString(), Toast.LENGTH_SHORT);
			toast.show();
		} 
	};
	
	private JSONObject receiverJsonObject;
	
	private BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) { 
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean isConnected = false;
				if (wifi!=null && wifi.isConnected()) {
					isConnected = true;
				}
				if (isConnected) {
					// Once Wi-Fi connects, any queued commands are dropped and the next command is
					// forced. cmdList must be initialised before this receiver is registered.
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
					// Only the connectivity broadcast also requests fresh device info.
					getCl480Info(true);
					forceNextCmd = true;
				}
			}
		}
	};
}
