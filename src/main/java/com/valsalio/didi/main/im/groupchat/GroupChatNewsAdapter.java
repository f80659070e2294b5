/*
 * Backs a list of group chat posts, showing each post's nickname, update time, text, read count
 * and an optional shared image. getView fills a recycled row from the GroupChatNewsBean at that
 * position. It reaches the row's views through a ViewHolder kept in the view's tag. The image view
 * is hidden whenever the post has no image URL.
 */
package com.valsalio.didi.main.im.groupchat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.GroupChatNewsBean;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.view.CircleImageView;

import java.util.ArrayList;

public class GroupChatNewsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced by the caller's list in the constructor and held without copying, so the caller's
     * later edits appear once the list redraws.
     */
    private ArrayList<GroupChatNewsBean> mList = new ArrayList<GroupChatNewsBean>();

    public GroupChatNewsAdapter(Context context, ArrayList<GroupChatNewsBean> mList) {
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

        // A new layout is inflated only when the list has no recycled row to hand over.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group_chat_news, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        GroupChatNewsBean mBean = mList.get(position);

        viewHolder.tv_user_name.setText(mBean.getNickName());
        // The update time is shown exactly as the bean returns it, with no formatting here.
        viewHolder.tv_user_time.setText(mBean.getUpdatedOn());

        viewHolder.tv_user_content.setText(mBean.getContent());
        // The read count is joined to a fixed suffix. A count of 5 shows as "5" followed by that
        // suffix.
        viewHolder.tv_user_read.setText(mBean.getCountRead() + "人已读");
        // TextUtils.isEmpty treats null and "" alike, so both hide the image. The visibility is
        // set in each branch because a recycled row may have shown an image for an earlier post.
        if(TextUtils.isEmpty(mBean.getImgUrl())){
            viewHolder.iv_user_share.setVisibility(View.GONE);
        }else{
            viewHolder.iv_user_share.setVisibility(View.VISIBLE);
            GlideUtils.load(viewHolder.iv_user_share,mBean.getImgUrl());
        }
        return convertView;
    }

    static class ViewHolder {
        CircleImageView iv_user_avater;
        TextView tv_user_name;
        TextView tv_user_time;
        TextView tv_user_content;
        ImageView iv_user_share;
        TextView tv_user_read;

        public ViewHolder(View convertView) {
            iv_user_avater = (CircleImageView) convertView.findViewById(R.id.iv_user_avater);
            tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            tv_user_time = (TextView) convertView.findViewById(R.id.tv_user_time);

            tv_user_content = (TextView) convertView.findViewById(R.id.tv_user_content);
            iv_user_share = (ImageView) convertView.findViewById(R.id.iv_user_share);
            tv_user_read = (TextView) convertView.findViewById(R.id.tv_user_read);
        }

        /**
         * The holder is created once per inflated view and stored in its tag, so later binds reuse
         * the same cached views.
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
