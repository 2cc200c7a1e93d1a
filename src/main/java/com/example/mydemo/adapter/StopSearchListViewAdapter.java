/*
 * Hands the stop list straight to HistoryListViewAdapter and inherits its rows, counts and ids.
 */
package com.example.mydemo.adapter;

import android.content.Context;

import java.util.List;

/**
 * 功能：搜索到的公交站列表的适配器，一个站名一行，与历史记录列表相同
 */
public class StopSearchListViewAdapter extends HistoryListViewAdapter {

	public StopSearchListViewAdapter(Context ctx, List<String> stopList) {
		super(ctx, stopList);
	}
}
