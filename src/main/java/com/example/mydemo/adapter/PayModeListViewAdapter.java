/*
 * Backs a list whose rows each pair an icon resource with a title taken from the same index of two
 * parallel lists. The row count comes from titles alone, so ids must hold at least as many
 * entries.
 */
package com.example.mydemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mytjcharger.R;

import java.util.ArrayList;

/**
 * 功能：支付方式列表的适配器，每行一个图标和名称
 */
public class PayModeListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> titles;
	private ArrayList<Integer> ids;// 图标，与名称按下标对应

	public PayModeListViewAdapter(Context ctx, ArrayList<String> titles, ArrayList<Integer> ids) {
		this.titles = titles;
		this.ids = ids;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps its old views, which is why both the icon and the title are set
			// on every call: no content from an earlier position remains.
			convertView = mInflater.inflate(R.layout.paymode_list_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.paymode_icon);
		TextView title = (TextView) convertView.findViewById(R.id.paymode_title);
		icon.setImageResource(ids.get(position));
		title.setText(titles.get(position));
		return convertView;
	}
}
