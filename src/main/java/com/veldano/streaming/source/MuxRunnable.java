/*
 * Runs the publishing loop over the publisher's video and audio queues until doRun is cleared.
 * Each pass waits until every present source has a queued group. If both tracks are restrained,
 * the pass drains both queues; otherwise it sends groups in timestamp order, with video first
 * unless the next audio group is earlier. Every group sent first calls trySendRPC with its time.
 * On any exit, the finally block stops the stream and the audio controller and closes the codec.
 */
package com.veldano.streaming.source;

import android.util.Log;

import com.veldano.streaming.media.IDataSink;

import java.util.List;

/** 
 * Primary packetize and send thread that interleaves video and audio packets and fires RPC messages.
 */
class MuxRunnable implements Runnable {
	
	final R5Publisher publisher;
	
	
	MuxRunnable(R5Publisher r5Publisher) {
		publisher = r5Publisher;
	}

	@Override
	public void run() {
		Log.d("publisher", "starting mux");
        // The loop reads doRun only when control returns to runLoop; passes that continue sendLoop
        // do not see it.
        publisher.doRun = true;
        // Wall-clock start drives the 200 ms audio hold-off and the RPC time used when there are
        // no sources.
        long start = System.currentTimeMillis();
        
        try {
            runLoop:
            while(publisher.doRun) {
                
            	long curTimeUS;
            	// Network readiness is sampled once per runLoop pass and stays fixed while
            	// sendLoop repeats.
            	boolean readiness = this.publisher.stream.getNetworkIsReady();
            	boolean packetGroupSent = false;
            	
            	sendLoop:
            	while (true) {
	            	// need at least one from each!
	                // wait for avail
	                if(
	                		(publisher.videosource != null && publisher.videoQueue.peek() == null) 
	                		|| 
	                		(publisher.audiosource != null && publisher.audioQueue.peek() == null)) {
	                    // Any present source with an empty queue makes the loop wait 3 ms and
	                    // restart; an interrupt ends the thread through the finally cleanup.
	                    try {
	                        Thread.sleep(3);
	                    } catch (InterruptedException e) {
	                        return;
	                    }
	                    continue runLoop;
	                }
	                if(publisher.videosource == null && publisher.audiosource == null) {
	                    try {
	                        Thread.sleep(10);
	                    } catch (InterruptedException e) {
	                        return;
	                    }
	                    // With no sources, RPCs still go out about every 10 ms, timed by elapsed
	                    // wall clock; for example, 25 ms elapsed gives 25000 µs.
	                    curTimeUS = 1000L * (System.currentTimeMillis() - start);
	                    publisher.trySendRPC(curTimeUS);
	                    continue runLoop;
	                }
	                
	            	long audioTime = 0;
	            	long videoTime = 0;
	                
	                // drain until empty
	                if(publisher.restrainingVideo && publisher.restrainingAudio) {
	                	// With both tracks restrained, every queued group is discarded and only
	                	// the RPC time advances, to the later of the last dropped times. For
	                	// example, video 4,000,000 µs and audio 3,980,000 µs send 4,000,000; a
	                	// track with no source counts as 0.
	                	if(publisher.videosource != null) {
	                		while(publisher.videoQueue.peek() != null)
	                		{
	                			IDataSink.PacketDataGroup pdg = (IDataSink.PacketDataGroup) publisher.videoQueue.poll();
		                		videoTime = pdg.timeUS;
	                		}
	                	}
	                	if(publisher.audiosource != null) {
	                		while(publisher.audioQueue.peek() != null)
	                		{
	                			IDataSink.PacketDataGroup pdg = (IDataSink.PacketDataGroup) publisher.audioQueue.poll();
		                		audioTime = pdg.timeUS;
	                		}
	                	}
	                	
	                	curTimeUS = (videoTime>audioTime) ? videoTime : audioTime;
	                    publisher.trySendRPC(curTimeUS);
	                    continue runLoop;
	                }
	                
	                // Only an unrestrained track's head time is read; a restrained track keeps the
	                // time 0.
	                if(!publisher.restrainingVideo)
	                {
	                	if(publisher.videosource != null) {
	                		if(publisher.videoQueue.peek() != null) {
	                			videoTime = ((IDataSink.PacketDataGroup) publisher.videoQueue.peek()).timeUS;
	                    	}
	                	}
	                }
	                if(!publisher.restrainingAudio)
	                {
	                	if(publisher.audiosource != null) {
	                    	if(publisher.audioQueue.peek() != null) {
	                    		audioTime = ((IDataSink.PacketDataGroup) publisher.audioQueue.peek()).timeUS;
	                    	}
	                	}
	                }
	                
	                // Each pass sends either a run of video groups or a single audio group.
	                // videoTime is not refreshed inside this loop. For example, with video at
	                // 1,000,000 µs and audio at 980,000 µs, the audio group goes first.
	                while (true) {
		            	// send video while the next audio packet is not earlier
		                if( !publisher.restrainingVideo && publisher.videosource != null && (publisher.audioQueue.peek() == null || ((IDataSink.PacketDataGroup) publisher.audioQueue.peek()).timeUS >= videoTime)) {
		                    
		                	while (publisher.videoQueue.peek() != null) {
		                		IDataSink.PacketDataGroup packetGroup = (IDataSink.PacketDataGroup) publisher.videoQueue.poll();
		                		// Video RTP time uses a 90 kHz clock, so 1,500,000 µs becomes
		                		// 135000.
		                		long rtpVTS = (long)((packetGroup.timeUS / 1000000.0d) * 90000.0d);
			                    
			                    publisher.trySendRPC(packetGroup.timeUS);
			                   
			                    // write the live packet
			                    boolean lastPacketGroup = true;
			                    // restrainingVideo is read again here; if it was set since the
			                    // outer check, this group is removed and its RPC is sent, but none
			                    // of its packets are written.
			                    if(!publisher.restrainingVideo){
			                    	for(int i=0;i<packetGroup.packets.size();i++)
				                    {
				                    	IDataSink.PacketData packet = (IDataSink.PacketData) packetGroup.packets.get(i);
				                    	// Only a group's last packet is written with the final
				                    	// flag set.
				                    	lastPacketGroup = (i == packetGroup.packets.size() - 1) ? true : false;
				                    	publisher.stream.write(packetGroup.source, packet.outData, 0, packet.outData.length, rtpVTS, 0, lastPacketGroup);
				                    }
			                    }
			                    
			                    packetGroupSent = true;
			                    // keep sending while the next group shares this timestamp
			                    IDataSink.PacketDataGroup nextPdg = (IDataSink.PacketDataGroup) publisher.videoQueue.peek();
			                    // The run stops before a group with a new timestamp; an empty
			                    // queue also ends the while.
			                    if(nextPdg != null && nextPdg.timeUS != packetGroup.timeUS)
			                    {
			                    	break;
			                    }
		                	}
		                	
		                    // packetGroupSent covers the whole runLoop pass, so the sleep happens
		                    // only if nothing has been sent since the pass began.
		                    if(!packetGroupSent) {
		                        Thread.sleep(3);
		                        continue runLoop;
		                    }
		                    // Continuing sendLoop checks both queues again and reads fresh head
		                    // times before the next send.
		                    continue sendLoop;
		                }
		                
		                // else write a(n audio) packet
		                IDataSink.PacketDataGroup packetGroup = (IDataSink.PacketDataGroup) publisher.audioQueue.poll();
		                // Another consumer or an empty queue can leave nothing to poll; the pass
		                // then restarts from the top.
		                if(packetGroup == null) {
		                    // just restart
		                    continue runLoop;
		                }
		                
		                // Audio RTP time uses the track's clock rate, parsed again for every
		                // group; at 44100, 500,000 µs gives 22050.
		                double timeScaleForTrack = Double.parseDouble(publisher.getAudioTrack().rtpMap.clockRate);
		                long rtpAudioTS = (long) ((packetGroup.timeUS / 1000000.0) * timeScaleForTrack);
		                
		                long elapsed = System.currentTimeMillis() - start;
		                
		                publisher.trySendRPC(packetGroup.timeUS);
		                
		                // Audio is written only after 200 ms from thread start, when the network
		                // was ready at this pass's start and audio is not restrained; otherwise
		                // the group is dropped after its RPC.
		                if(elapsed > 200 && readiness && !publisher.restrainingAudio) {
		                    for(IDataSink.PacketData packet : (List<IDataSink.PacketData>) packetGroup.packets) {
		                        publisher.stream.write(packetGroup.source, packet.outData, 0, packet.outData.length, rtpAudioTS, 1);
		                    }
		                }
	                }
            	}
            }
        } catch (Exception e) {
            Log.e("R5Publisher", "Exception publishing: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Cleanup runs on every exit, including interrupt returns and the end of the loop.
            publisher.stream.stop();
            // if created, needs to be un-created
            if (this.publisher.stream.audioController.isControllerRunning()) {
            	this.publisher.stream.audioController.StopController();
            }
            publisher.closeCodec();
        }
	}

}
