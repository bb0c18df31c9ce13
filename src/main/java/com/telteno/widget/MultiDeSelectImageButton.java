package com.telteno.widget;

import android.content.Context;
import android.widget.ImageButton;

import com.telteno.care.R;

/**
 * The playback screen's "deselect all" button: its normal image, and the down image while pressed.
 */
public class MultiDeSelectImageButton extends ImageButton {

	public MultiDeSelectImageButton(Context context) {
		super(context);
		setImageDrawable(MultiSelectImageButton.states(context, R.drawable.multi_deselect_normal,
				R.drawable.multi_deselect_down));
	}
}
