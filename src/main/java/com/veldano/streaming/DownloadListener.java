/*
 * Handles the download-speed result of a bandwidth check. On success it stores the speed, switches
 * the detection's listener to the upload listener and starts the upload check with the same URL
 * and rate. On failure it logs and forwards the error to the original listener.
 */
package com.veldano.streaming;

/**
 * Internal
 */
class DownloadListener implements R5BandwidthDetection.CallbackListener {

	final R5BandwidthDetection detection;
	final double rate;
	final String url;
	
	DownloadListener(R5BandwidthDetection detection, String url, double rate){
	    this.detection = detection;
	    this.url = url;
		this.rate = rate;
	}
	
	@Override
	public void onFailure(Error error) {
		detection.logError("Error in checkSpeeds download callback: "+error.getMessage());
		this.detection.originalListener.onFailure(error);
	}

	/**
	 * The byte and time form is ignored; only the bits-per-second callback moves the check
	 * forward.
	 */
	@Override
	public void onSuccess(int bytes, int time) {
		
	}

	@Override
	public void onSuccess(int bitsPerSecond) {

		detection.downloadSpeed = bitsPerSecond;
		detection.log("checkSpeeds finished download check with bandwidth of "+detection.downloadSpeed+"Kbps");

		detection.log("checkSpeeds setting mListener to be uploadListener");
		
		detection.setListener(this.detection.uploadListener);
		
		// An exception from starting the upload check is passed on to the original listener as a
		// failure.
		try {
			detection.log("checkSpeeds starting checkUploadSpeed");
			detection.checkUploadSpeed(this.url, this.rate);
		} catch (Exception e) {
			e.printStackTrace();
			onFailure(new Error(e.toString()));
		}
		
	}
	
}
