package com.google.android.apps.blogger.utils;

import java.util.List;

/**
 * Internal utilities to work with arrays and collections.
 * 
 */
public class ArrayUtil {
	
	/**
	 * Searches for the item in the array. If found,
	 * returns the corresponding index.
	 * 
	 * @param arr Array to search through
	 * @param item Item to search for
	 * 
	 * @return non-negative index of a found item, -1 if not found.
	 */
	public static int search(String[] arr, String item) {
		Preconditions.checkNotNull(arr);
		Preconditions.checkNotNull(item);
		for (int i = 0; i < arr.length; i++) {
			if (item.equals(arr[i])) {
				return i;
			}
		}
		
		return -1;
	}
	
	/** Returns true if the provided list is null or empty */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
