package com.telteno.care;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import com.telteno.widget.RecursiveImageButton;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the camera view and drives the device through a queue of JSON commands that one worker
 * thread hands to the main thread one at a time.
 */
public class CareActivity extends Activity implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener,RecursiveImageButton.onActionListener,ResetToDefaultActivity.OnResetStatusListener
{
	/**
	 * Static command queue filled by the send*Cmd methods, the battery poller and the periodic hi,
	 * and drained from the head by mCmdProcThread.
	 */
	public static ArrayList<JSONObject> cmdList = null;
	
	private JSONObject cmdJsonobject;
	private MediaPlayer logoMp;
	private ImageButton play;
	private Player1 playerView1;
	private TextView userName;
	private int vWidth = 0;
	private int vHeight = 0;
	private int dpi = 0;
	private ExecutorService newCachedThreadPool = null;
	private JSONObject cmdJson = null;
	
	private Dialog errorDialog = null;

	private boolean isDestroy = false;

	/**
	 * Created with the activity, so its posts run on the main thread; this is how queued commands
	 * reach cmdRunnable.
	 */
	public Handler mCmdHandler = new Handler();

	/**
	 * Shows the battery icon dimmed to 20% opacity until a real level is known.
	 */
	public Runnable setGreyBatteryImage = new Runnable() {
		@Override
		public void run() {
			batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.battery_2));
			batteryImage.setAlpha(0.2f);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		currentActivity = this;
		isDestroy = false;

		CommonMethod.isFinish = false;
		CommonMethod.isTurnMenu =false;
		CommonMethod.isVideoStreamChange = false;
		CommonMethod.isVideoModeChange = false;
		CommonMethod.isShowDialog = false;
		
		  IntentFilter intentFilter = new IntentFilter();
		// 注册一个广播
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络状态改变广播
        registerReceiver(mWifiStateChangedReceiver, intentFilter);

		intentFilter = new IntentFilter("android.intent.action.uvc_cam_connected");
		intentFilter.addAction("android.intent.action.uvc_cam_disconnected");
		LocalBroadcastManager.getInstance(this).registerReceiver(mUVCCamReceiver,
				intentFilter);

		handler.post(setGreyBatteryImage);

		playMode = 2;

		settings = getSharedPreferences("TELTENOInfo", 0);
		
		//让屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//获取屏幕分辨率
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		vWidth = dm.widthPixels;
		vHeight = dm.heightPixels;	
		dpi = dm.densityDpi;
		// Runs the UI scale calculation only while both scale values are still exactly 1.0f.
		if(Constant.SCALE_VALUE == 1.0f && Constant.IMAGE_SCALE_VALUE == 1.0f)
		{
			Constant.UICalculate(vWidth, vHeight, dpi);
		}
		
			// Lifts StrictMode checks on this thread so disk and network calls made from the main
			// thread, such as the UDP send, are not flagged.
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();  
		    StrictMode.setThreadPolicy(policy);
		
		//开机后隐藏状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The no-title feature requested above must stay before setContentView; requesting it
		// afterwards throws.
		setContentView(R.layout.telteno_care_logo);


		logoMp = MediaPlayer.create(this, R.raw.opcomlinklogo);
		logoMp.start();
		logoMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer paramAnonymousMediaPlayer)
			{
				logoMp.stop();
				logoMp.release();
			}
		});

		if(CommonMethod.intent == null)
		{
			CommonMethod.intent = new Intent();
		}
		
		cmdList = new ArrayList<JSONObject>();

		newCachedThreadPool = Executors.newCachedThreadPool();
		
		// initFileData writes the user name into userName, so the views have to be set up before
		// it runs.
		processViews();
		processControllers();

		receiverCmdSocketData();

		playThread = new Thread(){
			@Override
			public void run(){
				String rtspSource = CareApplication.getRtspSource();
				// An empty RTSP source means the USB (UVC) camera is played instead.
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
					if(cmdList.size() > 0)
					{
						// Cleared elsewhere once the main thread has finished with cmdJson; until
						// then no further command is taken.
						waitCmdProcess = true;
						cmdJson = cmdList.get(0);
						cmdList.remove(0);
						
						mCmdHandler.post(cmdRunnable);
						// Reset only after posting, so a skip requested before this point is
						// discarded and does not release the new command.
						CareActivity.forceNextCmd = false;
						
						// Polls every 500 ms until the command is handled or forceNextCmd skips
						// it.
						while(waitCmdProcess && !CareActivity.forceNextCmd)
						{
							SleepThread(500);
						}
						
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
		
		// Startup order: message 19 now, message 18 after 1000 ms, and the logo layout is replaced
		// by mainLayout after 1500 ms.
		handler.sendEmptyMessage(19);
		handler.postDelayed(mainViewStart, 1500);
		handler.sendEmptyMessageDelayed(18, 1000);
		


		initFileData();
		
	    // Runs before sayHiRunnable, so with current_time still 0 the light-level and firmware
	    // requests get ids "1" and "2".
	    getCl480Info(false);

		deletePenguinFile();

		ResetToDefaultActivity.setOnResetStatusListener(this);


		// Only an RTSP device is greeted: the first hi after 15 ms, then one every 15 s.
		if(!CareApplication.getRtspSource().equals("")){
			//启动检测CL480是否匹配成功
			mCmdHandler.postDelayed(sayHiRunnable, 15);
			handler.postDelayed(showConnectionFail, 90 * 1000);
		}
	}

	private void sendHiCmd(){
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_hi));
			// Inserted at the head so the hi jumps ahead of every command already waiting.
			cmdList.add(0, cmdJsonobject);
		}
		catch (JSONException e)
		{
		}
	}

	Runnable sayHiRunnable = new Runnable() {
		@Override
		public void run() {
			sendHiCmd();
			mCmdHandler.postDelayed(this, 15 * 1000);
		}
	};

	private Runnable showConnectionFail = new Runnable() {
		@Override
		public void run() {
		}
	};
	
	private boolean waitCmdProcess = false;

	public static ArrayList<String> userList = null;
	public static String currentSelectName = "";
	public static File docFile = null;
	public static File file = null;
	public static String path = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static boolean forceNextCmd = false;
	public static SharedPreferences settings = null;
	public static String storage = "0";
	
	public static String language = "";
	
	public static DisplayMetrics dm = null;
	
	/**
	 * Non-numeric level text counts as not at maximum; any value of 10 or more counts as maximum.
	 */
	boolean isLightMax()
	{
		int max = LIGHT_MAX_LEVEL;
		int min = LIGHT_MIN_LEVEL;
		
		int lightLevel = 0;
		try
		{
			lightLevel = Integer.parseInt(mLightLevel.getText().toString());
		}
		catch(Exception e)
		{
			return false;
		}
		
		if(lightLevel >= max)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Non-numeric level text counts as not at minimum; any value of 0 or less counts as minimum.
	 */
	public boolean isLightMin()
	{
		int max = LIGHT_MAX_LEVEL;
		int min = LIGHT_MIN_LEVEL;
		
		int lightLevel = 0;
		try
		{
			lightLevel = Integer.parseInt(mLightLevel.getText().toString());
		}
		catch(Exception e)
		{
			return false;
		}
		
		if(lightLevel <= min)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private void finishAllThread()
	{
		
		// The loops stop at their next check of these flags.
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
	
	public void readLanguage()
	{
		language = settings.getString(getString(R.string.language_value), "");
		// On first run the language comes from the device country: the Taiwan or China code if it
		// matches, otherwise the US code, and the choice is stored.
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
	 * Any language other than the Taiwan or China code gives English.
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
		// With a null dm the locale is set on the configuration but updateConfiguration is not
		// called.
		if(dm != null)    //如果该参数为null则不更新返回值
		{
			res.updateConfiguration(conf, dm);//更新配置
		}
	}
	
	private void initFileData()
	{
		//初始化用户信息
		userList = new ArrayList<String>();
		docFile = new File(getCacheDir() + "/" + getString(R.string.user_save_path_name));
		// First run creates the user file holding only the default user and stores that user as
		// the current one; later runs read the list and take the stored name, "" if none.
		if(!docFile.exists())
		{
			try
			{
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

	        CommonMethod.readInStream(docFile, userList);
			currentSelectName = settings.getString(getString(R.string.user_value), "");
			userName.setText(currentSelectName);
		}
		//初始化存储文件位置
		file = new File(path+"/TELTENOCare","");

		if(!file.exists())
		{
			file.mkdirs();
		}
		storage = settings.getString(getString(R.string.storage_value), "");
		// Storage defaults to "0" and that default is saved so later reads find it.
		if(storage.equals(""))
		{
			storage = "0";
			settings.edit().putString(getString(R.string.storage_value), storage).commit();
		}
	}
	
	public static Activity currentActivity = null;

	private boolean startShowDialog = false;

	public void showAlertDialog(final String title, String message,
			final String leftButtonName, final String rightButtonName)
	{
		// Only one dialog at a time, and none until startShowDialog is set.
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
					// Both buttons clear errorDialog so the next call can show a new dialog.
					errorDialog.dismiss();
					errorDialog = null;
				}
			});
			// An empty right button name gives a one-button dialog.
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
	
	public static String firmwareVersion = "";
	private TextView mLightLevel;
	private boolean mCmdProceStart = true;
	private boolean mGetBatteryStart = true;
	private boolean mReceiverStart = true;
	
	private Thread receverCmdSocketThread = null;
	private Thread mGetBattryStatusThread = null;
	private Thread mCmdProcThread = null;
	private Thread playThread = null;
	
	private String rtspStr = "rtsp://10.10.10.254:554/live";
	private static int LIGHT_MAX_LEVEL = 10;
	private static int LIGHT_MIN_LEVEL = 0;
	private Calendar calendar = null;
	private int secondValue = 0;
	private int minuteValue = 0;
	private int hourValue = 0;
	private int day = 0;
	private int month = 0;
	private int year = 0;
	private int playMode = 3;
	
	private DatagramSocket mSocket = null;
	private String cl480Ip = "10.10.10.254";
	
	public void setRtspUrl(String url)
	{
		cl480Ip = url;
		rtspStr = "rtsp://" + url + ":554/live";
	}
	
	private void getCl480Info(boolean isGetImmeVersion)
	{
		sendGetLightLevelCmd();
		// Firmware is requested only while unknown, unless isGetImmeVersion forces it.
		if(firmwareVersion.equals("") ||
				isGetImmeVersion)
		{
			sendGetFirmwareCmd();
		}
		
		// The battery poller is created only once; it queues a battery request every 30 s and ends
		// when its sleep is interrupted.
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
	
	private void initLocalDateTime()
	{
		calendar = Calendar.getInstance();
		secondValue = calendar.get(Calendar.SECOND);
		minuteValue = calendar.get(Calendar.MINUTE);
		hourValue = calendar.get(Calendar.HOUR_OF_DAY);
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts January as 0.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private Runnable mainViewStart = new Runnable() {
		@Override
		public void run() {
			setContentView(mainLayout);
		}
	};
	
	private long current_time = 0;
	private void sendGetFirmwareCmd()
	{
		cmdJsonobject = new JSONObject();
		// Adds 1 instead of reading the clock, so requests queued together in one call keep
		// distinct ids.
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
	
	private void sendLightUpCmd()
	{
		cmdJsonobject = new JSONObject();
		// Commands built from user actions take the wall-clock time in milliseconds as their id.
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
	
	private void sendGetDateTimeCmd()
	{
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_get_date_time));
		}
		catch (JSONException e)
		{
			
		}
	}
	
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
	
	private void sendSetNBIModeCmd()
	{
		cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try
		{
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			// Sends the opposite of the current state, "1" while NBI is off and "0" while it is
			// on, so each call asks for a toggle.
			cmdJsonobject.put(getString(R.string.key_value), !isOpenNbi ? "1" : "0");
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_set_nbi_mode));
		}
		catch (JSONException e)
		{
			
		}
		cmdList.add(cmdJsonobject);
	}
	
	private boolean isOpenNbi = false;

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
	 * is month, day, hour, minute and year, in that order.
	 */
	public void sendDateTimeCmd()
	{
		JSONObject cmdJsonobject = new JSONObject();
		current_time += 1;
		try
		{
			String timeDate = CommonMethod.numberToAddZero(month) + CommonMethod.numberToAddZero(day) + CommonMethod.numberToAddZero(hourValue)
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
	 * Sends to port 19998; nothing is sent while mSocket is null, and every send error is dropped.
	 */
	private void snedUDPBroadcastSocket(JSONObject sendData)
	{
		try
		{
			InetAddress serverAddress = InetAddress.getByName(getString(R.string.brocast_ip));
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
	
	public void receiverCmdSocketData()
	{
		mSocket = CareApplication.getCmdSocket();
		
		// Datagrams longer than 2048 bytes are cut to the buffer size.
		byte[] buf = new byte[2 * 1024];
		final DatagramPacket dgram = new DatagramPacket(buf, buf.length);
		
		// Only one receiver thread per activity instance.
		if(receverCmdSocketThread == null)
		{
			receverCmdSocketThread = new Thread(){
				@Override
				public void run(){
					while(mReceiverStart)
					{
						try
						{
							// The 100 ms pause comes before each receive, so it delays every
							// packet and is where an interruption ends the loop.
							Thread.sleep(100);
							mSocket.receive(dgram);
							String packet_ip_addr = dgram.getAddress().getHostAddress();
							String data = new String(dgram.getData(),dgram.getOffset(), dgram.getLength());

							processData(packet_ip_addr, data);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							break;
						}
						catch (IOException e)
						{
							// Any socket error ends the receiver for good.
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
	
}
