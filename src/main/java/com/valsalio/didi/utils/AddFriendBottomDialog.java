/*
 * Builds a dialog anchored to the bottom of the screen around a list view, and keeps its adapter
 * in a static field so that setNotifyData can swap in a new list and redraw the rows. Each row
 * shows the contact's name, the detail chosen by type, and a marker that is visible only while the
 * contact is selected. Taps pass just the row position to the listener, and nothing here dismisses
 * the dialog.
 */
package com.valsalio.didi.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.MyContactBean;
import com.valsalio.didi.view.itemOnClickListener;

import java.util.List;

/**
 * Bottom list of phone-book contacts for adding friends, like showBottomDialog: type 0 shows each
 * contact's numbers, type 1 their email addresses. A tap goes to the listener and the dialog
 * stays open, so several contacts can be marked.
 */
public class AddFriendBottomDialog {

    /**
     * The adapter of the dialog shown last, which setNotifyData refreshes.
     */
    private static ContactAdapter adapter;

    public static void AddFriendBottomDialog(Context context, int type, List<MyContactBean> list, itemOnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        View inflate = View.inflate(context, R.layout.dialog_add_friend_contacts, null);
        ListView listView = inflate.findViewById(R.id.lv_add_friend_contacts);
        // Replaces any earlier adapter, so once a second dialog opens, setNotifyData no longer
        // reaches the first one.
        adapter = new ContactAdapter(context, type, list);
        listView.setAdapter(adapter);
        // The position indexes the adapter's current list, which setNotifyData may have replaced,
        // so the caller must index that same list.
        listView.setOnItemClickListener((parent, view, position, id) -> listener.onClick(position));
        dialog.setContentView(inflate);

        Window window = dialog.getWindow();
        // Bottom gravity with a MATCH_PARENT width and WRAP_CONTENT height makes the window a
        // sheet along the bottom edge, only as tall as the list needs.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Shows the list again (after a contact was marked); does nothing before a dialog was shown.
     */
    public static void setNotifyData(List<MyContactBean> list) {
        if (adapter != null) {
            // Keeps a reference to the caller's list rather than a copy, so later edits to it
            // appear on the next redraw.
            adapter.list = list;
            adapter.notifyDataSetChanged();
        }
    }

    private static class ContactAdapter extends BaseAdapter {
        private final Context context;
        private final int type;
        private List<MyContactBean> list;

        ContactAdapter(Context context, int type, List<MyContactBean> list) {
            this.context = context;
            this.type = type;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list view offers one and inflates a new row only
            // otherwise.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_add_friend_contact, parent, false);
            // Any type other than 1 shows the numbers, so type 0 and unknown types look the same.
            MyContactBean bean = list.get(position);
            ((TextView) view.findViewById(R.id.tv_contact_name)).setText(bean.getName());
            ((TextView) view.findViewById(R.id.tv_contact_detail)).setText(type == 1 ? bean.getEmails() : bean.getPhones());
            ((ImageView) view.findViewById(R.id.iv_contact_select)).setVisibility(bean.isSelect() ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
