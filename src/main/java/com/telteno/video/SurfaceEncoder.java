package com.telteno.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records what is drawn into its input Surface as H.264 into an .mp4 file. The camera draws into
 * the Surface; a thread of its own drains the encoder into the muxer.
 */
public class SurfaceEncoder extends Encoder implements Runnable {
	private static final String TAG = "SurfaceEncoder";
	private static final String MIME_TYPE = "video/avc";
	private static final int FRAME_RATE = 30;
	private static final int IFRAME_INTERVAL = 1;
	private static final long TIMEOUT_USEC = 10000;
	// The camera's frame size; CareApplication sets it when a camera connects.
	public static int FRAME_WIDTH = 640;
	public static int FRAME_HEIGHT = 480;

	private final String mOutputPath;
	private final Object mSync = new Object();
	private volatile boolean mRecording;
	private MediaCodec mCodec;
	private MediaMuxer mMuxer;
	private Surface mInputSurface;
	private int mTrackIndex = -1;

	public SurfaceEncoder(String outputPath) {
		mOutputPath = outputPath;
	}

	public Surface getInputSurface() {
		return mInputSurface;
	}

	@Override
	public void prepare() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, FRAME_WIDTH, FRAME_HEIGHT);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		// About a quarter of a bit per pixel of each frame, e.g. 2.3 Mbit/s at 640x480.
		format.setInteger(MediaFormat.KEY_BIT_RATE, FRAME_WIDTH * FRAME_HEIGHT * FRAME_RATE / 4);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// The input Surface can only be made between configure and start.
		mInputSurface = mCodec.createInputSurface();
		mCodec.start();
		mMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		if (mListener != null) mListener.onPreapared(this);
	}

	@Override
	public void startRecording() {
		mRecording = true;
		new Thread(this, TAG).start();
	}

	@Override
	public void stopRecording() {
		synchronized (mSync) {
			mRecording = false;
			mSync.notifyAll();
		}
	}

	@Override
	public void frameAvailable() {
		synchronized (mSync) {
			mSync.notifyAll();
		}
	}

	@Override
	public void run() {
		while (mRecording) {
			synchronized (mSync) {
				// A new frame wakes the thread; without one it drains every 100 ms.
				try {
					if (mRecording) mSync.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			drain(false);
		}
		mCodec.signalEndOfInputStream();
		drain(true);
		mCodec.stop();
		mCodec.release();
		try {
			// stop() writes the file's index; it throws if no frame was written.
			if (mTrackIndex >= 0) mMuxer.stop();
		} catch (IllegalStateException e) {
			Log.w(TAG, "no frame recorded: " + mOutputPath);
		}
		mMuxer.release();
		if (mListener != null) mListener.onRelease(this);
		if (mInputSurface != null) mInputSurface.release();
	}

	/**
	 * Writes the encoded frames waiting in the codec to the muxer. At the end of the stream it
	 * waits for the last buffer, but not much more than a second.
	 */
	private void drain(boolean endOfStream) {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int tries = 0;
		while (true) {
			int index = mCodec.dequeueOutputBuffer(info, TIMEOUT_USEC);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream || ++tries > 100) return;
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// The format, with the codec's SPS and PPS, comes once before the first frame.
				mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
				mMuxer.start();
			} else if (index >= 0) {
				ByteBuffer data = mCodec.getOutputBuffer(index);
				// The codec config buffer is already in the track's format.
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && mTrackIndex >= 0) {
					data.position(info.offset);
					data.limit(info.offset + info.size);
					mMuxer.writeSampleData(mTrackIndex, data, info);
				}
				mCodec.releaseOutputBuffer(index, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
			}
		}
	}
}
