/*
 * Runs a publish session on its own thread. It converts the configuration URL and, if the stream
 * requires an SDK license, checks the key. It then polls every two seconds while the stream is in
 * use: it updates the target's stream metadata once the network is ready, and stops the target
 * after a failed validation.
 */
package com.veldano.streaming;

import com.veldano.streaming.config.R5Configuration;

/**
 * Publish task for run abstraction.
 */
class PublishTask implements Runnable {
	
	final String streamName;
	final R5Configuration configuration;
	final R5Stream.RecordType recordType;
	final R5Stream stream;
	final R5Stream targetStream;
	
	PublishTask(R5Stream stream, R5Configuration configuration, R5Stream.RecordType recordType, String streamName, R5Stream targetStream){
		
		this.stream = stream;
		this.configuration = configuration;
		this.recordType = recordType;
		this.streamName = streamName;
		this.targetStream = targetStream;
		
	}
	
	@Override
	public void run() {
		
	    configuration.tryConvertURL();
		
		final int recordVal = stream.recordTypeToInt(recordType);
		final String licenseKey = this.configuration.getLicenseKey();
		
		if (stream.requiresSdkLicense() == 1) {
			// A null or empty key skips validation and calls the publisher verification callback
			// with 0 directly.
			if (licenseKey == null || (licenseKey != null && licenseKey.length() <= 0)) {
				stream.onSdkLicenseVerificationPublisher(0, streamName, stream.recordTypeToInt(recordType));
			} else {
				stream.validateSdkLicense(
						configuration.getBundleID(), 
						configuration.getLicenseKey(), 
						streamName,
						recordVal);
			}
		}
		
	    while(stream._streamInUse){
	    	
	    	if(stream.sdkValidationFailed) {
	        	targetStream.stop();
	        	stream._streamInUse = false;
	        }
	    	
	        if (stream._networkIsReady) {
	        	targetStream.updateStreamMeta();
	        }
	        
	    	// Interrupts are swallowed and do not end the loop; it runs until the in-use flag is
	    	// cleared.
	    	try {
	    		Thread.sleep(2000);
	    	} catch (Exception e) 
	    	{}
	    }
		
	}

}
