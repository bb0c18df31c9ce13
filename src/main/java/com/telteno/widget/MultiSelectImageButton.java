package com.telteno.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import com.telteno.care.CommonMethod;
import com.telteno.care.R;

/**
 * The playback screen's "select all" button: its normal image, and the down image while pressed.
 */
public class MultiSelectImageButton extends ImageButton {

	public MultiSelectImageButton(Context context) {
		super(context);
		setImageDrawable(states(context, R.drawable.multi_select_normal, R.drawable.multi_select_down));
	}

	/** The normal image, with the down image for the pressed state; both scaled like the app's other buttons. */
	static StateListDrawable states(Context context, int normal, int down) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(),
				CommonMethod.getBitmapScale(context.getResources(), down)));
		states.addState(new int[0], new BitmapDrawable(context.getResources(),
				CommonMethod.getBitmapScale(context.getResources(), normal)));
		return states;
	}
}
