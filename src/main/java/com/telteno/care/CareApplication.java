/*
 * Holds process-wide state for the app in static fields and hands it out through static getters.
 * onCreate binds one UDP socket, sets up Universal Image Loader, creates the guide folder, records
 * the app version and starts a USBMonitor whose listener manages a single UVC camera. When a USB
 * camera connects, the RTSP source is cleared, any old camera is destroyed, and a new one is
 * opened and sized on EXECUTER under mSync; then a connected broadcast goes out. Disconnect and
 * detach put the RTSP address back.
 */
package com.telteno.care;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.telteno.video.SurfaceEncoder;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.io.File;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CareApplication extends Application {

	private static final String TAG = "CareApplication";
	private static final boolean DEBUG = true;
	private static ImageLoader mImageLoader;
	/**
	 * getCmdSocket and getServerSocket both return mSocket, the one socket this class opens.
	 */
	private static DatagramSocket mSocket = null,brocastSocket =null;
	private static USBMonitor mUSBMonitor;
	private static UsbDevice mUsbConnectedDevice;
	private static USBMonitor.UsbControlBlock mUsbConnectedCtrlBlock;
	private static UVCCamera mUVCCamera;
	private static String mAppVersion;
	private static int mSocketPort = 19998;
	private static int mServerSocketPort = 19998;
	private static String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String mQuideGuidePath = path + "/TELTENOCare/QuideGuide";
	
	/**
	 * Read once at class load: the host comes from the system property cl480.ip, or from the
	 * literal default when that property is unset.
	 */
	private static final String RTSP_SOURCE = "rtsp://" + System.getProperty("cl480.ip", "10.10.10.254") + ":554/live";
	/**
	 * Empty while a USB camera is connected and RTSP_SOURCE otherwise, so an empty value marks the
	 * USB source.
	 */
	private static String mRtspSource = RTSP_SOURCE;

	private static final int KEEP_ALIVE_TIME = 10;
	private static final int CORE_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE = 4;
	/**
	 * With an unbounded queue, ThreadPoolExecutor never starts threads beyond the core size, so
	 * submitted camera builds run one at a time in order.
	 */
	protected static final ThreadPoolExecutor EXECUTER = new ThreadPoolExecutor(
	        CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
	        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	/**
	 * Guards mUVCCamera and the connected device fields; getUVCCamera blocks while a camera is
	 * being built under it.
	 */
	private static final Object mSync = new Object();
	@Override
	public void onCreate() {

		super.onCreate();
		// The static check keeps an already bound socket; if binding port 19998 throws, mSocket
		// stays null and both socket getters return null.
		if (mSocket == null) {
			try {
				mSocket = new DatagramSocket(mSocketPort);
			} catch (SocketException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		initImageLoader(getApplicationContext());
		 createQuideGuideDir();
		 getSystemAppVersion();
	     // The monitor is created last, after version and loader setup; register starts delivering
	     // device events to mOnDeviceConnectListener.
	     mUSBMonitor = new  USBMonitor(this, mOnDeviceConnectListener);
	     mUSBMonitor.register();
	}

	public List<UsbDevice> getUVCDevices() {
		// Only the first filter from device_filter is used, so the XML must define at least one;
		// otherwise get(0) throws IndexOutOfBoundsException.
		final List<DeviceFilter>  filters = DeviceFilter.getDeviceFilters(getApplicationContext(), R.xml.device_filter);
	     return mUSBMonitor.getDeviceList(filters.get(0));
	}
	private void getSystemAppVersion(){
		 
		 String versionName = "";
		
	     try {
	          versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
	     } catch (PackageManager.NameNotFoundException e) {
	          e.printStackTrace();
	     }
	     // If the package lookup fails, versionName stays empty and the stored version is just
	     // "v".
	     mAppVersion="v"+versionName;
	}
	public static String getAppVersion() {
		return mAppVersion;
	}
	private void createQuideGuideDir() {
		File file = new File(mQuideGuidePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d(TAG, "onTerminate");
		// Android does not call onTerminate on production devices, so this cleanup runs only in
		// emulated process environments.
		mUSBMonitor.unregister();
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
			
		}
	    brocastSocket = null;  
		if (brocastSocket != null) {
			brocastSocket.close();
			brocastSocket = null;

		}
	brocastSocket = null;
}

	public static String getRtspSource() {
		return mRtspSource;
	}

	public static DatagramSocket getCmdSocket() {
        return mSocket;
    }
	public static DatagramSocket getServerSocket() {
        return mSocket;
    }

	private static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// LIFO order loads the most recently requested image first, and images kept in memory are
		// capped at 90 by 90 pixels.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(3)
				.defaultDisplayImageOptions(defaultOptions)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheExtraOptions(90, 90)
				.discCacheExtraOptions(90, 90, null)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		
	}
	public static ImageLoader getImageLoader() {
	        return mImageLoader;
	}
	public static void freeUVCCamera() {
		// Only drops the static reference; it does not destroy the camera, so the caller owns its
		// release.
		mUVCCamera = null;
	}
	public static UVCCamera getUVCCamera() {
		synchronized(mSync) {
			return mUVCCamera;
		}
	}
	private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
		@Override
		public void onAttach(final UsbDevice device) {
			if (DEBUG) Log.v(TAG, "onAttach");
			mUSBMonitor.requestPermission(device);
		}

		@Override
		public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
			if (DEBUG) Log.v(TAG, "onConnect");
			synchronized(mSync){
			mRtspSource = "";
			mUsbConnectedDevice = device;
			mUsbConnectedCtrlBlock = ctrlBlock;
			// Java monitors are reentrant, so this inner block on mSync, which is already held,
			// proceeds without waiting.
			synchronized(mSync){
				// Any previous camera is destroyed, and dropped, before the executor builds a new one.
				if (mUVCCamera != null) { mUVCCamera.destroy(); mUVCCamera = null; }
			}
			// onConnect returns once the task is queued; opening and sizing the camera happen on
			// the executor thread.
			EXECUTER.execute(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "build a uvc camera");

					// getUVCCamera waits until the camera is opened and configured, or null.
					synchronized(mSync){
					mUVCCamera = new UVCCamera();
					mUVCCamera.open(ctrlBlock);

					Log.i(TAG, "supportedSize:" + mUVCCamera.getSupportedSize()+"length:"+mUVCCamera.getSupportedSize().length());
					// A long list of supported sizes means the camera can do 1280x720
					if((mUVCCamera.getSupportedSize().length()>200)){
						// The preview size statics and the SurfaceEncoder frame size are always
						// set to the same pair.
						UVCCamera.DEFAULT_PREVIEW_WIDTH = 1280;
						UVCCamera.DEFAULT_PREVIEW_HEIGHT = 720;
						SurfaceEncoder.FRAME_WIDTH = 1280;
						SurfaceEncoder.FRAME_HEIGHT = 720;
					}
					else{
						UVCCamera.DEFAULT_PREVIEW_WIDTH = 640;
						UVCCamera.DEFAULT_PREVIEW_HEIGHT = 480;
						SurfaceEncoder.FRAME_WIDTH = 640;
						SurfaceEncoder.FRAME_HEIGHT = 480;
					}
					// If both frame formats reject the size, the camera is destroyed and left
					// null, and the connected broadcast is still sent, so receivers must check
					// getUVCCamera for null.
					try {
						mUVCCamera.setPreviewSize(UVCCamera.DEFAULT_PREVIEW_WIDTH, UVCCamera.DEFAULT_PREVIEW_HEIGHT, 1);
					
					} catch (final IllegalArgumentException e) {
						try {
							// fall back to the other frame format
							mUVCCamera.setPreviewSize(UVCCamera.DEFAULT_PREVIEW_WIDTH, UVCCamera.DEFAULT_PREVIEW_HEIGHT, 0);
						} catch (final IllegalArgumentException e1) {
							mUVCCamera.destroy();
							mUVCCamera = null;
						}
					}
					}
					// The broadcast goes out after mSync is released, both to in-app receivers
					// through LocalBroadcastManager and system-wide through sendBroadcast.
					Intent intent = new Intent(UsbIntent.UVC_CAMERA_CONNECTED);
		    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		    		sendBroadcast(intent);
				}
			});
		}
		}

		@Override
		public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
			if (DEBUG) Log.v(TAG, "onDisconnect");
			// The camera is not destroyed here; the next onConnect destroys any camera still held.
			mRtspSource = RTSP_SOURCE;
			Intent intent = new Intent(UsbIntent.UVC_CAMERA_DISCONNECTED);
    		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    		sendBroadcast(intent);
		}

		@Override
		public void onDettach(final UsbDevice device) {
			if (DEBUG) Log.v(TAG, "onDettach");
			// Detach restores the RTSP source like disconnect but sends no broadcast.
			mRtspSource = RTSP_SOURCE;
		}

		@Override
		public void onCancel() {
		}
	};
}
