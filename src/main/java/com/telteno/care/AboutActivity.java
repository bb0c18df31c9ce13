/*
 * Builds the About screen entirely in code. A full-screen logo image lies beneath a horizontal row
 * of three columns: the title, then the logo with firmware and app version text, then four button
 * rows of which only the first two are visible. onCreate registers the activity as
 * CareActivity.currentActivity, builds the views, then attaches listeners. The return and
 * user-guide buttons are told apart only by the ids 1 and 2 given in processViews, which
 * OperationListener and TouchListener both switch on. Return finishes the activity; the guide
 * button opens UserGuideActivity through the shared CommonMethod.intent.
 */
package com.telteno.care;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

public class AboutActivity extends Activity {
	/**
	 * Resolved once when the class loads, so the storage root stays fixed for the life of the
	 * process.
	 */
	public static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	public static final String saveFolderPath = path + "/TELTENOCare/UserGuide";
	private ImageButton return_menu;
	private TextView about_word, about_content;
	private ImageView wifi_logo;
	private LinearLayout aboutLayout;
	TableLayout mTableLayout, mTableLayout1, mTableLayout2;
	private ImageButton mBtnQuideGuide;
	private File[] imageFiles;
	private int i = -1;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CareActivity.currentActivity = this;
		processViews();
		// Listeners are attached after processViews because both buttons are created there.
		processControllers();
	}

	private void processViews() {
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mImageView = new ImageView(this);
		// Stretched to fill the RelativeLayout and added before aboutLayout, so it is drawn
		// underneath the columns.
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.telteno_care_logo));
		rl.addView(mImageView, rlParam);
		aboutLayout = new LinearLayout(this);
		mTableLayout = new TableLayout(this);

		mTableLayout1 = new TableLayout(this);

		mTableLayout2 = new TableLayout(this);
		about_word = new TextView(this);
		about_content = new TextView(this);
		wifi_logo = new ImageView(this);
		return_menu = new ImageButton(this);
		mBtnQuideGuide = new ImageButton(this);
		ImageButton imageButton2 = new ImageButton(this);
		// The two hidden buttons load the return bitmap and are INVISIBLE rather than GONE, so
		// their rows keep the height of a real button row.
		imageButton2.setVisibility(View.INVISIBLE);
		ImageButton imageButton3 = new ImageButton(this);
		imageButton3.setVisibility(View.INVISIBLE);
		return_menu.setBackgroundResource(R.color.transparent);
		mBtnQuideGuide.setBackgroundResource(R.color.transparent);
		return_menu.setImageBitmap(CommonMethod.getBitmapScale(
				getResources(), R.drawable.return_btn));
		mBtnQuideGuide.setImageBitmap(CommonMethod.getBitmapScale(
				getResources(), R.drawable.btn_quide_guide_normal));
		imageButton2.setImageBitmap(CommonMethod.getBitmapScale(
				getResources(), R.drawable.return_btn));
		imageButton3.setImageBitmap(CommonMethod.getBitmapScale(
				getResources(), R.drawable.return_btn));

		about_word.setText(R.string.about);
		// The version text appends CareActivity.firmwareVersion and CareApplication.getAppVersion,
		// which is the package versionName prefixed with "v".
		about_content.setText(getString(R.string.fw_version)
				+ CareActivity.firmwareVersion + "\n"
				+ getString(R.string.app_version)
				+ CareApplication.getAppVersion());
		about_word.setTextColor(Color.WHITE);
		about_content.setTextColor(Color.WHITE);
		// These ids are the case labels in both listeners; changing one here needs the same change
		// there.
		return_menu.setId(1);
		mBtnQuideGuide.setId(2);
		about_content.setPadding(0, CareActivity.scaleValue(40), 0, 0);
		about_word.setTextSize(Constant.FUNCTION_WORD_SIZE);
		about_content
				.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_CONTENT_WORD_SIZE);
		about_word.setTypeface(Typeface.DEFAULT_BOLD);
		about_word.setGravity(Gravity.CENTER);

		mTableLayout1.addView(about_word, new TableRow.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CareActivity
						.scaleValue(100)));

		// The title column is half of Constant.CONTROL_DW wide.
		aboutLayout.addView(mTableLayout1, new LinearLayout.LayoutParams(
				Constant.CONTROL_DW / 2, LinearLayout.LayoutParams.MATCH_PARENT));
		mTableLayout.setBackgroundColor(getResources().getColor(
				R.color.opocm_care_background_color));

		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(
				R.drawable.telteno_care_logo));
		mTableLayout.addView(imageView, new TableRow.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		mTableLayout.setGravity(Gravity.CENTER);
		mTableLayout.addView(about_content, new TableRow.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The content column is Constant.VIEW_DW wide.
		aboutLayout.addView(mTableLayout, new LinearLayout.LayoutParams(
				Constant.VIEW_DW, LinearLayout.LayoutParams.MATCH_PARENT));
		mTableLayout1.setBackgroundResource(R.color.opocm_care_background_color);
		mTableLayout2.setBackgroundResource(R.color.opocm_care_background_color);

		TableRow mTableRow = new TableRow(this);
		// Each of the four rows gets the same top padding, so the buttons sit at even steps down
		// the column.
		mTableRow.setPadding(0, Constant.FUNCTION_WORD_HEIGHT, 0, 0);
		mTableRow.addView(return_menu);
		mTableRow.setGravity(Gravity.CENTER);
		mTableLayout2.addView(mTableRow);

		TableRow mTableRow1 = new TableRow(this);
		mTableRow1.setPadding(0, Constant.FUNCTION_WORD_HEIGHT, 0, 0);
		mTableRow1.addView(mBtnQuideGuide);
		mTableRow1.setGravity(Gravity.CENTER);
		mTableLayout2.addView(mTableRow1);

		TableRow mTableRow2 = new TableRow(this);
		mTableRow2.setPadding(0, Constant.FUNCTION_WORD_HEIGHT, 0, 0);
		mTableRow2.addView(imageButton2);
		mTableRow2.setGravity(Gravity.CENTER);
		mTableLayout2.addView(mTableRow2);

		TableRow mTableRow3 = new TableRow(this);
		mTableRow3.setPadding(0, Constant.FUNCTION_WORD_HEIGHT, 0, 0);
		mTableRow3.addView(imageButton3);
		mTableRow3.setGravity(Gravity.CENTER);
		mTableLayout2.addView(mTableRow3);

		// Added last with MATCH_PARENT, the button column gets the width the first two columns
		// leave.
		aboutLayout.addView(mTableLayout2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rl.addView(aboutLayout, rlParam);

		setContentView(rl);
	}

	private void processControllers() {
		OperationListener opListener = new OperationListener();
		return_menu.setOnClickListener(opListener);
		mBtnQuideGuide.setOnClickListener(opListener);

		TouchListener touchListener = new TouchListener();
		return_menu.setOnTouchListener(touchListener);
		mBtnQuideGuide.setOnTouchListener(touchListener);
	}

	/**
	 * 获取所有的图片文件
	 */
	private void getImageFiles() {
		// 获取所有的文件
		File file = new File(saveFolderPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// listFiles returns an empty array for an empty folder, but null if the path is still not
		// a directory, for example when mkdirs failed.
		imageFiles = file.listFiles();
	}

	private byte[] getImage() {
		byte image[] = null;

		return image;
	}

	private class OperationListener implements View.OnClickListener {
		public void onClick(View v) {
			// The click sound plays before the id is checked, so it also plays for ids with no
			// case.
			CommonMethod.clickVoice(AboutActivity.this);
			int id = v.getId();
			switch (id) {
			case 1:
				finish();
				break;
			case 2:
				// CommonMethod.intent is a shared static Intent; only its target class is replaced
				// here, so anything else set on it by earlier use travels along.
				CommonMethod.isIntent = true;
				CommonMethod.intent.setClass(AboutActivity.this,
						UserGuideActivity.class);
				AboutActivity.this.startActivity(CommonMethod.intent);
				break;
			default:
				break;
			}
		}
	}

	class TouchListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			switch (view.getId()) {
			case 1:
				// Pressed image on touch down; normal image on release or when the touch leaves the button
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return_menu.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.return_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getX() < 0
						|| event.getX() > return_menu.getWidth()
						|| event.getY() < 0
						|| event.getY() > return_menu.getHeight()) {
					// Any event whose point lies outside the button restores the normal image, but
					// moving back inside does not press it again.
					return_menu.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.return_btn));
				}
				break;
			case 2:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mBtnQuideGuide.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.btn_quide_guide_down));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getX() < 0
						|| event.getX() > mBtnQuideGuide.getWidth()
						|| event.getY() < 0
						|| event.getY() > mBtnQuideGuide.getHeight()) {
					mBtnQuideGuide.setImageBitmap(CommonMethod.getBitmapScale(
							getResources(), R.drawable.btn_quide_guide_normal));
				}
			// Case 2 has no break and runs on into default, which only breaks, so it ends the same
			// way as case 1.
			default:
				break;
			}

			// Returning false leaves the event unconsumed, so the button's own handling still
			// produces the click that OperationListener receives.
			return false;
		}
	}
}
