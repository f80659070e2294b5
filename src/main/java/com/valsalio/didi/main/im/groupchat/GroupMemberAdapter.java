/*
 * Backs a compact view of group member icons, where each GroupMembersBean is drawn as an avatar, a
 * name and an optional role tag. A bean whose id is empty is drawn as an add entry, with a blank
 * name, no tag and the ic_cheat_add resource passed to GlideUtils. Other members show their
 * nickname and head image. The tag is shown only for authStatus 1 (R.string.group_master on a red
 * background) or 2 (R.string.group_manage on a blue background). Rows are recycled through a
 * ViewHolder cached in each view's tag.
 */
package com.valsalio.didi.main.im.groupchat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.GroupMembersBean;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.view.CircleImageView;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor swaps this default for the caller's list without copying it, so any add
     * entry must be a member of that list.
     */
    private ArrayList<GroupMembersBean> mList = new ArrayList<GroupMembersBean>();

    public GroupMemberAdapter(Context context, ArrayList<GroupMembersBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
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
            convertView = View.inflate(context, R.layout.item_group_member_icon, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        GroupMembersBean membersBean = mList.get(position);
        // TextUtils.isEmpty matches both null and "", so a bean with no id at all is also drawn as
        // the add entry.
        if (TextUtils.isEmpty(membersBean.getId())) {
            // The name is cleared explicitly because a recycled view may still hold a member's
            // nickname.
            viewHolder.tv_name.setText("");
            GlideUtils.load(viewHolder.iv_avater, "", R.mipmap.ic_cheat_add);
            viewHolder.tv_tag.setVisibility(View.GONE);
        } else {
            viewHolder.tv_name.setText(membersBean.getNickName());
            GlideUtils.load(viewHolder.iv_avater, membersBean.getUserHeadImg());
            // The tag is made visible first and then hidden again in the final branch. Every path
            // therefore sets the visibility, which keeps recycled views from showing a stale tag.
            viewHolder.tv_tag.setVisibility(View.VISIBLE);
            if (membersBean.getAuthStatus() == 1) {
                viewHolder.tv_tag.setText(context.getResources().getString(R.string.group_master));
                viewHolder.tv_tag.setBackground(context.getResources().getDrawable(R.drawable.bg_red_packets_red_radius_5));
            } else if (membersBean.getAuthStatus() == 2) {
                viewHolder.tv_tag.setText(context.getResources().getString(R.string.group_manage));
                viewHolder.tv_tag.setBackground(context.getResources().getDrawable(R.drawable.bg_red_packets_blue_radius_5));
            } else {
                viewHolder.tv_tag.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        CircleImageView iv_avater;
        TextView tv_name;
        TextView tv_tag;

        public ViewHolder(View convertView) {
            iv_avater = (CircleImageView) convertView.findViewById(R.id.iv_avater);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
        }

        /**
         * The holder is created and stored in the view's tag on the first bind. Later binds of the
         * same recycled view reuse it and skip findViewById.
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
