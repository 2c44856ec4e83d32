/*
 * Handles the result of creating a camera2 capture session. On success it stores the session on
 * the camera and starts a repeating request built from the camera's request builder. A failed
 * configuration is only logged.
 */
package com.veldano.streaming.source;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

/** 
 * Listener from camera2 capture session creation.
 */
class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
	
	final R5Camera2 camera;
	
	
	CaptureSessionCallback(R5Camera2 r5Camera) {
		camera = r5Camera;
	}

	@Override
	public void onConfigureFailed(CameraCaptureSession session) {
		Log.d("Camera", "Failed to create capture session");
		return;
	}

	@Override
	public void onConfigured(CameraCaptureSession session) {
		// With no camera device set, the session is neither stored nor started.
		if (camera.cameraDevice == null) return;
		
		camera.captureSession = session;
		try {
            camera.captureRequest = camera.requestBuilder.build();
            // A null callback and handler mean that capture results are not observed.
            camera.captureSession.setRepeatingRequest(camera.captureRequest, null, null);
        } catch (Exception e) {
            
        }
		
	}

}
