package com.alsavo.ui.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/** Replacement of the app framework (stubs/): a list's items, shown by ViewHolder rows. */
public class DataAdapter extends BaseAdapter {
    public final ArrayList<Object> items = new ArrayList<Object>();
    private final ViewHolderDelegate delegate;

    public DataAdapter(ViewHolderDelegate delegate) {
        this.delegate = delegate;
    }

    public void appendData(Collection<?> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeItem(Object item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = delegate.getItemView();
            convertView = holder.holder;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(position, items.get(position));
        return convertView;
    }
}
