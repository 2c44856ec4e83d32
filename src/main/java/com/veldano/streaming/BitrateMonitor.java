/*
 * Runs as a polling loop on its own thread. It converts the configuration URL, starts the target
 * stream, then, every two seconds while the stream is in use, reads the target's stats, updates
 * the shared smoothed bitrate and posts a derived drop threshold to the main thread.
 */
package com.veldano.streaming;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Helper for bitrate monitoring.
 */
class BitrateMonitor implements Runnable{
	
	final R5Stream stream;

	final R5Stream targetStream;
	
	BitrateMonitor(R5Stream stream, R5Stream target){
		
		this.stream = stream;
		this.targetStream = target;
		
	}
	
	@Override
	public void run() {
		
        stream.connection.getConfiguration().tryConvertURL();
		
		stream.startStream(new R5Stream.StreamConfiguration(null, this.targetStream));
	    
	    while(stream._streamInUse){
	    	
	        // After a failed SDK validation, the in-use flag is cleared and the loop exits at its
	        // next check.
	        if (stream.sdkValidationFailed) {
	        	targetStream.stop();
	        	stream._streamInUse = false;
	        }
	        
	    	if ( stream._networkIsReady ) {
	    		
	    		Log.d("R5Stream", "network");
	    		
	    		R5Stream.R5Stats stats = new R5Stream.R5Stats();
	    		
	    		targetStream.getR5Stats(stats);
	    		
	    		// This is an exponential moving average with weight 0.05 on the new sample. For
	    		// example, 100000 smoothed and 200000 received gives 105000.
	    		stream.smoothedBitrate = (0.95f * stream.smoothedBitrate) + (0.05f * stats.bitrate_received_smoothed);
	    		
	    		Log.d("R5Stream", "Bitrate: " + stream.smoothedBitrate / 1000);
	    		
	    		// For example, a smoothed value of 578000 gives 0.4 * 1000 = 400. Results below
	    		// 200 are raised to 200.
	    		double dropThreshold = 0.4f * (stream.smoothedBitrate / 578);
	    		
	    		if (dropThreshold < 200) {
	    			
	    			dropThreshold = 200;
	    			
	    		}
	    		
	    		Log.d("R5Stream", "Packet count: " + dropThreshold);
	    		
	    		// The task is run on the main looper, not on this thread.
	    		new Handler(Looper.getMainLooper()).post(new DropThresholdTask(this, dropThreshold));
	    	}
	    	
	    	try {
	    		Thread.sleep(2000);
	    	} catch (Exception e) 
	    	{}
	    }
		
	}

}
