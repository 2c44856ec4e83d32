/*
 * Only surface creation has an effect: the new surface becomes the camera's preview surface. Size
 * changes and destruction are left empty, so the camera is not told of them.
 */
package com.veldano.streaming.source;

import android.view.SurfaceHolder;

/** 
 * Surface holder callback for preview surfaces.
 */
class SurfaceHolderCallback implements SurfaceHolder.Callback {
	
	final R5Camera2 camera;
	
	
	SurfaceHolderCallback(R5Camera2 r5Camera) {
		camera = r5Camera;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera.setPreviewSurface(holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		
	}

}
