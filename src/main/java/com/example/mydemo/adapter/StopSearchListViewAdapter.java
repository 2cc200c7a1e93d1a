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
 * 功能：搜索到的公交站列表的适配器，一个站名一行
 */
public class StopSearchListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> stopList;

	public StopSearchListViewAdapter(Context ctx, List<String> stopList) {
		this.stopList = stopList;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return stopList.size();
	}

	@Override
	public Object getItem(int position) {
		return stopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.stopsearch_list_item, null);
		}
		TextView stopName = (TextView) convertView.findViewById(R.id.stopsearch_name);
		stopName.setText(stopList.get(position));
		return convertView;
	}
}
