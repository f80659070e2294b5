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
 * Friends to pick as targets of a share or a forward, sorted by first letter with a letter header
 * above the first friend of each letter, and a mark on the picked ones. setData shows another
 * list, such as the search results.
 */
public class RelayFriendsAdapter extends BaseAdapter {

    private Context context;
    private List<FriendsLsitBean.RowsBean> list;

    public RelayFriendsAdapter(Context context, List<FriendsLsitBean.RowsBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<FriendsLsitBean.RowsBean> data) {
        list = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * The friend at this position, or null outside the list (a position taken by a header view
     * becomes negative once the header count is subtracted).
     */
    @Override
    public FriendsLsitBean.RowsBean getItem(int position) {
        if (position < 0 || position >= list.size()) {
            return null;
        }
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
        String letter = bean.getFirstLetter() == null ? "#" : bean.getFirstLetter();
        String letterTop = position == 0 ? null : list.get(position - 1).getFirstLetter();
        if (position == 0 || !letter.equals(letterTop == null ? "#" : letterTop)) {
            viewHolder.tv_index.setVisibility(View.VISIBLE);
            viewHolder.tv_index.setText(letter.toUpperCase());
        } else {
            viewHolder.tv_index.setVisibility(View.GONE);
        }
        viewHolder.tv_name.setText(bean.getFriendNickName());
        GlideUtils.loadsrc(viewHolder.iv_avater, bean.getFriendHeadImg(), R.drawable.shape_start_image);
        viewHolder.iv_select.setVisibility(View.VISIBLE);
        viewHolder.iv_select.setImageResource(bean.isSelect() ? R.mipmap.ic_group_check_checked
                : R.mipmap.ic_group_check_normal);
        viewHolder.tv_desc.setVisibility(View.GONE);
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
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            return vh;
        }
    }
}
