/*
 * Shows a bottom-anchored dialog listing SaveTimeBean entries, where each row turns the bean's
 * hour-count string into a localized hours or days label and shows a check icon when the bean is
 * selected. Tapping a row passes its position to the caller's itemOnClickListener and then
 * dismisses the dialog. The adapter lives in a static field, so setNotifyData swaps the list of
 * the most recently shown dialog and needs showBottomDialog to have run first.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.model.SaveTimeBean;
import com.valsalio.didi.view.itemOnClickListener;

import java.util.List;

public class showBottomDialog {
    /**
     * Shared across calls: each showBottomDialog replaces it, so setNotifyData only reaches the
     * latest dialog's rows.
     */
    private static DialogAdapter adapter;

    public static void showBottomDialog(Context context, List<SaveTimeBean> list, itemOnClickListener listener) {

        final Dialog dialog = new Dialog(context, R.style.DialogTheme);

        View inflate = View.inflate(context, R.layout.dialog_custom_layout, null);
        ListView gridView = (ListView) inflate.findViewById(R.id.dialog_listview);

        adapter = new DialogAdapter(context, list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list the adapter holds at tap time, which is either the
                // list passed in or the one last given to setNotifyData.
                listener.onClick(position);
                dialog.dismiss();
            }
        });

        dialog.setContentView(inflate);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);  //添加动画
        // Full screen width with height wrapping the list, so together with bottom gravity the
        // dialog sits as a sheet along the bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }

    public static void setNotifyData(List<SaveTimeBean> list) {
        adapter.setData(list);
    }

    private static class DialogAdapter extends BaseAdapter {

        private List<SaveTimeBean> list = null;
        private Context mContext;

        public DialogAdapter(Context mContext, List<SaveTimeBean> list) {
            this.list = list;
            this.mContext = mContext;
        }

        public void setData(List<SaveTimeBean> list) {
            // An empty list is ignored and the current rows stay on screen; only a non-empty list
            // replaces the data and triggers a redraw.
            if (!list.isEmpty() && list.size() != 0) {
                this.list = list;
                this.notifyDataSetChanged();
            }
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
            // The row position doubles as the id, since the beans carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;

            final SaveTimeBean bean = list.get(position);

            // A recycled row already carries its ViewHolder in its tag, so inflating and
            // findViewById happen only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_save_time, null);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Hour counts become labels: "1", "3", "12" and "24" use people_hour with the same
            // number, while "72", "120" and "168" use people_day with the hours divided by 24,
            // e.g. "120" gives 5 days. Any other value leaves the text untouched, so a recycled
            // row keeps its previous label.
            switch (bean.getTime()) {
                case "1":
                    holder.tv_time.setText(String.format(mContext.getResources().getString(R.string.people_hour), "1"));
                    break;
                case "3":
                    holder.tv_time.setText(String.format(mContext.getResources().getString(R.string.people_hour), "3"));

                    break;
                case "12":
                    holder.tv_time.setText(String.format(mContext.getResources().getString(R.string.people_hour), "12"));

                    break;
                case "24":
                    holder.tv_time.setText(String.format(mContext.getResources().getString(R.string.people_hour), "24"));
                    break;
                case "72":
                    holder.tv_time.setText(String.format(mContext.getResources().getString(R.string.people_day), "3"));

                    break;
                case "120":
                    holder.tv_time.setText(String.format(mContext.getResources().getString(R.string.people_day), "5"));

                    break;
                case "168":
                    holder.tv_time.setText(String.format(mContext.getResources().getString(R.string.people_day), "7"));

                    break;

            }

            // Both branches set visibility because a recycled row still shows the previous bean's
            // check state.
            if (bean.isSelect()) {
                holder.iv_select.setVisibility(View.VISIBLE);
            } else {
                holder.iv_select.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * 存放控件
         */
        final class ViewHolder {
            TextView tv_time;
            ImageView iv_select;
        }
    }
}
