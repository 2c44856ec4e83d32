/*
 * Keeps one static ring of lazily allocated 2001-byte arrays that all callers share.
 * ensureCapacity grows the ring to twice the requested size, and nextBuffer hands out slots in
 * turn, so an array comes back again after capacity more calls.
 */
package com.veldano.streaming.source;

import java.util.ArrayList;

/** 
 * Vends reusable buffers in a round robin fashion.
 */
class BufferPool {
	
	private static final int MIN_CAPACITY = 2;
	
	private static ArrayList buffers;
	private static int index;
	private static int capacity;
	
	
	
	static void ensureCapacity(int size) {
		int realCapacity = MIN_CAPACITY * size;
		if (realCapacity > capacity) {
			if (buffers == null) {
				buffers = new ArrayList();
				// Starting at -1 makes the first nextBuffer use slot 0.
				index = -1;
			}
			for (int i = capacity; i < realCapacity; i++) {
				buffers.add(null);
			}
			capacity = realCapacity;
		}
	}
	
	static byte[] nextBuffer() {
		if(buffers == null) {
			ensureCapacity(1);
		}
		index++;
		if (index >= capacity) {
			index = 0;
		}
		byte[] out = (byte[])buffers.get(index);
		if (out == null) {
			out = new byte[2001];
			// Removing and re-adding at the same index replaces the null slot without changing the
			// list size.
			buffers.remove(index);
			buffers.add(index, out);
		}
		return out;
	}
		
	
}
