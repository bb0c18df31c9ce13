/*
 * Builds a confirmation screen entirely in code, then waits for the user's choice. The screen has
 * a title, a warning message, yes and no buttons, and a side column with a logo and a return
 * button. The yes button adds a reset command to the shared CareActivity.cmdList queue and closes
 * the screen, while no and return just close it. Both listeners share clickId: the touch listener
 * records which of the three buttons took the first touch-down and ignores touches on the others
 * until that press ends, and the click listener acts on that recorded id. onResume clears the id,
 * so each visit starts with no press tracked.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUserActivity extends Activity {

    private Button yes,no;
    /**
     * Id of the button holding the current press (1 return, 2 yes, 3 no), or -1 when none.
     * TouchListener writes it, and OperationListener and onResume read and clear it.
     */
    private int clickId = -1;
    private ImageButton return_menu;
    private ImageView wifi_logo;
    private TextView reset_to_default_word, warning_word, warning_content;
    private LinearLayout resetToDefaultLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before processControllers runs, because it attaches listeners to
        // the fields that processViews fills. In the other order those fields would still be null.
        processViews();
        processControllers();
    }

    /**
     * Lays out three columns side by side in a LinearLayout, whose default orientation is
     * horizontal. The left column is plain black and CONTROL_DW / 2 wide, the middle column is
     * VIEW_DW wide with the title above the warning texts and button row, and the logo column
     * takes the rest.
     */
    private void processViews() {
        // These params are used for the yes button only; the right margin added below puts the gap
        // between yes and no.
        TableRow.LayoutParams params = new TableRow.LayoutParams(Constant.RESET_TO_DEFAULT_BTN_WIDTH,TableRow.LayoutParams.WRAP_CONTENT);
        resetToDefaultLayout = new LinearLayout(this);
        TableLayout blackControl = new TableLayout(this);
        TableLayout settingControl = new TableLayout(this);
        TableLayout logoControl = new TableLayout(this);
        TableRow row = new TableRow(this);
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
        wifi_logo.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.wifi_logo));
        return_menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(), R.drawable.return_btn));

        reset_to_default_word.setText(getString(R.string.reset));
        warning_word.setText(R.string.warning);
        warning_content.setText(R.string.warning_content);
        yes.setText(R.string.yes);
        no.setText(R.string.no);

        reset_to_default_word.setTextColor(Color.WHITE);
        warning_word.setTextColor(Color.WHITE);
        warning_content.setTextColor(Color.WHITE);

        // Both listeners switch on these ids, so changing one means changing the matching cases in
        // TouchListener and OperationListener.
        return_menu.setId(1);
        yes.setId(2);
        no.setId(3);

        wifi_logo.setPadding(Constant.WIFI_LOGO_LEFT_PADDING, 0, 0, 0);
        warning_content.setPadding(0, Constant.RESET_TO_DEFAULT_WARNING_CONTENT_TOP_PADDING, 0,
                Constant.RESET_TO_DEFAULT_WARNING_CONTENT_BOTTOM_PADDING);

        // The title size goes through CareActivity.scaleTextSize, while the other text sizes are
        // taken from constants as given.
        reset_to_default_word.setTextSize(CareActivity.scaleTextSize(48));
        warning_word.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_WORD_SIZE);
        warning_content.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_CONTENT_WORD_SIZE);
        yes.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_WORD_SIZE);
        no.setTextSize(Constant.RESET_TO_DEFAULT_WARNING_WORD_SIZE);

        warning_word.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        warning_content.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        reset_to_default_word.setTypeface(Typeface.DEFAULT_BOLD);
        warning_word.setTypeface(Typeface.DEFAULT_BOLD);

        settingControl.setBackgroundColor(Color.BLACK);
        logoControl.setBackgroundColor(Color.BLACK);

        resetToDefaultLayout.addView(settingControl, new LinearLayout.LayoutParams(Constant.CONTROL_DW / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        blackControl.setBackgroundResource(R.color.black);

        reset_to_default_word.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        blackControl.addView(reset_to_default_word, new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        TableLayout warningView = new TableLayout(this);
        warningView.setGravity(Gravity.CENTER);
        blackControl.addView(warningView, new TableRow.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        warningView.addView(warning_word);
        warningView.addView(warning_content);
        params.setMargins(0, 0, Constant.RESET_TO_DEFAULT_BTN_RIGHT_MARGINS, 0);
        row.addView(yes, params);

        // The no button gets its own params without the margin, so only one gap separates the
        // pair.
        TableRow.LayoutParams noParams = new TableRow.LayoutParams(Constant.RESET_TO_DEFAULT_BTN_WIDTH,TableRow.LayoutParams.WRAP_CONTENT);
        row.addView(no, noParams);

        row.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);

        TableLayout.LayoutParams p = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, 0, Constant.RESET_TO_DEFAULT_TABLEROW_BOTTOM_MARGINS);
        // The button row is added after the two texts, so it sits below the warning with
        // RESET_TO_DEFAULT_TABLEROW_BOTTOM_MARGINS of space under it.
        warningView.addView(row, p);

        resetToDefaultLayout.addView(blackControl, new LinearLayout.LayoutParams(Constant.VIEW_DW, LinearLayout.LayoutParams.MATCH_PARENT));

        logoControl.addView(wifi_logo);
        TableRow returnmenuRow = new TableRow(this);
        returnmenuRow.setPadding(0, Constant.FUNCTION_WORD_HEIGHT, 0, 0);
        returnmenuRow.addView(return_menu);
        returnmenuRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        logoControl.addView(returnmenuRow);

        // MATCH_PARENT makes this column fill whatever width the two fixed-width columns leave.
        resetToDefaultLayout.addView(logoControl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setContentView(resetToDefaultLayout);
    }

    private void processControllers() {
        // One instance of each listener serves all three buttons, so they share clickId through
        // the activity. A touch listener runs before the button's own touch handling, which is
        // what raises the click.
        OperationListener opListener = new OperationListener();
        return_menu.setOnClickListener(opListener);
        yes.setOnClickListener(opListener);
        no.setOnClickListener(opListener);

        TouchListener touchListener = new TouchListener();
        return_menu.setOnTouchListener(touchListener);
        yes.setOnTouchListener(touchListener);
        no.setOnTouchListener(touchListener);
    }

    /**
     * Builds a one-key JSON object from two string resources and only queues it on
     * CareActivity.cmdList; nothing here sends it. If put throws, the error is logged and the
     * object is still queued, without the key.
     */
    private void sendResetCmd(){
        JSONObject cmdJsonobject = new JSONObject();
        try{
            cmdJsonobject.put(this.getString(R.string.key_cmd), this.getString(R.string.cmd_set_reset));
        }catch(JSONException e){
            Log.e("==sendResetCmd SocketException==", e.getMessage());
        }
        CareActivity.cmdList.add(cmdJsonobject);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this, a press left unfinished when the activity was paused would keep blocking
        // touches on the other buttons after returning.
        clickId = -1;
    }

    /**
     * Lets only one button at a time take a press. Returning true consumes the event, so while
     * clickId names one button, touches on the others never reach their own handling and raise no
     * click.
     */
    class TouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event){
            // only the view that received the first touch-down is tracked
            if(clickId < 0 || v.getId() == clickId){
                // A touch-down while no press is tracked claims the press for this button.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    clickId = v.getId();
                switch(clickId){
                    case 1:
                        // Only the return button swaps its art. It shows the pressed image on
                        // touch-down, and the normal image again on release, on cancel, or when
                        // the pointer moves outside its bounds.
                        if(event.getAction() == MotionEvent.ACTION_DOWN)
                            return_menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),R.drawable.return_press));
                        else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getX() < 0 || event.getX() > return_menu.getWidth()
                                || event.getY() < 0 || event.getY() > return_menu.getHeight()){
                            return_menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),R.drawable.return_btn));
                            // A release inside the bounds keeps clickId, so the click that follows
                            // acts on it. Leaving the bounds gives up the press; for example, a
                            // move to x = -3 clears clickId to -1.
                            if(event.getX() < 0 || event.getX() > return_menu.getWidth()
                                    || event.getY() < 0 || event.getY() > return_menu.getHeight())
                                clickId = -1;
                        }
                        break;
                    case 2:
                        // Yes and no keep their drawable's own look and give up the press only
                        // when the pointer leaves their bounds.
                        if(event.getX() < 0 || event.getX() > yes.getWidth()
                                || event.getY() < 0 || event.getY() > yes.getHeight())
                            clickId = -1;
                        break;
                    case 3:
                        if(event.getX() < 0 || event.getX() > no.getWidth()
                                || event.getY() < 0 || event.getY() > no.getHeight())
                            clickId = -1;
                        break;
                }
                // A cancelled press ends like one that left the button.
                if(event.getAction() == MotionEvent.ACTION_CANCEL)
                    clickId = -1;
                // Returning false leaves the event to the button, so its pressed state and click
                // work as usual.
                return false;
            }
            return true;
        }
    }

    /**
     * A touch click acts on clickId, not on v.getId(): a press that left its button (clickId -1)
     * only plays the sound. A click with no touch, by key or accessibility, acts on v.getId().
     * clickId is cleared after every click.
     */
    private class OperationListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            // The click sound plays first, even when the resolved id matches no case.
            CommonMethod.clickVoice(DeleteUserActivity.this);
            switch(v.isPressed() ? clickId : v.getId()){
                case 1:
                    finish();
                    break;
                case 2:
                    sendResetCmd();
                    finish();
                    break;
                case 3:
                    finish();
                    break;
            }
            clickId = -1;
        }
    }
}
