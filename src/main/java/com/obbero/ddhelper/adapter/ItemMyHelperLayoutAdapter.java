/*
 * Feeds a list view with OrderInfo rows, showing each order's time, state and fault description.
 * getView inflates item_my_helper_layout only when the list offers no recycled view. It caches
 * that row's three TextViews in a ViewHolder stored as the view's tag. It then fills them from
 * getItem through initializeViews, so recycled rows are rebound rather than inflated again.
 */
package com.obbero.ddhelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.ddhelper.R;
import com.obbero.ddhelper.pojo.sqlite.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ItemMyHelperLayoutAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 and the list stays blank until setObjects is
     * called.
     */
    private List<OrderInfo> objects = new ArrayList<>();
    private LayoutInflater layoutInflater;

    /**
     * Stores the caller's list itself, so refilling that list shows after notifyDataSetChanged().
     */
    public void setObjects(List<OrderInfo> objects) {
        this.objects = objects;
    }

    public ItemMyHelperLayoutAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public OrderInfo getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list is reordered or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the XML root are not applied to
            // the row.
            convertView = layoutInflater.inflate(R.layout.item_my_helper_layout, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.itemMyHelperTvTime = (TextView) convertView.findViewById(R.id.item_my_helper_tv_time);
            viewHolder.itemMyHelperTvState = (TextView) convertView.findViewById(R.id.item_my_helper_tv_state);
            viewHolder.itemMyHelperTvFault = (TextView) convertView.findViewById(R.id.item_my_helper_tv_fault);
            convertView.setTag(viewHolder);
        }
        // Runs for new and recycled rows alike. The cast holds because every view this adapter
        // returns was built in the branch above and tagged with a ViewHolder.
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(OrderInfo object, ViewHolder holder) {
        holder.itemMyHelperTvTime.setText(object.getTime());
        holder.itemMyHelperTvState.setText(object.getState());
        holder.itemMyHelperTvFault.setText(object.getFaultDescription());
    }

    protected class ViewHolder {
        private TextView itemMyHelperTvTime;
        private TextView itemMyHelperTvState;
        private TextView itemMyHelperTvFault;
    }

}
