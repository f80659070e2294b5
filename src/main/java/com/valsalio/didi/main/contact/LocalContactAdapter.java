/*
 * Binds the matched phone-contact list, which has to be sorted by first letter for its headers to
 * group correctly. getView compares each row's letter with the letter of the row above, so a
 * header appears wherever the letter changes. It also marks contacts who are already friends. Rows
 * are reused through the ViewHolder kept in each view's tag.
 */
package com.valsalio.didi.main.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.MoblieMatchBean;
import com.valsalio.didi.utils.GlideUtils;

import java.util.ArrayList;

/**
 * Phone contacts who use the app, sorted by first letter with a letter header above the first
 * contact of each letter; a contact already a friend says so.
 */
public class LocalContactAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MoblieMatchBean> list;

    public LocalContactAdapter(Context context, ArrayList<MoblieMatchBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MoblieMatchBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contacts_friend, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        MoblieMatchBean bean = list.get(position);
        // A missing letter counts as "#" for this row and for the row above, so contacts without
        // one group under "#".
        String letter = bean.getFirstLetter() == null ? "#" : bean.getFirstLetter();
        String letterTop = position == 0 ? null : list.get(position - 1).getFirstLetter();
        // Worked example: with letters A, A, null, B, the headers are A at 0, none at 1, # at 2
        // and B at 3. The comparison uses the letters as stored, and only the header text is
        // upper-cased.
        if (position == 0 || !letter.equals(letterTop == null ? "#" : letterTop)) {
            viewHolder.tv_index.setVisibility(View.VISIBLE);
            viewHolder.tv_index.setText(letter.toUpperCase());
        } else {
            // Hiding the header here means a recycled row never keeps one.
            viewHolder.tv_index.setVisibility(View.GONE);
        }
        viewHolder.tv_name.setText(bean.getUserNickName());
        GlideUtils.loadsrc(viewHolder.iv_avater, bean.getUserHeadImg(), R.drawable.shape_start_image);
        // This list has no selection, so the mark is always hidden.
        viewHolder.iv_select.setVisibility(View.GONE);
        if (bean.isIsFriend()) {
            viewHolder.tv_desc.setVisibility(View.VISIBLE);
            viewHolder.tv_desc.setText(R.string.contacts_is_friend);
        } else {
            // Both branches set visibility, so a recycled row never keeps the friend note.
            viewHolder.tv_desc.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_index;
        ImageView iv_select;
        ImageView iv_avater;
        TextView tv_name;
        TextView tv_desc;

        public ViewHolder(View convertView) {
            tv_index = convertView.findViewById(R.id.tv_index);
            iv_select = convertView.findViewById(R.id.iv_select);
            iv_avater = convertView.findViewById(R.id.iv_avater);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_desc = convertView.findViewById(R.id.tv_desc);
        }

        public static ViewHolder getHolder(View convertView) {
            // The holder is cached in the view's tag, so the five views are looked up only once
            // per inflated row.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            return vh;
        }
    }
}
