/*
 * Adapter for a row of indicator dots, with one item per entry in the int array and a different
 * drawable for the item at the selected position. updatePosition changes the selection and
 * refreshes the row. updateList swaps the array without notifying, so the change shows only after
 * a later refresh such as updatePosition.
 */
package com.jalrovik.uisdk.annotation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalrovik.uisdk.R;

public class IndicateAdapter extends BaseAdapter {

    private Context mContext;
    private int[] list;
    private int currentSelectindex;

    public IndicateAdapter(Context context, int[] list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public boolean isEmpty() {
        // Null and zero-length arrays both count as empty, so getCount returns 0 and getItem
        // returns null for them.
        if (this.list == null || this.list.length == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void updateList(int[] list) {
        this.list = list;
    }

    public void updatePosition(int position) {
        this.currentSelectindex = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : list.length;
    }

    @Override
    public Object getItem(int position) {
        return isEmpty() ? null : list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the background is set here, selected or unselected; the int values in list are not
        // read when building a row.
        ViewHolder holder = new ViewHolder();
        convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.list_indicate_item, null);
        holder.imageView = convertView.findViewById(R.id.imageview);
        holder.imageView.setBackgroundResource(currentSelectindex == position ?
                R.drawable.circle_gray2 : R.drawable.circle_gray1);
        return convertView;
    }
}
