package com.veldano.streaming.source;

import android.media.Image;
import android.media.ImageReader;

import com.veldano.streaming.media.R5AudioController;

import java.nio.ByteBuffer;

class CameraImageListener implements ImageReader.OnImageAvailableListener {
	
	final R5Camera2 camera;
	
	CameraImageListener(R5Camera2 r5Camera) {
		camera = r5Camera;
	}

	@Override
	public void onImageAvailable(ImageReader reader) {
		// acquireLatestImage drops older queued frames. A null result just means no frame is
		// ready.
		final Image image = reader.acquireLatestImage();
        if (image == null) return;
        if (camera.encoding) {
	        Image.Plane[] planes = image.getPlanes();
	        ByteBuffer yPlaneBuffer = planes[0].getBuffer();
	        ByteBuffer uPlaneBuffer = planes[1].getBuffer();
	        ByteBuffer vPlaneBuffer = planes[2].getBuffer();
	        int pixelStride = planes[1].getPixelStride();
	        // A chroma plane has half the rows. Example: row stride 640, height 480, pixel stride 2
	        // give uvPlaneSize 153600, with 76800 bytes taken from each chroma plane; row stride 320
	        // and pixel stride 1 give 76800, all of them taken.
	        int uvPlaneSize = planes[1].getRowStride() * image.getHeight() / 2;
	        int requiredSize = yPlaneBuffer.limit() + (uvPlaneSize * 2) / pixelStride;
	        // The buffer and both arrays are reallocated only when a frame outgrows them. All
	        // three keep the same size.
	        if (camera.frameBuffer == null || camera.frameBuffer.limit() < requiredSize) {
	        	camera.frameBuffer = ByteBuffer.allocate(requiredSize);
	        	camera.frameData = new byte[camera.frameBuffer.limit()];
	        	camera.lastFrame = new byte[camera.frameBuffer.limit()];
        	}
	        else camera.frameBuffer.clear();
	        camera.frameBuffer.put(yPlaneBuffer);
	        // Output layout is the Y plane, then every pixelStride-th V byte, then every
	        // pixelStride-th U byte. V always comes before U.
	        for (int i = 0; i < uvPlaneSize; i += pixelStride) {
				camera.frameBuffer.put(vPlaneBuffer.get(i));
			}
			for (int i = 0; i < uvPlaneSize; i += pixelStride) {
				camera.frameBuffer.put(uPlaneBuffer.get(i));
			}
			// lastFrame keeps the raw repacked frame before prepareFrame transforms it.
			System.arraycopy(camera.frameBuffer.array(), 0, camera.lastFrame, 0, camera.frameBuffer.limit());
	      
			// Prepare the frame data array from the buffer
			camera.prepareFrame(camera.frameBuffer.array(), camera.frameData);
			
			// handle encoding video
			long vTimestamp = image.getTimestamp();
    		long timestamp;
    		// While the audio controller runs, video is stamped with the audio clock. Otherwise it
    		// is stamped relative to the first frame, with 0 meaning no base yet. Both are in ms.
    		if (R5AudioController.getInstance().isControllerRunning()) {
    			timestamp = R5AudioController.getInstance().getAudioSampleTime();
    		} else {
    			// Use the first frame's timestamp as the base
    			if (camera.frameTimestamp == 0) {
    				camera.frameTimestamp = vTimestamp;
    			}
    			timestamp = (vTimestamp - camera.frameTimestamp) / 1000000;
    		}
    		// encode it
    		camera.encode(camera.frameData, (timestamp * 1000), false);
        }
		// The image must be closed even when not encoding, or the reader runs out of images.
		image.close();
	}

}
