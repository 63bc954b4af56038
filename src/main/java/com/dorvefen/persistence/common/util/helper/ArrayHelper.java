package com.dorvefen.persistence.common.util.helper;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayHelper {
	private ArrayHelper() {}

	/**
	 * A new array: the first, then the second.
	 */
	public static <T> T[] concat(T[] first, T[] second) {
		T[] both = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, both, first.length, second.length);
		return both;
	}

	/**
	 * The elements of any array, primitive ones included, as a T[]; with String.class each
	 * element's string form.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] restore(Object array, Class<T> clz) {
		int length = Array.getLength(array);
		T[] restored = (T[]) Array.newInstance(clz, length);
		for (int i = 0; i < length; i++) {
			Object element = Array.get(array, i);
			restored[i] = String.class.equals(clz) ? (T) String.valueOf(element) : clz.cast(element);
		}
		return restored;
	}
}
