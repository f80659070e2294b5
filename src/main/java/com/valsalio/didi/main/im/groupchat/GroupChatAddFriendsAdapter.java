/*
 * Backs a list for choosing friends to add to a group chat, drawing each friend row with nickname,
 * avatar, an alphabetical letter header and a check icon. The adapter keeps the caller's list of
 * rows, and getView reads each row's select and in-group flags when it draws. Rows already in the
 * group are reported as disabled, so the list does not treat them as clickable. Row views are
 * recycled through a ViewHolder stored in each view's tag.
 */
package com.valsalio.didi.main.im.groupchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.utils.GlideUtils;

import java.util.ArrayList;

public class GroupChatAddFriendsAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list is only a default, since the constructor replaces it with the caller's list.
     * No copy is made, so select flags the caller changes show up once the list redraws.
     */
    private ArrayList<FriendsLsitBean.RowsBean> contactsArrayList = new ArrayList<FriendsLsitBean.RowsBean>();

    public GroupChatAddFriendsAdapter(Context context, ArrayList<FriendsLsitBean.RowsBean> contactsArrayList) {
        this.context = context;
        this.contactsArrayList = contactsArrayList;
    }

    @Override
    public int getCount() {
        return contactsArrayList.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // A friend already in the group returns false here, so the ListView does not handle taps
        // on that row.
        return !contactsArrayList.get(position).isInGroup();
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

        // A recycled row from the list is reused, and a new layout is inflated only when none is
        // supplied.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group_chat_add_friends, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        FriendsLsitBean.RowsBean contactsBean = contactsArrayList.get(position);
        viewHolder.tv_name.setText(contactsBean.getFriendNickName());
        GlideUtils.load(viewHolder.iv_avater, contactsBean.getFriendHeadImg());
        String index = contactsBean.getFirstLetter();
        // A letter header is shown only where the first letter changes from the previous row. For
        // example, letters a, a, b give "A" at 0, nothing at 1 and "B" at 2. The rows therefore
        // need to be grouped by letter, or a letter's header appears more than once.
        if (position > 0) {
            String indexTop = contactsArrayList.get(position - 1).getFirstLetter();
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
        // Selected takes precedence. An unselected row first gets the normal icon, which is then
        // replaced by the in-group icon when the friend is already a member.
        if (contactsBean.isSelect()) {
            viewHolder.iv_select.setImageResource(R.mipmap.ic_group_check_checked);
        } else {
            viewHolder.iv_select.setImageResource(R.mipmap.ic_group_check_normal);
            if (contactsBean.isInGroup()) {
                viewHolder.iv_select.setImageResource(R.mipmap.ic_group_check_has_checked);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated layout.
     */
    static class ViewHolder {
        ImageView iv_avater;
        TextView tv_index;
        TextView tv_name;
        ImageView iv_select;

        public ViewHolder(View convertView) {
            iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            iv_avater = convertView.findViewById(R.id.iv_avater);
            tv_index = convertView.findViewById(R.id.tv_index);
            tv_name = convertView.findViewById(R.id.tv_name);
        }

        /**
         * The holder is created and attached to the view's tag on first use. Later calls for the
         * same recycled view return that same holder.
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
