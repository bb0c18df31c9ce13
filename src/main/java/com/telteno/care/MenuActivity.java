/*
 * Builds a settings menu screen in code: a centered three-column table of labels and buttons sits
 * between two empty side tables, and a return button sits on the right. A touch listener tracks
 * one pressed button at a time through clickId and swaps its pressed look. A click listener routes
 * each view id to another screen, a system settings page, a dialog, or a delayed finish. The clock
 * button is redrawn by the static setTime runnable from the static date fields, which the picker
 * dialog also writes before queueing a set-date command on CareActivity.cmdList. The language and
 * new-user dialogs share the dialog field, so only one of them can be open at a time.
 */
package com.telteno.care;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telteno.bean.MenuButton;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity{
	private static final String TAG = "MenuActivity";
	private static final boolean DEBUG = true;
	private static final int REQUEST_DATE_SETTING = 1;
	private Calendar calendar = null;
	/**
	 * Parallel to language: the index a user picks in languageType selects the code at the same
	 * index, so both arrays must keep the same length and order.
	 */
	public String[] languageType = {"繁體中文","简体中文","English"};	
	public String[] language = {"TW","CN","US"};		
	private int selectLanguageIndex = -1;
	/**
	 * Seconds from getTime. startTime is taken at the end of onCreate, and endTime holds the
	 * milliseconds since then when return is clicked.
	 */
	private double startTime = 0;
	private double endTime = 0;
	/**
	 * Id of the view a touch is in progress on, or -1 when none. TouchListener lets only that
	 * view's events through, and both listeners reset it.
	 */
	private int clickId = -1;
	/**
	 * Time in milliseconds of the last date command, used as that command's id in sendDateTimeCmd.
	 */
	private long current_time = 0L;
	private LinearLayout menuLayout;
	private TextView menu_word;
	private TextView languageText;
	private ImageButton return_main;
	private LinearLayout languageLinear;
	private LinearLayout userLinear;
	private LinearLayout clockLinear;

	private LinearLayout mWifiPairLinear;
	
	private TextView mWifiPairText;
	private MenuButton mWifiPairButton;
	private TextView userText;
	private MenuButton selectButton;
	private MenuButton newButton;
	private MenuButton englishButton;
	private TextView clockText;
	/**
	 * Static so the static setTime runnable can reach it; it is replaced each time processViews
	 * runs.
	 */
	private static MenuButton clockButton;
	private static final int mRightTableW = 220;			//右邊空的table之寬度
	private static final int mLeftTableW = 220;				//左邊空的table之寬度
	private Button reset;
	private Button about;	

	private ClickListener clickListener;
	private TouchListener touchListener;
	/**
	 * Shared by the language and new-user dialogs: each builds only when this is null and sets it
	 * back to null when done, so while one is open the other cannot be opened.
	 */
	private Dialog dialog;
	/**
	 * Static clock fields read by setTime and written by the date picker dialog; month is 1-based.
	 */
	public static int year = 0;
	public static int month = 0;
	public static int day = 0;
	public static int hour = 0;
	public static int minute = 0;
	public static int second = 0;
	public static String dateTimeStr = "";
	private Dialog dateTimeDialog;
	public static String storage = "";
	public static final String STORAGE_SD = "0";
	public static final String STORAGE_MOBILE = "1";
	
	private EditText newUserEdit;

	/**
	 * Monotonic seconds from System.nanoTime, so elapsed times are not affected by changes to the
	 * wall clock, for instance through the date settings this menu opens.
	 */
	static final double getTime() {
		return System.nanoTime() / 1E09;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handler is static and recreated on each onCreate, including the rebuild from refresh,
        // and setTime reads it when it runs, so it posts on the newest one.
        handler = new Handler();
	    // Records this activity in CareActivity.currentActivity; onResume repeats this when the
	    // screen comes back to the front.
	    CareActivity.currentActivity = this;
		storage = CareActivity.storage;
	    
    	// Views must exist before processControllers binds listeners to them.
    	processViews();
    	processControllers();
    	
    	// startTime is the reference for the return delay; posting setTime draws the clock at once
    	// and starts its 60 s repeat.
    	startTime = getTime();
    	handler.post(setTime);
    }

   @SuppressWarnings("deprecation")
   	private void processViews() {		
    	RelativeLayout menuLayout = new RelativeLayout(this);
    	menuLayout.setBackgroundColor(Color.BLACK);
		
    	TableLayout leftTableLayout = new TableLayout(this);			//空的左table
    	leftTableLayout.setId(R.id.left_table_layout);
    	// The two side tables each take half of Constant.CONTROL_DW and the full height. The
    	// middle table is centered and placed between them by id, so the ids set here must match
    	// its RIGHT_OF and LEFT_OF rules.
    	RelativeLayout.LayoutParams leftTableLps = new RelativeLayout.LayoutParams(Constant.CONTROL_DW/2, LayoutParams.FILL_PARENT);
    	leftTableLps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	
    	TableLayout middleTableLayout = new TableLayout(this);			//設定畫面之中間table
    	middleTableLayout.setGravity(Gravity.CENTER);
    	middleTableLayout.setId(R.id.middle_table_layout);
    	RelativeLayout.LayoutParams middleTableLps = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	middleTableLps.addRule(RelativeLayout.CENTER_IN_PARENT);
    	middleTableLps.addRule(RelativeLayout.RIGHT_OF, R.id.left_table_layout);
    	middleTableLps.addRule(RelativeLayout.LEFT_OF, R.id.right_table_layout);
    	
    	TableLayout rightTableLayout = new TableLayout(this);			//空的右table
    	rightTableLayout.setId(R.id.right_table_layout);
    	RelativeLayout.LayoutParams rightTableLps = new RelativeLayout.LayoutParams(Constant.CONTROL_DW/2, LayoutParams.FILL_PARENT);
    	rightTableLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	
    	//空的二個table、中間主要table加到menuLayout
    	menuLayout.addView(leftTableLayout, leftTableLps);
    	menuLayout.addView(rightTableLayout, rightTableLps);
    	menuLayout.addView(middleTableLayout, middleTableLps);
	
		TableRow.LayoutParams rowLayoutParam = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

		//設定畫面-中間左邊文字
		TableRow tableRow1 = new TableRow(this);
    	TableRow.LayoutParams params_wifi_text = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT);		 
		    	
		mWifiPairText = new TextView(this);
		mWifiPairText.setText(R.string.wifi_pair);
		mWifiPairText.setTextColor(Color.WHITE);
		mWifiPairText.setTextSize(CareActivity.scaleTextSize(40));
		mWifiPairText.setTypeface(Typeface.DEFAULT_BOLD);		 //text bold
		mWifiPairText.setLayoutParams(params_wifi_text);
		mWifiPairText.setGravity(Gravity.CENTER);
		tableRow1.addView(mWifiPairText);

		// Spans the two button columns of the rows below. The 500 passed to this button equals the
		// 280 and 220 passed to the select and new buttons, so it lines up with both.
		TableRow.LayoutParams params = new TableRow.LayoutParams();			
		params.span = 2;
		params.topMargin = CareActivity.scaleValue(20);
		params.bottomMargin = CareActivity.scaleValue(20);
		mWifiPairButton = new MenuButton(this, "TELTENO Care", 500, 75);
		mWifiPairButton.setButtonTextSize(40);
		mWifiPairButton.setLayoutParams(params);
		// The view ids set in this method are the cases in both listeners' switches, so changing
		// one id means changing it in all three places.
		mWifiPairButton.setId(100);		//wifi setting
		tableRow1.addView(mWifiPairButton);

		
		TableRow tableRow2 = new TableRow(this);
    	TableRow.LayoutParams params_user_text = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT);		 
		    	
		userText = new TextView(this);
		userText.setText(R.string.text_user);
		userText.setTextColor(Color.WHITE);
		userText.setTextSize(CareActivity.scaleTextSize(40));
		userText.setTypeface(Typeface.DEFAULT_BOLD);		 //text bold
		userText.setGravity(Gravity.CENTER);
		userText.setLayoutParams(params_user_text);
		tableRow2.addView(userText);

		
		TableRow.LayoutParams params_select_btn = new TableRow.LayoutParams();
		params_select_btn.topMargin = CareActivity.scaleValue(20);
		params_select_btn.bottomMargin = CareActivity.scaleValue(20);
		params_select_btn.rightMargin = CareActivity.scaleValue(10);
		// Shows the current user name; onResume and the new-user dialog update it.
		selectButton = new MenuButton(this, CareActivity.currentSelectName, 280, 75);
		selectButton.setButtonTextSize(26);
		selectButton.setId(1);	
		selectButton.setLayoutParams(params_select_btn);
		tableRow2.addView(selectButton);
		
		TableRow.LayoutParams params_new_btn = new TableRow.LayoutParams();
		params_new_btn.topMargin = CareActivity.scaleValue(20);
		params_new_btn.bottomMargin = CareActivity.scaleValue(20);
		params_new_btn.leftMargin = CareActivity.scaleValue(10);
		newButton = new MenuButton(this, this.getResources().getString(R.string.text_new), 220, 75);
		newButton.setButtonTextSize(40);
		newButton.setId(2);	
		newButton.setLayoutParams(params_new_btn);
		tableRow2.addView(newButton);

		TableRow tableRow3 = new TableRow(this);
   		TableRow.LayoutParams params_lang_text = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT);		 

		languageText = new TextView(this);
		languageText.setText(R.string.language);
		languageText.setGravity(Gravity.CENTER);
		languageText.setTextColor(Color.WHITE);
		languageText.setTextSize(CareActivity.scaleTextSize(40));
		languageText.setTypeface(Typeface.DEFAULT_BOLD);		 //text bold
		languageText.setLayoutParams(params_lang_text);
		tableRow3.addView(languageText);

		TableRow.LayoutParams params_enh_btn = new TableRow.LayoutParams();
		params_enh_btn.topMargin = CareActivity.scaleValue(20);
		params_enh_btn.bottomMargin = CareActivity.scaleValue(20);
		englishButton = new MenuButton(this, this.getResources().getString(R.string.english), 280, 75);		 
		englishButton.setButtonTextSize(40);
		englishButton.setId(9);	
		englishButton.setLayoutParams(params_enh_btn);
		tableRow3.addView(englishButton);

		// Fills the third column of the language row so that row has as many cells as the user
		// row.
		MenuButton invisibleButton = new MenuButton(this, this.getResources().getString(R.string.text_new), 220, 75);		//hidden, keeps the column layout
		invisibleButton.setVisibility(View.INVISIBLE);
		tableRow3.addView(invisibleButton);
		
		TableRow tableRow4 = new TableRow(this);
		TableRow.LayoutParams params_date_text = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT);	
		clockText = new TextView(this);
		clockText.setText(R.string.clock);
		clockText.setGravity(Gravity.CENTER);
		clockText.setTextColor(Color.WHITE);
		clockText.setTextSize(CareActivity.scaleTextSize(40));
		clockText.setTypeface(Typeface.DEFAULT_BOLD);		 //text bold
		clockText.setLayoutParams(params_date_text); 
		tableRow4.addView(clockText);

		TableRow.LayoutParams params1 = new TableRow.LayoutParams();			
		params1.span = 2;
		params1.topMargin = CareActivity.scaleValue(20);
		params1.bottomMargin = CareActivity.scaleValue(20);	
		// Starts empty; setTime fills in the date and time.
		clockButton = new MenuButton(this, "", 500, 75);
		clockButton.setButtonTextSize(28);
		clockButton.setId(10);	//clock
		clockButton.setLayoutParams(params1);
		tableRow4.addView(clockButton);

		TableRow tableRow5 = new TableRow(this);
		reset = new Button(this);
		reset.setBackgroundResource(R.drawable.my_button);	
		reset.setText(R.string.reset);
		reset.setTextSize(CareActivity.scaleTextSize(32));
		reset.setTypeface(Typeface.DEFAULT_BOLD);
		reset.setId(5);		
		TableRow.LayoutParams row5Param = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, CareActivity.scaleValue(75));	
		row5Param.topMargin = CareActivity.scaleValue(20);
		row5Param.bottomMargin = CareActivity.scaleValue(20);
		// Spanning all three columns at full width, reset and about stretch under the whole table.
		row5Param.span = 3;
		reset.setLayoutParams(row5Param);
		tableRow5.addView(reset);
		
		TableRow tableRow6 = new TableRow(this);
		about = new Button(this);	
		about.setBackgroundResource(R.drawable.my_button);	
		about.setText(R.string.about);
		about.setTextSize(CareActivity.scaleTextSize(32));
		about.setTypeface(Typeface.DEFAULT_BOLD);
		about.setId(6);		
		TableRow.LayoutParams row6Param = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, CareActivity.scaleValue(75));	
		row6Param.topMargin = CareActivity.scaleValue(20);
		row6Param.bottomMargin = CareActivity.scaleValue(20);
		row6Param.span = 3;
		about.setLayoutParams(row6Param);
		tableRow6.addView(about);		
			
		middleTableLayout.addView(tableRow1, rowLayoutParam);
		middleTableLayout.addView(tableRow2, rowLayoutParam);
		middleTableLayout.addView(tableRow3, rowLayoutParam);
		middleTableLayout.addView(tableRow4, rowLayoutParam);

		middleTableLayout.addView(tableRow5, rowLayoutParam);
		middleTableLayout.addView(tableRow6, rowLayoutParam);
			
		
		return_main = new ImageButton(this);
		return_main.setId(7);
		return_main.setBackgroundColor(getResources().getColor(R.color.transparent));
		return_main.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.return_btn));
		// The top padding pushes the return button down within the right table.
		rightTableLayout.setPadding(0, CareActivity.scaleValue(600), 0, 0);
		rightTableLayout.addView(return_main);
		
	    // Replaces the whole content, which is also how refresh swaps in views built with the new
	    // language.
	    setContentView(menuLayout);
     }
   
	/**
	 * Every clickable view gets both listeners. A view without the touch listener would still
	 * click, but it would never show a pressed state or set clickId.
	 */
	private void processControllers() {
		// create ClickListener and bind all buttons' events 
		clickListener = new ClickListener();
		touchListener = new TouchListener();
		selectButton.setOnClickListener(clickListener);
		newButton.setOnClickListener(clickListener);
		mWifiPairButton.setOnClickListener(clickListener);
		reset.setOnClickListener(clickListener);
		about.setOnClickListener(clickListener);
		return_main.setOnClickListener(clickListener);
		englishButton.setOnClickListener(clickListener);
		clockButton.setOnClickListener(clickListener);
		
		selectButton.setOnTouchListener(touchListener);
		newButton.setOnTouchListener(touchListener);
		return_main.setOnTouchListener(touchListener);
		mWifiPairButton.setOnTouchListener(touchListener);

		reset.setOnTouchListener(touchListener);
		about.setOnTouchListener(touchListener);
		englishButton.setOnTouchListener(touchListener);
		clockButton.setOnTouchListener(touchListener);
	}
   
    /**
     * Tracks one press at a time: the first event on a view while clickId is free claims it, later
     * events on that view update its pressed look, and events on any other view are consumed until
     * the press ends.
     */
    private class TouchListener implements View.OnTouchListener{
    	public boolean onTouch(View v, MotionEvent e){
    		// consume touches on other views while one button is being pressed
    		boolean b = true;
    		
    		// Returning false for the tracked view lets its click listener still fire, while
    		// returning true for any other view blocks its clicks. An up event or a move past the
    		// view's edge ends the press and frees clickId.
    		if(clickId < 0 || v.getId() == clickId){
        		clickId = v.getId();
	    		switch(v.getId()){
		    	    case 1:		//select
		    	    	if(e.getAction()==MotionEvent.ACTION_DOWN)
		    	    		selectButton.pressDown();
		    	    	else if(e.getAction()==MotionEvent.ACTION_UP || isTouchMoveOutImage(e.getX(), e.getY(), v)){
		    	    		selectButton.pressUp();
		    	    		clickId = -1;
		    	    	}
		    	    	break;
		    	    case 2:		//new button
		    	    	if(e.getAction()==MotionEvent.ACTION_DOWN)
		    	    		newButton.pressDown();
		    	    	else if(e.getAction()==MotionEvent.ACTION_UP || isTouchMoveOutImage(e.getX(), e.getY(), v)){
		    	    		newButton.pressUp();
		    	    		clickId = -1;
		    	    	}
		    	    	break;
		    	    case 10:		//setting time clock
		    	    	if(e.getAction()==MotionEvent.ACTION_DOWN)
		    	    		clockButton.pressDown();
		    	    	else if(e.getAction()==MotionEvent.ACTION_UP || isTouchMoveOutImage(e.getX(), e.getY(), v)){
		    	    		clockButton.pressUp();
		    	    		clickId = -1;
		    	    	}
		    	    	break;
		    	    case 9:		//english button
		    	    	if(e.getAction()==MotionEvent.ACTION_DOWN)
		    	    		englishButton.pressDown();
		    	    	else if(e.getAction()==MotionEvent.ACTION_UP || isTouchMoveOutImage(e.getX(), e.getY(), v)){
		    	    		englishButton.pressUp();
		    	    		clickId = -1;
		    	    	}
		    	    	break;
		    	    case 5:		//reset
		    	    	// reset and about get no press image here; only clickId is released on up
		    	    	// or on moving out.
		    	    	if(e.getAction()!=MotionEvent.ACTION_DOWN && (e.getAction()==MotionEvent.ACTION_UP || isTouchMoveOutImage(e.getX(), e.getY(), v))){
		    	    		clickId = -1;
		    	    	}
		    	    	break;
		    	    case 6:		//about
		    	    	if(e.getAction()!=MotionEvent.ACTION_DOWN && (e.getAction()==MotionEvent.ACTION_UP || isTouchMoveOutImage(e.getX(), e.getY(), v))){
		    	    		clickId = -1;
		    	    	}
		    	    	break;
		    	    case 7:		//return
		    	    	if(e.getAction()==MotionEvent.ACTION_DOWN){
		    	    		// The return button has no pressDown, so its pressed look is made by
		    	    		// swapping bitmaps.
		    	    		return_main.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.return_press));
		    	    	}else if(e.getAction()==MotionEvent.ACTION_UP || isTouchMoveOutImage(e.getX(), e.getY(), v)){
		    	    		return_main.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.return_btn));
		    	    		clickId = -1;
		    	    	}
		    	    	break;
		    	    case 100:		//wifi setting
		    	    	if(e.getAction()==MotionEvent.ACTION_DOWN)
		    	    		mWifiPairButton.pressDown();
		    	    	else if(e.getAction()==MotionEvent.ACTION_UP || isTouchMoveOutImage(e.getX(), e.getY(), v)){
		    	    		mWifiPairButton.pressUp();
		    	    		clickId = -1;
		    	    	}
		    	    	break;
	    	    	default:
	    	    		break;
	    		}
	    		b = false;
        	}
    		return b;
    	}
    }
    
    private class ClickListener implements View.OnClickListener 
    {
        /**
         * Plays the click sound, then dispatches by view id; clickId is released after every click
         * so the next touch can claim it.
         */
        public void onClick(View v) {
        	CommonMethod.clickVoice(MenuActivity.this);	// voice sound
            switch (v.getId()) {
            	case 1:		//select
	                // isIntent is set true before each startActivity from this menu and cleared
	                // again in onPause.
	                CommonMethod.isIntent = true;
	                CommonMethod.intent.setClass(MenuActivity.this, NewUserActivity.class);
	                MenuActivity.this.startActivity(CommonMethod.intent);
	                break;
	            case 2:		//new
	            	// Releases the new button's pressed look before the dialog opens.
	            	newButton.pressUp();
	            	showNewUserDialog();
	                break;
	            case 7:		//return
	            	// wait longer the sooner return is pressed after the menu was opened
	                endTime = (getTime() - startTime) * 1000;
	                int wait;
	        		if(endTime < 1000){		
	        			wait = 3000;
	        		}else if(endTime < 2000){
	        			wait = 2500;
	        		}else if(endTime < 3000){
	        			wait = 2000;
	        		}else if(endTime < 4000){
	        			wait = 1500;
	        		}else if(endTime < 5000){
	        			wait = 1000;
	        		}else{
	        			wait = 500;
	        		}
	        		// The wait is posted, so the thread delivering the click is not held before finish().
	        		handler.postDelayed(new Runnable() {
	        			public void run() {
	        				MenuActivity.this.finish();
	        			}
	        		}, wait);
                    break;	            	
                case 100:	//wifi setting
                        // Opens the system Wi-Fi settings page.
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    break;
                case 9:		//english
                	selectLanguageDialog();
                break;
                case 10:		//clock
                	// Opens the system date settings. onActivityResult only logs on return, and
                	// the clock text is updated by setTime.
                	startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), REQUEST_DATE_SETTING);
                break;
                case 8:
                	dateTimeSelect();
                break;
                case 5:		//reset
                	CommonMethod.isIntent = true;
                    CommonMethod.intent.setClass(MenuActivity.this, ResetToDefaultActivity.class);
                    MenuActivity.this.startActivity(CommonMethod.intent);
                break;
                case 6:		//about
                	CommonMethod.isIntent = true;
                    CommonMethod.intent.setClass(MenuActivity.this, AboutActivity.class);
                    MenuActivity.this.startActivity(CommonMethod.intent);
                   break;
            }
            clickId = -1;
        }
    }
    
	/**
	 * Coordinates are relative to the view, so a touch is outside when x or y is below 0 or beyond
	 * the width or height; for example, x = 300 on a view 280 px wide counts as moved out.
	 */
	private boolean isTouchMoveOutImage(float currentX, float currentY, View v) {
	    return currentX < 0 || currentX > v.getWidth() || currentY < 0 || currentY > v.getHeight();
	}
	
	/**
	 * Static so the static setTime can reschedule on it; null until the first onCreate.
	 */
	private static Handler handler;
	
	/**
	 * Reschedules itself first, every 60 s, on the static handler, in place of a run still pending
	 * there, so a rebuild or an extra post keeps one chain. It then redraws the clock
	 * button from the static date fields (month is 1-based). handler and clockButton are checked
	 * because they are static and may not be built yet: CareActivity posts this on a device reply.
	 */
	public static Runnable setTime = new Runnable()
	{
		public void run() 
		{
			if(handler != null){ handler.removeCallbacks(setTime); handler.postDelayed(setTime, 1000*60); }
	        if(clockButton != null){
	        	// Text is year/month/day hour:minute, with every part except the year passed
	        	// through numberToAddZero.
	        	clockButton.setButtonText(year+"/"+CommonMethod.numberToAddZero(month)+"/"+CommonMethod.numberToAddZero(day)+" "+
	        			CommonMethod.numberToAddZero(hour)+":"+CommonMethod.numberToAddZero(minute));
	        }
		}
	};
	
	/**
	 * Builds the picker only when none is open, so repeated calls while it shows do nothing.
	 */
	private void dateTimeSelect(){
		if(dateTimeDialog==null){
			View view = View.inflate(getApplicationContext(), R.layout.time_select, null);
			final DatePicker datePicker = (DatePicker)view.findViewById(R.id.new_act_date_picker);
			final TimePicker timePicker = (TimePicker)view.findViewById(R.id.new_act_time_picker);
		
			// The picker opens on the static date fields. Both dialog buttons cancel it and clear
			// dateTimeDialog, so a new one is built next time. month is 1-based, DatePicker's 0-based.
			datePicker.init(year, month-1,day, null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setTitle(R.string.select_time);
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Writes the picked values back into the static fields, turning the month
					// 1-based, then redraws the clock and queues the command.
					year = datePicker.getYear(); //设置参数
					month = datePicker.getMonth()+1;
					day = datePicker.getDayOfMonth();
					hour = timePicker.getCurrentHour();
					minute = timePicker.getCurrentMinute();
					Log.i("==year:"+year+"==month:"+month+"==day:"+day, "==hour:"+hour+"==minute:"+minute);
                    handler.post(setTime);
                    sendDateTimeCmd();
					dateTimeDialog.cancel();
					dateTimeDialog = null;
				}
			});

			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dateTimeDialog.cancel();
					dateTimeDialog = null;
				}
			});
			dateTimeDialog = builder.create();
			dateTimeDialog.show();
		}
	}
	
	/**
	 * Builds the set-date command and appends it to CareActivity.cmdList; nothing is sent from
	 * here. The value concatenates month, day, hour, minute and then year, each through
	 * numberToAddZero, and the id is current_time as a string.
	 */
	public void sendDateTimeCmd(){
    	JSONObject cmdJsonobject = new JSONObject();
        current_time = System.currentTimeMillis();
        try {
        	String timeDate = CommonMethod.numberToAddZero(month)+CommonMethod.numberToAddZero(day)+CommonMethod.numberToAddZero(hour)+
        		CommonMethod.numberToAddZero(minute)+CommonMethod.numberToAddZero(year);
        	cmdJsonobject.put(getString(R.string.key_cmd_id), ""+current_time);
			cmdJsonobject.put(getString(R.string.key_cmd), getString(R.string.cmd_set_date_time));
			cmdJsonobject.put(getString(R.string.key_value), timeDate);
		} catch (JSONException e) {
			Log.e("==sendDateTimeCmd SocketException==", e.getMessage());
		}
		CareActivity.cmdList.add(cmdJsonobject);
	}
	
    @SuppressWarnings("static-access")
	@Override
	protected void onResume() {
		super.onResume();
		
	    CareActivity.currentActivity = this;
	    // Picks up any change to CareActivity.currentSelectName made while another screen was in
	    // front.
	    if(selectButton!=null)selectButton.setButtonText(CareActivity.currentSelectName);
	}

   @Override      
	protected void onPause() {     
		super.onPause();      
		Log.e(">>>>>>onPause", ">>>>>>onPause"); 
		// Clears the flag set before each startActivity in ClickListener.
		CommonMethod.isIntent = false;
	} 
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(DEBUG)Log.d(TAG, "onActivityResult requestCode:"+requestCode);
        // No result is used: the date settings request falls through to break, and any other code
        // is only logged.
        switch (requestCode) {
            case REQUEST_DATE_SETTING:
                break;
            default:
                if(DEBUG)Log.d(TAG, "unknown requestCode["+requestCode+"]");
                break;
        }
    }
	@SuppressWarnings("deprecation")
	public void selectLanguageDialog(){
		// Preselects the entry for the stored language: the TW string gives 0, the CN string gives
		// 1, and anything else gives 2.
		if(dialog==null){
			int selectDefaultIndex = 0;
			if(CareActivity.language.equals(this.getString(R.string.language_tw)))
				selectDefaultIndex = 0;
			else if(CareActivity.language.equals(this.getString(R.string.language_cn)))
				selectDefaultIndex = 1;
			else
				selectDefaultIndex = 2;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_language));
			// Not cancelable, so the dialog closes only after a choice.
			builder.setCancelable(false);
			builder.setSingleChoiceItems(languageType, selectDefaultIndex, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// The chosen code is saved with commit, applied to resources, and the screen
					// is rebuilt before dismissing. If any step throws, the error is logged and
					// the dialog stays open with dialog still set.
					selectLanguageIndex = which;
					try{
						CareActivity.language = language[selectLanguageIndex];
						CareActivity.settings.edit().putString(getString(R.string.language_value), CareActivity.language).commit();
						CareActivity.setLanguage(getResources(), CareActivity.dm);
						refresh();
						dialog.dismiss();
						dialog = null;
					}catch(Exception e){
						Log.e("==selectLanguageDialog1 Exception==", e.getMessage());
					}
				}
			});
			dialog = builder.create();
			dialog.show();
		}
	}
	
	public void refresh(){
		// Rebuilds by running onCreate again, which makes new views and a new handler, resets
		// startTime and posts setTime.
		this.onCreate(null);
	}
	
	/**
	 * Asks for a new user name; confirm takes one of three paths, decided by the trimmed text.
	 */
	public void showNewUserDialog(){
		if(dialog==null){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.new_user));
			alertDialogBuilder.setCancelable(false);
			newUserEdit = new EditText(this);
			alertDialogBuilder.setView(newUserEdit);
		    alertDialogBuilder.setPositiveButton(getString(R.string.confirm),  
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialogInterface, int id) {
		                try{
		                	// Trimmed, so a name made only of spaces counts as empty.
		                	String newUserName = newUserEdit.getText().toString().trim();
		                	if(newUserName.equals("")){
		                		newUserEdit.setHint(getString(R.string.hit_create_user));
		                		// keep the dialog open
		                		Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
		                	}else if(CareActivity.userList.indexOf(newUserName)>=0){
	                    		newUserEdit.setHint(getString(R.string.hit_user_repeat));
	                    		newUserEdit.setText("");
			            		Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
	                    	}else{
	                    		// A new name becomes the current user, is appended to userList and
	                    		// saved to settings, and the whole list is written to
	                    		// CareActivity.docFile.
	                    		CareActivity.currentSelectName = newUserName;
	                    		CareActivity.userList.add(newUserName);
	                    		selectButton.setButtonText(newUserName);
	                    		CareActivity.settings.edit().putString(getString(R.string.user_value), newUserName).commit();
	                    		CommonMethod.writeToFile(CareActivity.docFile, CareActivity.userList);
	                    		// mShowing is set back to true so the dialog closes after this
	                    		// click, undoing any earlier empty or duplicate attempt.
	                    		Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
		            			field.setAccessible(true);
			            		field.set(dialog, true);
			            		dialog = null;
	                    	}
		                }catch (Exception e) {
		        			e.printStackTrace();
		        			// mShowing was not changed, so the dialog closes after this click
		        			dialog = null;
		        		}
		            }
		       });
		    alertDialogBuilder.setNegativeButton(getString(R.string.cancel), 
		        new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialogInterface,int id) {
		        	  CommonMethod.clickVoice(MenuActivity.this);
		        	  try {
	            			// Restores mShowing to true because an earlier rejected name may have
	            			// left it false, which would keep the dialog open.
	            			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	            			field.setAccessible(true);
		            		field.set(dialog, true);
		        	  } catch (Exception e) {
	        			e.printStackTrace();
		        	  }
		        	  dialog = null;
		          }
		        });
		     alertDialogBuilder.setCancelable(false);
		     dialog= alertDialogBuilder.create();
		     dialog.show();
		}
	}
	

}
