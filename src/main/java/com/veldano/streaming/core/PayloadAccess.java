/*
 * Exposes a payload type as an int through one getter.
 */
package com.veldano.streaming.core;

public interface PayloadAccess {
	int getPayloadType();
}
