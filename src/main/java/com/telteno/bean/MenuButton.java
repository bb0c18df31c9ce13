/*
 * A text-only button whose bold black label sits in an inner table, which is nested in an outer
 * table that fills the frame. The pressed and normal looks come from background drawables rather
 * than images. The constructor ends with pressUp, so the button starts in the normal state.
 */
package com.telteno.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telteno.care.CareActivity;
import com.telteno.care.R;

public class MenuButton extends FrameLayout{

	private TextView text;
	private TableLayout table,textTable;
	
	public MenuButton(Context context, String buttonName,int width,int hight){
		super(context);
		table = new TableLayout(context);
		textTable = new TableLayout(context);
		text = new TextView(context);
		// The inset is subtracted before scaling: a width of 200 gives the label scaleValue(180)
		// and, further down, the inner table scaleValue(194).
		textTable.addView(text, new TableRow.LayoutParams(CareActivity.scaleValue(width -20),CareActivity.scaleValue(hight-20)));
		text.setText(buttonName);
		text.setTypeface(Typeface.DEFAULT_BOLD);

		table.setGravity(Gravity.CENTER);
		textTable.setGravity(Gravity.CENTER);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.BLACK);		
		addView(table, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		table.addView(textTable, new TableRow.LayoutParams(CareActivity.scaleValue(width -6),CareActivity.scaleValue(hight-6)));
		pressUp();
	}
	public void setButtonTextSize(int textSize){
		text.setTextSize(CareActivity.scaleTextSize(textSize));
	}
	public void setButtonText(String Name){
		text.setText(Name);
	}
	/**
	 * The label and the inner table change together, so the whole inner area shows the same
	 * background.
	 */
	public void pressDown(){
		text.setBackgroundResource(R.drawable.my_button_down);
		textTable.setBackgroundResource(R.drawable.my_button_down);
	}
	public void pressUp(){
		text.setBackgroundResource(R.drawable.my_button_normal);
		textTable.setBackgroundResource(R.drawable.my_button_normal);
	}
}
