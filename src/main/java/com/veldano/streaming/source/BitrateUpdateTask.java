/*
 * Lets a scheduler or thread run the controller's adjustBitrate step each time this Runnable is
 * executed.
 */
package com.veldano.streaming.source;

class BitrateUpdateTask implements Runnable {

	final R5AdaptiveBitrateController controller;
	
	BitrateUpdateTask( R5AdaptiveBitrateController controller ) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		controller.adjustBitrate();

	}

}
