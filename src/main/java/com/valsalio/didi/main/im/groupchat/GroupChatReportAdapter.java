/*
 * Adapts a list of report reasons to a list widget, one text row per reason showing its type name.
 * Row views are reused when passed back in. No holder is kept, so the TextView is looked up again
 * on every bind.
 */
package com.valsalio.didi.main.im.groupchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.GroupChatReportBean;

import java.util.ArrayList;

/**
 * Lists the reasons a group or a member can be reported for, one row each.
 */
public class GroupChatReportAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GroupChatReportBean.RowsBean> mList = new ArrayList<GroupChatReportBean.RowsBean>();

    public GroupChatReportAdapter(Context context, ArrayList<GroupChatReportBean.RowsBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; the reason itself is reached through getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group_chat_report, null);
        }
        TextView tv_report_name = convertView.findViewById(R.id.tv_report_name);
        tv_report_name.setText(mList.get(position).getTypeName());
        return convertView;
    }
}
