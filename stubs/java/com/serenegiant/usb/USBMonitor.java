package com.serenegiant.usb;

/*
 * Stand-in for USBMonitor of the USB camera library com.serenegiant.usb, which no package
 * registry serves. It works on Android's UsbManager: the attach and detach broadcasts, the
 * permission request (answered through a PendingIntent broadcast), and opening a device into a
 * UsbControlBlock; and it calls its listener as the library would. Only the members the app uses.
 */

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class USBMonitor {

	private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

	public interface OnDeviceConnectListener {
		void onAttach(UsbDevice device);
		void onDettach(UsbDevice device);
		void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
		void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
		void onCancel();
	}

	/** An opened device: what UVCCamera.open works on. */
	public static final class UsbControlBlock {
		final UsbDevice device;
		final UsbDeviceConnection connection;

		UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
			this.device = device;
			this.connection = connection;
		}
	}

	private final Context mContext;
	private final UsbManager mUsbManager;
	private final OnDeviceConnectListener mListener;
	/** Opened devices by device name. */
	private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<String, UsbControlBlock>();
	private PendingIntent mPermissionIntent;

	public USBMonitor(Context context, OnDeviceConnectListener listener) {
		mContext = context;
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mListener = listener;
	}

	public synchronized void register() {
		if (mPermissionIntent != null) return;
		// Mutable and bound to this package: the system fills in the device and the answer.
		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
				new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
		final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_EXPORTED);
	}

	public synchronized void unregister() {
		if (mPermissionIntent == null) return;
		mContext.unregisterReceiver(mUsbReceiver);
		mPermissionIntent = null;
	}

	/** Connects at once if permission is already held, else asks the user through UsbManager. */
	public synchronized void requestPermission(UsbDevice device) {
		if (mUsbManager.hasPermission(device)) connect(device);
		else mUsbManager.requestPermission(device, mPermissionIntent);
	}

	public List<UsbDevice> getDeviceList(DeviceFilter filter) {
		final List<UsbDevice> result = new ArrayList<UsbDevice>();
		for (UsbDevice device : mUsbManager.getDeviceList().values())
			if (filter.matches(device)) result.add(device);
		return result;
	}

	private synchronized void connect(UsbDevice device) {
		UsbControlBlock ctrlBlock = mCtrlBlocks.get(device.getDeviceName());
		final boolean createNew = ctrlBlock == null;
		if (createNew) {
			final UsbDeviceConnection connection = mUsbManager.openDevice(device);
			if (connection == null) {
				mListener.onCancel();
				return;
			}
			ctrlBlock = new UsbControlBlock(device, connection);
			mCtrlBlocks.put(device.getDeviceName(), ctrlBlock);
		}
		mListener.onConnect(device, ctrlBlock, createNew);
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (device == null) return;
			if (ACTION_USB_PERMISSION.equals(action)) {
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) connect(device);
				else mListener.onCancel();
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				mListener.onAttach(device);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				final UsbControlBlock ctrlBlock;
				synchronized (USBMonitor.this) {
					ctrlBlock = mCtrlBlocks.remove(device.getDeviceName());
				}
				if (ctrlBlock != null) {
					mListener.onDisconnect(device, ctrlBlock);
					ctrlBlock.connection.close();
				}
				mListener.onDettach(device);
			}
		}
	};
}
