/*
 * Handles the final step of a bandwidth check. On upload success it stores the speed, restores the
 * detection's original listener and reports both stored speeds to it. On failure it logs and
 * forwards the error to that original listener.
 */
package com.veldano.streaming;

/**
 * Internal
 */
class UploadListener implements R5BandwidthDetection.CallbackListener{

	final R5BandwidthDetection detection;
	
	UploadListener(R5BandwidthDetection detection){
		this.detection = detection;
	}

	@Override
	public void onFailure(Error error) {
		detection.logError("Error in checkSpeeds upload callback: "+error.getMessage());
		this.detection.originalListener.onFailure(error);
	}

	@Override
	public void onSuccess(int bytes, int time) {
		
	}

	@Override
	public void onSuccess(int bitsPerSecond) {
		detection.uploadSpeed = bitsPerSecond;
		detection.log("checkSpeeds finished upload check with bandwidth of "+detection.uploadSpeed+"Kbps");
		
		detection.log("checkSpeeds resetting mListener to be original");
		// The original listener is restored first, so the getListener call below returns it rather
		// than this object.
		detection.setListener(this.detection.originalListener);
		
		detection.log("checkSpeeds calling onSuccesss (double)");
		detection.getListener().onSuccess(
				detection.downloadSpeed, 
				detection.uploadSpeed);
		
	}

}
