package com.veldano.streaming.source;

import java.util.Comparator;

/**
 * Orders float arrays by index 3; gaps under 0.01 truncate to 0 and compare equal.
 */
final class FloatArrayComparator implements Comparator {

	/**compare fourth element of each array, return as percentages
	 * 
	 */
	public int compareFourthElement(float[] a, float[] b) {
		return (int) ((a[3] - b[3]) * 100);
	}

	@Override
	public int compare(Object a, Object b) {
		return compareFourthElement((float[])a, (float[])b);
	}

}
