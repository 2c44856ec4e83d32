/*
 * The mux thread is started before the stream connection is configured with the publisher's
 * session description and record type. An interrupted pause is ignored.
 */
package com.veldano.streaming.source;

import com.veldano.streaming.R5Stream;

/** 
 * Waits a millisecond, starts the muxing thread and configures the stream.
 */
class MuxThreadStarter implements Runnable {
	
	final R5Publisher publisher;
	
	
	MuxThreadStarter(R5Publisher r5Publisher) {
		publisher = r5Publisher;
	}

	@Override
	public void run() {
        try {
            Thread.sleep(1);
        } catch (Exception e) { }
        publisher.startMuxThread();
        publisher.stream.configureConnection(new R5Stream.StreamConfiguration(publisher.sessionDescription, publisher.stream), publisher.record_type);
	}

}
