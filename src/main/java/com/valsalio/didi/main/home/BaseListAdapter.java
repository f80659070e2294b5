package com.valsalio.didi.main.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter with RecyclerView-style holders: a row is built by onCreateViewHolder, kept in
 * the row's tag, and filled by onBindViewHolder each time it is shown.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private List<T> data = new ArrayList<>();

    /**
     * Keeps the given list itself; a null list shows no rows. Call notifyDataSetChanged after.
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = onCreateViewHolder(position);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        onBindViewHolder(holder, position);
        return convertView;
    }

    protected abstract ViewHolder onCreateViewHolder(int position);

    protected abstract void onBindViewHolder(ViewHolder holder, int position);

    public class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
