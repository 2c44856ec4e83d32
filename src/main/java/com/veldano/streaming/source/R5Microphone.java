package com.veldano.streaming.source;

/**
 * The device microphone as a stream's audio source: attached to a stream, it is captured by the
 * R5AudioController while the stream publishes.
 */
public class R5Microphone {
}
