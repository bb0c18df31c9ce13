/*
 * Plays a video file through the FFmpeg object obtained in the constructor, drawing RGB_565 frames
 * onto a SurfaceHolder scaled to the display size. Callers set the path, display size and holder,
 * then call start(), which runs the decode on a CorePlayer thread. When the decode call returns, a
 * message to the main-looper handler reports completion to the OnCompletionListener. pause,
 * resume, stop and isPause pass straight to the same FFmpeg object.
 */
package com.telteno.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.telteno.care.PlayBackActivity;
import com.telteno.player.exception.VideoFileNotFound;

import java.nio.ByteBuffer;

import sysu.ss.xu.FFmpeg;

public abstract class Player { 
	private static final String TAG = "Player";
	private static final boolean DEBUG = true;
	private SurfaceHolder mSurfaceHolder = null;
	private Matrix mMatrix = new Matrix();
	private int mDisplayW = 0;
	private int mDisplayH = 0;
	private String path;
	private CorePlayer mCorePlayer;
	private boolean isFileOpened = false;
	private FFmpeg ff;
	
	/**
	 * start() on the outer class calls Thread.start directly, not startPlay, so run opens the file
	 * itself.
	 */
	private class CorePlayer extends Thread {
		
		public void startPlay() throws VideoFileNotFound{
			if (DEBUG) Log.d("FYH", "start......");
			if(!ff.openFile(path)) {
				throw new VideoFileNotFound("Video path is not found");
			}
			start();
		}
		
		@Override
		public void run() {
			
			if(ff.openFile(path)) {
				// Maps video pixels to display pixels: a 640x360 video on a 1280x720 display gives
				// scale 2 on both axes. setDisplaySize must be called first, or the scale is 0.
				mMatrix.setScale((float)mDisplayW/ff.getWidthFile(),(float)mDisplayH/ff.getHeightFile());
				ff.setScreenSize(mDisplayW, mDisplayH);
				ff.prepareResourcesFile();
				ff.play();
				Bitmap video = Bitmap.createBitmap(ff.getWidthFile(),
						ff.getHeightFile(), Bitmap.Config.RGB_565);
				// Sized to the RGB_565 bitmap at 2 bytes per pixel, for the decode calls to write
				// into.
				byte[] videoArray = new byte[video.getByteCount()];
				if(PlayBackActivity.isStoppedAtHead){
					ff.decodedFileFrame(videoArray);
				}else{
					ff.decodedFile(videoArray);
				}
				// Sent only if the file opened and after the decode call returns; it is handled on
				// the main thread.
				Message mesg = handler.obtainMessage(PLAYBACK_FINISH);
				mesg.sendToTarget();
			}
		}
		
	}
	
	public Player() {
		ff = FFmpeg.getInstance(Player.this);
		Log.d("FYH", "player"+PlayBackActivity.isStoppedAtHead);
	}
	
	public  boolean openFilePath(String path){
		this.path = path;
		Log.e("FYH"  ,"open filePath:" + path  );
		isFileOpened = ff.openFile(path);
		return isFileOpened;
	}
	
	public void setFilePath(String path){
		this.path = path;
	}
	
	public void start() throws VideoFileNotFound {
		mCorePlayer =  new CorePlayer();
		mCorePlayer.start();
	}
	
	public abstract void recordH264(byte[] buf,int size);
	public abstract void repeat();
	
	/**
	 * Copies one frame's raw bytes into a new bitmap of the video size and draws it through
	 * mMatrix. With no holder or canvas the frame is dropped, and a null array draws an empty
	 * bitmap.
	 */
	public void playVideo(byte[] videoArray) {
		Bitmap video = Bitmap.createBitmap(ff.getWidthFile(),
				ff.getHeightFile(), Bitmap.Config.RGB_565);
		
		if (videoArray != null) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(videoArray);
			video.copyPixelsFromBuffer(byteBuffer);
		}
		
		if (mSurfaceHolder != null) {
			Canvas canvas = mSurfaceHolder.lockCanvas();
			if (canvas != null) {
				canvas.concat(mMatrix);
				canvas.drawBitmap(video, 0, 0, null);
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	private static final int PLAYBACK_FINISH = 1;
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case PLAYBACK_FINISH:
					if (onCompleteListener != null) {
						onCompleteListener.OnCompletion(Player.this);
					} else {
						if (DEBUG) Log.d(TAG, "onCompleteListener is null");
					}
				break;

			default:
				break;
			}
		}
	};

	public void setDisplaySize(int width, int height) {
		this.mDisplayW = width;
		this.mDisplayH = height;
	}

	public void setDisplay(SurfaceHolder sh) {
		this.mSurfaceHolder = sh;
	}
	
	public void stop() {
		ff.stopDecodedFrame();
	}
	public void close(){
	}
	
	public void pause() {
		ff.pause();
	}
	
	public boolean isPause(){
		// FFmpeg reports the pause state as an int, where 1 means paused.
		return ff.isPause() == 1 ? true:false;
	}
	
	public void resume() {
		ff.play();
	}

	public interface OnCompletionListener {
		public void OnCompletion(Player player);
	}

	OnCompletionListener onCompleteListener = null;

	public void setOnCompletionListener(OnCompletionListener oncomp) {
		onCompleteListener = oncomp;
	}

}
