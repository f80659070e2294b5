/*
 * Builds the home screen's top header from the home_top layout and fills it through public setters
 * called by the hosting fragment: avatar and login hint, level and power, totals, mining amount,
 * an activity banner list, a rocket progress view and up to four shortcut tabs. The constructor
 * inflates the layout, looks up the child views and then wires click handlers, so every setter
 * relies on those lookups having run. All navigation goes through the fragment given to
 * setFragment. Login state is read from SpUtil's stored user id, where an empty id means logged
 * out.
 */
package com.valsalio.didi.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.valsalio.didi.R;
import com.valsalio.didi.base.BaseFragment;
import com.valsalio.didi.base.mvp.BaseMVPFragment;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.forgetPwd.bi.TaskActivity;
import com.valsalio.didi.main.forgetPwd.map.MapActivity2;
import com.valsalio.didi.main.forgetPwd.miner.MinerActivity;
import com.valsalio.didi.main.home.BlockCurrencyUnclaimedBean;
import com.valsalio.didi.main.login.LoginActivity;
import com.valsalio.didi.main.me.InvitationFriendActivity;
import com.valsalio.didi.main.me.info.InfoActivity;
import com.valsalio.didi.model.BannerBean;
import com.valsalio.didi.model.UserLevelBean;
import com.valsalio.didi.utils.BigDecimalUtl;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.utils.SpUtil;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TopMyMsgView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private BaseFragment fragment;
    private CircleImageView civIcon;
    private TextView tvBtc;
    private RelativeLayout desRlMyMsg;
    private TextView tvMiningBtc;
    private TextView tvLogin;
    private TextView tvLevel;
    private TextView tvPower;
    private TextView tvDigging;
    private ActivityAdapter activityAdapter;
    private ImageView ivHelp;
    private RocketView rocket;
    private View viewStatusbar;
    private TextView tvTopTab2;
    private TextView tvTopTab3;
    private TextView tvTopTab5;
    private TextView tvTopTab4;
    private ImageView ivTopTab2;
    private ImageView ivTopTab3;
    private ImageView ivTopTab4;
    private ImageView ivTopTab5;
    private int msgNum = 0;
    private LinearLayout llTopTab2;
    private LinearLayout llTopTab3;
    private LinearLayout llTopTab4;
    private LinearLayout llTopTab5;
    private LinearLayout llMiningBtc;
    private Animation alphaAnimation;
    private ImageView ivStar;
    private ListView lvActivity;

    public TopMyMsgView(Context context) {
        this(context, null);
    }

    public TopMyMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; the layout must be inflated into this view before initView,
     * otherwise the findViewById lookups would find nothing.
     */
    public TopMyMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.home_top, this);
        initView();
        initEvent();
    }

    /**
     * Stores the fragment used to start every activity from this view; onClick returns early while
     * it is unset.
     */
    public void setFragment(BaseMVPFragment fragment) {
        this.fragment = fragment;
    }

    private void initView() {
        ivStar = findViewById(R.id.iv_star);
        civIcon = findViewById(R.id.civ_icon);

        tvBtc = findViewById(R.id.tv_btc);
        desRlMyMsg = findViewById(R.id.des_rl_my_msg);
        llMiningBtc = findViewById(R.id.ll_mining_usdt);
        tvMiningBtc = findViewById(R.id.tv_mining_usdt);
        tvLogin = findViewById(R.id.tv_login);
        tvLevel = findViewById(com.icctoro.xasq.R.id.tv_level);
        tvPower = findViewById(R.id.tv_power);
        tvDigging = findViewById(R.id.tv_digging);
        ivHelp = findViewById(R.id.iv_help);
        rocket = findViewById(R.id.rocket);
        //活动轮播图
        lvActivity = findViewById(R.id.lv_activity);
        viewStatusbar = findViewById(R.id.view_statusbar);
        tvTopTab2 = findViewById(R.id.tv_top_tab_2);
        tvTopTab3 = findViewById(R.id.tv_top_tab_3);
        tvTopTab5 = findViewById(R.id.tv_top_tab_5);
        tvTopTab4 = findViewById(R.id.tv_top_tab_4);
        ivTopTab2 = findViewById(R.id.iv_top_tab_2);
        llTopTab2 = findViewById(R.id.ll_top_tab_2);
        ivTopTab3 = findViewById(R.id.iv_top_tab_3);
        llTopTab3 = findViewById(R.id.ll_top_tab_3);
        ivTopTab5 = findViewById(R.id.iv_top_tab_5);
        llTopTab5 = findViewById(R.id.ll_top_tab_5);
        ivTopTab4 = findViewById(R.id.iv_top_tab_4);
        llTopTab4 = findViewById(R.id.ll_top_tab_4);
        // The adapter starts with no list, so the banner list shows zero rows until
        // setActivityList supplies one.
        activityAdapter = new ActivityAdapter();
        lvActivity.setAdapter(activityAdapter);
        // Debug entry that opens a fixed test page in MyWebViewActivity with an empty title.
        findViewById(R.id.tv_test_activity).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("webViewTitle", "");
                bundle.putString("url", "http://test.m.app.example:7033/#/test");
                Intent intent = new Intent(fragment.getActivity(), MyWebViewActivity.class);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            }
        });
        // Loaded once here and reused; the star stays still until setStarStartAnimation is called.
        alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.star_alpha_animation);
    }

    public void setViewStatusBar(Boolean isShow) {
        viewStatusbar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the star's alpha animation only when none is attached, so repeated calls don't
     * restart it from the beginning.
     */
    public void setStarStartAnimation() {
        if (alphaAnimation != null && ivStar.getAnimation() == null) {
            ivStar.startAnimation(alphaAnimation);
        }
    }

    /**
     * Clearing the animation also resets getAnimation to null, which lets a later
     * setStarStartAnimation start it again.
     */
    public void setStopStartAnimation() {
        if (ivStar.getAnimation() != null) {
            ivStar.clearAnimation();
        }
    }

    /**
     * The avatar, help icon and mining area share this view as their listener, and onClick tells
     * them apart by id.
     */
    private void initEvent() {
        civIcon.setOnClickListener(this);

        ivHelp.setOnClickListener(this);

        // These texts are made non-clickable so they don't consume taps themselves; the tab
        // layouts around them get their listeners in setTabInfo.
        tvBtc.setClickable(false);
        tvTopTab2.setClickable(false);
        tvTopTab3.setClickable(false);
        tvTopTab4.setClickable(false);
        tvTopTab5.setClickable(false);
        findViewById(R.id.ll_mining_area).setOnClickListener(this);
        // Sends an Adjust event, then opens the tapped banner's link with its title in
        // MyWebViewActivity; position indexes the adapter's current list.
        lvActivity.setOnItemClickListener((parent, view, position, id) -> {
            BannerBean item = (BannerBean) activityAdapter.getItem(position);
            Adjust.trackEvent(new AdjustEvent("8a18yw"));
            Bundle bundle = new Bundle();
            bundle.putString("webViewTitle", item.getTitle());
            bundle.putString("url", item.getLinkPath());
            Intent intent = new Intent(fragment.getActivity(), MyWebViewActivity.class);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        });
    }

    /**
     * Sends the user to LoginActivity when no user id is stored; otherwise starts cls, doing
     * nothing when cls is null.
     */
    public void isLoginAndJumpActivity(Class<?> cls) {
        if (SpUtil.getUserId().isEmpty()) {
            fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
        } else {
            if (cls != null)
                fragment.startActivity(new Intent(fragment.getActivity(), cls));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before setFragment are ignored, since every branch starts an activity through the
        // fragment.
        if (fragment == null) return;
        switch (v.getId()) {
            case R.id.civ_icon:
                isLoginAndJumpActivity(InfoActivity.class);
                break;
            case R.id.iv_help: {
                Bundle bundle = new Bundle();
                bundle.putString("webViewTitle", context.getString(R.string.community_strategy));
                bundle.putString("url", "https://phone.app.example/#/staticpage/strategy");
                // Uses BaseFragment's overload taking a class and a bundle, with request code 10.
                fragment.startActivityForResult(MyWebViewActivity.class, bundle, 10);
            }
            break;
            case R.id.ll_mining_area:
                // Unlike the avatar, the mining area opens without a login check.
                fragment.startActivity(new Intent(context, MapActivity2.class));
                break;
        }
    }

    /**
     * Shows the login prompt only while no user id is stored, and resets the digging text to the
     * loading string.
     */
    public void setUserName() {
        GlideUtils.loadMyHeadImg(SpUtil.readUserBean().getHeadImg(), civIcon);
        tvLogin.setVisibility(SpUtil.getUserId().isEmpty() ? View.VISIBLE : View.GONE);
        tvDigging.setText(R.string.loading);
    }

    /**
     * A null bean hides both level and power; otherwise both are shown, e.g. level 3 and power 120
     * display as "Lv3" and " 120". The mission tab later reads the power back from this text by
     * taking what follows the last space.
     */
    public void setUserLevel(UserLevelBean bean) {
        if (null == bean) {
            tvLevel.setVisibility(GONE);
            tvPower.setVisibility(GONE);
            return;
        }
        if (tvLevel.getVisibility() == GONE) tvLevel.setVisibility(VISIBLE);
        if (tvPower.getVisibility() == GONE) tvPower.setVisibility(VISIBLE);
        tvLevel.setText("Lv" + bean.getUserLevel());
        tvPower.setText(" " + bean.getUserPower());
    }

    /**
     * Null hides the total; otherwise the string is shown as given unless it parses to NaN, e.g.
     * "NaN" shows "--" while "0.5" shows "0.5".
     */
    public void setTotalBtc(String btc) {
        if (null == btc) {
            tvBtc.setVisibility(GONE);
            return;
        }
        Double aDouble = Double.valueOf(btc);
        tvBtc.setText(aDouble.isNaN() ? "--" : btc);
        tvBtc.setVisibility(VISIBLE);
    }

    /**
     * Null or empty hides the mining row; otherwise the amount is rounded to four decimals with an
     * English locale so the separator is a dot, e.g. "1.23456" shows "1.2346".
     */
    public void setMiningBtc(String btcAmount) {
        if (null == btcAmount || btcAmount.isEmpty()) {
            llMiningBtc.setVisibility(GONE);
        } else {
            llMiningBtc.setVisibility(VISIBLE);
            tvMiningBtc.setText(String.format(Locale.ENGLISH, "%.4f", Double.valueOf(btcAmount)));
        }
    }

    public void setActivityList(List<BannerBean> activityList) {
        activityAdapter.setActivityList(activityList);
    }

    /**
     * Sums total and received amounts across all entries as plain decimal strings and passes them,
     * with the summed quantities, to the rocket view. A null or empty list returns before the
     * rocket is updated, and any exception is caught and printed.
     */
    public void setUnclaimed(List<BlockCurrencyUnclaimedBean> unclaimedList) {
        try {
            int qtySum = 0, finishQty = 0;
            if (unclaimedList == null || unclaimedList.isEmpty()) {
                return;
            }
            String sumTotalAmount = "0.0000";
            String sumReceivedAmount = "0.0000";
            for (int i = 0; i < unclaimedList.size(); i++) {
                BlockCurrencyUnclaimedBean bean = unclaimedList.get(i);
                String sb = bean.getTotalAmount();
                String sa = bean.getReceivedAmount();
                // Only BTC amounts are scaled by WaterView.HUNDRED_MILLION before being added;
                // other currencies are added as given.
                if (bean.getCurrency().equals("BTC")) {
                    sb = BigDecimalUtl.mul(sb, WaterView.HUNDRED_MILLION.toPlainString()).toPlainString();
                    sa = BigDecimalUtl.mul(sa, WaterView.HUNDRED_MILLION.toPlainString()).toPlainString();
                }
                // stripTrailingZeros keeps each running sum in its shortest plain form, e.g. a sum
                // of 1.50 is carried as "1.5".
                sumTotalAmount = BigDecimalUtl.add(sumTotalAmount, sb).stripTrailingZeros().toPlainString();
                sumReceivedAmount = BigDecimalUtl.add(sumReceivedAmount, sa).stripTrailingZeros().toPlainString();
                // Quantities are summed as ints alongside the amounts.
                qtySum += unclaimedList.get(i).getTotalQty();
                finishQty += unclaimedList.get(i).getReceivedQty();
            }
            rocket.updateView(finishQty, sumReceivedAmount, sumTotalAmount, qtySum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills up to four tabs from the list in order; extra entries are ignored and tabs past the
     * list's size keep their earlier content. The third entry goes to tab 5 and the fourth to tab
     * 4.
     */
    public void setBottomTabList(List<BannerBean> list) {
        int size = list.size();
        if (size >= 1) {
            setTabInfo(list.get(0), tvTopTab2, ivTopTab2, llTopTab2);
        }
        if (size >= 2) {
            setTabInfo(list.get(1), tvTopTab3, ivTopTab3, llTopTab3);
        }
        if (size >= 3) {
            setTabInfo(list.get(2), tvTopTab5, ivTopTab5, llTopTab5);
        }
        if (size >= 4) {
            setTabInfo(list.get(3), tvTopTab4, ivTopTab4, llTopTab4);
        }
    }

    /**
     * Sets the tab's title and icon and replaces its click listener. The link path picks the
     * action: app:miner and app:friend open MinerActivity behind the login check, app:invite opens
     * the invite screen directly, app:mission requires login and passes the current power, and
     * anything else opens as a web page. After each tap the same Adjust event as the banners is
     * sent, except when the logged-out mission case returns early.
     */
    private void setTabInfo(BannerBean bean, TextView tv, ImageView iv, LinearLayout ll) {
        tv.setText(bean.getTitle());
        GlideUtils.loadDontAnimate(bean.getImgPath(), iv);
        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Objects.requireNonNull(bean.getLinkPath())) {
                    case "app:miner":
                    case "app:friend":
                        isLoginAndJumpActivity(MinerActivity.class);
                        break;
                    case "app:invite":
                        fragment.startActivity(new Intent(context, InvitationFriendActivity.class));
                        break;
                    case "app:mission":
                        if (SpUtil.getUserId().isEmpty()) {
                            fragment.startActivity(new Intent(context, LoginActivity.class));
                            return;
                        }
                        Intent intent = new Intent(context, TaskActivity.class);
                        Bundle bundle = new Bundle();
                        // Recovers the power number from the displayed text: " 120" trims to
                        // "120", lastIndexOf returns -1, so start is 0 and the whole string is
                        // kept; text with an inner space keeps only what follows the last one.
                        String str = tvPower.getText().toString().trim();
                        int start = str.lastIndexOf(" ") + 1;
                        str = str.substring(start);
                        bundle.putString("power", str);
                        intent.putExtras(bundle);
                        fragment.startActivity(intent, bundle);
                        break;
                    default:
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("url", bean.getLinkPath());
                        Intent mIntent = new Intent(fragment.getActivity(), MyWebViewActivity.class);
                        mIntent.putExtras(bundle2);
                        fragment.startActivity(mIntent);
                }
                Adjust.trackEvent(new AdjustEvent("8a18yw"));
            }
        });
    }

    /**
     * Returns the layout looked up as des_rl_my_msg, not a TextView.
     */
    public RelativeLayout getTvBtcTextView() {
        return desRlMyMsg;
    }

    /**
     * Adapter over the banner list; it keeps the reference passed in and notifies the list view
     * only from setActivityList.
     */
    private class ActivityAdapter extends BaseAdapter {
        private List<BannerBean> activityList;

        public void setActivityList(List<BannerBean> activityList) {
            this.activityList = activityList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getItem and getView are not reached before a list is
            // set.
            return activityList == null ? 0 : activityList.size();
        }

        @Override
        public Object getItem(int position) {
            return activityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                //3.创建item布局文件
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_home_activity, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            BannerBean bean = (BannerBean) getItem(position);
            GlideUtils.loadDontAnimate(bean.getImgPath(), vh.ivActivity);
            return convertView;
        }

        private class ViewHolder {
            private ImageView ivActivity;

            public ViewHolder(View rootView) {
                this.ivActivity = rootView.findViewById(R.id.iv_activity);
            }
        }
    }
}
