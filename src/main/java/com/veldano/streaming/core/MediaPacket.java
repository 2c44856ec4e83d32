/*
 * Holds the fields of an RTP packet and converts between them and an IoBuffer. The buffer
 * constructor reads the fixed 12-byte header, the contributing source ids and an optional
 * extension block, and takes the remaining bytes as payload. toBuffer and writeTo write back the
 * header, the ids and the payload only.
 */
package com.veldano.streaming.core;

import com.veldano.streaming.core.rtp.fields.IdEncoder;
import com.veldano.streaming.core.rtp.fields.IntField;
import com.veldano.streaming.core.rtp.fields.LongField;

import java.nio.BufferUnderflowException;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Representation of the data contained in an RTP message.
 */
public class MediaPacket implements BufferEncodable, PayloadAccess{
    
	/**
     * Transmission padding flag
     */
    public boolean padding;
    
    /**
     * Transmission extension flag
     */
    public boolean extension;
    
    /**
     * Marker
     */
    public boolean marker;
    
    /**
     * protocol version 
     */
    public byte version;
    
    /**
     * Number of contributing sources 
     */
    public byte sourceCount;
    
    /**
     * Payload packet
     * type
     */
    public IdEncoder payloadType;

    /**
     * Sequence number field
     */
    public IntField sequenceNumber;


    /**
     * Timestamp field
     */
    public LongField timestamp;
    
    /**
     * Synchronization source field
     */
    public LongField ssrc;
    
    /**
     * This is the lower-case hex of the unsigned 32-bit SSRC, and only the parsing constructor
     * sets it.
     */
    public String ssrcHex;
    
    /**
     * Extension profile
     */
    public Short extensionProfile;
    
    /**
     * Contributing source identifiers field.
     */
    public LongField[] sources = new LongField[0];
    
    /**
     * Extension data (after the profile field) as an array of bytes
     */
    public byte[][] extensionData;
    
    /**
     * RTP packet payload
     */
    public byte[] payload;
    
    /**
     * Empty constructor
     */
    public MediaPacket(){
    	
    	
    }
    
    /**
     * construct a MediaPacket from the contents of an IoBuffer.
     * @param buffer
     */
    public MediaPacket(IoBuffer buffer){
    	
    	// Byte 0 packs version in bits 7-6, padding in bit 5, extension in bit 4 and source count
    	// in bits 3-0. For example, 0x90 gives version 2, extension set and no sources.
    	byte firstByte = buffer.get();
    	version = (byte) ((firstByte & 0xC0 ) >> 6);
    	padding = ((firstByte & (byte) 0x20) >> 5) == 1;
    	extension = ((firstByte & (byte) 0x10) >> 4) == 1;
    	sourceCount = (byte) (firstByte & (byte) 0x0F);
    	byte secondByte = buffer.get();
    	// Bit 7 is the marker and the low 7 bits are the payload type. For example, 0xE0 gives
    	// marker set and type 96.
    	marker = ((secondByte & 0x80) >> 7) == 1 ;
    	payloadType = new IdEncoder(secondByte & (byte) 0x7F);
    	sequenceNumber = new IntField(buffer.getShort());
    	timestamp = new LongField(buffer.getInt());
    	ssrc = new LongField(buffer.getInt());
    	// Masking to 32 bits gives the unsigned hex form even when the signed int read was
    	// negative.
    	ssrcHex = Long.toHexString(ssrc.longValue() & 0XFFFFFFFFL);	
    	// Each source id takes 4 bytes, so a count of 3 needs 12 remaining bytes. Otherwise
    	// BufferUnderflowException is thrown before any id is read.
    	if (sourceCount * 4 > buffer.remaining()) {
    		throw new BufferUnderflowException();
    	}
    	sources = new LongField[sourceCount];
    	
    	for (int i = 0; i < sourceCount; i ++){
    		
    		sources[i] = new LongField(buffer.getInt());
    		
    	}
    	
    	if (extension){
    		
    		// The extension length is big-endian, built from two unsigned bytes. For example, 0x01
    		// then 0x02 gives 258.
    		extensionProfile = buffer.getShort();
        	int extensionLength = buffer.get()&0xFF;
        	extensionLength = extensionLength << 8 | (buffer.get()&0xFF);
        	// Each element takes at least an id byte and a length byte, so two bytes per element
        	// is the minimum needed.
        	if (extensionLength * 2 > buffer.remaining()) {
        		throw new BufferUnderflowException();
        	}
        	// Rows start as empty arrays, and a zero-length element keeps its empty row.
        	extensionData = new byte[extensionLength][0];
        	int element = 0;
        	while (extensionLength-- > 0){
        		
        		// Each element is an id byte, then an unsigned length byte, then that many data
        		// bytes. Only the data is kept.
        		byte b = buffer.get();
        		int len = buffer.get()&0xFF;
        		
        		if (len > buffer.remaining()) {
        			throw new BufferUnderflowException();
        		}
        		
        		if (len > 0)
        		extensionData[element] = new  byte[len];
        		int i = 0;	
        		while (len -- > 0){
        			
        			extensionData[element][i] = buffer.get();
        			i++;
        			
        		}
        		element++;
        		
        	}
    		
    	}
        
    	// Everything after the header, ids and extension becomes the payload, including any
    	// padding bytes.
    	payload = new byte[buffer.remaining()];
    	buffer.get(payload);
    	
    }
    
    /**
     * Size of the encoded packet for the given payload size.
     */
	public int computeSize(final int headerSize) {
		
		// The size is 12 header bytes plus 4 per source plus the given size. For example, 2
		// sources and 100 gives 120.
		int len = 0;
		len+=12; //rtp headers
		len+=sources.length*4; //the size of each id is 4 bytes.
		len+=headerSize; //payload size
		
		return len;
	
	}
	
	/**
	 * Produce an IoBuffer containing the encoded MediaPacket.
	 */
	@Override
	public IoBuffer toBuffer() {
		
		// For example, 1 source and a 50-byte payload need 12 + 4 + 50 = 66 bytes.
		int bufLen = 0;
		
		bufLen += 12;
		bufLen += sources.length * 4;
		bufLen += payload.length;
		
		IoBuffer tmpBuffer = IoBuffer.allocate(bufLen);
		
		tmpBuffer.limit(bufLen);
		
		byte firstByte = 0x00;
		byte secondByte = 0x00;
		
		// Padding goes at bit 5, version at bits 7-6 and the source count in the low bits. The
		// extension bit stays 0.
		firstByte |= (padding?1:0) << 5;
		firstByte |= version << 6;
		firstByte |= sources.length;
		
		secondByte |= (marker?1:0) << 7;
		secondByte |= payloadType.intValue();
		
		tmpBuffer.put(firstByte);
		tmpBuffer.put(secondByte);
		tmpBuffer.put(sequenceNumber.encode());
		tmpBuffer.put(timestamp.encode());
		tmpBuffer.put(ssrc.encode());
		for (LongField source : sources) {
			tmpBuffer.put(source.encode());
		}
		tmpBuffer.put(payload);
		// flip sets the limit to the bytes written and the position to 0, so callers read from the
		// start.
		tmpBuffer.flip();
		
		return tmpBuffer;
	
	}
	
	/**
	 * Write the object's encoded data into an IoBuffer.
	 * @param tmpBuffer
	 * @return IoBuffer
	 */
	public IoBuffer writeTo(IoBuffer tmpBuffer){
				
		
		// Writes the same layout at the buffer's current position, so the caller must provide
		// enough room. The flip then makes the buffer readable from index 0, including anything
		// already written before this packet.
		byte firstByte = 0x00;
		byte secondByte = 0x00;
		
		firstByte |= (padding?1:0) << 5 ;
		firstByte |= version << 6;
		firstByte |= sources.length;
		
		secondByte |= (marker?1:0) << 7;
		secondByte |= payloadType.intValue();
		
		tmpBuffer.put(firstByte);
		tmpBuffer.put(secondByte);
		tmpBuffer.put(sequenceNumber.encode());
		tmpBuffer.put(timestamp.encode());
		tmpBuffer.put(ssrc.encode());
		for (LongField source : sources) {
			tmpBuffer.put(source.encode());
		}
		tmpBuffer.put(payload);
		tmpBuffer.flip();
		
		return tmpBuffer;
		
	}

	public void setPayload(byte[] payload) {
		
		this.payload = payload;
		
	}

	@Override
	public int getPayloadType() {

		return payloadType.intValue();
		
	}

	public byte[] getPayload() {

		return payload;
	
	}

	public LongField getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Builds the same header byte as the encoders without touching a buffer.
	 */
	public byte firstByte(){
		
		byte firstByte = 0x00;
		firstByte |= (padding?1:0) << 5 ;
		firstByte |= version << 6;
		firstByte |= sources.length;

		return firstByte;
		
	}

	public byte secondByte(){
		
		byte secondByte = 0x00;	
		secondByte |= (marker?1:0) << 7;
		secondByte |= payloadType.intValue();
		return secondByte;
		
	}
}
