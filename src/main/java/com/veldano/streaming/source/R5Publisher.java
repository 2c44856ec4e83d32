/*
 * Collects encoded audio and video packets from the attached sources, describes them in an SDP
 * session, and queues them for a mux thread that sends them on the stream. The usual order is:
 * attachCamera and attachStream set the sources, then startPreview builds the SDP and starts
 * recording and encoding. The codec-ready callbacks then bind SDP tracks to the sources and call
 * markReady, which starts the mux thread. write routes each packet into audioQueue or videoQueue,
 * gating video on keyframes and holding audio back until the first keyframe. Remote calls wait in
 * rpcQueue, stamped with the latest media time, until trySendCall or trySendRPC flushes them, and
 * writeOutput can also record the same buffers to a file.
 */
package com.veldano.streaming.source;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.veldano.streaming.R5Stream;
import com.veldano.streaming.core.Format;
import com.veldano.streaming.core.MediaDescription;
import com.veldano.streaming.core.RtpMap;
import com.veldano.streaming.core.SDPTrack;
import com.veldano.streaming.core.SessionDescription;
import com.veldano.streaming.event.R5RemoteCallContainer;
import com.veldano.streaming.media.IDataSink;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class R5Publisher implements SurfaceHolder.Callback, IDataSink {

	public R5Microphone audiosource;
	
	public R5VideoSource videosource;
	
	protected boolean doRun = true;
	public volatile boolean videoCodecReady = false;
	
	private volatile boolean audioReady = false;
	
	/**
	 * waitingForKey drops video until a keyframe arrives; initialKeyPending turns false only at
	 * the first accepted keyframe and holds audio back until then.
	 */
	private boolean waitingForKey = true, initialKeyPending = true;
	
	public SurfaceView surfaceView;

	public String record_type = "live";
	protected R5Stream stream;
	
	private Thread muxThread;
	
	/**
	 * Capacities are 256 audio and 128 video packets. A full video queue makes write wait for the
	 * next keyframe, while audio offers to a full queue are simply lost.
	 */
	ArrayBlockingQueue audioQueue = new ArrayBlockingQueue(256),videoQueue = new ArrayBlockingQueue(128);

	/**
	 * Holds at most 16 pending remote calls; send silently drops a call once the queue is full,
	 * because offer returns false.
	 */
	private ArrayBlockingQueue rpcQueue = new ArrayBlockingQueue(16);

	R5VideoMuxer muxer;
	
	protected Handler mainHandler;
	protected int initCount = 0;
	
	/**
	 * bitsPerSecond is in kilobits: startPreview multiplies it by 1000, so the default 128 reaches
	 * configureEncoder as 128000.
	 */
	private int previewWidth, previewHeight, frameRate = 15, keyFrameInterval = 4, bitsPerSecond = 128;
	protected SDPTrack audioTrack;
	
	boolean restrainingAudio = false; 
	
	/**
	 * Timestamp of the last media packet accepted by write; send stamps it onto remote calls so
	 * they are flushed in step with the media.
	 */
	private long lastTimeUS = 0;
	MediaFileWriter legacyMuxer;

	public R5Publisher(R5Stream s) {
		stream = s;
		mainHandler = new Handler();
		initCount = 0;
		videoQueue.clear();
		audioQueue.clear();
		rpcQueue.clear();
		doRun = true;
	}

	/**
	 * The source's width and height are read once here and later passed to configureEncoder by
	 * startPreview.
	 */
	public void attachCamera(R5VideoSource src){
		videosource = src;
		videosource.setClient(this);
		previewWidth = videosource.getWidth();
		previewHeight = videosource.getHeight();
	}

	public void attachStream(R5Stream s) {
		audiosource = s.getAudioSource();
	}

	@Override
	public void audioCodecReady() {
		Log.d("publisher","Audio Codec Ready");
		for(SDPTrack st : (List<SDPTrack>) sessionDescription.tracks)
			if(st.mediaDescription.mediaType.equals("audio")){
				Log.d("publisher","set the sdp track clock");
				stream.audioController.setSDPTrack(st);
				break;
			}
		audioReady = true;
		markReady();
	}

	@Override
	public void cameraReady() {
		Log.d("publisher","camera ready");
	}

	public void closeCodec (){
		if (videosource!=null) {
			videosource.stopEncoding();
			videosource.close();
		}
		if (audiosource!=null){
			stream.audioController.StopController();
		}
		videoCodecReady = false;
		audioReady = false;
	}

	volatile SessionDescription sessionDescription;

	/**
	 * Audio is added before video, so the trackID of each track equals its index and its payload
	 * id comes from allocateDynamicId in the same order. With both sources, audio is trackID=0 and
	 * video is trackID=1. Audio is mono AAC clocked at the controller's sample rate; video is H264
	 * on the 90000 Hz clock with packetization-mode 1.
	 */
	public SessionDescription createSDP(){
		sessionDescription = new SessionDescription();
		Log.d("Publisher","Creating sdp");
		if(audiosource!=null){
			Log.d("Publisher","created audio track");
			audioTrack = new SDPTrack();
			audioTrack.labels.add("audio");
			audioTrack.setSessionDescription(sessionDescription);
			sessionDescription.tracks.add(audioTrack);
			audioTrack.controls.add("trackID=" + sessionDescription.tracks.indexOf(audioTrack));
			
			audioTrack.mediaDescription = new MediaDescription();
			audioTrack.mediaDescription.format = String.valueOf(sessionDescription.allocateDynamicId()); 
			audioTrack.mediaDescription.mediaType = "audio";
			audioTrack.mediaDescription.port = "0";
			audioTrack.mediaDescription.protocol = "RTP/AVP/TCP";
			sessionDescription.addMediaDescription(audioTrack.mediaDescription);
			
			audioTrack.rtpMap = new RtpMap();
			audioTrack.rtpMap.payloadType = audioTrack.mediaDescription.format;
			audioTrack.rtpMap.clockRate = String.valueOf(stream.audioController.sampleRate);
			audioTrack.rtpMap.encodingName = "AAC";
			audioTrack.rtpMap.channels =  "1";
			sessionDescription.addRtpMap(audioTrack.rtpMap);

			audioTrack.format = new Format();
			audioTrack.format.format = audioTrack.mediaDescription.format;
			audioTrack.format.parameters.put("profile-level-id", "1");
			audioTrack.format.parameters.put("mode", "AAC-hbr");
			audioTrack.format.parameters.put("sizelength", "13");
			audioTrack.format.parameters.put("indexlength", "3");
			audioTrack.format.parameters.put("indexdeltalength", "3");
		}
		
		if(videosource!=null){
			Log.d("Publisher","created video track");
			SDPTrack videoTrack = new SDPTrack();
			videoTrack.labels.add("video");
			videoTrack.setSessionDescription(sessionDescription);
			sessionDescription.tracks.add(videoTrack);
			videoTrack.controls.add("trackID=" + sessionDescription.tracks.indexOf(videoTrack));
			
			videoTrack.mediaDescription = new MediaDescription();
			videoTrack.mediaDescription.format = String.valueOf(sessionDescription.allocateDynamicId());
			videoTrack.mediaDescription.mediaType = "video";
			videoTrack.mediaDescription.port = "0";
			videoTrack.mediaDescription.protocol = "RTP/AVP";
			sessionDescription.addMediaDescription(videoTrack.mediaDescription);
			
			videoTrack.rtpMap = new RtpMap();
			videoTrack.rtpMap.payloadType = videoTrack.mediaDescription.format;
			videoTrack.rtpMap.clockRate = "90000";
			videoTrack.rtpMap.encodingName = "H264";
			sessionDescription.addRtpMap(videoTrack.rtpMap);

			videoTrack.format = new Format();
			videoTrack.format.format = videoTrack.mediaDescription.format;
			videoTrack.format.parameters.put("packetization-mode", "1");
		}

		return sessionDescription;
	}
	
	/**
	 * Listeners are cleared before finish so no encoder buffer reaches a muxer that is being
	 * finalized; each muxer is nulled so writeOutput can start a new one.
	 */
	public void endVideoWrite (){
		if(legacyMuxer!=null){
			if(videosource!=null) videosource.encodedDataListener = null;
			if(audiosource!=null) stream.audioController.bufferListener = null;
			legacyMuxer.finish();
			legacyMuxer = null;
		}
		if(muxer!=null){
			if(videosource!=null) videosource.encodedDataListener = null;
			if(audiosource!=null) stream.audioController.bufferListener = null;
			muxer.finish();
			muxer = null;
		}
	}

	protected SDPTrack getAudioTrack() {
		return audioTrack;
	}
	
	public int getBitsPerSecond() {
		return bitsPerSecond;
	}
	public int getFrameRate() {
		return frameRate;
	}

	public int getKeyFrameInterval() {
		return keyFrameInterval;
	}

	public boolean isRestrainingAudio() {
		return restrainingAudio;
	}

	public boolean isRestrainingVideo() {
		return restrainingVideo;
	}

	public boolean isWaitingForKey() {
		return waitingForKey;
	}

	/**
	 * Counts readiness signals from the audio and video codecs. With both sources, the thread
	 * starts on the second signal: audio makes initCount 1, then video makes it 2. With only one
	 * source, every call starts a thread.
	 */
	protected synchronized void markReady() {
		initCount++;
		if(initCount==2||audiosource==null||videosource==null){
			new Thread(new MuxThreadStarter(this)).start();
		}
	}

	@Override
	public boolean networkIsReady(){
		if(stream==null) return false;
		return stream.getNetworkIsReady();
	}
	
	/**
	 * Turning restraint on discards queued audio and has the stream send blank audio on the audio
	 * track.
	 */
	public void restrainAudio(boolean truth){
		restrainingAudio = truth;
		if(restrainingAudio) {
			audioQueue.clear();
			stream.sendBlankAudio(audioTrack,0,1);
		}
	}
	
	/**
	 * While restraint is on, write still queues video packets; turning it on forces the next
	 * accepted frame after restraint to be a keyframe.
	 */
	public void restrainVideo(boolean truth){
		restrainingVideo = truth;
		// drop queued packets and start over from a new keyframe
		if(restrainingVideo) {
			waitingForKey = true;
			videoQueue.clear();
		}

	}

	boolean restrainingVideo = false;
	
	protected native void send(R5Stream stream, R5RemoteCallContainer remoteCall);

	/**
	 * The call takes lastTimeUS as its time so it goes out only after media up to that point has
	 * been sent.
	 */
	public void send(R5RemoteCallContainer remoteCall){
		remoteCall.timeUS = lastTimeUS;
		rpcQueue.offer(remoteCall);
	}
	public void setBitsPerSecond(int bitsPerSecond) {
		this.bitsPerSecond = bitsPerSecond;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void setKeyFrameInterval(int keyFrameInterval) {
		this.keyFrameInterval = keyFrameInterval;
	}

	public void setSurfaceView(SurfaceView sv) {

		surfaceView = sv;
		surfaceView.getHolder().addCallback(this);
	}

	protected void startMuxThread() {
		System.currentTimeMillis();
		muxThread = new Thread(new MuxRunnable(this));
		muxThread.start();
	}

	/**
	 * The SDP is built first because the codec-ready callbacks look up their tracks in it. If the
	 * surface is still being created, encoding is left to surfaceChanged; otherwise it starts
	 * here, with a preview display only when a surface view exists.
	 */
	public void startPreview(R5Stream s){
		Log.d("Codec", "StartPreview");
		stream = s;
		sessionDescription = createSDP();
		
		if(audiosource!=null) {
			stream.audioController.StartRecording(s,this);
		}
		
		if(videosource!=null){
			videosource.configureEncoder(previewWidth, previewHeight, frameRate, keyFrameInterval, bitsPerSecond*1000);
			Log.d("Codec", " Camera configured - creating sdp  ");
			videosource.setClient(this);
		}
			
		if (surfaceView==null||!surfaceView.getHolder().isCreating()) {
			if(videosource!=null){
				if(surfaceView!=null) videosource.setPreviewDisplay(surfaceView.getHolder());
				videosource.startEncoding();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("Codec", " surfaceChanged");
		if(videosource!=null){
			if(surfaceView!=null)  videosource.setPreviewDisplay(surfaceView.getHolder());
			videosource.startEncoding();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println(" surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(stream.audioController.isControllerRunning())
			stream.audioController.StopController();
		doRun = false;
		if(videosource!=null) videosource.stopEncoding();
	}

	/**
	 * Converts each call's microsecond time to 90 kHz ticks, so timeUS 2,000,000 becomes 180000.
	 * Calls are sent while that value is below ts, and the loop stops at the first later call,
	 * which keeps queue order.
	 */
	protected void trySendCall(double ts) {
		while (rpcQueue!=null&&rpcQueue.peek() != null) {
			R5RemoteCallContainer call = (R5RemoteCallContainer) rpcQueue.peek();
			if ((long)(call.timeUS/1000000.0 * 90000) < ts) {
				send(stream, call);
				rpcQueue.poll();
			} else
				return;
		}
	}
	  
	/**
	 * Same flush rule as trySendCall: the oldest calls earlier than ts in 90 kHz ticks are sent
	 * and polled, stopping at the first later one.
	 */
	protected void trySendRPC(double ts) {
		while (rpcQueue!=null&&rpcQueue.peek() != null) {
			R5RemoteCallContainer call = (R5RemoteCallContainer) rpcQueue.peek();
			if ((long)(call.timeUS/1000000.0 * 90000) < ts) {
				send(stream, call);
				rpcQueue.poll();
			} else
				return;
		}
	}

	
	@Override
	public void videoCodecReady() {
		for(SDPTrack st : (List<SDPTrack>) sessionDescription.tracks) {
			if(st.mediaDescription.mediaType.equals("video")){
				videosource.setSDPTrack(st);

				Log.d("publisher",String.format("session track after sdp, see any set sprop sets?: %s", st.toString()));
				break;
			}
		}
		sessionDescription.setMetadata(new HashMap<>());
		sessionDescription.getMetadata().put("orientation", String.valueOf(videosource.getOrientation()));
		sessionDescription.getMetadata().put("v-width", String.valueOf(videosource.getWidth()));
		sessionDescription.getMetadata().put("v-height", String.valueOf(videosource.getHeight()) );
		videoCodecReady = true;
		markReady();
	}
	
	/**
	 * Wall-clock milliseconds minus the media time of the first packet. For example, 1,000,000 ms
	 * now and timeUS 5,000,000 gives an offset of 995000.
	 */
	protected long timeOffset = 0;
	
	@Override
	public void write(PacketDataGroup data) {
		if(timeOffset==0){
			timeOffset = System.currentTimeMillis()-data.timeUS/1000;
		}
		// Packets that arrive before the network is ready are discarded, but timeOffset has
		// already been set from the first one.
		if(!stream.getNetworkIsReady()) return;
		
		if(data.source.getSDPTrack().mediaDescription.mediaType.equals("video")){
			if(restrainingVideo) {
				videoQueue.offer(data);
				lastTimeUS = data.timeUS;
				return;
			}
			
			if(waitingForKey){
				// A non-key frame while waiting is dropped and a new keyframe is requested from
				// the encoder.
				if(!data.isKeyFrame()){
					videosource.RequestKeyFrame();
				} else {
					if(initialKeyPending) System.out.println("got initial key");
					videoQueue.offer(data);
					waitingForKey = false;
					initialKeyPending = false;
				}
			} else {
				boolean didOffer = videoQueue.offer(data);
				// A full queue loses this frame, so later frames are skipped until the next
				// keyframe rather than sent after a gap.
				if(!didOffer) waitingForKey = true;
			}
			lastTimeUS = data.timeUS;
			
			
		} else {
			if(!restrainingAudio && videosource!=null){ //hold up the audio until the initial key frame
				// Audio is also queued while restrained, and is never held back when there is no
				// video source.
				if(initialKeyPending) return;
			}
			lastTimeUS = data.timeUS;
			audioQueue.offer(data);
		}
	}

	/**
	 * Does nothing if a muxer already exists. On API 18 and later, R5VideoMuxer gets format and
	 * buffer listeners for each source; older systems use MediaFileWriter with buffer listeners
	 * only.
	 */
	public void writeOutput(Context context, String file){
		if(muxer == null&&legacyMuxer==null){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
				muxer = new R5VideoMuxer(context, file, audiosource!=null, videosource!=null);
				if (videosource!=null) {
					videosource.outputFormatListener = new OrientedFormatListener(this);
					videosource.encodedDataListener = new MuxBufferListener(this);
				}
				if (audiosource!=null){
					stream.audioController.formatListener = new FormatListener(this);
					stream.audioController.bufferListener = new MuxAudioBufferListener(this);
				}
			} else {
				legacyMuxer = new MediaFileWriter(context, file);
				if(videosource!=null) videosource.encodedDataListener = new VideoBufferListener(this);
				if(audiosource!=null) stream.audioController.bufferListener = new AudioBufferListener(this);
			}
			
		}
	}


}
