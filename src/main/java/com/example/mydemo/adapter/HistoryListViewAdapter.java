/*
 * Backs a list of strings, one text row per entry, reusing recycled row views. The list is kept by
 * reference in a public field, so rows follow whatever that field holds when the list view next
 * asks for them.
 */
package com.example.mydemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mytjcharger.R;

import java.util.List;

/**
 * 功能：历史记录列表的适配器，一条记录一行
 */
public class HistoryListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/** 历史记录，界面可直接替换或清空 */
	public List<String> searchStopsList;

	public HistoryListViewAdapter(Context ctx, List<String> searchStopsList) {
		this.searchStopsList = searchStopsList;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return searchStopsList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchStopsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an entry's id changes when entries before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_list_item, null);
		}
		TextView historyName = (TextView) convertView.findViewById(R.id.history_name);
		historyName.setText(searchStopsList.get(position));
		return convertView;
	}
}
