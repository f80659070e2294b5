/*
 * Binds the group list, a single list of groups ordered owned, then managed, then joined, with the
 * three section sizes given once at construction. getView works out from the position alone
 * whether a row opens a section. When it does, showSection shows a header with the section's title
 * and size. Each row also shows the group's name, member count and avatar. Rows are reused through
 * the ViewHolder kept in each view's tag.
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
import com.valsalio.didi.model.GroupChatListBean;
import com.valsalio.didi.utils.GlideUtils;

import java.util.ArrayList;

/**
 * The user's groups: first those he owns, then those he manages, then those he joined. The three
 * sizes say where each section starts, so its header shows above its first group.
 */
public class GroupChatAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GroupChatListBean.ChatListBean> list;
    /**
     * The sizes stay as given at construction, and headers are placed by them rather than by the
     * groups' own data.
     */
    private int ownerSize;
    private int manageSize;
    private int joinSize;

    public GroupChatAdapter(Context context, ArrayList<GroupChatListBean.ChatListBean> list,
                            int ownerSize, int manageSize, int joinSize) {
        this.context = context;
        this.list = list;
        this.ownerSize = ownerSize;
        this.manageSize = manageSize;
        this.joinSize = joinSize;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GroupChatListBean.ChatListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contacts_group, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        GroupChatListBean.ChatListBean bean = list.get(position);
        // Worked example: with sizes 2, 0 and 3, position 0 gets the owned header with (2). The
        // managed check is skipped because its size is 0. Position 2 equals 2 + 0, so it gets the
        // joined header with (3). When the owned section is empty, the managed or joined header
        // takes position 0.
        if (ownerSize > 0 && position == 0) {
            showSection(viewHolder.tv_section, R.string.contacts_groups_owned, ownerSize);
        } else if (manageSize > 0 && position == ownerSize) {
            showSection(viewHolder.tv_section, R.string.contacts_groups_managed, manageSize);
        } else if (joinSize > 0 && position == ownerSize + manageSize) {
            showSection(viewHolder.tv_section, R.string.contacts_groups_joined, joinSize);
        } else {
            // Every other row hides the header, so a recycled view never keeps one.
            viewHolder.tv_section.setVisibility(View.GONE);
        }
        viewHolder.tv_name.setText(bean.getGroupName());
        // With no member count the text is emptied, but the view stays visible.
        viewHolder.tv_people.setText(TextUtils.isEmpty(bean.getPeople()) ? ""
                : context.getString(R.string.contacts_group_people, bean.getPeople()));
        GlideUtils.loadsrc(viewHolder.iv_avater, bean.getGroupAvatar(), R.mipmap.icon_def_group_avatar);
        // This list has no selection, so the mark is always hidden.
        viewHolder.iv_select.setVisibility(View.GONE);
        return convertView;
    }

    private void showSection(TextView view, int titleRes, int size) {
        view.setVisibility(View.VISIBLE);
        // A size of 3, for example, appends " (3)" to the section title.
        view.setText(context.getString(titleRes) + " (" + size + ")");
    }

    static class ViewHolder {
        TextView tv_section;
        ImageView iv_select;
        ImageView iv_avater;
        TextView tv_name;
        TextView tv_people;

        public ViewHolder(View convertView) {
            tv_section = convertView.findViewById(R.id.tv_section);
            iv_select = convertView.findViewById(R.id.iv_select);
            iv_avater = convertView.findViewById(R.id.iv_avater);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_people = convertView.findViewById(R.id.tv_people);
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
