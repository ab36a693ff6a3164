package com.lanleria.android.common.helper;

/**
 * Null-safe equality: two nulls are equal; otherwise obj1's equals decides.
 */
public class ObjectHelper {
	
	/** 
	 * Compares two objects
	 * @return true if both are null, or obj1 equals obj2 
	 * */
	public static boolean isEquals(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null) {
			return true;
		} else if ((obj1 != null && obj2 == null)
				|| (obj1 == null && obj2 != null)) {
			return false;
		} else {
			return obj1.equals(obj2);
		}
	}
	
}
