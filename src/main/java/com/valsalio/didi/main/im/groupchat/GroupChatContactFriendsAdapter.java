/*
 * Backs a group member list that puts privileged members first under one combined header and lists
 * everyone else under alphabetical letter headers. A row is privileged when its authStatus is 1 or
 * 2, or when its userId equals SpUtil.getUserId(). The constructor's index marks the position
 * where the lettered section starts, so getView knows which rows must open with a letter header
 * rather than compare with the row above. A separate badge on each row shows the
 * R.string.group_master, R.string.group_manage or R.string.group_mine label, chosen in that order.
 */
package com.valsalio.didi.main.im.groupchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.GroupMembersBean;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.utils.SpUtil;

import java.util.ArrayList;

public class GroupChatContactFriendsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GroupMembersBean> contactsArrayList = new ArrayList<GroupMembersBean>();
    /**
     * Rows at positions at or below this value always show a letter header. Rows after it compare
     * their letter with the row above.
     */
    private int index = 0;

    public GroupChatContactFriendsAdapter(Context context, ArrayList<GroupMembersBean> contactsArrayList, int index) {
        this.context = context;
        this.contactsArrayList = contactsArrayList;
        this.index = index;
    }

    @Override
    public int getCount() {
        return contactsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group_chat_contact_friends, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        GroupMembersBean contactsBean = contactsArrayList.get(position);
        viewHolder.tv_name.setText(contactsBean.getNickName());
        GlideUtils.load(viewHolder.iv_avater, contactsBean.getUserHeadImg());
        // A privileged row gets the combined master-and-manage header only when it sits at
        // position 0. Every other privileged row hides its header, so the list needs these rows
        // placed at the top for them to share one header.
        if (contactsBean.getAuthStatus() == 1 || contactsBean.getAuthStatus() == 2 || contactsBean.getUserId().equals(SpUtil.getUserId())) {
            if (position == 0) {
                viewHolder.tv_index.setVisibility(View.VISIBLE);
                viewHolder.tv_index.setText(context.getResources().getString(R.string.group_master) + "、" + context.getResources().getString(R.string.group_manage));
            } else {
                viewHolder.tv_index.setVisibility(View.GONE);
            }
        } else {
            String index = contactsBean.getFirstLetter();
            // Taking index as 3, for example, position 3 always shows its letter. Position 4 shows
            // a header only if its letter differs from position 3's. This keeps the first lettered
            // row from being compared against the last privileged row.
            if (position - this.index > 0) {
                String indexTop = contactsArrayList.get(position - 1).getFirstLetter();
                // Both branches set the visibility because a recycled view may still carry a
                // header from the row it last showed.
                if (indexTop.equals(index))
                    viewHolder.tv_index.setVisibility(View.GONE);
                else {
                    viewHolder.tv_index.setVisibility(View.VISIBLE);
                    viewHolder.tv_index.setText(contactsBean.getFirstLetter().toUpperCase());
                }
            } else {
                viewHolder.tv_index.setVisibility(View.VISIBLE);
                viewHolder.tv_index.setText(contactsBean.getFirstLetter().toUpperCase());
            }
        }
        // authStatus is checked before the current-user test. So the signed-in user who is also
        // master or manager gets that badge instead of the group_mine one.
        if (contactsBean.getAuthStatus() == 1) {
            viewHolder.tv_type.setVisibility(View.VISIBLE);
            viewHolder.tv_type.setText(context.getResources().getString(R.string.group_master));
            viewHolder.tv_type.setBackground(context.getResources().getDrawable(R.drawable.bg_red_packets_red_radius_5));
        } else if (contactsBean.getAuthStatus() == 2) {
            viewHolder.tv_type.setVisibility(View.VISIBLE);
            viewHolder.tv_type.setText(context.getResources().getString(R.string.group_manage));
            viewHolder.tv_type.setBackground(context.getResources().getDrawable(R.drawable.bg_red_packets_blue_radius_5));
        } else if (contactsBean.getUserId().equals(SpUtil.getUserId())) {
            viewHolder.tv_type.setVisibility(View.VISIBLE);
            viewHolder.tv_type.setText(context.getResources().getString(R.string.group_mine));
            viewHolder.tv_type.setBackground(context.getResources().getDrawable(R.drawable.bg_red_packets_translate_radius_5));
        } else {
            // Hiding the badge here matters because recycled views may still be showing one from
            // an earlier row.
            viewHolder.tv_type.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_avater;
        TextView tv_index;
        TextView tv_name;
        TextView tv_type;

        public ViewHolder(View convertView) {
            iv_avater = convertView.findViewById(R.id.iv_avater);
            tv_index = convertView.findViewById(R.id.tv_index);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_type = convertView.findViewById(R.id.tv_type);
        }

        /**
         * The holder is created once per inflated view and stored in its tag, so later binds skip
         * the findViewById lookups.
         */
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
