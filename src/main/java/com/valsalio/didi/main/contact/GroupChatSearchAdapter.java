/*
 * Binds group search results from saved group records into the shared search-row layout. Each row
 * shows the group's name and its avatar, and the default group icon is passed to the image loader.
 * A second line shows the member count when one is stored. Rows are reused through the ViewHolder
 * kept in each view's tag.
 */
package com.valsalio.didi.main.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.db.GroupChatDB;
import com.valsalio.didi.utils.GlideUtils;

import java.util.ArrayList;

/**
 * Groups found by name among the groups saved by the group list.
 */
public class GroupChatSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GroupChatDB> list;

    public GroupChatSearchAdapter(Context context, ArrayList<GroupChatDB> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The adapter reads the caller's list as given, so changes to that list show after
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public GroupChatDB getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a group when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contacts_search, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        GroupChatDB bean = list.get(position);
        viewHolder.tv_name.setText(bean.getGroupName());
        // An empty member count passes null, which hides the second line; otherwise the count is
        // formatted into the people string.
        setDesc(viewHolder.tv_desc, TextUtils.isEmpty(bean.getPeople()) ? null
                : context.getString(R.string.contacts_group_people, bean.getPeople()));
        GlideUtils.loadsrc(viewHolder.iv_avater, bean.getGroupAvatar(), R.mipmap.icon_def_group_avatar);
        return convertView;
    }

    /**
     * Shows the second line only when it has text.
     */
    private static void setDesc(TextView view, String text) {
        view.setText(text);
        // Visibility follows the text on every bind, so a recycled row hides a line it showed
        // before.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    static class ViewHolder {
        ImageView iv_avater;
        TextView tv_name;
        TextView tv_desc;

        public ViewHolder(View convertView) {
            iv_avater = convertView.findViewById(R.id.iv_avater);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_desc = convertView.findViewById(R.id.tv_desc);
        }

        public static ViewHolder getHolder(View convertView) {
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            return vh;
        }
    }
}
