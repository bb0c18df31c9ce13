package com.serenegiant.usb;

/*
 * Stand-in for UVCCamera of the USB camera library com.serenegiant.usb, which no package registry
 * serves. It plays a camera opened through USBMonitor's UsbControlBlock: it reports the sizes it
 * supports (640x480 in frame formats 0 and 1) and, while previewing or capturing, draws a moving
 * picture of colour bars at about 15 frames a second into the Surfaces it was given.
 */

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Surface;

public class UVCCamera {

	public static int DEFAULT_PREVIEW_WIDTH = 640;
	public static int DEFAULT_PREVIEW_HEIGHT = 480;

	/** Frame formats by number. */
	private static final String[] FORMATS = {"YUYV", "MJPEG"};
	private static final int[][] SIZES = {{640, 480}};

	private USBMonitor.UsbControlBlock mCtrlBlock;
	private int mWidth = DEFAULT_PREVIEW_WIDTH, mHeight = DEFAULT_PREVIEW_HEIGHT;
	private Surface mPreviewSurface;
	private Painter mPreview, mCapture;

	public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
		mCtrlBlock = ctrlBlock;
	}

	/** The supported sizes and frame formats, e.g. {"sizes":["640x480"],"formats":["YUYV","MJPEG"]}. */
	public String getSupportedSize() {
		final StringBuilder sb = new StringBuilder("{\"sizes\":[");
		for (int i = 0; i < SIZES.length; i++)
			sb.append(i > 0 ? "," : "").append('"').append(SIZES[i][0]).append('x').append(SIZES[i][1]).append('"');
		sb.append("],\"formats\":[");
		for (int i = 0; i < FORMATS.length; i++)
			sb.append(i > 0 ? "," : "").append('"').append(FORMATS[i]).append('"');
		return sb.append("]}").toString();
	}

	public synchronized void setPreviewSize(int width, int height, int frameFormat) {
		boolean supported = false;
		for (int[] size : SIZES)
			supported |= size[0] == width && size[1] == height;
		if (!supported || frameFormat < 0 || frameFormat >= FORMATS.length)
			throw new IllegalArgumentException("unsupported preview size " + width + "x" + height + " format " + frameFormat);
		mWidth = width;
		mHeight = height;
	}

	public synchronized void setPreviewDisplay(Surface surface) {
		mPreviewSurface = surface;
	}

	public synchronized void startPreview() {
		if (mCtrlBlock != null && mPreviewSurface != null && mPreview == null)
			mPreview = new Painter(mPreviewSurface, mWidth, mHeight);
	}

	public synchronized void stopPreview() {
		if (mPreview != null) mPreview.finish();
		mPreview = null;
	}

	public synchronized void startCapture(Surface surface) {
		if (mCtrlBlock != null && mCapture == null)
			mCapture = new Painter(surface, mWidth, mHeight);
	}

	public synchronized void stopCapture() {
		if (mCapture != null) mCapture.finish();
		mCapture = null;
	}

	public synchronized void destroy() {
		stopCapture();
		stopPreview();
		mCtrlBlock = null;
	}

	/** Draws the camera's picture into one Surface on a thread of its own. */
	private static final class Painter extends Thread {
		private static final int[] COLORS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN,
				Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
		private final Surface mSurface;
		private final int mWidth, mHeight;
		private volatile boolean mRunning = true;

		Painter(Surface surface, int width, int height) {
			super("UVCCamera painter");
			mSurface = surface;
			mWidth = width;
			mHeight = height;
			start();
		}

		void finish() {
			mRunning = false;
			try {
				join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			final Paint paint = new Paint();
			final long start = System.currentTimeMillis();
			for (int frame = 0; mRunning; frame++) {
				try {
					final Canvas canvas = mSurface.lockCanvas(null);
					final int w = canvas.getWidth() > 0 ? canvas.getWidth() : mWidth;
					final int h = canvas.getHeight() > 0 ? canvas.getHeight() : mHeight;
					// eight bars sliding right, w/120 pixels a frame: once across in 8 s
					final float bar = w / 8f, offset = frame % 120 * w / 120;
					for (int i = 0; i < COLORS.length; i++) {
						paint.setColor(COLORS[i]);
						final float x = (i * bar + offset) % w;
						canvas.drawRect(x, 0, x + bar, h, paint);
						canvas.drawRect(x - w, 0, x - w + bar, h, paint);
					}
					mSurface.unlockCanvasAndPost(canvas);
					Thread.sleep(Math.max(0, start + (frame + 1) * 1000L / 15 - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					break;
				} catch (RuntimeException e) {
					// the Surface was released or can't be drawn on
					Log.w("UVCCamera", "drawing stopped: " + e);
					break;
				}
			}
		}
	}
}
