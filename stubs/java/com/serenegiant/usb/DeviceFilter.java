package com.serenegiant.usb;

/*
 * Stand-in for DeviceFilter of the USB camera library com.serenegiant.usb, which no package
 * registry serves: reads the <usb-device> elements of an XML resource (attributes class,
 * subclass, protocol, vendor-id, product-id; a missing one matches anything) and matches a
 * UsbDevice by its own class or any of its interfaces' classes.
 */

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public final class DeviceFilter {

	private int mClass = -1, mSubclass = -1, mProtocol = -1, mVendorId = -1, mProductId = -1;

	public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
		final List<DeviceFilter> filters = new ArrayList<DeviceFilter>();
		final XmlPullParser parser = context.getResources().getXml(deviceFilterXmlId);
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
				if (type == XmlPullParser.START_TAG && "usb-device".equals(parser.getName()))
					filters.add(new DeviceFilter(parser));
		} catch (Exception e) {
			Log.e("DeviceFilter", "reading device filters", e);
		}
		return filters;
	}

	private DeviceFilter(XmlPullParser parser) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			final String name = parser.getAttributeName(i), v = parser.getAttributeValue(i);
			final int value = v.startsWith("0x") ? Integer.parseInt(v.substring(2), 16) : Integer.parseInt(v);
			if ("class".equals(name)) mClass = value;
			else if ("subclass".equals(name)) mSubclass = value;
			else if ("protocol".equals(name)) mProtocol = value;
			else if ("vendor-id".equals(name)) mVendorId = value;
			else if ("product-id".equals(name)) mProductId = value;
		}
	}

	private boolean matches(int clazz, int subclass, int protocol) {
		return (mClass == -1 || clazz == mClass) && (mSubclass == -1 || subclass == mSubclass)
				&& (mProtocol == -1 || protocol == mProtocol);
	}

	boolean matches(UsbDevice device) {
		if ((mVendorId != -1 && device.getVendorId() != mVendorId)
				|| (mProductId != -1 && device.getProductId() != mProductId)) return false;
		if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) return true;
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			final UsbInterface intf = device.getInterface(i);
			if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) return true;
		}
		return false;
	}
}
