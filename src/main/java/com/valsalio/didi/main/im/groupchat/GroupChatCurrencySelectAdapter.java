/*
 * Backs a list of currency rows in a group chat picker. getView reuses convert views and attaches
 * a ViewHolder as the view's tag on first use, so later binds skip the findViewById lookups. Each
 * bind sets the name and icon, and shows a tick whose visibility follows the bean's select flag.
 * The adapter holds the caller's list by reference, so a changed select flag shows once the list
 * is redrawn, for example after notifyDataSetChanged.
 */
package com.valsalio.didi.main.im.groupchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.GroupCurrencyBean;
import com.valsalio.didi.utils.GlideUtils;

import java.util.ArrayList;

/**
 * Lists the currencies a group can use: icon, name and a tick on the selected ones.
 */
public class GroupChatCurrencySelectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GroupCurrencyBean> mList = new ArrayList<GroupCurrencyBean>();

    public GroupChatCurrencySelectAdapter(Context context, ArrayList<GroupCurrencyBean> mList) {
        this.context = context;
        // The list is kept by reference and must be non-null, since getCount calls size on it.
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
        // Ids are positions, so they do not stay attached to an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_red_packet_currency_select, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        GroupCurrencyBean bean = mList.get(position);
        viewHolder.tv_currency_name.setText(bean.getCurrency());
        // A currency without an icon shows the default currency image.
        GlideUtils.loadsrc(viewHolder.iv_currency_icon, bean.getCurrencyIcon(), R.drawable.ic_def_currency);
        // INVISIBLE rather than GONE keeps the tick's space, so rows line up whether or not they
        // are selected.
        viewHolder.iv_currency_select.setVisibility(bean.isSelect() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_currency_icon;
        TextView tv_currency_name;
        ImageView iv_currency_select;

        public ViewHolder(View convertView) {
            iv_currency_icon = convertView.findViewById(R.id.iv_currency_icon);
            tv_currency_name = convertView.findViewById(R.id.tv_currency_name);
            iv_currency_select = convertView.findViewById(R.id.iv_currency_select);
        }

        /**
         * Builds a holder once per view and stores it in the tag; a recycled view hands back its
         * stored holder. This works only as long as nothing else sets the tag on these row views.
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
