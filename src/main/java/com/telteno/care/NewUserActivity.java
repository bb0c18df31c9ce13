/*
 * Shows the user list kept in CareActivity's static fields and lets the person pick, add or delete
 * a user, committing the pick to CareActivity.currentSelectName and the shared preferences.
 * onCreate builds the whole layout in code and posts refreshUser, which rebuilds one row per name;
 * each row's view id is its list index and the New row's id is the list size. Touch listeners
 * record the view id pressed on ACTION_DOWN and swallow touches on other views until the matching
 * click listener clears it, and the button click listener dispatches on that recorded id. The
 * chosen name stays local in currentSelectName until OK commits it, while adding or deleting a
 * user writes the list to CareActivity.docFile at once.
 */
package com.telteno.care;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class NewUserActivity extends Activity {

	private LinearLayout newUserLayout;
	private TextView userText;
	private TextView newUserText;
	private ScrollView scrollView;
	private TableLayout userTable;
	private TableLayout userTableFrame;
	private TableLayout scrollTable;
	private ArrayList<TextView> userTextList;
	private TextView selectUser;
	private ImageButton return_menu;
	private ImageButton deleteUser;
	private ImageButton okButton;
	private EditText newUserEdit;
	private Dialog dialog;
	private UserTouchListener userTouchListener;
	private UserClickListener userClickListener;
	private Handler handler;
	/**
	 * Pending choice on this screen; it is empty when the New row is chosen or right after a
	 * delete, and only OK copies it to CareActivity.currentSelectName.
	 */
	private String currentSelectName = "";
	/**
	 * Rebuilds the rows from CareActivity.userList and resets the buttons to hide Delete and show
	 * OK. It runs through handler.post, so assignments made later in the same event finish first;
	 * with an empty list the old rows stay but the button reset still runs.
	 */
	private Runnable refreshUser = new Runnable() {
		public void run() {
			if (CareActivity.userList.size() > 0) {
				scrollTable.removeAllViews();
				// One past the last row index, so the New row never shares an id with a user row:
				// for [A, B] the rows get 0 and 1 and New gets 2.
				newUserText.setId(CareActivity.userList.size());
				for (String user : CareActivity.userList) {
					userText = new TextView(NewUserActivity.this);
					userTextList.add(userText);
					userText.setTextColor(Color.BLACK);
					userText.setTextSize(CareActivity.scaleTextSize(52));
					userText.setTypeface(Typeface.DEFAULT_BOLD);
					userText.setGravity(Gravity.CENTER);
					userText.setText(user);
					// Highlights the committed user, not the local pending one.
					if (user.equals(CareActivity.currentSelectName)) {
						userText.setBackgroundResource(R.color.opocm_care_background_color);
					} else {
						userText.setBackgroundResource(R.color.button_gray);
					}
					// Set the id to the index of the user in the userlist
					userText.setId(CareActivity.userList.indexOf(user));
					userText.setOnTouchListener(userTouchListener);
					userText.setOnClickListener(userClickListener);
					scrollTable.addView(userText, new TableRow.LayoutParams(
							CareActivity.scaleValue(700), CareActivity.scaleValue(90)));
				}
			}
			deleteUser.setVisibility(View.INVISIBLE);
			okButton.setVisibility(View.VISIBLE);
			newUserText.setBackgroundResource(R.color.button_gray);
			// Brings the pending choice back in line with the committed one, which matches the
			// highlighted row.
			currentSelectName = CareActivity.currentSelectName;
		}
	};
	private ScrollViewTouchListener scrollViewTouchListener = null;
	/**
	 * Id of the button (0 Delete, 1 Return, 2 OK) pressed on ACTION_DOWN, or -1 when none is held;
	 * TouchListener sets it and ClickListener clears it.
	 */
	private int clickId = -1;
	/**
	 * Same lock for the user rows and the New row, set by UserTouchListener and cleared by
	 * UserClickListener or ScrollViewTouchListener.
	 */
	private int userClickId = -1;
	/**
	 * Equals userList.size() after a click on the New row, which makes OK open the new-user
	 * dialog.
	 */
	private int lastSelectId = -1;//last selected user id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CareActivity.currentActivity=this;
		userTextList = new ArrayList<TextView>();
		currentSelectName = CareActivity.currentSelectName;
		userTouchListener = new UserTouchListener();
		userClickListener = new UserClickListener();
		handler = new Handler();
		// processViews must run first, because processControllers attaches listeners to the
		// buttons and scroll view it creates.
		processViews();
		processControllers();
	}

	private void processViews() {
		newUserLayout = new LinearLayout(this);
		TableLayout mainLayout = new TableLayout(this);
		TableLayout layout1 = new TableLayout(this);

		TableLayout layout2 = new TableLayout(this);
		userTableFrame = new TableLayout(this);
		userTable = new TableLayout(this);
		scrollView = new ScrollView(this);
		scrollTable = new TableLayout(this);
		selectUser = new TextView(this);
		newUserText = new TextView(this);
		return_menu = new ImageButton(this);
		deleteUser = new ImageButton(this);
		okButton = new ImageButton(this);
		// These visibilities last only until refreshUser, posted at the end of this method, hides
		// Delete and shows OK.
		if (!currentSelectName.equals("")) {
			deleteUser.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.VISIBLE);
		}else {
			//no user is selected, hide the buttons
			okButton.setVisibility(View.INVISIBLE);
			deleteUser.setVisibility(View.INVISIBLE);
		}
		
		deleteUser.setBackgroundColor(Color.BLACK);
		deleteUser.setImageBitmap(CommonMethod.getBitmapScale(getResources(),R.drawable.delete));
		okButton.setBackgroundColor(Color.BLACK);
		okButton.setImageBitmap(CommonMethod.getBitmapScale(getResources(),R.drawable.ok));
		return_menu.setBackgroundColor(Color.BLACK);
		return_menu.setImageBitmap(CommonMethod.getBitmapScale(getResources(),R.drawable.return_btn));
		selectUser.setText(R.string.select_user);
		selectUser.setTextColor(Color.WHITE);
		selectUser.setTextSize(CareActivity.scaleTextSize(48));
		selectUser.setTypeface(Typeface.DEFAULT_BOLD);
		selectUser.setBackgroundColor(Color.BLACK);
		newUserText.setText(getString(R.string.text_new));
		newUserText.setTextColor(Color.BLACK);
		newUserText.setTextSize(CareActivity.scaleTextSize(48));
		newUserText.setTypeface(Typeface.DEFAULT_BOLD);
		newUserText.setBackgroundResource(R.color.button_gray);
		newUserText.setGravity(Gravity.CENTER);
		newUserText.setOnTouchListener(userTouchListener);
		newUserText.setOnClickListener(userClickListener);
		userTableFrame.setBackgroundColor(Color.BLACK);
		userTableFrame.setGravity(Gravity.CENTER);
		scrollTable.setGravity(Gravity.CENTER);
		// The frame adds 20 unscaled pixels to the 700 by 450 scaled table; inside it the 90-high
		// New row sits above the 360-high scroll view, and 90 + 360 = 450.
		userTableFrame.addView(userTable, new TableRow.LayoutParams(
				CareActivity.scaleValue(700), CareActivity.scaleValue(450)));
		userTable.setBackgroundColor(Color.BLACK);
		userTable.addView(newUserText, new TableRow.LayoutParams(
				CareActivity.scaleValue(700), CareActivity.scaleValue(90)));
		userTable.addView(scrollView, new TableRow.LayoutParams(
				CareActivity.scaleValue(700), CareActivity.scaleValue(360)));
		scrollView.addView(scrollTable, new TableRow.LayoutParams(
				CareActivity.scaleValue(700), LayoutParams.MATCH_PARENT));
		// Fixed ids that TouchListener and ClickListener switch on; they overlap user row ids 0 to
		// 2, but the two groups use separate lock fields.
		return_menu.setId(1);
		deleteUser.setId(0);
		okButton.setId(2);
		selectUser.setGravity(Gravity.CENTER);

		// Left black spacer half of Constant.CONTROL_DW wide, then the centered list column, then
		// the button column filling the rest.
		newUserLayout.addView(layout1, new LinearLayout.LayoutParams(
				Constant.CONTROL_DW / 2, LayoutParams.MATCH_PARENT));

		// holds the "select user" title text
		TableLayout textTitleLayout = new TableLayout(this);
		textTitleLayout.setGravity(Gravity.CENTER);
		textTitleLayout.addView(selectUser, new TableRow.LayoutParams(
				CareActivity.scaleValue(700), CareActivity.scaleValue(90)));

		mainLayout.addView(textTitleLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, CareActivity.scaleValue(250)));

		mainLayout.addView(userTableFrame, new LinearLayout.LayoutParams(
				CareActivity.scaleValue(700) + 20, CareActivity.scaleValue(450) + 20));

		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setBackgroundColor(Color.BLACK);
		newUserLayout.addView(mainLayout, new LinearLayout.LayoutParams(
				Constant.VIEW_DW, LayoutParams.MATCH_PARENT));
		layout1.setBackgroundColor(Color.BLACK);
		layout2.setBackgroundColor(Color.BLACK);

		// Each 20 by 45 empty table puts a gap before a button, stacking Return, Delete and OK
		// down the right column.
		TableLayout layoutSpace = new TableLayout(this);
		layout2.addView(layoutSpace, new TableRow.LayoutParams(
				CareActivity.scaleValue(20), CareActivity.scaleValue(45)));

		layout2.addView(return_menu);

		layoutSpace = new TableLayout(this);
		layout2.addView(layoutSpace, new TableRow.LayoutParams(
				CareActivity.scaleValue(20), CareActivity.scaleValue(45)));

		layout2.addView(deleteUser);

		layoutSpace = new TableLayout(this);
		layout2.addView(layoutSpace, new TableRow.LayoutParams(
				CareActivity.scaleValue(20), CareActivity.scaleValue(45)));

		layout2.addView(okButton);

		newUserLayout.addView(layout2, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setContentView(newUserLayout);
		// Posted rather than run directly, so the rows are built after onCreate returns; the row
		// listeners already exist because onCreate creates them before calling this method.
		handler.post(refreshUser);
	}

	/**
	 * Each button gets a TouchListener, which records clickId and swaps pressed images, and a
	 * ClickListener that acts on that id.
	 */
	private void processControllers() {
		ClickListener clickListener = new ClickListener();
		return_menu.setOnClickListener(clickListener);
		deleteUser.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		TouchListener touchListener = new TouchListener();
		return_menu.setOnTouchListener(touchListener);
		deleteUser.setOnTouchListener(touchListener);
		okButton.setOnTouchListener(touchListener);
		scrollViewTouchListener = new ScrollViewTouchListener();
		scrollView.setOnTouchListener(scrollViewTouchListener);
	}

	public void showDeleteUserDialog(String title, String message,
			String leftButtonName, String rightButtonName) {
		// Does nothing while dialog is non-null, so repeated Delete clicks open one dialog; being
		// non-cancelable, it returns to null only through one of its buttons. An empty message or
		// right button name leaves that part out.
		if (dialog == null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);  
			// set title  
			alertDialogBuilder.setTitle(title);  
			if (!message.equals("")) {
				//set the message of the dialog
				alertDialogBuilder.setMessage(message);  
			}
			alertDialogBuilder.setCancelable(false);  
			alertDialogBuilder.setPositiveButton(leftButtonName,new PsitiveButtonClick()); 
			if (!rightButtonName.equals("")) {
				//add the negative button only when it has a name
				alertDialogBuilder.setNegativeButton(rightButtonName, new NegativeButtonClick()); 
			}
			dialog = alertDialogBuilder.create();  
		    // show it  
		    dialog.show();
		}
	}

	//delete the file or the directory with all its contents
	public static void DeleteRecursive(File fileOrDirectory) {
	    // For a directory, each child first gets a delete attempt, which succeeds for files and
	    // empty folders; the recursive call then empties any non-empty child folder and deletes
	    // it. The last delete removes the emptied folder or the file itself.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles()){
	            child.delete();
	            DeleteRecursive(child);
	        }
	    fileOrDirectory.delete();
	}

	class PsitiveButtonClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int id) {
			// Reset so a later OK is not taken as a New row press.
			lastSelectId = -1;
			//remove the operational files 
			File file = new File(CareActivity.saveFolderPath + "/" + currentSelectName);
			if(file.exists()){
				NewUserActivity.DeleteRecursive(file);
			}
			//remove the information
			okButton.setVisibility(View.INVISIBLE);
			deleteUser.setVisibility(View.INVISIBLE);
			
			// The list is written to docFile before the preference is updated.
			CareActivity.userList.remove(currentSelectName);
			CommonMethod.writeToFile(CareActivity.docFile, CareActivity.userList);
			// A deleted committed user falls back to the user_default name, which cannot be
			// deleted itself because its row hides Delete.
			if (currentSelectName.equals(CareActivity.currentSelectName)) {
				CareActivity.currentSelectName = getString(R.string.user_default);
			}
			// Written even when the committed name is unchanged, so the preference matches
			// CareActivity.currentSelectName.
			CareActivity.settings.edit().putString(getString(R.string.user_value), CareActivity.currentSelectName).commit();
			// The posted refresh runs after this method and overrides the empty value set below:
			// with [default, A, B], B committed and A deleted, currentSelectName ends as B.
			handler.post(refreshUser);
			currentSelectName = "";
			// Clearing the field lets showDeleteUserDialog open again.
			dialog.cancel();
			dialog = null;
		}
	}

	class NegativeButtonClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int id) {
			// Clears the field so the delete dialog can open again.
			dialog.cancel();
			dialog = null;
		}
	}

	/**
	 * Replaces the dialog field without checking it. Inside the listeners the parameter named
	 * dialog shadows the field, so the field is reached through NewUserActivity.this.dialog.
	 */
	public void showNewUserDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);  
		// set title  
		alertDialogBuilder.setTitle(getString(R.string.new_user));  

		alertDialogBuilder.setCancelable(false);
		newUserEdit = new EditText(this);
		alertDialogBuilder.setView(newUserEdit);
		alertDialogBuilder.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// toggling the private "mShowing" flag keeps the dialog open on invalid input
				try {
					// Trimmed and compared exactly, so "  Ann " becomes "Ann" and clashes only
					// with an existing "Ann".
					String newUserName = newUserEdit.getText().toString().trim();
					if (newUserName.equals("")) {
						//the user name is empty
						newUserEdit.setHint(getString(R.string.hit_create_user));
						// The superclass of the created AlertDialog is android.app.Dialog, which
						// declares mShowing; false makes the dismiss that follows this button
						// click leave the dialog on screen.
						Field field = NewUserActivity.this.dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(NewUserActivity.this.dialog, false);
					}else if (CareActivity.userList.indexOf(newUserName) >= 0) {
						//the user has exist 
						newUserEdit.setHint(getString(R.string.hit_user_repeat));
						// Clearing the text lets the repeat hint show.
						newUserEdit.setText("");
						Field field = NewUserActivity.this.dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(NewUserActivity.this.dialog, false);
					}else {
						// The new user becomes the committed user at once, but the preference is
						// written only if OK is then pressed. lastSelectId still holds the old
						// list size, now the new user's index, so OK commits it: with [A, B], New
						// has id 2, and after adding C, index 2 is C.
						CareActivity.userList.add(newUserName);
						CareActivity.currentSelectName = newUserName;
						CommonMethod.writeToFile(CareActivity.docFile, CareActivity.userList);
						handler.post(refreshUser);
						Field field = NewUserActivity.this.dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// Restores the flag so this click closes the dialog.
						field.set(NewUserActivity.this.dialog, true);
						NewUserActivity.this.dialog = null;
					}
				}catch(Exception e){
					e.printStackTrace();
					// mShowing was not changed, so the dialog closes after this click
					NewUserActivity.this.dialog = null;
				}
			}
		});
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonMethod.clickVoice(NewUserActivity.this);
				try {
					// Restores mShowing, which an earlier invalid confirm may have set to false,
					// so Cancel closes the dialog.
					Field field = NewUserActivity.this.dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(NewUserActivity.this.dialog, true);
				}catch(Exception e){
					e.printStackTrace();
				}
				NewUserActivity.this.dialog = null;
			}
		});
		alertDialogBuilder.setCancelable(false);
		dialog = alertDialogBuilder.create();  
	    // show it  
	    dialog.show();
	}

	//---------new user layout event---------
	private class UserClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			CommonMethod.clickVoice(NewUserActivity.this);
			// Recorded for ClickListener; an id equal to userList.size() means the New row.
			lastSelectId = v.getId(); 
			// New row: Delete hides, and clearing currentSelectName makes a Delete click do
			// nothing.
			if (v.getId() == CareActivity.userList.size()) {
				deleteUser.setVisibility(View.INVISIBLE);
				okButton.setVisibility(View.VISIBLE);
				newUserText
						.setBackgroundResource(R.color.opocm_care_background_color);
				for (TextView tv : userTextList) {
					tv.setBackgroundResource(R.color.button_gray);
				}
				currentSelectName = "";
			} else {
				// The user_default name cannot be deleted, so Delete stays hidden for it.
				if (CareActivity.userList.get(v.getId()).equals(
						getString(R.string.user_default))) {
					deleteUser.setVisibility(View.INVISIBLE);
				} else {
					deleteUser.setVisibility(View.VISIBLE);
				}
				okButton.setVisibility(View.VISIBLE);
				newUserText.setBackgroundResource(R.color.button_gray);
				for (TextView tv : userTextList) {
					tv.setBackgroundResource(R.color.button_gray);
				}
				v.setBackgroundResource(R.color.opocm_care_background_color);
				currentSelectName = CareActivity.userList.get(v.getId());
			}
			// Releases the lock UserTouchListener took on ACTION_DOWN so other rows take touches
			// again.
			userClickId = -1;
		}
	}

	private class UserTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the row pressed first, or any row when none is held, sees the event; returning
			// true for the others consumes it so they cannot click.
			if (userClickId < 0 || v.getId() == userClickId) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					userClickId = v.getId();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getX() < 0
						|| event.getX() > v.getWidth()
						|| event.getY() < 0
						|| event.getY() > v.getHeight()) {
					// Leaving the row's bounds releases the lock, while ACTION_UP keeps it for
					// UserClickListener to clear after the click.
					if (event.getAction() != MotionEvent.ACTION_UP) {
						userClickId = -1;
					}
				}
				// false lets the view's own handling raise the click.
				return false;
			} else {
				return true;
			}
		}
	}

	private class ScrollViewTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return false;
			}
			// Clears a row press that ends over the scroll view, for example after a drag, so the
			// other rows are not left blocked. The scroll view still gets the release.
			userClickId = -1;
			return false;
		}
	}

	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			CommonMethod.clickVoice(NewUserActivity.this);
			// Switches on clickId, the id recorded on ACTION_DOWN, rather than on v: 0 is Delete,
			// 1 Return and 2 OK.
			switch (clickId) {
			case 0:
				// Nothing happens while currentSelectName is empty, as after choosing the New row.
				if (!currentSelectName.equals("")) {
					showDeleteUserDialog(
							getString(R.string.delete_user),
							getString(R.string.delete_user_msg),
							getString(R.string.confirm),getString(R.string.cancel));
				}
				break;
			case 1:
				finish();
				break;
			case 2:
				//when click the new user,a dialog will add the user
				if (lastSelectId == CareActivity.userList.size()) {
					showNewUserDialog();
				}else {
					if (!currentSelectName.equals("")) {
						// Commits the pending choice to the shared field and the preferences
						// before leaving.
						CareActivity.currentSelectName = currentSelectName;
						CareActivity.settings.edit().putString(getString(R.string.user_value), currentSelectName).commit();
						finish();
						lastSelectId = -1;
					}
				}
				break;
			}
			// Releases the button lock TouchListener took.
			clickId = -1;
		}
	}

	private class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same lock as UserTouchListener, for the three buttons, plus image swaps: the pressed
			// image on ACTION_DOWN and the normal one on ACTION_UP or when the touch leaves the
			// button.
			if (clickId < 0 || v.getId() == clickId) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clickId = v.getId();
				}
				switch (v.getId()) {
				case 0:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						deleteUser.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.delete_press));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getX() < 0
							|| event.getX() > deleteUser.getWidth()
							|| event.getY() < 0
							|| event.getY() > deleteUser.getHeight()) {
						deleteUser.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.delete));
						// Leaving the bounds drops the lock; after ACTION_UP, ClickListener clears
						// it instead.
						if (event.getAction() != MotionEvent.ACTION_UP) {
							clickId = -1;
						}
					}
					break;
				case 1:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						return_menu.setImageBitmap(CommonMethod
								.getBitmapScale(getResources(),
										R.drawable.return_press));
						break;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getX() < 0
							|| event.getX() > return_menu.getWidth()
							|| event.getY() < 0
							|| event.getY() > return_menu.getHeight()) {
						return_menu.setImageBitmap(CommonMethod
								.getBitmapScale(getResources(),
										R.drawable.return_btn));
						if (event.getAction() != MotionEvent.ACTION_UP) {
							clickId = -1;
						}
						break;
					}
					break;

				case 2:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						okButton.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.ok_press));
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getX() < 0
							|| event.getX() > okButton.getWidth()
							|| event.getY() < 0
							|| event.getY() > okButton.getHeight()) {
						okButton.setImageBitmap(CommonMethod.getBitmapScale(
								getResources(), R.drawable.ok_normal));
						if (event.getAction() != MotionEvent.ACTION_UP) {
							clickId = -1;
						}
					}
				}
				// false passes the event on so the button still performs its click.
				return false;
			} else {
				return true;
			}
		}
	}
}
