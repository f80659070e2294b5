package com.valsalio.didi.main.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.utils.GlideUtils;

import java.util.ArrayList;

/**
 * Friend requests made to the user, newest first, in three sections by age: the last 3 days, the
 * last 7 days, and earlier. Each row's enabled field (1, 2, 3) names its section, and the counts
 * say where each section starts, so a section header shows above its first row.
 */
public class NewFriendAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FriendsLsitBean.RowsBean> list;
    private int threeDay;
    private int sevenDay;

    public NewFriendAdapter(Context context, ArrayList<FriendsLsitBean.RowsBean> list, int threeDay,
                            int sevenDay, int out7Day) {
        this.context = context;
        this.list = list;
        this.threeDay = threeDay;
        this.sevenDay = sevenDay;
        // out7Day is not needed: the older section starts after the other two.
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FriendsLsitBean.RowsBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * First position of a section: the 3-day rows come first, then the 7-day rows, then the rest.
     */
    private int sectionStart(int enabled) {
        if (enabled == 1) {
            return 0;
        } else if (enabled == 2) {
            return threeDay;
        }
        return threeDay + sevenDay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_new_friend, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        FriendsLsitBean.RowsBean bean = list.get(position);
        int enabled = bean.getEnabled();
        if (position == sectionStart(enabled)) {
            viewHolder.tv_section.setVisibility(View.VISIBLE);
            if (enabled == 1) {
                viewHolder.tv_section.setText(R.string.contacts_requests_3_days);
            } else if (enabled == 2) {
                viewHolder.tv_section.setText(R.string.contacts_requests_7_days);
            } else {
                viewHolder.tv_section.setText(R.string.contacts_requests_earlier);
            }
        } else {
            viewHolder.tv_section.setVisibility(View.GONE);
        }
        // The rows are requests made to the user: the user* fields are the one who asked.
        viewHolder.tv_name.setText(bean.getUserNickName());
        viewHolder.tv_content.setText(bean.getContent());
        viewHolder.tv_content.setVisibility(TextUtils.isEmpty(bean.getContent()) ? View.GONE : View.VISIBLE);
        GlideUtils.loadsrc(viewHolder.iv_avater, bean.getUserHeadImgPath(), R.drawable.shape_start_image);
        // -1 waits for an answer (the row opens the request), 1 was accepted, any other was declined.
        if (bean.getApplyStatus() == -1) {
            viewHolder.tv_status.setText(R.string.contacts_request_pending);
            viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.btn_login_blue));
        } else if (bean.getApplyStatus() == 1) {
            viewHolder.tv_status.setText(R.string.contacts_request_accepted);
            viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.contacts_text_gray));
        } else {
            viewHolder.tv_status.setText(R.string.contacts_request_rejected);
            viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.contacts_text_gray));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_section;
        ImageView iv_avater;
        TextView tv_name;
        TextView tv_content;
        TextView tv_status;

        public ViewHolder(View convertView) {
            tv_section = convertView.findViewById(R.id.tv_section);
            iv_avater = convertView.findViewById(R.id.iv_avater);
            tv_name = convertView.findViewById(R.id.tv_name);
            tv_content = convertView.findViewById(R.id.tv_content);
            tv_status = convertView.findViewById(R.id.tv_status);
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
