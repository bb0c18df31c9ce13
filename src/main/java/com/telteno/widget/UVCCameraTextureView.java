package com.telteno.widget;

import android.content.Context;
import android.view.TextureView;

/**
 * The view Player1 draws on: the device's decoded frames through lockCanvas/unlockCanvasAndPost,
 * and the USB camera's preview through a Surface made from its SurfaceTexture.
 */
public class UVCCameraTextureView extends TextureView {

	public UVCCameraTextureView(Context context) {
		super(context);
	}
}
