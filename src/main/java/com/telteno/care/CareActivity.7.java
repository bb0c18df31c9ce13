package com.telteno.care;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.telteno.widget.RecursiveImageButton;
import com.telteno.widget.TouchImageView;

import java.io.File;
import java.util.Calendar;

public class CareActivity extends Activity implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, RecursiveImageButton.onActionListener,
		ResetToDefaultActivity.OnResetStatusListener {

	/* view */
	private FrameLayout mLayout;
	private FrameLayout mainMiddleLayout;
	private LinearLayout buttonLinear1;
	private LinearLayout buttonLinear2;
	private LinearLayout mainLayout;
	private TableLayout tableLayout1;
	private TableLayout tableLayout2;
	private TableLayout walkIconTableLayout;

	private TextView logText;

	private ImageButton menu;
	private ImageButton camera;
	private ImageButton rec;
	private ImageButton light_up;
	private ImageButton light_down;
	private ImageButton play_back;
	private ImageButton unlock;
	private ImageButton increase;
	private ImageButton decrease;

	private ImageButton nbiButton;

	private ImageView walk_icon;
	private ImageView wifi_logo;
	private ImageView batteryImage;
	private ImageView rec_w;
	private ImageView multiple1;
	private ImageView multiple2;
	private ImageView brightnessImage;

	private TextView recTime;
	private TextView mLightLevel;
	private TextView date;
	private TextView time;
	private TextView user;
	private TextView userName;

	private TextView home;

	public static File file = null;

	private int mCurrentSize = 0;
	private int screenMode = 0; // 0: normal layout, 1: full screen
	private int recHour = 0;
	private int recMinute = 0;
	private int recSecond = 0;

	private TableLayout recWTableLayout;

	private FrameLayout fillLayout;

	private Player1 playerView1;
	private TableLayout logTable;
	private TextView cmdNumText;

	private ScrollView logScroll;
	private TableLayout logScrollTable;
	private TableLayout zoomTableLayout;

	private int vWidth = 0;
	private int vHeight = 0;

	private boolean isZoomDisplay = false;
	private boolean isRunZoom = false;
	private int zoom_second = 0;

	private String filePath = "";

	private int playMode = 3;

	private int playbackPath = 1;

	private FrameLayout playbackVideoFrame;
	private LinearLayout playBackLayout;
	private TableLayout playbackVideoTable;
	private TableLayout videoControllerLayout;

	private FrameLayout videoLayout;
	private TableLayout videoViewProgressBarTable;

	private TouchImageView playbackImageView;


	private void mainLayoutInit() {

		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonLinear1 = new LinearLayout(this);
		buttonLinear2 = new LinearLayout(this);
		mainLayout = new LinearLayout(this);
		tableLayout1 = new TableLayout(this);
		tableLayout2 = new TableLayout(this);
		walkIconTableLayout = new TableLayout(this);
		zoomTableLayout = new TableLayout(this);
		new TableLayout(this);
		TableRow zoomTableRow = new TableRow(this);
		multiple1 = new ImageView(this);
		multiple2 = new ImageView(this);
		increase = new ImageButton(this);
		decrease = new ImageButton(this);

		batteryImage = new ImageView(this);
		home = new TextView(this);
		nbiButton = new ImageButton(this);
		mLightLevel = new TextView(this);
		menu = new ImageButton(this);
		unlock = new ImageButton(this);
		rec = new ImageButton(this);
		wifi_logo = new ImageView(this);
		date = new TextView(this);
		time = new TextView(this);
		user = new TextView(this);
		userName = new TextView(this);
		light_up = new ImageButton(this);
		light_down = new ImageButton(this);
		play_back = new ImageButton(this);
		camera = new ImageButton(this);
		rec_w = new ImageView(this);
		recTime = new TextView(this);
		recWTableLayout = new TableLayout(this);
		mLayout = new FrameLayout(this);
		fillLayout = new FrameLayout(this);
		walk_icon = new ImageView(this);
		brightnessImage = new ImageView(this);
		brightnessImage.setBackgroundColor(Color.TRANSPARENT);

		playerView1 = new Player1(this, Constant.VIEW_DW, Constant.VIEW_DH);
		logTable = new TableLayout(this);
		cmdNumText = new TextView(this);
		logScroll = new ScrollView(this);
		logScrollTable = new TableLayout(this);
		logText = new TextView(this);

		cmdNumText.setTextColor(Color.RED);
		logText.setTextColor(Color.WHITE);

		logScroll.addView(logScrollTable, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		logScrollTable.addView(logText, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		logTable.addView(cmdNumText, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		logTable.addView(logScroll, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		rec_w.setImageResource(R.drawable.rec_w);

		multiple1.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.x1));
		multiple2.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.x1));
		decrease.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.zoomout_normal));
		increase.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.zoomin_normal));
		wifi_logo.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.wifi_logo));
		nbiButton.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.nbi));
		mLightLevel.setTextColor(Color.WHITE);
		menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.menu));
		camera.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.camera_normal));
		rec.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.rec_normal));
		light_up.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.light_up));
		light_down.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.light_down));
		play_back.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.play_back));
		unlock.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.unlock_normal));
		batteryImage.setImageBitmap(CommonMethod.getBitmapScale(getResources(),
				R.drawable.battery_0));

		recTime.setText(CommonMethod.numberToAddZero(recHour) + ":"
				+ CommonMethod.numberToAddZero(recMinute) + ":"
				+ CommonMethod.numberToAddZero(recSecond));
		recTime.setTextColor(Color.parseColor("#da2128"));
		recTime.setPadding(10, 0, 0, 0);
		recTime.setTextSize(36);
		recTime.setTypeface(Typeface.DEFAULT_BOLD);
		home.setText(this.getString(R.string.home));

		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so January yields 0 and is shown as 1. The date and time
		// are read once here and are not refreshed in this method.
		date.setText(calendar.get(Calendar.YEAR)
				+ "/"
				+ CommonMethod.numberToAddZero(calendar.get(Calendar.MONTH) + 1)
				+ "/"
				+ CommonMethod.numberToAddZero(calendar
						.get(Calendar.DAY_OF_MONTH)));
		// HOUR_OF_DAY gives a 24-hour value, 0–23.
		time.setText(CommonMethod.numberToAddZero(calendar
				.get(Calendar.HOUR_OF_DAY))
				+ ":"
				+ CommonMethod
						.numberToAddZero(calendar.get(Calendar.MINUTE)));
		user.setText(this.getString(R.string.text_user));
		userName.setText(this.getString(R.string.user_default));

		user.setTypeface(Typeface.DEFAULT_BOLD);
		userName.setTypeface(Typeface.DEFAULT_BOLD);
		user.setGravity(Gravity.CENTER);
		userName.setGravity(Gravity.CENTER);

		wifi_logo.setPadding(Constant.WIFI_LOGO_LEFT_PADDING, 0, 0, 0);
		home.setPadding(Constant.HOME_TIME_LEFT_PADDING, 0, 0, 0);
		date.setPadding(Constant.HOME_TIME_LEFT_PADDING, 0, 0, 0);
		time.setPadding(Constant.HOME_TIME_LEFT_PADDING, 0, 0, 0);

		date.setTextColor(Color.WHITE);
		time.setTextColor(Color.WHITE);
		home.setTextColor(Color.WHITE);
		date.setTextSize(scaleTextSize(20));
		time.setTextSize(scaleTextSize(20));
		home.setTextSize(scaleTextSize(32));
		user.setTextSize(scaleTextSize(32));
		userName.setTextSize(scaleTextSize(18));

		date.setTextColor(Color.WHITE);
		time.setTextColor(Color.WHITE);
		date.setTypeface(Typeface.DEFAULT_BOLD);
		time.setTypeface(Typeface.DEFAULT_BOLD);
		home.setTypeface(Typeface.DEFAULT_BOLD);
		home.setGravity(Gravity.CENTER_VERTICAL);
		time.setGravity(Gravity.CENTER_VERTICAL);
		date.setGravity(Gravity.CENTER_VERTICAL);

		mLayout.setBackgroundColor(Color.BLACK);
		nbiButton.setBackgroundColor(Color.BLACK);
		menu.setBackgroundColor(Color.BLACK);
		camera.setBackgroundColor(Color.BLACK);
		rec.setBackgroundColor(Color.BLACK);
		light_up.setBackgroundColor(Color.BLACK);
		light_down.setBackgroundColor(Color.BLACK);
		play_back.setBackgroundColor(Color.BLACK);
		unlock.setBackgroundColor(Color.BLACK);

		increase.setBackgroundColor(Color.TRANSPARENT);
		decrease.setBackgroundColor(Color.TRANSPARENT);
		multiple1.setBackgroundColor(Color.TRANSPARENT);
		multiple2.setBackgroundColor(Color.TRANSPARENT);

		walk_icon.setBackgroundColor(Color.TRANSPARENT);
		playerView1.setBackgroundColor(Color.TRANSPARENT);

		rec_w.setBackgroundColor(Color.TRANSPARENT);
		// multiple2 keeps its slot in the zoom row while hidden, so decrease and increase stay in
		// place.
		multiple2.setVisibility(View.INVISIBLE);

		// These ids, 0–9 for buttons and 11–14 for containers and the user label, must stay
		// distinct. All of these views share one click listener and one touch listener in
		// processControllers.
		nbiButton.setId(0);
		menu.setId(1);
		unlock.setId(2);
		rec.setId(3);
		light_up.setId(4);
		light_down.setId(5);
		play_back.setId(6);
		camera.setId(7);
		increase.setId(8);
		decrease.setId(9);

		// The brightness buttons are hidden when the RTSP source is the empty string. INVISIBLE
		// keeps their space, so the right-hand column does not shift. getRtspSource must not
		// return null, or equals throws NullPointerException.
		if (CareApplication.getRtspSource().equals("")) {
			light_up.setVisibility(View.INVISIBLE);
			light_down.setVisibility(View.INVISIBLE);

		}

		mLayout.setId(11);
		fillLayout.setId(12);
		playerView1.setId(13);
		user.setId(14);
		// FrameLayout draws later children on top of earlier ones, so the player is added first
		// and walkIconTableLayout, added later, sits over the video.
		mLayout.addView(playerView1);

		TableLayout zoomTable = new TableLayout(this);

		lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(Constant.HOME_ZOOM_LEFT_MARGINS, 0, 0,
				Constant.HOME_ZOOM_BOTTOM_MARGINS);
		zoomTableRow.addView(multiple1, lp);
		lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, Constant.HOME_ZOOM_RIGHT_MARGINS, 0);
		zoomTableRow.addView(decrease, lp);
		lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		zoomTableRow.addView(increase, lp);
		lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, Constant.HOME_ZOOM_LEFT_MARGINS,
				Constant.HOME_ZOOM_BOTTOM_MARGINS);
		zoomTableRow.addView(multiple2, lp);
		zoomTableRow.setGravity(Gravity.BOTTOM);
		zoomTable.addView(zoomTableRow, new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		zoomTable.setGravity(Gravity.CENTER);
		zoomTableLayout.addView(zoomTable, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		zoomTableLayout.setGravity(Gravity.BOTTOM);

		TableRow recWRow = new TableRow(this);
		recWRow.addView(rec_w);
		recWRow.addView(recTime);
		recWRow.setGravity(Gravity.LEFT);
		recWTableLayout.addView(recWRow);
		recWTableLayout.setGravity(Gravity.TOP);
		walkIconTableLayout = new TableLayout(this);
		walkIconTableLayout.setGravity(Gravity.BOTTOM);
		TableRow walk_iconRow = new TableRow(this);
		walk_iconRow.setGravity(Gravity.RIGHT);
		walk_iconRow.addView(walk_icon);
		walk_iconRow.setPadding(0, 0, 5, 5);
		walkIconTableLayout.addView(walk_iconRow);

		mLayout.addView(walkIconTableLayout);
		// Children are added left to right: the left control column is CONTROL_DW / 2 wide, the
		// video area is VIEW_DW wide, and tableLayout2, added later, fills the rest.
		mainLayout.addView(tableLayout1, new LinearLayout.LayoutParams(Constant.CONTROL_DW / 2, LayoutParams.MATCH_PARENT));

		mainLayout.addView(mLayout, new LinearLayout.LayoutParams(Constant.VIEW_DW, LayoutParams.MATCH_PARENT));

		tableLayout1.setBackgroundColor(Color.BLACK);
		tableLayout2.setBackgroundColor(Color.BLACK);
		buttonLinear1.setBackgroundColor(Color.BLACK);
		buttonLinear2.setBackgroundColor(Color.BLACK);
		tableLayout1.setGravity(Gravity.TOP);
		tableLayout2.setGravity(Gravity.TOP);
		TableLayout tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row heights 30 + 50 + 30 + 30 add up to the 140 given to this block below. Keep the
		// sum in step if a row changes.
		tl.addView(batteryImage, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, scaleValue(30)));
		tl.addView(home, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				scaleValue(50)));
		tl.addView(date, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				scaleValue(30)));
		tl.addView(time, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				scaleValue(30)));
		tableLayout1.addView(tl, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, scaleValue(140)));

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(nbiButton);
		// INVISIBLE rather than GONE, so the NBI slot still reserves its space and the buttons
		// below keep their positions.
		nbiButton.setVisibility(View.INVISIBLE);
		nbiButton.setPadding(0, 0, 0, 0);
		buttonLinear1.addView(tl);

		addPadding1View();

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(menu);
		menu.setPadding(0, 0, 0, 0);
		buttonLinear1.addView(tl);

		addPadding1View();
		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(unlock);
		unlock.setPadding(0, 0, 0, 0);
		buttonLinear1.addView(tl);

		addPadding1View();
		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(rec);
		rec.setPadding(0, 0, 0, 0);
		buttonLinear1.addView(tl);
		addPadding1View();
		buttonLinear1.setOrientation(LinearLayout.VERTICAL);
		buttonLinear1.setGravity(Gravity.CENTER);
		tableLayout1.addView(buttonLinear1, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mainLayout.addView(tableLayout2,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

		TableLayout ly1 = new TableLayout(this);
		ly1.setGravity(Gravity.CENTER_HORIZONTAL);
		// Same rule as the left header: 90 + 50 equals the 140 given to ly1.
		ly1.addView(user, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
				scaleValue(90)));
		ly1.addView(userName, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, scaleValue(50)));
		tableLayout2.addView(ly1, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, scaleValue(140)));
		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(light_up);
		light_up.setPadding(0, 0, 0, 0);
		buttonLinear2.addView(tl);

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(mLightLevel);

		buttonLinear2.addView(tl);

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(light_down);
		light_down.setPadding(0, 0, 0, 0);
		buttonLinear2.addView(tl);

		addPadding2View();

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(play_back);
		play_back.setPadding(0, 0, 0, 0);
		buttonLinear2.addView(tl);

		addPadding2View();

		tl = new TableLayout(this);
		tl.setGravity(Gravity.CENTER);
		tl.addView(camera);
		camera.setPadding(0, 0, 0, 0);
		buttonLinear2.addView(tl);

		buttonLinear2.setOrientation(LinearLayout.VERTICAL);
		buttonLinear2.setGravity(Gravity.CENTER);
		tableLayout2.addView(buttonLinear2, new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * This spacer holds invisible text, so it takes up the space of its text without showing
	 * anything. It is added to buttonLinear2, so that field must already exist.
	 */
	private void addPadding2View() {
		TableLayout tl = new TableLayout(this);
		TextView v = new TextView(this);

		v.setText("-1");
		v.setVisibility(View.INVISIBLE);

		tl.setGravity(Gravity.CENTER);
		tl.addView(v);
		buttonLinear2.addView(tl);
	}

	/**
	 * This spacer goes into buttonLinear1, which must already be created.
	 */
	private void addPadding1View() {
		TableLayout tl = new TableLayout(this);
		TextView v = new TextView(this);

		v.setVisibility(View.INVISIBLE);
		tl.setGravity(Gravity.CENTER);
		tl.addView(v);
		buttonLinear1.addView(tl);
	}

	/**
	 * processControllers attaches listeners to views created here, such as menu and camera, so it
	 * must run after this method.
	 */
	private void processViews() {
		playbackLayoutInit();
		mainLayoutInit();
	}

	// Returns the first "/mnt/sdcard/<type><n>" path that does not exist yet.
	private String isFileExist(String type) {
		// Counting starts at 1 on every call. If image1.jpg and image2.jpg already exist, type
		// "image" gives "/mnt/sdcard/image3.jpg". Any type other than "image" gets a .mov
		// extension. The result is also stored in the filePath field, so the field and the return
		// value always match.
		int i = 1;

		while (true) {
			String newFilePath = "";
			String fileName = "";
			if (type.equals("image")) {
				fileName = type + i + ".jpg";
				newFilePath = "/mnt/sdcard/" + fileName;

			} else {
				fileName = type + i + ".mov";
				newFilePath = "/mnt/sdcard/" + fileName;
			}

			// Existence is checked on the same directory and file name that make up newFilePath,
			// so the returned path is one that did not exist at the moment of the check.
			File file = new File("/mnt/sdcard/", fileName);
			if (!file.exists()) {
				filePath = newFilePath;
				break;
			}
			i++;
		}
		return filePath;
	}

	private void processControllers() {

		MainTouchListener mt = new MainTouchListener();
		MainClickListener mcl = new MainClickListener();

		menu.setOnClickListener(mcl);
		camera.setOnClickListener(mcl);
		rec.setOnClickListener(mcl);
		light_up.setOnClickListener(mcl);
		light_down.setOnClickListener(mcl);
		play_back.setOnClickListener(mcl);
		unlock.setOnClickListener(mcl);
		increase.setOnClickListener(mcl);
		decrease.setOnClickListener(mcl);
		playerView1.setOnClickListener(mcl);
		fillLayout.setOnClickListener(mcl);
		mLayout.setOnClickListener(mcl);
		playbackImageView.setOnClickListener(mcl);
		user.setOnClickListener(mcl);

		menu.setOnTouchListener(mt);
		camera.setOnTouchListener(mt);
		rec.setOnTouchListener(mt);
		light_up.setOnTouchListener(mt);
		light_down.setOnTouchListener(mt);
		play_back.setOnTouchListener(mt);
		unlock.setOnTouchListener(mt);
		increase.setOnTouchListener(mt);
		decrease.setOnTouchListener(mt);
		playerView1.setOnTouchListener(mt);
		fillLayout.setOnTouchListener(mt);
		mLayout.setOnTouchListener(mt);
		playbackImageView.setOnTouchListener(mt);
		user.setOnTouchListener(mt);
	}

	private void screenImageStatus() {

		if (screenMode == 0) {
			screenMode = 1;
			// Same single-parent rule as screenStatus: the image view is removed from its current
			// container before being added to the other one. If screenMode is neither 0 nor 1,
			// nothing changes.
			mainMiddleLayout.removeView(playbackImageView);
			fillLayout.addView(playbackImageView, new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			setContentView(fillLayout);

		} else if (screenMode == 1) {
			screenMode = 0;
			fillLayout.removeView(playbackImageView);
			mainMiddleLayout.addView(playbackImageView, new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			setContentView(playBackLayout);
		}

	}

	private void screenStatus() {
		// Hide the zoom overlay before screenMode changes. displayZoom picks fillLayout or mLayout
		// from the current screenMode and mCurrentSize, so calling it after the flip would try to
		// remove the overlay from the wrong parent. It still runs when playbackPath is 0, which
		// returns right after it.
		displayZoom(false);

		if (playbackPath == 0){
			return;
		}
		if (screenMode == 0) {

			screenMode = 1;

			// A View can have only one parent, so playerView1 is detached from every container it
			// may sit in before it is added to fillLayout.
			if (mLayout.getChildCount() > 0) {
				mLayout.removeAllViews();
			}
			playbackVideoTable.removeView(playerView1);

			if (playbackPath == 1 ||playMode == 2) {
				playerView1.changeLayoutSize(vWidth, vHeight);

				fillLayout.addView(playerView1, new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			if (playMode == 1) {
				// videoControllerLayout may be attached to either videoLayout or fillLayout.
				// Removing it from both first makes the addView below legal whichever one held it.
				videoLayout.removeView(videoControllerLayout);
				fillLayout.removeView(videoControllerLayout);
				fillLayout.addView(videoControllerLayout, new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}

			setContentView(fillLayout);

		} else if (screenMode == 1) {

			screenMode = 0;
			fillLayout.removeView(playerView1);

			// Both playback containers are emptied before being refilled below. Otherwise, adding
			// playerView1 or playbackVideoFrame a second time would throw because they already
			// have a parent.
			if (playbackVideoTable.getChildCount()> 0) {
				playbackVideoTable.removeAllViews();
			}
			if (playbackVideoFrame.getChildCount() > 0) {
				playbackVideoFrame.removeAllViews();
			}

			fillLayout.removeView(walkIconTableLayout);

			// Back in normal mode, mCurrentSize is reset to 0, which is one of the conditions
			// displayZoom uses to pick the parent for the zoom overlay.
			mCurrentSize = 0;
			if (playMode == 2) {
				// The player goes back to the embedded size it was created with in mainLayoutInit.
				playerView1.changeLayoutSize(Constant.VIEW_DW, Constant.VIEW_DH);

				mLayout.addView(playerView1, new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				setContentView(mainLayout);

			} else {
				if (playbackPath == 1) {
					playbackVideoTable.addView(playerView1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				} else {
					playbackVideoTable.addView(playbackVideoFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					playbackVideoFrame.addView(videoViewProgressBarTable, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				}
				videoLayout.removeView(videoControllerLayout);
				fillLayout.removeView(videoControllerLayout);

				videoLayout.addView(videoControllerLayout);

				setContentView(playBackLayout);
			}
	 	}
	}

	private void displayZoom(Boolean isDisplay) {

		if (isDisplay) {
			// isZoomDisplay keeps zoomTableLayout from being added twice, which would throw
			// because it would already have a parent.
			if (isZoomDisplay == false) {
				isZoomDisplay = true;

				// This parent choice must match the one in the hide branch, or the overlay stays
				// attached to a layout that no longer receives the remove call.
				if (screenMode == 1 && mCurrentSize == 0) {
					fillLayout.addView(zoomTableLayout);
				} else {
					mLayout.addView(zoomTableLayout);
				}
			}

			// isRunZoom makes sure only one disableZoom callback is pending at a time, no matter
			// how many times the overlay is shown.
			if (isRunZoom == false) {
				isRunZoom = true;
				handler.postDelayed(disableZoom, 1000L);
			}

		} else {
			// Hiding resets zoom_second and both flags, so the next show adds the overlay again
			// and posts a new timer.
			zoom_second = 0;
			isRunZoom = false;
			isZoomDisplay = false;
			if (screenMode == 1 && mCurrentSize == 0) {
				fillLayout.removeView(zoomTableLayout);
			} else {
				mLayout.removeView(zoomTableLayout);
			}
		}
	}

	private void enableAllButton(String name) {

		// For "rec", only menu and play_back are re-enabled, together with the zoom buttons below.
		// For any other name, menu and play_back stay disabled while playerView1.isRecord is true.
		// increase and decrease are enabled in every case.
		if (!name.equals("rec")) {
			rec.setEnabled(true);
			camera.setEnabled(true);

			light_up.setEnabled(true);
			light_down.setEnabled(true);
			playerView1.setEnabled(true);
			fillLayout.setEnabled(true);
			mLayout.setEnabled(true);

			if (playerView1.isRecord == false) {
				menu.setEnabled(true);
				play_back.setEnabled(true);
			}
		} else {
			menu.setEnabled(true);
			play_back.setEnabled(true);
		}
		increase.setEnabled(true);
		decrease.setEnabled(true);
	}
}
