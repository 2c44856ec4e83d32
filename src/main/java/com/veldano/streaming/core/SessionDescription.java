package com.veldano.streaming.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class that represent a SDP session description.
 * 
 */
public class SessionDescription {

	public static String audioMediaType = "audio";
	public static String videoMediaType = "video";
	
	/**
	 * SDP protocol version
	 */
	public String version ="0";

	/**
	 * Session name
	 */
	public String sessionName = "Media Presentation";

	/**
	 * Information about the connection (host address) of the source
	 */
	public String connectionInfo = "IN IP4 0.0.0.0";
	
	/**
	 * Bandwidth info
	 */
	public String bandwidth = "256000";
	
	/**
	 * SDP attributes (a=...)
	 */
	public Map attributes = new HashMap();

	/**
	 * SDP media descriptions (m = ...)
	 */
	private List mediaDescriptions = new ArrayList();
	
	/**
	 * SDP RTP-MAPs
	 */
	private List rtpMaps = new ArrayList();
	
	/**
	 * SDP Formats
	 */
	private List formats = new ArrayList();

	/**
	 * SDP fmtp params
	 */
	private List fmtpParams = new ArrayList();

	/**
	 * SDP metadata
	 */
	private Map metadata;

	/**
	 * Parsed tracks
	 */
	public List tracks = new ArrayList();
	
	/**
	 * Next dynamic payload id to hand out
	 */
	private int nextDynamicId = 96;

	private boolean hasVideo;

	private boolean hasAudio;
	
	/**
	 * Dynamic payload ids run from 96 to 127, which is 32 ids. The 33rd call finds 128 and throws
	 * an Error.
	 */
	public int allocateDynamicId(){
		if (this.nextDynamicId == 128){
			throw new Error("too many dynamic ID requested from the SDP session description object.");
		}
		return this.nextDynamicId ++;
	}
	
	/**
	 * Add a media description. 
	 */
	public void addMediaDescription(MediaDescription mediaDesc){
		
		// hasVideo and hasAudio are set only here, from mediaType.
		if (mediaDesc.mediaType.equals(videoMediaType))
			hasVideo = true;
		
		if (mediaDesc.mediaType.equals(audioMediaType))
			hasAudio = true;
		
		mediaDescriptions.add(mediaDesc);
	
	}

	/**
	 * Add a fmtp param. applied to last added media description if available.
	 */
	public void addFmtpParam(FmtpParam fmtpParam){
		
		fmtpParams.add(fmtpParam);
		// A fmtp param added before any media description stays only in the session-wide list.
		if (mediaDescriptions.size() > 0)
			((MediaDescription)mediaDescriptions.get(mediaDescriptions.size()-1)).addFmtpParam(fmtpParam);

	}

	/**
	 * Add an rtpmap. No action is applied.
	 */
	public void addRtpMap(RtpMap rtpMap){
		
		// Rtpmaps are attached to tracks only later, in buildTracks.
		rtpMaps.add(rtpMap);

	}
	
	/**
	 * Add a format
	 */
	public void addFormat(Format format){
		
		formats.add(format);
	
	}
	
	/**
	 * Replacing the list leaves hasVideo and hasAudio as they were.
	 */
	public void setMediaDescriptions(List m){
		
		mediaDescriptions = m;
		
	}

	/**
	 * Metadata setter
	 */
	public void setMetadata(Map metadata){
		
		this.metadata = metadata;
		
	}

	/**
	 * Builds a {@link SDPTrack} for each media description in this SDP.
	 * The results are in {@link #tracks}
	 */
	public void buildTracks(){
		
		// Tracks are appended; the list is not cleared first.
		for (Iterator it = this.mediaDescriptions.iterator(); it.hasNext();) {
			
			boolean rtpMapMatched = false;
			
			MediaDescription mDesc =  (MediaDescription) it.next();
			SDPTrack currentTrack = new SDPTrack();
			
			currentTrack.setSessionDescription(this);
			currentTrack.mediaDescription = mDesc;
			
			//Copy the control attribute when it is the first of the media description's attributes
			Iterator it3 = mDesc.attributes.entrySet().iterator();
			// Only the first entry of the attributes map is checked, so a control key found later
			// is not copied.
			if (it3.hasNext()) {
				
		        Map.Entry pairs = (Map.Entry)it3.next();
		        
				if (pairs.getKey().equals("control")){
					
					currentTrack.controls.add(pairs.getValue());
				
				}
				
			}
			
			RtpMap genericRtpMap = null;
			
			// The first rtpmap whose payload type equals the media format is used.
			for (Iterator it2 = this.rtpMaps.iterator(); it2.hasNext();) {
					
				RtpMap tmpRtp = (RtpMap) it2.next();
		
				if (tmpRtp.payloadType.equals(mDesc.format)){
					
					currentTrack.rtpMap = tmpRtp;
					rtpMapMatched = true;
					break;
				
				}
				
			}
			
			// Without an exact match, the fallback is a new RtpMap built from the first
			// MPEG4-GENERIC entry's definition.
			if (!rtpMapMatched){
				
				for (Iterator it2 = this.rtpMaps.iterator(); it2.hasNext();) {
					
					RtpMap tmpRtp = (RtpMap) it2.next();
					if (tmpRtp.encodingName.equalsIgnoreCase("MPEG4-GENERIC")){
						
						genericRtpMap = new RtpMap(tmpRtp.getDefinition());
						currentTrack.rtpMap = genericRtpMap;
						break;
						
					}
					
				}

			}
			
			// There is no break, so when several formats match the last one wins. Its mode
			// parameter, if present, becomes the fallback rtpmap's encoding.
			for (Iterator it2 = this.formats.iterator(); it2.hasNext();) {
				
				Format tmpFmt = (Format) it2.next();
				
				if (tmpFmt.format.equals(mDesc.format)){
					
					currentTrack.format = tmpFmt;
					
					if (rtpMapMatched == false && genericRtpMap != null && currentTrack.format.parameters.containsKey("mode")){
						
						genericRtpMap.encodingName = (String) currentTrack.format.parameters.get("mode");
					
					}
				
				}
				
			}
			
			// A track always gets a format. Without a match it carries only the media format id.
			if (currentTrack.format == null){
			
				currentTrack.format = new Format();
				currentTrack.format.format = mDesc.format;
			
			}
			
			this.tracks.add(currentTrack);
			
		}
		
	}
	
	/**
	 * Return true if the result of parsing includes at least 1 video track
	 */
	public boolean hasVideo(){
		
		return hasVideo;
		
	}

	/**
	 * Return true if the result of parsing includes at least 1 audio track
	 */
	public boolean hasAudio(){
		
		return hasAudio;

	}

	/**
	 * MediaDescription getter
	 */
	public List getMediaDescriptions(){
		
		return this.mediaDescriptions;
	
	}

	/**
	 * Metadata getter
	 */
	public Map getMetadata(){
		
		return this.metadata;
	
	}

	@Override
	public String toString(){
		
		String tmpSdp = "";
		// The v and s lines end with a space before CRLF; the c and b lines do not.
		tmpSdp += "v=" + version + " \r\n";
		tmpSdp += "s=" + sessionName + " \r\n";
		tmpSdp += "c=" + connectionInfo + "\r\n";
		tmpSdp += "b=as:" + bandwidth + "\r\n";
		
		for(Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        tmpSdp += "a=" + pairs.getKey().toString() + ":" + pairs.getValue().toString() + "\r\n";
	    }

		if (metadata != null) {
			
			// All metadata pairs share one line, each followed by a semicolon, e.g.
			// a=metadata:w=640;h=480;
			String metadataSdpLine = "a=metadata:";
			
			for(Iterator it = metadata.entrySet().iterator(); it.hasNext();) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        metadataSdpLine += pairs.getKey().toString() + "=" + pairs.getValue().toString() + ";";
		    }
			
			tmpSdp += metadataSdpLine + "\r\n";
			
		}
		
		/* Tracks */
		
		for (Iterator it = this.tracks.iterator(); it.hasNext();) {
			
			SDPTrack sdpTrack = (SDPTrack) it.next();
			
			// Tracks without a media description are left out entirely.
			if (sdpTrack.mediaDescription == null) continue;
			
			tmpSdp += sdpTrack.mediaDescription.toString()+" \r\n";
			
			if (sdpTrack.rtpMap != null) 
			tmpSdp += sdpTrack.rtpMap.toString()+" \r\n";
			
			// The format line is written only when it has parameters.
			if (sdpTrack.format != null && sdpTrack.format.parameters.size() > 0) 
			tmpSdp += sdpTrack.format.toString()+" \r\n";
			
			for(Iterator it2 = sdpTrack.mediaDescription.attributes.entrySet().iterator(); it2.hasNext();) {
		        Map.Entry pairs = (Map.Entry)it2.next();
		        tmpSdp += "a="+pairs.getKey()+":"+pairs.getValue()+ "\r\n";
		    }
			
			if (sdpTrack.controls != null)
			for (Iterator it2 = sdpTrack.controls.iterator(); it2.hasNext();) {
				String controlAtt = (String) it2.next();
				tmpSdp += "a="+"control:"+controlAtt+"\r\n"; 
			}

			
		}
		
		return tmpSdp;
		
	}

}
