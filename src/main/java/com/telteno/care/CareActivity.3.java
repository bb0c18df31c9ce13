package com.telteno.care;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import com.telteno.widget.RecursiveImageButton;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CareActivity extends Activity implements GestureDetector.OnDoubleTapListener,GestureDetector.OnGestureListener,RecursiveImageButton.onActionListener, ResetToDefaultActivity.OnResetStatusListener{

	public static  ArrayList<JSONObject> cmdList; 
	public static String batteryValue = "";
	public static String firmwareVersion = "";
	private String logString = "";
	private int receiverCmdFailNum = 0;
	private int receiverRetryNum = 10;
	private boolean waitCmdProcess;
	private long current_time = 0L;
	private String mProcessCmdId = "-1";
	private String oldCmdId = "-1";
	private String oldCmd = "";
	private JSONObject cmdJsonobject;
	private JSONObject receiverJsonObject;
	
    private void processData(String source_ip, String jsondata) {	
		String cmd = null;
		String cmdId = null;
		String value = null;
		String ret = null;
		try {
			// Input that is not JSON at all ends in the outer catch and is ignored.
			receiverJsonObject = new JSONObject(jsondata);
			try {
				cmd = receiverJsonObject.getString(getResources().getString(R.string.key_cmd)).trim();
				cmdId = receiverJsonObject.getString(getResources().getString(R.string.key_cmd_id)).trim();
				value = receiverJsonObject.getString(getResources().getString(R.string.key_value)).trim();
				ret = receiverJsonObject.getString(getResources().getString(R.string.key_return)).trim();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Skip a repeat of the command just handled
			if (!((cmd == null) || (cmdId == null))&&!((cmd.equals(oldCmd)) && (cmdId.equals(oldCmdId)))) {
				Message msg;
				oldCmdId = cmdId;
				oldCmd = cmd;
				if(cmd.equals(getResources().getString(R.string.cmd_get_date_time))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						// Strips separators so fixed offsets give yyyyMMddHHmm, e.g. "2015-03-07
						// 14:05:09" becomes "20150307140509" and yields 2015, 3, 7, 14, 5; seconds
						// are dropped. A value shorter than 12 characters or with non-digits
						// throws out of this method, since only JSONException is caught.
						String dateTimeStr=value.replace("-", "").replace(" ", "").replace(":", "");
						MenuActivity.year = Integer.valueOf((String)dateTimeStr.subSequence(0, 4));
						MenuActivity.month = Integer.valueOf((String)dateTimeStr.subSequence(4, 6));
						MenuActivity.day = Integer.valueOf((String)dateTimeStr.subSequence(6, 8));
						MenuActivity.hour = Integer.valueOf((String)dateTimeStr.subSequence(8, 10));
						MenuActivity.minute = Integer.valueOf((String)dateTimeStr.subSequence(10, 12));
						handler.post(MenuActivity.setTime);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_get_firmware_version))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						firmwareVersion = value;
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_get_battery))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						batteryValue = value;
						handler.post(setBatteryImage);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_check_sd))){
					 receiverCmd(receiverJsonObject);
					// The SD message is posted only for a value of exactly "0". Other values are
					// logged without any UI message.
					if(value!=null&&value.equals("0")){
						handler.sendEmptyMessage(24);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_set_light_up))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 13;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_set_light_down))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 14;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_set_reset))){
					 receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(17);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_set_date_time))){
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(15);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_get_light_level))){
					 receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 26;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_hi))){
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(25);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_sd_crash))){
					 receiverCmd(receiverJsonObject);
					 handler.sendEmptyMessage(24);
				 }
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_light_up))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 0;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
						// For the device-initiated "on" commands, the ACK is queued only after the
						// UI message is posted. Both light branches skip the ACK when value is
						// missing.
						sendOnCmdACK(cmdId, cmd, value, ret);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_light_down))){
					receiverCmd(receiverJsonObject);
					if(value!=null){
						msg = new Message();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("value", value);
						msg.setData(data);
						handler.sendMessage(msg);
						sendOnCmdACK(cmdId, cmd, value, ret);
					}
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_snapshot))){
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(3);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_record))){
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(2);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_record_start))){
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(4);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_record_stop))){
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(5);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_charge_start))){
					receiverCmd(receiverJsonObject);
					handler.sendEmptyMessage(6);
					sendOnCmdACK(cmdId, cmd, value, ret);
				}
				 else if(cmd.equals(getResources().getString(R.string.cmd_on_charge_stop))){
					receiverCmd(receiverJsonObject);
					msg = new Message();
					msg.what = 7;
					Bundle data = new Bundle();
					data.putString("value", value);
					msg.setData(data);
					handler.sendMessage(msg);
					sendOnCmdACK(cmdId, cmd, value, ret);
				} else if(cmd.equals(getResources().getString(R.string.cmd_set_record_start))){
					receiverCmd(receiverJsonObject);
				}else if(cmd.equals(getResources().getString(R.string.cmd_set_record_stop))){
					receiverCmd(receiverJsonObject);
				}
			}
		} catch (JSONException e) {
			//Do not follow format
		}
      }
    
    private void sendOnCmdACK(String cmdId,String cmd,String value,String ret){
		cmdJsonobject = new JSONObject();
		// Records when the ACK was queued.
		current_time=System.currentTimeMillis();
		try {
			cmdJsonobject.put(getString(R.string.key_cmd_id), cmdId);
			// The ACK reuses the incoming id and appends "ACK" to the command name. It is queued
			// on cmdList, not sent directly.
			cmd += "ACK";
			cmdJsonobject.put(getString(R.string.key_cmd), cmd);
		} catch (JSONException e1) {
		}
		cmdList.add(cmdJsonobject);
	}
	private void receiverCmd(JSONObject receiverJsonObject){
		try {
			String cmdId = receiverJsonObject.getString(getResources().getString(R.string.key_cmd_id)).trim();
			receiverJsonObject.getString(getResources().getString(R.string.key_cmd)).trim();
			// Only the reply to the command being awaited clears the duplicate filter, so that
			// same cmd and id pair can be handled again later.
			if(cmdId.equals(mProcessCmdId)) {
				handler.removeCallbacks(cmdRunnable);
				oldCmdId = "-1";
				oldCmd = "";
				waitCmdProcess = false;
			}
			// Cleared on every reply, matching or not.
			mProcessCmdId = "-1";
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			logString = "Receiver: "+receiverJsonObject.toString()+"\n"+logString;
			// Newest entries are prepended, so the cut keeps the head and ends on the first '}' at
			// or after index 6000. If none is found, indexOf gives -1 and the whole log becomes
			// empty.
			if(logString.length() > 6000){
				int lastIndex = logString.indexOf("}", 6000);
				logString = logString.substring(0, lastIndex+1);
			}
			handler.sendEmptyMessage(23);
			// The head of cmdList is removed only when its id equals the reply's id. A reply to
			// any other queued entry leaves the queue unchanged.
			if (cmdList.size() > 0 && cmdList.get(0).getString(getString(R.string.key_cmd_id)).equals(receiverJsonObject.getString(getString(R.string.key_cmd_id)))) {
				receiverCmdFailNum--;
				cmdList.remove(0);
				// A matched reply restores the full retry budget.
				receiverRetryNum = 10;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (JSONException e) {
		}
	}
	private void displayBriefMemory() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
	}
}
