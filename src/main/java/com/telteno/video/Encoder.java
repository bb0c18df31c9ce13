package com.telteno.video;

import java.io.IOException;

/**
 * A recorder driven by its owner: prepare, startRecording, frameAvailable for each new frame,
 * stopRecording. The listener hears when the recorder is ready for frames and when its file is
 * finished.
 */
public abstract class Encoder {
	public interface EncodeListener {
		void onPreapared(Encoder encoder);
		void onRelease(Encoder encoder);
	}

	protected EncodeListener mListener;

	public void setEncodeListener(EncodeListener listener) {
		mListener = listener;
	}

	public abstract void prepare() throws IOException;
	public abstract void startRecording();
	public abstract void stopRecording();
	public abstract void frameAvailable();
}
