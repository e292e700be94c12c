/*
 * Stand-in for the Baidu navi SDK's StringUtils: only isEmpty, which the app's forms use.
 */
package com.baidu.navisdk.util.common;

public class StringUtils {

	/** null 或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
