/*
 * Appends the name to the stored server_url, or to defaultUrl when none is stored.
 */
package com.example.mydemo.utils;

/**
 * 服务器地址：设置 server_url（默认取 R.string.server_url）加上接口名
 */
public class UrlConfigUtil {
	public static String defaultUrl = "";

	public static String getUrl(String name) {
		return PreferenceUtil.getString("server_url", defaultUrl) + name;
	}
}
