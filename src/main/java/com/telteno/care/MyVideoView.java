package com.telteno.care;

import android.content.Context;
import android.widget.VideoView;

/**
 * The app's VideoView, made by CareActivity.playbackLayoutInit.
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}
}
