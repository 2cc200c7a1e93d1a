/*
 * Shows route-planning detail lines as a numbered list: each row displays one string from mTitles
 * beside its 1-based position. getView inflates a row only when no recycled view is passed, and
 * keeps the row's two TextViews in a ViewHolder stored as the view tag, so lookups happen once per
 * inflated row.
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
import java.util.ArrayList;

/**
 * 功能：规划结果详情列表的适配器
 */
public class GuiHuaDetailListViewAdapter extends BaseAdapter {

    private WeakReference<Context> contextReference;
    private Context mContext;
    private LayoutInflater mInflater;
    public ArrayList<String> mTitles;
    private static class ViewHolder {
        private TextView route_detail;
        public TextView numTextView;
    }

    public GuiHuaDetailListViewAdapter(Context ctx,ArrayList<String> mTitles) {
        contextReference = new WeakReference<Context>(ctx);
        this.mContext = ctx;
        this.mTitles = mTitles;
        mInflater = LayoutInflater.from(contextReference.get());
    }

    @Override
    public int getCount() {
        // mTitles must be non-null; unlike the other adapters there is no null guard.
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.guihua_list_item,null);
            holder.route_detail = (TextView)convertView.findViewById(R.id.stop_name);
            holder.numTextView = (TextView) convertView.findViewById(R.id.list_item_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.route_detail.setText(mTitles.get(position));
        // Example: position 0 shows "1". Concatenating with "" passes text; setText with a bare
        // int would be read as a string resource id.
        holder.numTextView.setText((position +1)+"");
        return convertView;
    }
}
