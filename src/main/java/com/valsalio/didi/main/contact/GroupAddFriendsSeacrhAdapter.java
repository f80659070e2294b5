/*
 * Binds group-invite search results, a list of friend rows that each carry a select flag and an
 * in-group flag. setData swaps in a new result list and redraws it. getView picks each row's mark
 * from those flags, and isEnabled keeps in-group rows from being clicked. The adapter only reads
 * the flags and never changes them. Rows are reused through the ViewHolder kept in each view's
 * tag.
 */
package com.valsalio.didi.main.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.utils.GlideUtils;

import java.util.List;

/**
 * Friends found by name while inviting into a group, each with its pick mark. Friends already in
 * the group are shown with their own mark and cannot be picked.
 */
public class GroupAddFriendsSeacrhAdapter extends BaseAdapter {

    private Context context;
    private List<FriendsLsitBean.RowsBean> list;

    public GroupAddFriendsSeacrhAdapter(Context context, List<FriendsLsitBean.RowsBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<FriendsLsitBean.RowsBean> data) {
        // The new list is kept as given, and the list redraws at once.
        list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // The list ignores clicks on friends already in the group.
        return !list.get(position).isInGroup();
    }

    @Override
    public FriendsLsitBean.RowsBean getItem(int position) {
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
        FriendsLsitBean.RowsBean bean = list.get(position);
        // Search results have no letter index, so that header is always hidden.
        viewHolder.tv_index.setVisibility(View.GONE);
        viewHolder.tv_name.setText(bean.getFriendNickName());
        GlideUtils.loadsrc(viewHolder.iv_avater, bean.getFriendHeadImg(), R.drawable.shape_start_image);
        // The same row layout has this mark hidden in LocalContactAdapter; here it is always
        // shown.
        viewHolder.iv_select.setVisibility(View.VISIBLE);
        // Selection is checked first, so a friend flagged both selected and in group shows the
        // checked mark. Otherwise an in-group friend shows the has-checked mark and everyone else
        // shows the empty mark.
        if (bean.isSelect()) {
            viewHolder.iv_select.setImageResource(R.mipmap.ic_group_check_checked);
        } else if (bean.isInGroup()) {
            viewHolder.iv_select.setImageResource(R.mipmap.ic_group_check_has_checked);
        } else {
            viewHolder.iv_select.setImageResource(R.mipmap.ic_group_check_normal);
        }
        // Both branches set visibility, so a recycled row never keeps the in-group note.
        if (bean.isInGroup()) {
            viewHolder.tv_desc.setVisibility(View.VISIBLE);
            viewHolder.tv_desc.setText(R.string.contacts_in_group);
        } else {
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
