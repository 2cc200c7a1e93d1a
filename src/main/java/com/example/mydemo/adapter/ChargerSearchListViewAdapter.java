/*
 * Feeds a ListView with charger search results, one row per comma-separated string. getView
 * inflates the row layout only when no recycled view is given, caches its three TextViews in a
 * ViewHolder stored as the view tag, then splits the string: field 0 is the name, field 2 the
 * status and field 3 a type code. The type code becomes a quick/regular charging label, in English
 * when language is "en" and in Chinese for any other value. getCount and getItem treat a null list
 * as empty.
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
 * 充电桩搜索
 */
public class ChargerSearchListViewAdapter extends BaseAdapter{

    /**
     * Read only in the constructor, to build the inflater.
     */
    private WeakReference<Context> context;
    private LayoutInflater mInflater;
    public List<String> searchStopsList;
    private String language;
    public ChargerSearchListViewAdapter(Context ctx, List<String> searchStopsList, String language){
        this.context = new WeakReference<Context>(ctx);
        this.searchStopsList = searchStopsList;
        mInflater = LayoutInflater.from(context.get());
        this.language = language;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position then.
        return searchStopsList != null ? searchStopsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return  searchStopsList != null ? searchStopsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift when the list changes.
        return  position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            //获得view
            convertView = mInflater.inflate(R.layout.searchstop_list_item, null);
            holder = new ViewHolder();
            holder.chargename = (TextView) convertView.findViewById(R.id.chargename);
            holder.charge_states = (TextView) convertView.findViewById(R.id.charge_states);
            holder.pileType = (TextView) convertView.findViewById(R.id.pileType);
            convertView.setTag(holder);// 绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
        }
        //设置数据
        String item = searchStopsList.get(position);
        if(item != null) {
            // Example: "Station A,x,Available,0" gives name "Station A", status "Available" and
            // type "0", shown as "Quick charging" or 快充; field 1 is never shown. Each item needs
            // at least four fields, and split drops trailing empty fields, so a string ending in
            // "," has fewer.
            String[] arrStrings = item.split(",");
            holder.chargename.setText(arrStrings[0]);
            holder.charge_states.setText(arrStrings[2]);
            //0:快充,1:慢充
            if(language.equals("en")){
                if (arrStrings[3] != null && arrStrings[3].equals("0")) {
                    holder.pileType.setText("Quick charging");
                } else if (arrStrings[3] != null && arrStrings[3].equals("1")) {
                    holder.pileType.setText("Regular charging");
                } else {
                    holder.pileType.setText("charging can't be determined");
                }
            }else {
                if (arrStrings[3] != null && arrStrings[3].equals("0")) {
                    holder.pileType.setText("快充");
                } else if (arrStrings[3] != null && arrStrings[3].equals("1")) {
                    holder.pileType.setText("慢充");
                } else {
                    holder.pileType.setText("充电类型无法确定");
                }
            }
        }
        return convertView;
    }

    /**
     * Kept as the row view's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView chargename;
        public TextView charge_states;
        public TextView pileType;
    }


}
