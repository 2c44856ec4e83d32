/*
 * Holds a drop threshold from the bitrate monitor and, when run on the main thread, puts it as a
 * string under "dropThreshold" in a new local map.
 */
package com.veldano.streaming;

import java.util.HashMap;

/**
 * Drop threshold task
 */
class DropThresholdTask implements Runnable{

	final BitrateMonitor monitor;
	final double packetCount;
	
	DropThresholdTask(BitrateMonitor monitor, double packetCount){
			
		this.monitor = monitor;
		this.packetCount = packetCount;
		
	}
	
	@Override
	public void run() {
		
		HashMap<String,String> params = new HashMap<String,String>();
		
		params.put("dropThreshold", String.valueOf(packetCount));
		
	}
	
}
