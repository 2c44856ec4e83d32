package com.veldano.streaming.config;

import android.util.Log;

import java.net.InetAddress;

/**
 * Where and how a stream connects: host, port, context (application) name, stream name, buffer
 * times and the licence key and bundle id that the engine's licence check is given.
 */
public class R5Configuration {

	private String host;

	private int port;

	private String contextName;

	private String streamName;

	private float bufferTime;

	private float streamBufferTime;

	private String licenseKey;

	private String bundleID;

	private String parameters;

	/**
	 * The stream buffer time starts equal to the buffer time, in seconds.
	 */
	public R5Configuration(String host, int port, String contextName, float bufferTime) {
		this.host = host;
		this.port = port;
		this.contextName = contextName;
		this.bufferTime = bufferTime;
		this.streamBufferTime = bufferTime;
	}

	/**
	 * Resolves the host name to its numeric address, which is what the engine connects to. It may
	 * look the name up in DNS, so it runs on a background thread; an unknown host stays as given.
	 */
	public void tryConvertURL() {
		try {
			host = InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			Log.w("R5Configuration", "Could not resolve " + host + ": " + e.getMessage());
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getContextName() {
		return contextName;
	}

	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public float getBufferTime() {
		return bufferTime;
	}

	public float getStreamBufferTime() {
		return streamBufferTime;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getBundleID() {
		return bundleID;
	}

	public String getParameters() {
		return parameters;
	}
}
