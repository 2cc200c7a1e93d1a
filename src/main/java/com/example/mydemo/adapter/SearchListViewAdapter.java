/*
 * Lists search results, each a string split at "#" into a name and an address. The list is held
 * only through a weak reference, so once it is collected getCount reports zero rows and getItem
 * returns null. getView goes through getItem and, when the item is null, leaves the row's earlier
 * text in place. Rows reuse a ViewHolder stored as the view tag.
 */
package com.example.mydemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mytjcharger.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 功能：搜索结果展示列表的适配器
 */
public class SearchListViewAdapter extends BaseAdapter {
	private WeakReference<Context> context;
	private LayoutInflater mInflater;
	/**
	 * The caller must keep its own strong reference to the list; otherwise it can be collected and
	 * the rows vanish.
	 */
	public WeakReference<List<String>> searchInfosReference;

	public SearchListViewAdapter(Context ctx,List<String> searchStopsList){
		this.context = new WeakReference<Context>(ctx);
		this.searchInfosReference = new WeakReference<List<String>>(searchStopsList);
		mInflater = LayoutInflater.from(context.get());
	}

	@Override
	public int getCount() {
		return searchInfosReference.get() != null ? searchInfosReference.get().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The weak reference is read once, so a list collected meanwhile gives null; getView
		// relies on that.
		List<String> searchInfos = searchInfosReference.get();
		return searchInfos != null ? searchInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			//获得view
			convertView = mInflater.inflate(R.layout.search_list_item, null);
			holder = new ViewHolder();
			holder.comName = (TextView) convertView.findViewById(R.id.comName);
			holder.comAddress = (TextView) convertView.findViewById(R.id.comAddress);
			convertView.setTag(holder);// 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		//设置数据
		Object item = getItem(position);
		if(item != null) {
			// Example: "City Hall#1 Main St" gives name "City Hall" and address "1 Main St". Each
			// item needs a "#" with text after it to fill the address.
			String[] arrItem = item.toString().split("#");
			holder.comName.setText(arrItem[0]);
			holder.comAddress.setText(arrItem[1]);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView comName;
		public TextView comAddress;
	}

}
