/*
 * Binds BusinessInfo rows to item_business_layout views, showing the name, a fixed rating text and
 * the distance in meters or kilometers. It renders whatever list was last passed to setObjects,
 * keeping the reference rather than copying it, so callers can change that list and call
 * notifyDataSetChanged. Row views are recycled, with a ViewHolder kept in each view's tag.
 */
package com.obbero.ddhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.ddhelper.R;
import com.obbero.ddhelper.pojo.sqlite.BusinessInfo;

import java.util.ArrayList;
import java.util.List;

public class ItemBusinessLayoutAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setObjects is called.
     */
    private List<BusinessInfo> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Stores the caller's list itself, and later edits to it show after notifyDataSetChanged; it
     * must not be null, since getCount calls size on it.
     */
    public void setObjects(List<BusinessInfo> objects) {
        this.objects = objects;
    }

    public ItemBusinessLayoutAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public BusinessInfo getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new view is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_business_layout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.itemBusinessTvName = (TextView) convertView.findViewById(R.id.item_business_tv_name);
            viewHolder.itemBusinessTvPingfen = (TextView) convertView.findViewById(R.id.item_business_tv_pingfen);
            viewHolder.itemBusinessTvJl = (TextView) convertView.findViewById(R.id.item_business_tv_jl);
            convertView.setTag(viewHolder);
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(BusinessInfo object, ViewHolder holder) {
        // The rating text is the same for every row.
        holder.itemBusinessTvPingfen.setText("评分:2.3分");
        holder.itemBusinessTvName.setText(object.getUsername());
        // The distance is truncated to whole meters: 850.9 gives "距您850米", and 1234.7 becomes 1234
        // and gives "距您1.234公里".
        int jl = (int) object.getJl();
        String str;
        if (jl < 1000) {
            str = "距您" + jl + "米";
        } else {
            str = "距您" + jl/1000.0 + "公里";
        }
        holder.itemBusinessTvJl.setText(str);
    }

    protected class ViewHolder {
        private TextView itemBusinessTvName;
        private TextView itemBusinessTvPingfen;
        private TextView itemBusinessTvJl;
    }

}
