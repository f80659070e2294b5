/*
 * Shows a drop-down popup of currency rows, each with an icon, a name and a selection marker, and
 * reports which row was tapped. The constructor inflates the popup and wires it in initView. show
 * loads the rows into the inner adapter and opens the popup under an anchor. A tap marks the row,
 * calls the selected listener and closes the popup. An optional string array set through setValues
 * replaces the row's currency as the reported value. Two helpers put an image after a TextView's
 * text or clear it.
 */
package com.valsalio.didi.main.forgetPwd.miner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsalio.didi.R;
import com.valsalio.didi.utils.Base64ImgeUtil;
import com.valsalio.didi.view.SupportPopupWindow;
import com.pixplicity.sharp.Sharp;

import java.util.ArrayList;

public class WindowList {
    protected Context mContext;

    protected SupportPopupWindow window;
    protected ListAdapter adapter;
    protected ListView listView;
    /**
     * When non-null, the reported value is taken from this array at the tapped row's position
     * instead of from the row's currency.
     */
    protected String[] values;
    private OnSelectedListener selectedListener;

    public WindowList(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_window_list, null);
        // The popup is full width and as tall as its content. The final true makes it focusable,
        // so it takes touch and key input while it is open.
        window = new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On older platform versions, the outside-touch dismissal enabled in initView only works
        // if the popup has a background drawable. This one has zero alpha, so it draws nothing.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        initView();
    }

    private void initView() {
        window.setFocusable(true);
        window.setOutsideTouchable(true);

        ViewGroup viewGroup = (ViewGroup) window.getContentView();
        // 点击空白区域取消

        viewGroup.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        listView = window.getContentView().findViewById(com.icctoro.xasq.R.id.listview);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked first so the adapter redraws its marker, then the selection is
                // reported and the popup closes.
                adapter.setSelected(position);

                if (selectedListener != null) {
                    // With no values array, tapping row 2 sends (2, currency of item 2). With an
                    // array set, it sends (2, values[2]).
                    if (values == null) {
                        selectedListener.onSelected(position, adapter.getItem(position).getCurrency());
                    } else {
                        selectedListener.onSelected(position, values[position]);
                    }

                }
                dismiss();
            }
        });

    }

    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * Runs on every dismissal: a row tap, the blank-area click, an outside touch or a direct
     * dismiss() call.
     */
    public void setListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void setSelectedListener(OnSelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * This does nothing while the popup is already open, so the items and selection only refresh
     * on the next opening. A negative selected marks no row.
     */
    public void show(View anchor, ArrayList<CurrencyIconsBean> items, int selected) {
        if (!window.isShowing()) {

            // Order matters here. setItems resets the selection to -1, so a selection applied
            // before it would be lost.
            adapter.setItems(items);
            adapter.setSelected(selected);
            window.showAsDropDown(anchor, 0, 0);
        }
    }

    /**
     * Guarded so that calling this on a popup that is already closed has no effect.
     */
    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    public void clearDraw(TextView anchor) {// 清除文字后面的图片
        anchor.setCompoundDrawables(null, null,
                null, null);
    }

    /**
     * The drawable is sized to its intrinsic bounds, so no separate setBounds call is needed
     * before it shows.
     */
    public void rightDraw(TextView anchor, int drawable) {// 给文字后面加图片
        Drawable dra = anchor.getResources().getDrawable(drawable);
        anchor.setCompoundDrawablesWithIntrinsicBounds(null, null,
                dra, null);
    }

    /**
     * Supplies the currency rows to the list and holds the selected index that getView compares
     * against.
     */
    private class ListAdapter extends BaseAdapter {
        private ArrayList<CurrencyIconsBean> items;
        /**
         * -1 means nothing is selected. setSelected ignores negative values; new items clear the
         * selection back to -1.
         */
        private int selected = -1;

        private void setItems(ArrayList<CurrencyIconsBean> items) {
            this.items = items;
            this.selected = -1;
            notifyDataSetChanged();
        }

        public void setSelected(int selected) {
            if (selected >= 0) {
                this.selected = selected;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public CurrencyIconsBean getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows are reused, and their child views are cached in a ViewHolder stored as
            // the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_windowlist, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CurrencyIconsBean item = getItem(position);

            holder.mTvText.setText(item.getCurrency());
            // An icon holding an SVG data URI is decoded from base64 and rendered with Sharp. Any
            // other value goes to Glide, which shows the default currency icon while loading, on
            // error and for a null source.
            if (item.getIcon().contains("data:image/svg+xml;base64,")) {
                Sharp.loadString(Base64ImgeUtil.fetchByBase64Str(item.getIcon())).into(holder.mIvCurrency);
            } else {
                Glide.with(mContext).load(item.getIcon()).error(R.drawable.ic_currency_def).placeholder(R.drawable.ic_currency_def).fallback(R.drawable.ic_currency_def).into(holder.mIvCurrency);
            }
            // Rows are matched by currency text, so every row whose currency equals the selected
            // row's currency gets the selected icon. With no selection, the marker image is left
            // as it is.
            if (selected >= 0) {
                holder.mIvSelect.setImageResource(item.getCurrency().equals(items.get(selected).getCurrency()) ? R.drawable.ic_open_mine_select_currency : R.drawable.ic_open_mine_def_currency);
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView mIvCurrency;
            private TextView mTvText;
            private ImageView mIvSelect;

            public ViewHolder(View rootView) {
                mIvCurrency = (ImageView) rootView.findViewById(R.id.iv_currency);
                mTvText = (TextView) rootView.findViewById(com.icctoro.xasq.R.id.tv_text);
                mIvSelect = (ImageView) rootView.findViewById(R.id.iv_select);
            }
        }
    }

    /**
     * index is the tapped row's position; value is that row's currency or the matching values
     * entry.
     */
    public interface OnSelectedListener {
        void onSelected(int index, String value);
    }
}
