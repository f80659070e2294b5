/*
 * Centered dialog for buying a VIP level: it shows a three-column grid of ConfigDayListBean price
 * options (currency, amount, optional tag, currency icon) and a buy button labelled with the level
 * name and days. Tapping a cell moves the adapter's selected position and redraws the grid, and
 * getView records the bean drawn at that position in selectBeans. The buy button dismisses the
 * dialog and starts OnlinePaymentVipActivity with levelId, level, days and the selected bean's
 * currency and amount. initView builds everything in the constructor, so the dialog is ready when
 * the caller shows it.
 */
package com.valsalio.didi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.config.Constants;
import com.valsalio.didi.main.forgetPwd.bi.OnlinePaymentVipActivity;
import com.valsalio.didi.model.ConfigDayListBean;
import com.valsalio.didi.utils.DeviceUtil;
import com.valsalio.didi.utils.GlideUtils;

import java.util.ArrayList;
import java.util.Objects;

public class BuyVipDialog extends Dialog {

    private String days;
    private Context mContext;
    private GridView gvCurrency;

    private int level;
    private String levelId;

    private ArrayList<ConfigDayListBean> configDayListBeans;
    /**
     * Assigned only inside getView while the selected cell is drawn, so it follows the selection
     * once the grid has rendered that cell; the buy handler reads it.
     */
    private ConfigDayListBean selectBeans;
    private String levelName;

    public BuyVipDialog(Context context, ArrayList<ConfigDayListBean> configDayListBeans, String levelId, int level, String days, String levelName) {
        super(context, R.style.Dialog_normal);
        mContext = context;
        this.configDayListBeans = configDayListBeans;
        this.levelName = levelName;
        this.level = level;
        this.levelId = levelId;
        this.days = days;
        initView();
    }

    /**
     * Sizes the window to 90% of the display width with wrapped height, e.g. a 1080px-wide display
     * gives (int)(1080 * 0.9F) = 972px.
     */
    private void setWindowShow() {
        Window window = this.getWindow();
        if(window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            Display d = window.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
            Point point = new Point();
            d.getSize(point);
            lp.width = (int) (point.x * 0.9F);    //宽度为屏幕0.9
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }


    /**
     * 更改GridView 样式
     */
    private void changeGridView() {
        // 图片宽度
        int imageWidth = DeviceUtil.dip2px(mContext, 104);
        // 间隙
        int gap = DeviceUtil.dip2px(mContext, 0);
        // 计算GridView的宽度
        int gridWidth = (gap + imageWidth) * 3;
        // 设置GridView的宽度属性
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // The grid width is three 104dp columns plus zero gaps, i.e. 312dp converted to pixels by
        // DeviceUtil.dip2px. With NO_STRETCH the cells keep that width instead of spreading across
        // the dialog.
        gvCurrency.setLayoutParams(params);
        gvCurrency.setColumnWidth(imageWidth);
        gvCurrency.setHorizontalSpacing(gap);
        gvCurrency.setStretchMode(GridView.NO_STRETCH);
        gvCurrency.setNumColumns(3); // 每行显示的个数
    }

    private void initView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_buy_vip, null);
        setContentView(inflate);
        setWindowShow();
        gvCurrency = inflate.findViewById(R.id.gv_currency);
        changeGridView();

        Button btnBuy = inflate.findViewById(R.id.btn_buy);
        // The buy_level_day format receives levelName and the days string followed by the
        // localized day word.
        btnBuy.setText(String.format(mContext.getString(R.string.buy_level_day), levelName, days + mContext.getString(R.string.day)));

        // The selection starts at position 0, so the first option is preselected and selectBeans
        // is filled when that cell is first drawn.
        MyAdapter adapter = new MyAdapter(0);
        gvCurrency.setAdapter(adapter);
        gvCurrency.setOnItemClickListener((parent, view, position, id) -> {
            // notifyDataSetChanged redraws every visible cell, which clears the old highlight and
            // lets getView point selectBeans at the new position.
            adapter.setSelectPosition(position);
            adapter.notifyDataSetChanged();
        });

        inflate.findViewById(R.id.img_btn_close).setOnClickListener(v -> dismiss());
        btnBuy.setOnClickListener(v -> {
            dismiss();
            Intent intent = new Intent(mContext, OnlinePaymentVipActivity.class);
            intent.putExtra("levelId", levelId);
            intent.putExtra("level", level);
            intent.putExtra("days", days);
            // Currency and amount come from selectBeans, the option last drawn as selected, not
            // from the tapped view.
            intent.putExtra("currency", selectBeans.getCurrency());
            intent.putExtra("amount", selectBeans.getAmount());
            mContext.startActivity(intent);
        });
    }

    private class MyAdapter extends BaseAdapter {
        private int selectPosition;

        MyAdapter(int position) {
            this.selectPosition = position;
        }

        void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        @Override
        public int getCount() {
            // A null option list shows an empty grid instead of reading a size.
            if(configDayListBeans == null)
                return 0;
            return configDayListBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return configDayListBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyAdapter.ViewHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_buy_currency, null);
                holder = new MyAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyAdapter.ViewHolder) convertView.getTag();
            }
            // Each branch sets the circle, the border and the shadow color, because recycled cells
            // keep the styling of whatever option they showed before.
            if(selectPosition == position) {
                selectBeans = configDayListBeans.get(position);
                holder.imgCircle.setImageResource(R.drawable.img_circle_blue);
                holder.llShadowBorder.setBackgroundResource(R.drawable.bg_border_vip_shadow);
                holder.shadowView.setShadowColor(Color.parseColor("#4D1066E1"));
            } else {
                holder.imgCircle.setImageResource(R.drawable.img_circle_border_grary);
                holder.llShadowBorder.setBackgroundResource(R.drawable.bg_border_vip);
                holder.shadowView.setShadowColor(0);
            }
            ConfigDayListBean listBean = (ConfigDayListBean) getItem(position);
            holder.tvCurrency.setText(listBean.getCurrency());
            holder.tvNumber.setText(listBean.getAmount());
            // A null or empty tag hides the badge with INVISIBLE rather than GONE, so the badge's
            // space is kept and cells stay the same height.
            if(listBean.getTag() == null || listBean.getTag().isEmpty()) {
                holder.tvTagBest.setVisibility(View.INVISIBLE);
            } else {
                holder.tvTagBest.setText(listBean.getTag());
                holder.tvTagBest.setVisibility(View.VISIBLE);
            }
            // Currencies found in Constants.currencyIconMap load their icon through GlideUtils,
            // and all others get the default drawable; both branches set the image so a recycled
            // cell never keeps an old icon.
            if(Constants.currencyIconMap.containsKey(listBean.getCurrency())) {
                GlideUtils.loadDontAnimate(Objects.requireNonNull(Constants.currencyIconMap.get(listBean.getCurrency())), holder.ivCurrency);
            } else {
                holder.ivCurrency.setImageResource(R.drawable.ic_currency_def);
            }
            return convertView;
        }

        class ViewHolder {
            private LinearLayout llShadowBorder;
            private ShadowView shadowView;
            private TextView tvTagBest;
            private TextView tvNumber;
            private TextView tvCurrency;
            private ImageView imgCircle;
            private ImageView ivCurrency;
            public ViewHolder(View view) {
                llShadowBorder = view.findViewById(R.id.ll_shadow_border);
                shadowView = view.findViewById(R.id.shadow_view);
                tvTagBest = view.findViewById(R.id.tv_tag_best);
                tvNumber = view.findViewById(R.id.tv_number);
                tvCurrency = view.findViewById(com.icctoro.xasq.R.id.tv_currency);
                imgCircle = view.findViewById(R.id.img_btn_circle);
                ivCurrency = view.findViewById(R.id.iv_currency);
            }
        }
    }
}
