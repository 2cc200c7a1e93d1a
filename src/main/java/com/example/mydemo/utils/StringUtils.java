package com.example.mydemo.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * A string of only whitespace counts as empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 转为数字，不能转换时为0
	 */
	public static Double toDouble(String str) {
		// Null or unparsable input gives 0.0; " 3.5 " gives 3.5.
		try {
			return Double.valueOf(str.trim());
		} catch (Exception e) {
			return 0.0;
		}
	}
}
