/*
 * Holds the intent action strings for UVC camera connect and disconnect events.
 */
package com.telteno.care;

public class UsbIntent {
    public static final String UVC_CAMERA_CONNECTED = "android.intent.action.uvc_cam_connected";

    public static final String UVC_CAMERA_DISCONNECTED = "android.intent.action.uvc_cam_disconnected";
}
