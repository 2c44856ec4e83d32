package com.veldano.streaming.event;

import java.util.Map;

/**
 * A call to send to the server: the method name, its parameters and the media time in
 * microseconds that it goes out after.
 */
public class R5RemoteCallContainer {

	public String method;

	public Map parameters;

	public long timeUS;

	public R5RemoteCallContainer(String method, Map parameters) {
		this.method = method;
		this.parameters = parameters;
	}
}
