package com.veldano.streaming.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Where media sources deliver their encoded packets, and what they tell when their codecs are
 * ready.
 */
public interface IDataSink {

	void audioCodecReady();

	void cameraReady();

	boolean networkIsReady();

	void videoCodecReady();

	void write(PacketDataGroup group);

	/**
	 * One RTP payload.
	 */
	class PacketData {
		public byte[] outData;
	}

	/**
	 * The payloads of one encoded frame, in order, with the source they came from and the frame's
	 * time in microseconds.
	 */
	class PacketDataGroup {
		public List packets = new ArrayList();

		public IDataSource source;

		public long timeUS;

		private boolean key;

		public void setKey(boolean key) {
			this.key = key;
		}

		public boolean isKeyFrame() {
			return key;
		}
	}
}
