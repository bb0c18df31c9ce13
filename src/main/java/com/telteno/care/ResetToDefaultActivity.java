/*
 * Builds a confirmation screen entirely in code that asks whether to reset to defaults, with yes,
 * no and return buttons. A shared TouchListener records in clickId which button a touch started
 * on, and clears it once the finger slides off. OperationListener then acts on clickId, not on the
 * clicked view. Yes queues a JSON reset command on CareActivity.cmdList, reports status 0 or 1 to
 * the static listener and finishes; no and return only finish. processViews must run before
 * processControllers, because the listeners attach to views that processViews creates.
 */
package com.telteno.care;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetToDefaultActivity extends Activity {
	private LinearLayout resetToDefaultLayout;
	private ImageButton return_menu;
	private ImageView wifi_logo;
	/**
	 * Id of the button whose touch is in progress (1 return, 2 yes, 3 no), or -1 when none; read
	 * and written by both listeners.
	 */
	private int clickId = -1;
	/**
	 * Set each time a reset is sent; its decimal text becomes the command id.
	 */
	private long current_time = 0;
	private TextView reset_to_default_word;
	private TextView warning_word;
	private TextView warning_content;
	private Button yes;
	private Button no;
	private final static String TAG = "ResetToDefaultActivity";
	private static final boolean DEBUG = true;
	/**
	 * Static, so the one registered listener is shared by every instance of this screen.
	 */
	static OnResetStatusListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CareActivity.currentActivity = this;
		processViews();
		processControllers();
	}

	private void processViews() {
		TableRow.LayoutParams tl_params = new TableRow.LayoutParams(
				Constant.RESET_TO_DEFAULT_BTN_WIDTH,
				LayoutParams.WRAP_CONTENT);
		// Three columns left to right: a black name bar half of CONTROL_DW wide, the center panel
		// VIEW_DW wide, then the image column filling what remains.
		resetToDefaultLayout = new LinearLayout(this);
		TableLayout center_table_layout = new TableLayout(this);
		TableLayout name_bar_table_layout = new TableLayout(this);
		TableLayout image_table_layout = new TableLayout(this);
		TableRow btn_layout = new TableRow(this);
		reset_to_default_word = new TextView(this);
		warning_word = new TextView(this);
		warning_content = new TextView(this);
		yes = new Button(this);
		no = new Button(this);
		wifi_logo = new ImageView(this);
		return_menu = new ImageButton(this);
		return_menu.setBackgroundColor(Color.BLACK);
		yes.setBackgroundResource(R.drawable.my_button);
		no.setBackgroundResource(R.drawable.my_button);
		wifi_logo.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.wifi_logo));
		return_menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.return_btn));
		reset_to_default_word.setText(getString(R.string.reset));
		warning_word.setText(R.string.warning);
		warning_content.setText(R.string.warning_content);
		yes.setText(R.string.yes);
		no.setText(R.string.no);
		reset_to_default_word.setTextColor(Color.WHITE);
		warning_word.setTextColor(Color.WHITE);
		warning_content.setTextColor(Color.WHITE);
		// These fixed ids are what the case labels in both listeners match on, so changing one
		// means changing those cases too.
		return_menu.setId(1);
		yes.setId(2);
		no.setId(3);
		wifi_logo.setPadding(Constant.WIFI_LOGO_LEFT_PADDING, 0, 0, 0);
	  warning_content.setPadding(0,
				Constant.RESET_TO_DEFAULT_WARNING_CONTENT_TOP_PADDING, 0,
				Constant.RESET_TO_DEFAULT_WARNING_CONTENT_BOTTOM_PADDING);
		reset_to_default_word.setTextSize(CareActivity.scaleTextSize(48));
		warning_word.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_WORD_SIZE);
		warning_content
				.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_CONTENT_WORD_SIZE);
		yes.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_WORD_SIZE);
		no.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_WORD_SIZE);
		warning_word.setGravity(Gravity.CENTER);
		warning_content.setGravity(Gravity.CENTER);
		reset_to_default_word.setTypeface(Typeface.DEFAULT_BOLD);
		warning_word.setTypeface(Typeface.DEFAULT_BOLD);
		name_bar_table_layout.setBackgroundColor(Color.BLACK);
		image_table_layout.setBackgroundColor(Color.BLACK);
		resetToDefaultLayout.addView(name_bar_table_layout,
				new LinearLayout.LayoutParams(Constant.CONTROL_DW / 2,
						LayoutParams.FILL_PARENT));
		center_table_layout.setBackgroundResource(R.color.black);
		reset_to_default_word.setGravity(Gravity.CENTER);
		TableRow.LayoutParams tl_align_center_params = new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		center_table_layout.addView(reset_to_default_word,
				tl_align_center_params);
		TableLayout warning_t = new TableLayout(this);
		warning_t.setGravity(Gravity.CENTER);
		tl_align_center_params = new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		center_table_layout.addView(warning_t,tl_align_center_params);
		warning_t.addView(warning_word);
		warning_t.addView(warning_content);
		// Only yes gets the right margin that spaces it from no; no gets fresh params so it does
		// not share that margin.
		tl_params.setMargins(0, 0, Constant.RESET_TO_DEFAULT_BTN_RIGHT_MARGINS,
				0);
		btn_layout.addView(yes, tl_params);
		tl_params = new TableRow.LayoutParams(
				Constant.RESET_TO_DEFAULT_BTN_WIDTH, LayoutParams.WRAP_CONTENT);
		btn_layout.addView(no, tl_params);
		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tableParams.setMargins(0, 0, 0,
				Constant.RESET_TO_DEFAULT_TABLEROW_BOTTOM_MARGINS);
		btn_layout
				.setGravity(Gravity.CENTER);
		warning_t.addView(btn_layout, tableParams);
		resetToDefaultLayout.addView(center_table_layout,
				new LinearLayout.LayoutParams(Constant.VIEW_DW,
						LayoutParams.FILL_PARENT));

		image_table_layout.addView(wifi_logo);
		TableRow return_menu_row = new TableRow(this);
		// The top padding places the return button FUNCTION_WORD_HEIGHT below the logo.
		return_menu_row.setPadding(0, Constant.FUNCTION_WORD_HEIGHT, 0, 0);
		return_menu_row.addView(return_menu);
		return_menu_row.setGravity(Gravity.CENTER);
		image_table_layout.addView(return_menu_row);
		resetToDefaultLayout.addView(image_table_layout,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

		setContentView(resetToDefaultLayout);
	}

	/**
	 * Must run after processViews, since the buttons are null until then.
	 */
	private void processControllers() {
		OperationListener opListener = new OperationListener();
		return_menu.setOnClickListener(opListener);
		yes.setOnClickListener(opListener);
		no.setOnClickListener(opListener);
		TouchListener tL = new TouchListener();
		return_menu.setOnTouchListener(tL);
		yes.setOnTouchListener(tL);
		no.setOnTouchListener(tL);
	}

	class TouchListener implements View.OnTouchListener {
		/**
		 * Returns true to consume touches on another button while one is held, so that button
		 * neither reacts nor clicks; otherwise returns false so the view's own handling, including
		 * click dispatch, still runs.
		 */
		public boolean onTouch(View v, MotionEvent e) {
			boolean cancelEvent = true;
			// another button is already pressed: swallow this touch
			if (clickId >= 0 && v.getId() != clickId) {
				return cancelEvent;
			} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
				// Only ACTION_DOWN claims a button; a later event with clickId still -1 falls
				// through to the default case.
				clickId = v.getId();
			}
			switch (clickId) {
			case 1:
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					return_menu.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.return_press));
				} else if (e.getAction() == MotionEvent.ACTION_UP
						|| e.getX() < 0
						|| e.getX() > return_menu.getWidth()
						|| e.getY() < 0
						|| e.getY() > return_menu
								.getHeight()) {
					return_menu.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.return_btn));
					// Only leaving the bounds cancels; a release inside keeps clickId so onClick
					// can act on it.
					if (e.getX() < 0
							|| e.getX() > return_menu.getWidth()
							|| e.getY() < 0
							|| e.getY() > return_menu.getHeight()) {
						clickId = -1;
					}
				}
				break;
			case 2:
				// Yes and no have no pressed image, so sliding off only cancels the pending click.
				if (e.getX() < 0 || e.getX() > yes.getWidth()
						|| e.getY() < 0 || e.getY() > yes.getHeight()) {
					clickId = -1;
				}
				break;
			case 3:
				if (e.getX() < 0 || e.getX() > no.getWidth()
						|| e.getY() < 0 || e.getY() > no.getHeight()) {
					clickId = -1;
				}
				break;
			default:
				break;
			}
			cancelEvent = false;
			return cancelEvent;
		}
	}

	private class OperationListener implements View.OnClickListener {
		/**
		 * Plays the click sound, then picks the action from clickId; if the touch slid off,
		 * clickId is -1 and only the sound plays.
		 */
		public void onClick(View v) {
			CommonMethod.clickVoice(ResetToDefaultActivity.this);
			switch (clickId) {
			case 1:
				finish();
				break;
			case 2:
				// The command is queued before finish so it is in the list when the screen closes.
				sendResetCmd();
				finish();
				break;
			case 3:
				finish();
				break;
			default:
				break;
			}
			// Cleared after every click so the next touch can claim any button.
			clickId = -1;
		}
	}

	private void sendResetCmd() {
		if (DEBUG)
			Log.d(TAG, "RESET cmd send");
		// Holds an id and a command, with key names and command value taken from string resources.
		JSONObject cmdJsonobject = new JSONObject();
		current_time = System.currentTimeMillis();
		try {
			cmdJsonobject.put(getString(R.string.key_cmd_id), current_time + "");
			cmdJsonobject.put(getString(R.string.key_cmd),
					getString(R.string.cmd_set_reset));
			// Status 0 is reported only after the command has been added to the list.
			CareActivity.cmdList.add(cmdJsonobject);
			if (mListener != null) {
				mListener.onResetStatus(0);
			}
		} catch (JSONException e) {
			// If a put throws, the add is skipped, so nothing is queued and the listener gets
			// status 1.
			Log.e("==sendResetCmd SocketException==", e.getMessage());
			if (mListener != null) {
				mListener.onResetStatus(1);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Clears a press left pending if the screen was left mid-touch.
		clickId = -1;
	}
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public static void setOnResetStatusListener(OnResetStatusListener listener) {
		mListener = listener;
	}

	// callback definition
	public interface OnResetStatusListener {
		public void onResetStatus(int status);// 0 :ok 1:error
	}

}
