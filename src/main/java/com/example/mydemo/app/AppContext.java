/*
 * Runs once when the process starts. The preference store is initialised first because everything
 * after it reads or writes preferences; then the default server address is taken from resources
 * and the language flag is set from the system locale.
 */
package com.example.mydemo.app;

import android.app.Application;

import com.example.mydemo.utils.PreferenceUtil;
import com.example.mydemo.utils.UrlConfigUtil;
import com.example.mytjcharger.R;

import java.util.Locale;

/**
 * 全局应用：初始化设置、服务器地址和界面语言
 */
public class AppContext extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceUtil.init(this);
		UrlConfigUtil.defaultUrl = getString(R.string.server_url);
		// 界面语言跟随系统：英文为 en，其它为 zh
		String language = getResources().getConfiguration().locale.getLanguage();
		PreferenceUtil.putString("language", Locale.ENGLISH.getLanguage().equals(language) ? "en" : "zh");
	}
}
