/*
 * Static helpers and state shared across the app's screens: bitmap scaling through two matrices
 * that Constant.UICalculate sets, small number and string checks, a comma-separated name list kept
 * in a file, short sound effects, and brightness control on a device over HTTP. Each brightness
 * adjuster calls getBrightness to read the current value and then setBrightness to send the new
 * one. Both go through sendHttpRequest, which blocks the calling thread for each round trip. Every
 * field is static, so all callers in the process share the same values.
 */
package com.telteno.care;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 公共类
 */
public class CommonMethod {

	/**
	 * Overwritten by getBrightness from the device reply; the two adjusters then move it within
	 * two bands, 0 to 125 and 130 to 255.
	 */
	public static int brightness = 0;// 亮度调节用
	public static int videoStream = 2;// 视频码流
	public static int videoMode = 2;// 视频模式，默认户外模式，0:标准模式，1:户内模式，2:户外模式
	public static boolean isIntent = false;// 视频码流或视频模式改变时，是否需要跳转，实现视频重启
	public static boolean isSetBrightness = false;// 是否调用设置亮度函数
	public static Intent intent = null;// 跳转用
	public static boolean isVideoModeChange = false;// 视频模式是否改变
	public static boolean isVideoStreamChange = false;// 视频码流是否改变
	public static boolean isFinish = false;// 是否关闭自起服
	public static boolean isTurnMenu = false;// 是否打开综合菜单，重用视频流模式修改跳转退出
	private static String responseMsg = "";// http响应信息
	public static boolean isShowDialog = false;// 正在显示dialog

	/**
	 * Both start as identity and gain their scale only when Constant.UICalculate post-multiplies
	 * them: matrix by the screen scale divided by the density scale, matrixLayoutScale by the
	 * screen scale alone.
	 */
	public static Matrix matrix = new Matrix();// 图片缩放比例定义
	public static Matrix matrixLayoutScale = new Matrix();// 图片缩放比例定义

	public static Bitmap bitmap = null;

	/**
	 * 对图片进行缩放
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap imageScale(Bitmap bitmap) {
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 获取缩放后bitmap
	 * 
	 * @param res
	 * @param resId
	 * @return
	 */
	public static Bitmap getBitmapScale(Resources res, int resId) {
		// The field first holds the unscaled decoded resource and is then replaced by its scaled
		// copy, so only the scaled bitmap stays referenced here.
		bitmap = BitmapFactory.decodeResource(res, resId);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * 获取缩放后bitmap
	 * 
	 * @param res
	 * @param resId
	 * @return
	 */
	public static Bitmap getBitmapLayoutScale(Resources res, int resId) {
		bitmap = BitmapFactory.decodeResource(res, resId);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrixLayoutScale, true);
		return bitmap;
	}

	/**
	 * .数字不足2位补0，如5补位为05
	 * 
	 * @param num
	 * @return
	 */
	public static String numberToAddZero(int num) {
		return num < 10 ? "0" + num : "" + num;
	}

	/**
	 * 是否是数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		// A null argument throws NullPointerException here, and an empty or all-whitespace string
		// is rejected before matching. The match then runs on the untrimmed string with ASCII
		// digits only, so "12" passes while " 12", "-1" and "1.5" fail.
		if (str.trim().equals("")) {
			return false;
		}
		return pattern.matcher(str).matches();
	}

	/**
	 * 发送http请求
	 * 
	 * @param url
	 */
	public static String sendHttpRequest(String url) {
		String strContent = "";
		responseMsg = "";
		try {
			// A malformed URL, a network failure or an unreadable body all land in the catch
			// below, and the method then normally returns an empty string.
			URL urlObj = new URL(url);
			String username = "admin";
			String password = "admin";

			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(
					username, password);
			String strHost = urlObj.getHost();
			// getPort gives -1 when the URL has no explicit port, which AuthScope treats as any
			// port, so the credentials apply to every port on that host.
			int iPort = urlObj.getPort();
			AuthScope as = new AuthScope(strHost, iPort);
			BasicCredentialsProvider bcp = new BasicCredentialsProvider();
			bcp.setCredentials(as, upc);

			DefaultHttpClient client = new DefaultHttpClient();
			client.setCredentialsProvider(bcp);

			HttpGet hg = new HttpGet(url);
			HttpResponse hr = client.execute(hg);
			// For one fixed command URL, compared on the text before the first '&', the body is
			// never read and the result stays empty.
			if (!url.split("&")[0]
					.equals("http://192.168.1.1/cgi-bin/ip1307_mobile-a.cgi?cmd=4")) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(hr.getEntity().getContent()));
				String line;
				// readLine drops line breaks, so a body of "a" and "b" on two lines comes back as
				// "ab".
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				strContent = builder.toString();
				Log.d("HttpResponse", strContent);
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strContent;
	}

	/**
	 * 是否连接了ip1307，固定返回true
	 * 
	 * @return
	 */
	public static boolean isTeltenoIp1307() {
		return true;
	}

	/**
	 * 降低亮度
	 * 
	 * @return
	 */
	public static int decreaseBrightness() {
		getBrightness();

		// 按亮度值所在区间调整，越界时切换到另一区间
		if (brightness >= 0 && brightness <= 125) {
			// The return maps the value to a level from 10 down to 0 by integer division. For
			// example, 50 becomes 25 and returns 9, while 10 would reach -15 and jumps to 130,
			// returning 5. In the upper band 200 becomes 225, returning 1, and 240 caps at 255,
			// returning 0.
			brightness -= 25;
			brightness = brightness < 0 ? 130 : brightness;
		} else {
			brightness += 25;
			brightness = Math.min(brightness, 255);
		}
		Log.d(">>>>Brightness:", " " + brightness);
		setBrightness(brightness);
		return 10 - brightness / 25;
	}

	/**
	 * 增加亮度
	 * 
	 * @return
	 */
	public static int increaseBrightness() {
		getBrightness();

		// 按亮度值所在区间调整，越界时切换到另一区间
		if (brightness >= 130 && brightness <= 255) {
			// For example, 200 becomes 175 and returns 3, while 150 falls to 125, below 130, so it
			// jumps to 25 and returns 9. In the lower band 50 becomes 75, returning 7, and 125
			// caps at 125, returning 5.
			brightness = Math.min(brightness, 255);
			brightness -= 25;
			brightness = brightness < 130 ? 25 : brightness;
		} else {
			brightness += 25;
			brightness = Math.min(brightness, 125);
		}
		Log.d(">>>>Brightness:", " " + brightness);
		setBrightness(brightness);
		return 10 - brightness / 25;
	}

	/**
	 * 获取亮度值
	 */
	public static void getBrightness() {
		responseMsg = sendHttpRequest("http://192.168.1.1/cgi-bin/ip1307_mobile-a.cgi?cmd=1");
		// Takes the second '='-separated field. An empty reply, which sendHttpRequest returns on
		// any failure, has none and keeps the last brightness. A non-integer value throws.
		String[] reply = responseMsg.split("=");
		if (reply.length > 1) brightness = Integer.valueOf(reply[1].trim());
	}

	/**
	 * 设置亮度值
	 * 
	 * @param brightness
	 * @return
	 */
	private static int setBrightness(int brightness) {
		// The parameter shadows the static field, which this method leaves unchanged; the
		// adjusters set the field before calling.
		responseMsg = sendHttpRequest("http://192.168.1.1/cgi-bin/ip1307_mobile-a.cgi?cmd=1&Brightness="
				+ brightness);
		return responseMsg.indexOf("OK");
	}

	/**
	 * 读取流里面的内容
	 * 
	 * @param file
	 * @param userList
	 */
	public static void readInStream(File file, ArrayList<String> userList) {
		try {
			// The whole file is read into memory before any parsing, so an IOException while
			// reading leaves userList untouched.
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}

			outStream.close();
			inStream.close();

			// 解析内容
			String[] user = outStream.toString().split(",");
			// Bytes decode with the platform default charset. For example, "a,b,,a" adds only "a"
			// and "b", skipping the blank and the repeat. Names keep any surrounding spaces, since
			// only the blank check trims.
			if (user != null && user.length > 0) {
				for (String userName : user) {
					if (userList.indexOf(userName) < 0
							&& !userName.trim().equals("")) {
						userList.add(userName);
					}
				}
			}
		} catch (IOException e) {
			Log.e("==readInStream IOException==:", e.getMessage());
		}
	}

	/**
	 * 将文件内容写入file
	 * 
	 * @param file
	 * @param userList
	 */
	public static void writeToFile(File file, ArrayList<String> userList) {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			for (String user : userList) {
				// The last item is found by its first index, which equals its position only when
				// the list has no duplicates, and readInStream adds none. For example, ["a","b"]
				// writes "a,b", which readInStream reads back unchanged.
				if (userList.indexOf(user) == userList.size() - 1) {
					outputStream.write(user.getBytes());
				} else {
					outputStream.write((user + ",").getBytes());
				}
			}
			outputStream.flush();
		} catch (Exception e) {
			Log.i("writeToFile", e.getMessage());
		} finally {
			try {
				outputStream.close();
			} catch (Exception e) {
				Log.i("writeToFile Exception:", e.getMessage());
			}

		}
	}

	public static MediaPlayer mp;

	/** 点击声音 */
	public static void clickVoice(Context context) {
		mp = MediaPlayer.create(context, R.raw.click);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Releases the player that finished; the parameter shadows the static field, which
			// keeps referring to the released player until the next call.
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	/** 快照声音 */
	public static void shotVoice(Context context) {
		mp = MediaPlayer.create(context, R.raw.shot);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}
}
