package com.telteno.care;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowTextureView;

import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The host's part that Robolectric leaves out, for the start command and the tests: sounds that
 * MediaPlayer can open, a media store, a TextureView that the live view can draw on, and real time for the main
 * looper while the stream and the device's replies arrive on other threads.
 */
public class Host {

	/**
	 * Before an activity starts: every sound the app plays is known to last 200 ms, and the
	 * phone's media store is a Gallery.
	 */
	public static Gallery prepare() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/**
	 * The media store as far as the app uses it (Robolectric's refuses the _data column): rows of
	 * _id and _data in the table of the uri they were put in (images, video), found there by
	 * "_data = ?" and deleted by their uri.
	 */
	public static class Gallery extends ContentProvider {
		public final Map<Long, String> rows = new ConcurrentHashMap<>();
		private final Map<Long, Uri> tables = new ConcurrentHashMap<>();
		private final AtomicLong ids = new AtomicLong();

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = ids.incrementAndGet();
			rows.put(id, values.getAsString(MediaStore.MediaColumns.DATA));
			tables.put(id, uri);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
			rows.forEach((id, data) -> {
				if (tables.get(id).equals(uri) && (args == null || data.equals(args[0]))) c.addRow(new Object[] {id});
			});
			return c;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
		}
	}

	/** Plays the device: one JSON message to the app's command port on this machine. */
	public static void device(String json) throws Exception {
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] b = json.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 19998));
		}
	}

	/**
	 * Destroys an activity that a test started. The receiver thread of a destroyed CareActivity
	 * still waits on the shared socket: one more datagram lets it see that it has stopped.
	 */
	public static void close(ActivityController<?> activity) throws Exception {
		activity.pause().stop().destroy();
		device("{}");
		run(300);
	}

	/** Runs the main looper in step with the clock for the given time. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/** Reads a field that the app keeps private, such as a view of the main screen. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		Class<?> c = owner.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) throw e;
			}
		}
	}

	/** Draws a view as the screen shows it into a PNG file. */
	public static void screenshot(View view, String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Robolectric's TextureView has no layer: this one keeps its picture in a bitmap, draws it,
	 * and announces its SurfaceTexture once it has a size, as a phone does. As on a phone, one
	 * producer at a time draws the picture (lockCanvas until unlockCanvasAndPost), while drawing
	 * it on screen and getBitmap wait.
	 */
	@Implements(TextureView.class)
	public static class HostTextureView extends ShadowTextureView {
		private static final Map<SurfaceTexture, WeakReference<HostTextureView>> textures = Collections.synchronizedMap(new WeakHashMap<>());
		@RealObject TextureView view;
		private Bitmap frame;
		private SurfaceTexture texture;
		private final ReentrantLock lock = new ReentrantLock();

		/** Locks the picture, at the view's size, for its producer. */
		private Bitmap lockFrame() {
			lock.lock();
			int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
			if (frame == null || frame.getWidth() != w || frame.getHeight() != h)
				frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			return frame;
		}

		@Implementation
		protected Canvas lockCanvas() {
			return new Canvas(lockFrame());
		}

		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
			view.postInvalidate();
		}

		@Implementation
		protected Bitmap getBitmap() {
			lock.lock();
			try {
				return frame == null ? Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
						Bitmap.Config.ARGB_8888) : frame.copy(Bitmap.Config.ARGB_8888, false);
			} finally {
				lock.unlock();
			}
		}

		@Implementation
		protected void draw(Canvas canvas) {
			lock.lock();
			try {
				if (frame != null) canvas.drawBitmap(frame, 0, 0, null);
			} finally {
				lock.unlock();
			}
		}

		@Implementation
		protected SurfaceTexture getSurfaceTexture() {
			return texture;
		}

		@Implementation
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (w > 0 && h > 0 && texture == null && view.getSurfaceTextureListener() != null) {
				texture = new SurfaceTexture(false);
				textures.put(texture, new WeakReference<>(this));
				view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, w, h);
			}
		}
	}

	/**
	 * A Surface made from a HostTextureView's SurfaceTexture draws into that view's picture, as a
	 * phone's does (Robolectric's can't be locked); every other Surface stays Robolectric's.
	 */
	@Implements(Surface.class)
	public static class HostSurface extends ShadowNativeSurface {
		private static final Map<Long, WeakReference<HostTextureView>> views = new ConcurrentHashMap<>();
		private static final AtomicLong handles = new AtomicLong(1L << 40);

		private static HostTextureView view(long surface) {
			WeakReference<HostTextureView> v = views.get(surface);
			return v == null ? null : v.get();
		}

		@Implementation
		protected static long nativeCreateFromSurfaceTexture(SurfaceTexture texture) {
			WeakReference<HostTextureView> v = HostTextureView.textures.get(texture);
			if (v == null) return ShadowNativeSurface.nativeCreateFromSurfaceTexture(texture);
			long surface = handles.incrementAndGet();
			views.put(surface, v);
			return surface;
		}

		@Implementation
		protected static long nativeLockCanvas(long surface, Canvas canvas, Rect dirty) {
			HostTextureView v = view(surface);
			if (v == null) return ShadowNativeSurface.nativeLockCanvas(surface, canvas, dirty);
			canvas.setBitmap(v.lockFrame());
			return surface;
		}

		@Implementation
		protected static void nativeUnlockCanvasAndPost(long surface, Canvas canvas) {
			HostTextureView v = view(surface);
			if (v == null) {
				ShadowNativeSurface.nativeUnlockCanvasAndPost(surface, canvas);
			} else {
				canvas.setBitmap(null);
				v.unlockCanvasAndPost(canvas);
			}
		}

		@Implementation
		protected static void nativeRelease(long surface) {
			if (!views.containsKey(surface)) ShadowNativeSurface.nativeRelease(surface);
		}
	}
}
