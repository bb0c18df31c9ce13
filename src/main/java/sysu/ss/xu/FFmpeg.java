/*
 * Wraps two native decoding libraries behind one shared instance that can open a live RTSP stream
 * or a local file, set up decoding and pass output to Java players. getInstance creates the
 * instance once and also records the player that playLiveVideo, recordH264 or playFileVideo
 * forward frames to. A live session runs openLive, then prepareResources, then the native decode
 * calls, and ends with cleanUp. A file session follows the same order with openFile,
 * prepareResourcesFile and cleanUpFile. Audio bytes go straight to the single AudioTrack built in
 * the constructor.
 */
package sysu.ss.xu;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.telteno.care.CareActivity;
import com.telteno.player.Player;

public class FFmpeg {

	static {
		// Both libraries load once, when the class initializes, so they are present before any
		// native method here can run; ffmpeg loads before pack.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("pack");
	}

	/**
	 * Both getInstance overloads share this instance, so live and file playback use the same
	 * native state and the same AudioTrack.
	 */
	private static FFmpeg singleton;
	/**
	 * Static and replaced on every call to the matching getInstance overload, so only the most
	 * recently passed player receives frames.
	 */
	private static CareActivity.Player1 livePlayer;
	private static Player mVideoPlayer;
	private static final String TAG = "FFmpeg";
	private static final boolean DEBUG = true;
	private AudioTrack audioTrack;
	private int bufSize;
	public byte[] audioArray;

	private FFmpeg() {
		avRegisterAll();
		// 44100 Hz stereo 16-bit PCM uses 4 bytes per frame, so one second of audio is 176400
		// bytes; the track gets the platform's minimum buffer size for that format.
		bufSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
		// Sized to the same byte count as the track's buffer.
		audioArray = new byte[bufSize];
	}

	/**
	 * Replaces the stored live player even when the instance already exists; the constructor runs
	 * only on the first call from either overload.
	 */
	public static FFmpeg getInstance(CareActivity.Player1 player) {
		livePlayer = player;
		if (singleton == null) {
			singleton = new FFmpeg();
		}
		return singleton;
	}

	public static FFmpeg getInstance(Player player) {
		mVideoPlayer = player;
		if (singleton == null) {
			singleton = new FFmpeg();
		}
		return singleton;
	}

	public static void setNullPlayer() {

	}

	/**
	 * Starts the track on the first write, and again whenever it is not in the playing state, then
	 * writes size bytes starting at offset 0.
	 */
	public void playAudio(byte[] buf, int size) {
		if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.play();
		}

		audioTrack.write(buf, 0, size);
	}

	/**
	 * Needs a player stored through the CareActivity.Player1 overload first; until then livePlayer
	 * is null.
	 */
	public void playLiveVideo(byte[] buf, int size) {
		livePlayer.playVideo(buf);
	}

	/**
	 * Needs a player stored through the Player overload first; until then mVideoPlayer is null.
	 */
	public void playFileVideo(byte[] buf, int size) {
		mVideoPlayer.playVideo(buf);
	}

	public void recordH264(byte[] buf, int size) {
		livePlayer.recordH264(buf, size);
	}

	/* =========================live part=========================== */

	private boolean init(String camera_url) {
		// Each native step runs only after the previous one returns true, so the first failure
		// ends the chain, gets logged and leaves flag false.
		boolean flag = false;
		if (avOpenInputRtsp(camera_url)) {
			Log.e("FYH", "ff: success open" + camera_url);
			if (avFindStreamInfo()) {
				Log.e("FYH", "success find stream info");
				if (findVideoStream()) {
					Log.e("FYH", "success find stream");
					if (avcodecFindDecoder()) {
						Log.e("FYH", "success find decoder");
						if (avcodecOpen()) {
							Log.e("FYH", "success codec open");
							flag = true;
						} else
							Log.e("FYH", "failed codec open");
					} else
						Log.e("FYH", "failed find decoder");
				} else
					Log.e("FYH", "failed find stream");
			} else
				Log.e("FYH", "failed find stream info");
		} else
			Log.e("FYH", "ff:failed open");
		return flag;
	}

	/**
	 * Makes the native release calls in the order avFree, codec close, input close.
	 */
	public void cleanUp() {
		avFree();
		avcodecClose();
		avCloseInput();

	}

	public boolean openLive(String url) {
		return init(url);
	}

	/**
	 * Allocates the live decode frame first and then the buffer.
	 */
	public void prepareResources() {
		avcodecAllocFrame();
		allocateBuffer();
	}

	private native void avRegisterAll();

	private native boolean findVideoStream();

	private native boolean avcodecFindDecoder();

	private native boolean avcodecOpen();

	private native boolean avFindStreamInfo();

	private native void avcodecAllocFrame();

	public native boolean avOpenInputRtsp(String rtspUrl);

	public native boolean allocateBuffer();

	public native void avcodecClose();

	public native void avCloseInput();

	private native void avFree();

	public native String getVideoCodecName();

	public native String getAudioCodecName();

	public native int getWidth();

	public native int getHeight();

	public native int getBitRate();

	public native int getDurationSecond();

	public native int getDurationLength();

	public native void decodedFrame(byte[] frame);

	public native void stopDecodedFrame();

	/* ==========================file part================================ */

	private native boolean findVideoStreamFile();

	private native boolean avcodecFindDecoderFile();

	private native boolean avcodecOpenFile();

	private native boolean avFindStreamInfoFile();

	private native void avcodecAllocFrameFile();

	public native boolean avOpenInputFile(String filePath);

	public native boolean allocateBufferFile();

	public native void avcodecCloseFile();

	public native void avCloseInputFile();

	private native void avFreeFile();

	public native String getVideoCodecNameFile();

	public native int getWidthFile();

	public native int getHeightFile();

	public native int getBitRateFile();

	public native void decodedFile(byte[] frame);

	public native void decodedFileFrame(byte[] frame);

	public native void stopDecodedFrameFile();

	public native int[] jniIntArray();

	/**
	 * some methods for play file
	 * 
	 * @param videoPath
	 */

	public native String play(String videoPath);

	public native void play();

	public native int isPause();

	public native void pause();

	public native int seekPosition(int second);

	public native void setScreenSize(int width, int height);

	public native static String stringFromJNI();

	public native void nativeTest();

	public native void startRecord();

	public native void stopRecord();

	private boolean initFile(String filePath) {
		// Uses the same five-step chain as init, with the file variant of each native call.
		boolean flag = false;
		Log.e("FYH", "ffmpeg init");
		if (avOpenInputFile(filePath)) {
			Log.e("FYH", "ff: success open" + filePath);
			if (avFindStreamInfoFile()) {
				Log.e("FYH", "success find stream info");
				if (findVideoStreamFile()) {
					Log.e("FYH", "success find stream");
					if (avcodecFindDecoderFile()) {
						Log.e("FYH", "success find decoder");
						if (avcodecOpenFile()) {
							Log.e("FYH", "success codec open");
							flag = true;
						} else
							Log.e("FYH", "failed codec open");
					} else
						Log.e("FYH", "failed find decoder");
				} else
					Log.e("FYH", "failed find stream");
			} else
				Log.e("FYH", "failed find stream info");
		} else
			Log.e("FYH", "ff:failed open");
		return flag;
	}

	/**
	 * Releases the file side in the same order as cleanUp.
	 */
	public void cleanUpFile() {
		avFreeFile();
		avcodecCloseFile();
		avCloseInputFile();

	}

	public boolean openFile(String filePath) {
		return initFile(filePath);
	}

	/**
	 * File counterpart of prepareResources, with the frame allocated before the buffer.
	 */
	public void prepareResourcesFile() {
		avcodecAllocFrameFile();
		allocateBufferFile();
	}

}
