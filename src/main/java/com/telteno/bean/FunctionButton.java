/*
 * A composite button that stacks an image layer and a text layer in one FrameLayout, each wrapped
 * in a centered TableLayout so the label sits over the middle of the picture. The constructor
 * fixes the label and the initial normal image; after that, lock, pressDown and pressUp only swap
 * the bitmap, and whichever is called last decides what shows.
 */
package com.telteno.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telteno.care.CareActivity;
import com.telteno.care.CommonMethod;
import com.telteno.care.R;

public class FunctionButton extends FrameLayout{

	private ImageView image;
	private Context context; 
	private TextView text;
	private TableLayout textTable,imageTable;
	
	public FunctionButton(Context context, String buttonName,int width,int hight){
		super(context);
		this.context = context;
		imageTable = new TableLayout(context);
		textTable = new TableLayout(context);
		image = new ImageView(context);
		text = new TextView(context);
		imageTable.addView(image);
		textTable.addView(text);
		text.setText(buttonName);
		imageTable.setGravity(Gravity.CENTER);
		textTable.setGravity(Gravity.CENTER);

		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.BLACK);	
		 
		// The initial normal image is loaded with getBitmapLayoutScale, while pressUp reloads the
		// same drawable through getBitmapScale.
		image.setImageBitmap(CommonMethod.getBitmapLayoutScale(this.context.getResources(),R.drawable.blank_normal));
		Log.e("====", "====");
		// Both sizes must be positive to get fixed scaled bounds; a zero or negative value in
		// either one sends both layers to WRAP_CONTENT.
		if (width > 0 && hight > 0) {
		
			addView(imageTable, new TableRow.LayoutParams(CareActivity
					.scaleValue(width),
					CareActivity.scaleValue(hight)));
			addView(textTable, new TableRow.LayoutParams(CareActivity
					.scaleValue(width),
					CareActivity.scaleValue(hight)));
		} else {
			addView(imageTable, new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			addView(textTable, new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	public void setButtonTextSize(int textSize){
		text.setTextSize(CareActivity.scaleTextSize(textSize));
	}
	public void setButtonTextBold(){
		text.setTypeface(Typeface.DEFAULT_BOLD);
	}
	/**
	 * Only the picture changes; clicks are not blocked here, and a later pressUp or pressDown
	 * replaces the lock image.
	 */
	public void lock(){
		image.setImageBitmap(CommonMethod.getBitmapScale(this.context.getResources(),R.drawable.blank_lock));
	}
	public void pressDown(){
		image.setImageBitmap(CommonMethod.getBitmapScale(this.context.getResources(),R.drawable.blank_press));
	}
	public void pressUp(){
		image.setImageBitmap(CommonMethod.getBitmapScale(this.context.getResources(),R.drawable.blank_normal));
	}
}
