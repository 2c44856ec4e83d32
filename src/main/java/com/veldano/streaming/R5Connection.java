package com.veldano.streaming;

import com.veldano.streaming.config.R5Configuration;

/**
 * A connection to the streaming server as its configuration describes it. The stream built on it
 * points the stream field back at itself.
 */
public class R5Connection {

	R5Stream stream;

	private final R5Configuration configuration;

	public R5Connection(R5Configuration configuration) {
		this.configuration = configuration;
	}

	public R5Configuration getConfiguration() {
		return configuration;
	}
}
