/*
 * Binds phone-contact search results from saved local-contact records into the shared search-row
 * layout. Each row shows the contact's nickname and head image, and the second line marks contacts
 * who are already friends. Rows are reused through the ViewHolder kept in each view's tag.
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
import com.valsalio.didi.db.LocalContactBD;
import com.valsalio.didi.utils.GlideUtils;

import java.util.ArrayList;

/**
 * Phone contacts using the app, found by nickname among those the phone contact list saved; a
 * friend already added says so.
 */
public class LocalContactSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LocalContactBD> list;

    public LocalContactSearchAdapter(Context context, ArrayList<LocalContactBD> list) {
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
    public LocalContactBD getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a contact when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contacts_search, null);
        }
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        LocalContactBD bean = list.get(position);
        viewHolder.tv_name.setText(bean.getUserNickName());
        // A friend gets the is-friend text; anyone else gets null, which clears and hides the
        // second line.
        setDesc(viewHolder.tv_desc, bean.isFriend() ? context.getString(R.string.contacts_is_friend) : null);
        GlideUtils.loadsrc(viewHolder.iv_avater, bean.getUserHeadImg(), R.drawable.shape_start_image);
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
            // The holder lives in the view's tag, so findViewById runs once per inflated row and a
            // reused row gets its holder back.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            return vh;
        }
    }
}
