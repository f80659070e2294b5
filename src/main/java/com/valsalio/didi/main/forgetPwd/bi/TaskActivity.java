/*
 * Drives the task center screen: initData fires presenter requests for sign-in status, daily and
 * recommended tasks, power profit, the user's VIP level and level counts, and each answer comes
 * back through a matching notify method that fills its views. Sign-in runs from onClick through
 * mPresenter.sendSign to notifySignSuccess or notifySignFail, with the keepSign field shared by
 * the seven check-in icons and the power text. The VIP purchase flow starts when notifyVipLevel
 * gets no level: MyLevelAdapter then keeps the chosen plan in selectVipLevelDayBean, which the buy
 * button sends to the presenter, and the reply opens BuyVipDialog. onActivityResult and an event
 * with code 10 reload parts of the screen after other screens change data.
 */
package com.valsalio.didi.main.forgetPwd.bi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.config.Constants;
import com.valsalio.didi.http.HttpUrl;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.home.BaseActivity;
import com.valsalio.didi.main.home.BaseListAdapter;
import com.valsalio.didi.main.me.info.Test.TestRectView;
import com.valsalio.didi.model.ConfigDayListBean;
import com.valsalio.didi.model.LevelCountBean;
import com.valsalio.didi.model.MessageEvent;
import com.valsalio.didi.model.RateBean;
import com.valsalio.didi.model.VipLevelDayBean;
import com.valsalio.didi.model.VipUserLevelBean;
import com.valsalio.didi.utils.Base64ImgeUtil;
import com.valsalio.didi.utils.DateUtil;
import com.valsalio.didi.utils.GlideUtils;
import com.valsalio.didi.utils.MyToast;
import com.valsalio.didi.utils.SpUtil;
import com.valsalio.didi.utils.TaskUtil;
import com.valsalio.didi.utils.ToastUtil;
import com.valsalio.didi.utils.ViewUtil;
import com.valsalio.didi.view.BuyVipDialog;
import com.valsalio.didi.view.CircleImageView;
import com.valsalio.didi.view.CustomListView;
import com.valsalio.didi.view.TitleBarView;
import com.valsalio.didi.view.WaterView;
import com.jaeger.library.StatusBarUtil;
import com.pixplicity.sharp.Sharp;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务中心界面
 */
public class TaskActivity extends BaseActivity<TaskPresenter> implements TaskContract.View, View.OnClickListener {

    // 页面RequestCode，返回任务中心时刷新头像
    public static final int REQUEST_CODE = 30;
    // 页面RequestCode，返回任务中心时刷新策略任务和头像
    public static final int STRATEGY_REQUEST_CODE = 10;

    private CircleImageView civIcon;
    private TitleBarView tbvTask;

    private TextView tvDailySign;
    private ImageView ivSing1, ivSing2, ivSing3, ivSing4, ivSing5, ivSing6, ivSing7;
    private TextView tvTaskName;
    private CustomListView lvDailyTasks;
    private TextView tvPower;
    /**
     * Consecutive sign-in count from the server, 0 when the server sends an empty string; onClick
     * submits keepSign + 1 as the day being signed.
     */
    private int keepSign = 0;
    /**
     * Set to 3 when a daily task's button opens a task; onActivityResult compares it with
     * Daily_Task_Code to reload the daily list, and since it stays 3 afterward every later result
     * also reloads that list.
     */
    private int upTaskList;

    /**
     * Runs on the main thread; code 10 refreshes power profit and passes true to
     * setVipViewAndData, which hides the plan grid and buy button without loading the plan list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(MessageEvent event) {
        int code = event.getCode();
        if (code == 10) {
            mPresenter.getUserPowerProfit();
            setVipViewAndData(true);

        }
    }

    /**
     * Opts this screen in to event-bus registration, which receiveEvent depends on to get any
     * events.
     */
    @Override
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task;
    }

    /**
     * Besides building the presenter bound to this view, tints the status bar with the blue color
     * resource.
     */
    @Override
    protected TaskPresenter createPresenter() {
        StatusBarUtil.setColor(TaskActivity.this, ContextCompat.getColor(mContext,R.color.blue));
         return new TaskPresenter(this);
    }


    /**
     * The daily task adapter is created here; until it exists notifyDailyTaskAdapterDataChang
     * keeps the list hidden instead of filling it.
     */
    @Override
    protected void initView() {
        StatusBarUtil.setTranslucentForImageView(this, null);
        civIcon = findViewById(R.id.civ_icon);
        tvPower = findViewById(R.id.tv_power);
        tbvTask = findViewById(R.id.tbv_task);
        tvDailySign = findViewById(R.id.tv_daily_sign);
        ivSing1 = findViewById(R.id.iv_sing_1);
        ivSing2 = findViewById(R.id.iv_sing_2);
        ivSing3 = findViewById(R.id.iv_sing_3);
        ivSing4 = findViewById(R.id.iv_sing_4);
        ivSing5 = findViewById(R.id.iv_sing_5);
        ivSing6 = findViewById(R.id.iv_sing_6);
        ivSing7 = findViewById(R.id.iv_sing_7);
        tvTaskName = findViewById(R.id.tv_task_name);
        lvDailyTasks = findViewById(R.id.lv_daily_tasks);
        initCenterView();
        dayTaskAdapter = new DayTaskAdapter();
        lvDailyTasks.setAdapter(dayTaskAdapter);
    }

    private TextView tvProfitUpNumber;
    private TextView tvVipEndTime;
    /**
     * Four bottom labels for the chart: the localized ordinary-level label, then V1 to V3, in the
     * same order as the four profit values passed in notifyTopView.
     */
    private String [] dataType = new String[]{MainApp.getContext().getResources().getString(R.string.ordinary), "V1", "V2", "V3"};
    private TestRectView viewRect;
    private GridView gvLevel;
    private Button btnBuy;
    /**
     * Seeds the VIP chart with the user's head image, the labels, a zero sum and a starting people
     * count; notifySum and notifyTopView replace the number values once the presenter answers.
     */
    private void initCenterView(){
        tvProfitUpNumber = findViewById(R.id.tv_profit_up_number);
        tvVipEndTime = findViewById(R.id.tv_vip_end_time);
        viewRect = findViewById(R.id.view_rect);
        viewRect.setDataList(TaskActivity.this,SpUtil.readUserBean().getHeadImg());
        // 底部文字列表 String[]
        viewRect.setBottomList(dataType);
        // 设置中间数字融总数   double类型
        viewRect.setCurrenNum(0.0);
        // 设置当前人数总数   long类型
        viewRect.setPeopleNum(366551111L);
        gvLevel = findViewById(R.id.gv_level);
        btnBuy = findViewById(R.id.btn_buy);

    }

    /** 任务列表 */
    private DayTaskAdapter dayTaskAdapter;

    @Override
    protected void initEvent() {
        tvDailySign.setOnClickListener(this);
        // Opens the recommended task by its code, which stays "" until
        // notifyRecommendTaskAdapterDataChang stores the first recommended task's code.
        tvTaskName.setOnClickListener(view -> TaskUtil.jumpActivity(TaskActivity.this, recommendTaskCode));
        tbvTask.ivRight.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", HttpUrl.webViewTaskRecordUrl);
            bundle.putString("webViewTitle", getString(R.string.task_record));
            startActivity(MyWebViewActivity.class,bundle);
        });
        // Taps are ignored until the plan list has produced a selection; the loading dialog and
        // disabled button last until notifyBuyCurrency or notifyBuyFail turns them back, so
        // repeated taps cannot send a second purchase request.
        btnBuy.setOnClickListener(view -> {
            if(levelAdapter == null || selectVipLevelDayBean == null){
                return;
            }
            showLoadingDialog();
            btnBuy.setEnabled(false);
        mPresenter.getVipLevelCurrency(selectVipLevelDayBean.getLevelId(),selectVipLevelDayBean.getLevel(),selectVipLevelDayBean.getDays(),selectVipLevelDayBean.getName());
        });
        // Grid cells exist only after setVipViewAndData(false) attached levelAdapter, so the
        // selection can be forwarded to it directly.
        gvLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                levelAdapter.setSelectPosition(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ddddd","-------onResume----------");
    }

    @Override
    protected void initTitleBar() {
        tbvTask.setTitle(this, true ,getString(R.string.task_center), null);
        tbvTask.ivRight.setImageResource(R.drawable.ic_power_record);
    }

    /**
     * Each request answers through its own notify method; the avatar is drawn from
     * Constants.userHeadImg right away without waiting for any of them.
     */
    @Override
    protected void initData() {
        mPresenter.sendSignRewardInfo();
        GlideUtils.loadMyHeadImg(Constants.userHeadImg, civIcon);
        mPresenter.sendReqDailyTaskDate();
        mPresenter.sendReqRecommendTaskDate();
        mPresenter.getUserPowerProfit();
        mPresenter.getVipLevel();
        mPresenter.getVipLevelCount();

    }

    /**
     * true means the user already has a VIP level: the grid and buy button are hidden. false
     * requests the plan list and attaches a new empty adapter; the grid and button become visible
     * only when MyLevelAdapter.setData receives a non-empty list.
     */
    private void setVipViewAndData(boolean vipLevel) {
        if(vipLevel){
            gvLevel.setVisibility(View.GONE);
            btnBuy.setVisibility(View.GONE);
        }else{
            mPresenter.getVipLevelList();
            levelAdapter = new MyLevelAdapter();
            gvLevel.setAdapter(levelAdapter);
        }
    }

    /**
     * Signed today shows the reward for day keepSign; otherwise it previews the next day's reward,
     * e.g. keepSign 2 and not signed looks up day 3. Any exception from the lookup or formatting
     * is swallowed, leaving the old text.
     */
    private void setPowerText(boolean todaySigned) {
        try {
            tvPower.setText(String.format(getString(todaySigned ? R.string.today_sign_in_get_power : R.string.today_sign_in), mPresenter.getDailyRewardNum(todaySigned ? keepSign : keepSign + 1)));
        } catch (Exception e) {

        }
    }

    Dialog dialog;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_daily_sign) {
            // Acts only while the label reads the daily-sign string; the label becomes the signed
            // string when notifySignInfoSuccess reports a sign-in or the success dialog is closed.
            // The view stays unclickable until notifySignFail allows a retry.
            if (tvDailySign.getText().toString().equals(getString(R.string.daily_sign))) {
                    tvDailySign.setClickable(false);
                    mPresenter.sendSign(keepSign + 1, DateUtil.getCurrentTime());
            }
        }
    }


    @Override
    public void notifySignInfoSuccess(SignInfoBean signInfoBean) {
        //签到状态
        tvDailySign.setText(getString(signInfoBean.isSignStatus() ? R.string.signed : R.string.daily_sign));
        // An empty string counts as 0; any other non-numeric value makes parseInt throw
        // NumberFormatException.
        keepSign = signInfoBean.getKeepSign().isEmpty() ? 0 : Integer.parseInt(signInfoBean.getKeepSign());
        setPowerText(signInfoBean.isSignStatus());
        showKeepSingImgView();
    }

    /**
     * Marks the first keepSign icons with the signed image, capped at seven; e.g. keepSign 3 marks
     * ivSing1 to ivSing3. Icons are only ever set to the signed image here, never cleared.
     */
    private void showKeepSingImgView() {
        if (keepSign >= 1) {
            setKeepSingImag(ivSing1);
            if (keepSign >= 2) {
                setKeepSingImag(ivSing2);
            }
            if (keepSign >= 3) {
                setKeepSingImag(ivSing3);
            }
            if (keepSign >= 4) {
                setKeepSingImag(ivSing4);
            }
            if (keepSign >= 5) {
                setKeepSingImag(ivSing5);
            }
            if (keepSign >= 6) {
                setKeepSingImag(ivSing6);
            }
            if (keepSign >= 7) {
                setKeepSingImag(ivSing7);
            }
        }
    }

    private void setKeepSingImag(ImageView iv) {
        iv.setImageResource(R.drawable.ic_task_singed_in);
    }

    /**
     * Adopts the server's new count before the dialog reads it, sends an analytics event, then
     * shows the reward dialog and refreshes the power text and icons as signed.
     */
    @Override
    public void notifySignSuccess(int keepSign, int powerReward) {
        this.keepSign = keepSign;
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
        showSignSuccessDialog(powerReward);
        setPowerText(true);
        showKeepSingImgView();
    }

    /**
     * Restores clickability removed in onClick so the user can try again.
     */
    @Override
    public void notifySignFail(String errorMsg) {
        tvDailySign.setClickable(true);
        ToastUtil.show(mContext, errorMsg);
    }

    /**
     * The list is shown only when the adapter exists and the presenter's daily list has entries;
     * otherwise it is hidden.
     */
    @Override
    public void notifyDailyTaskAdapterDataChang() {
        if (dayTaskAdapter != null && mPresenter.getDailyTaskBeanList().isEmpty() == false) {
            lvDailyTasks.setVisibility(View.VISIBLE);
            dayTaskAdapter.setListData();
        } else {
            lvDailyTasks.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyGrowthTaskAdapterDataChang() {

    }

    private MyLevelAdapter levelAdapter;

    /**
     * Ignored when no adapter was attached, which happens when the user already has a VIP level,
     * or when the list is null.
     */
    @Override
    public void notifyUpdateVipLevelList(ArrayList<VipLevelDayBean> vipLevelDayBeans) {
        if(levelAdapter != null && vipLevelDayBeans != null){
            levelAdapter.setData(vipLevelDayBeans);
        }

    }

    @Override
    public void notifyUserLevelInfo(int level) {

    }

    /**
     * The loading state and button are restored first, so a null day list still leaves the screen
     * usable even though no dialog opens.
     */
    @Override
    public void notifyBuyCurrency(String id, int amount, String orderNo, String levelName, ArrayList<ConfigDayListBean> dayListBeans) {
        closeLoadingDialog();
        btnBuy.setEnabled(true);
        if(dayListBeans == null){
            return;
        }
        new BuyVipDialog(TaskActivity.this, dayListBeans,id, amount,  orderNo,  levelName).show();
    }

    @Override
    public void notifyBuyFail(String msg) {
        closeLoadingDialog();
        btnBuy.setEnabled(true);
        MyToast.showCenterToast(msg);
    }

    /**
     * A null bean means no VIP level, which triggers the plan list; a non-null bean hides
     * purchasing and shows the level in the chart plus the formatted expiry time.
     */
    @Override
    public void notifyVipLevel(VipUserLevelBean vipUserLevelBean) {
        setVipViewAndData(vipUserLevelBean != null);
        if (vipUserLevelBean != null) {
            viewRect.setVipTopLevelInfo(vipUserLevelBean.getLevel(),vipUserLevelBean.getName());
            tvVipEndTime.setText(String.format(getResources().getString(R.string.v_level_vip_end_time), vipUserLevelBean.getExpiresAt()));
            tvVipEndTime.setVisibility(View.VISIBLE);
        }
    }
    private VipLevelDayBean selectVipLevelDayBean;

    @Override
    public void notifyTopView(LevelCountBean levelCountBean) {
        if (levelCountBean != null) {
            //特权加成
            tvProfitUpNumber.setText(levelCountBean.getIncomePromoteRate());
            // The user count arrives as a string; a non-numeric value makes parseLong throw.
            viewRect.setPeopleNum(Long.parseLong(levelCountBean.getVipUserNum()));
            // The same four per-level profit values, ordinary level first, feed both the chart
            // bars and the chart numbers.
            viewRect.setSimList(levelCountBean.getProfitV0(),levelCountBean.getProfitV1(),levelCountBean.getProfitV2(),levelCountBean.getProfitV3());
            viewRect.setNumberList(levelCountBean.getProfitV0(),levelCountBean.getProfitV1(),levelCountBean.getProfitV2(),levelCountBean.getProfitV3());
        }
    }

    @Override
    public void notifyRecommendTaskAdapterDataChang() {
        // Only the first recommended task is used: its name fills the title and its code is kept
        // for the title's click handler.
        if (mPresenter.getRecommendTaskBeanList().isEmpty() == false) {
            TaskBean recommendTaskBean = (TaskBean) mPresenter.getRecommendTaskBeanList().get(0);
            tvTaskName.setText(recommendTaskBean.getTaskName());
            recommendTaskCode = recommendTaskBean.getCode();
            String amountStr = recommendTaskBean.getAmount();
            if (amountStr != null && !amountStr.isEmpty() && !amountStr.equals("0")) {
                BigDecimal amount = new BigDecimal(amountStr);
                String amountStrWithUnit;
                if (TextUtils.equals(recommendTaskBean.getCurrency(), "BTC")) {
                    amountStrWithUnit = amount.multiply(WaterView.HUNDRED_MILLION).setScale(0).toPlainString() + getString(R.string.satoshis);
                } else {
                    amountStrWithUnit = amount.setScale(4, BigDecimal.ROUND_HALF_UP).toPlainString() + " " + recommendTaskBean.getCurrency();
                }
            }
        }
    }

    @Override
    public void notifySum(Double data) {
        viewRect.setCurrenNum(data);
    }


    /**
     * 签到成功弹窗
     */
    private void showSignSuccessDialog(int powerReward) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(this,
                R.style.DialogStyleTransparent);
        View inflate = LayoutInflater.from(this).inflate(
                R.layout.view_sign_success, null);
        dialog.setContentView(inflate);
        TextView tvSignDay = (TextView) inflate.findViewById(R.id.tv_sign_day);
        TextView tvGetPower = (TextView) inflate.findViewById(R.id.tv_get_power);
        // keepSign has already been updated by notifySignSuccess, so this shows the new streak
        // length.
        tvSignDay.setText(keepSign + "");
        tvGetPower.setText("+" + powerReward);

        View viewCloseSuccess = inflate.findViewById(com.icctoro.xasq.R.id.iv_close);
        viewCloseSuccess.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            setPowerText(true);
            tvDailySign.setText(getString(R.string.signed));
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /** 任务列表展示的Adapter */
    private class DayTaskAdapter extends BaseListAdapter<TaskBean> {

        /**
         * Replaces the adapter's data with the presenter's current daily list and redraws the
         * list.
         */
        public void setListData() {
            setData(mPresenter.getDailyTaskBeanList());
            notifyDataSetChanged();
        }

        @Override
        protected DayTaskAdapter.ViewHolder onCreateViewHolder(int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_task, null);
            return new DayTaskAdapter.ViewHolder(view);
        }

        @Override
        protected void onBindViewHolder(BaseListAdapter<TaskBean>.ViewHolder holderTemp, int position) {
            DayTaskAdapter.ViewHolder holder = (DayTaskAdapter.ViewHolder) holderTemp;

            TaskBean taskBean = (TaskBean) getItem(position);
            // Inline SVG data URIs are decoded and drawn with Sharp after removing stroke="none"
            // attributes; any other value is loaded as an image through GlideUtils. A decode or
            // render failure is only printed, and the icon keeps whatever it showed before.
            if (taskBean.getCurrencyIcon().contains("data:image/svg+xml;base64,")) {
                String data = Base64ImgeUtil.fetchByBase64Str(taskBean.getCurrencyIcon());
                if (data != null) {
                    if (data.contains("stroke=\"none\"")) data = data.replace("stroke=\"none\"", "");
                    try {
                        Sharp.loadString(data).into(holder.ivCurrency);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                GlideUtils.loadDontAnimate(taskBean.getCurrencyIcon(), holder.ivCurrency);
            }

            holder.tvTitle.setText(taskBean.getTaskName());
            // A task with zero power hides its power row.
            if (taskBean.getPower() == 0) {
                holder.llPower.setVisibility(View.GONE);
            } else {
                holder.tvPower.setText("+" + taskBean.getPower() + getString(R.string.power));
                holder.llPower.setVisibility(View.VISIBLE);
            }
            String amountStr = taskBean.getAmount();
            // A null or empty amount counts as zero. A zero amount hides the currency row.
            BigDecimal amount = TextUtils.isEmpty(amountStr) ? BigDecimal.ZERO : new BigDecimal(amountStr);
            if (amount.compareTo(BigDecimal.ZERO) == 0) {
                holder.decLlCurrency.setVisibility(View.GONE);
            } else {
                String amountStrWithUnit;
                // BTC amounts are shown as whole satoshis by multiplying by
                // WaterView.HUNDRED_MILLION; setScale(0) has no rounding mode, so it throws
                // ArithmeticException if the product still has a fractional part.
                if (TextUtils.equals(taskBean.getCurrency(), "BTC")) {
                    amountStrWithUnit = amount.multiply(WaterView.HUNDRED_MILLION).setScale(0).toPlainString() + getString(R.string.satoshis);
                } else {
                    // Other currencies are rounded half-up to four decimals and followed by the
                    // currency code, e.g. "1.23456" becomes "1.2346 " plus the code.
                    amountStrWithUnit = amount.setScale(4, BigDecimal.ROUND_HALF_UP).toPlainString() + " " + taskBean.getCurrency();
                }
                holder.tvCurrency.setText("+" + amountStrWithUnit);
                holder.decLlCurrency.setVisibility(View.VISIBLE);
            }


            // 显示已完成或未完成操作
            if (taskBean.isFinished()) {
                holder.btnGoFinish.setText(getResources().getString(R.string.finished));
                holder.btnGoFinish.setBackgroundResource(R.drawable.btn_login_gray);
            } else {
                holder.btnGoFinish.setText(getResources().getString(R.string.go_finish));
                holder.btnGoFinish.setBackgroundResource(R.drawable.btn_login_blue);
            }
            // Storing 3 marks a daily task as the one opened, so onActivityResult reloads the
            // daily list on return.
            holder.btnGoFinish.setOnClickListener(view -> {
                upTaskList = 3;
                TaskUtil.jumpActivity(TaskActivity.this,taskBean.getCode());
            });
        }

        /**
         * 任务列表类的ViewHolder定义
         */
        private class ViewHolder extends BaseListAdapter<TaskBean>.ViewHolder {
            private ImageView ivCurrency;
            private TextView tvTitle;
            private LinearLayout llPower;
            private TextView tvPower;
            private LinearLayout decLlCurrency;
            private TextView tvCurrency;
            private Button btnGoFinish;


            private ViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(com.icctoro.xasq.R.id.tv_title);
                tvPower = (TextView) itemView.findViewById(R.id.tv_power);
                decLlCurrency = (LinearLayout) itemView.findViewById(R.id.dec_ll_currency);
                llPower = (LinearLayout) itemView.findViewById(R.id.dec_ll_power);
                ivCurrency = (ImageView) itemView.findViewById(R.id.iv_currency);
                tvCurrency = (TextView) itemView.findViewById(com.icctoro.xasq.R.id.tv_currency);
                btnGoFinish = (Button) itemView.findViewById(R.id.btn_go_finish);
            }
        }
    }



    private final int Recommend_Task_Code = 1;
    private final int Growth_Task_Code = 2;
    /**
     * onActivityResult compares upTaskList with Daily_Task_Code; the daily task button sets the
     * matching literal 3.
     */
    private final int Daily_Task_Code = 3;

    private String recommendTaskCode = "";
    /**
     * STRATEGY_REQUEST_CODE reloads the strategy tasks and avatar, REQUEST_CODE the avatar only;
     * the daily list reload depends on upTaskList, not on requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新策略任务
        if (requestCode == STRATEGY_REQUEST_CODE) {
            mPresenter.getTaskStrategy();
        }
        //刷新头像
        if (requestCode == REQUEST_CODE || requestCode == STRATEGY_REQUEST_CODE) {
            GlideUtils.loadMyHeadImg(Constants.userHeadImg, civIcon);
        }
        if (upTaskList == Daily_Task_Code) {
            mPresenter.sendReqDailyTaskDate();
        }
    }

    /**
     * Holds the plan list and the selected index; selecting writes the outer selectVipLevelDayBean
     * and the buy button text, which the buy click reads.
     */
    private class MyLevelAdapter extends BaseAdapter {

        private int selectPosition;
        private ArrayList<VipLevelDayBean> vipLevelDayBeans;

        /**
         * Requires data to be set, since get throws on an empty or missing list; the button text
         * combines the plan name with its day count and the day unit.
         */
        void setSelectPosition(int selectPosition){
                this.selectPosition = selectPosition;
            selectVipLevelDayBean = vipLevelDayBeans.get(selectPosition);
            btnBuy.setText(String.format(getString(R.string.buy_level_day),selectVipLevelDayBean.getName(),selectVipLevelDayBean.getDays() + getString(R.string.day)));
                notifyDataSetChanged();
        }

        /**
         * A null or empty list leaves the old data and the hidden grid and button untouched;
         * otherwise the grid and button show and the first plan is selected.
         */
        private void setData(ArrayList<VipLevelDayBean> vipLevelDayBeans){
            if(vipLevelDayBeans == null || vipLevelDayBeans.isEmpty()){
                return;
            }
            this.vipLevelDayBeans = vipLevelDayBeans;
            gvLevel.setVisibility(View.VISIBLE);
            btnBuy.setVisibility(View.VISIBLE);
            setSelectPosition(0);
        }
        @Override
        public int getCount() {
            return vipLevelDayBeans == null ? 0 :vipLevelDayBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return vipLevelDayBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Cells are reused through the view tag. Each bind first applies the level's default
         * background and icon, then the selected background for the selected index; levels other
         * than 1 to 3 keep whatever a reused cell last showed.
         */
        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view == null){
                view = LayoutInflater.from(TaskActivity.this).inflate(R.layout.item_level,null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            VipLevelDayBean vipLevelDayBean = (VipLevelDayBean) getItem(pos);
            switch (vipLevelDayBean.getLevel()){
                case 1:
                    holder.ivVipLevel.setImageResource(R.drawable.ic_lv_1);
                    holder.llLevel.setBackgroundResource(R.drawable.bg_def_lv_1);
                break;
                case 2:
                    holder.ivVipLevel.setImageResource(R.drawable.ic_lv_2);
                    holder.llLevel.setBackgroundResource(R.drawable.bg_def_lv_2);

                    break;
                case 3:
                    holder.ivVipLevel.setImageResource(R.drawable.ic_lv_3);
                    holder.llLevel.setBackgroundResource(R.drawable.bg_def_lv_3);
                    break;
            }
            // A non-empty icon URL in Constants.vipLevelIconMap for this level replaces the local
            // level drawable.
            String key = vipLevelDayBean.getLevel() + "";
            if (Constants.vipLevelIconMap.containsKey(key)) {
                String url = Constants.vipLevelIconMap.get(key);
                if (url != null && !url.isEmpty()) {
                    //level icon
                    GlideUtils.loadDontAnimate(url, holder.ivVipLevel);
                }
            }
            if(pos == selectPosition){
                switch (vipLevelDayBean.getLevel()){
                    case 1:
                        holder.llLevel.setBackgroundResource(R.drawable.bg_select_lv_1);
                        break;
                    case 2:
                        holder.llLevel.setBackgroundResource(R.drawable.bg_select_lv_2);

                        break;
                    case 3:
                        holder.llLevel.setBackgroundResource(R.drawable.bg_select_lv_3);
                        break;
                }

            }
            // INVISIBLE rather than GONE keeps the tag's layout space when a plan has no tag.
            if(vipLevelDayBean.getTag() == null || vipLevelDayBean.getTag().isEmpty()){
                holder.tvTagMaster.setVisibility(View.INVISIBLE);
            }else{
                holder.tvTagMaster.setVisibility(View.VISIBLE);
                holder.tvTagMaster.setText(vipLevelDayBean.getTag());
            }
            holder.tvVipDay.setText(vipLevelDayBean.getDays() + getString(R.string.day));
            // The price is the plan amount times the currency's rate, formatted to two places,
            // e.g. amount "10" and rate "0.5" give 5.00; a parse failure or unknown currency
            // leaves the previous text.
            if (Constants.currencyPriceMap.containsKey(vipLevelDayBean.getCurrency())) {
                RateBean rateBean = Constants.currencyPriceMap.get(vipLevelDayBean.getCurrency());
                try {
                    //第一行 第一列（美金金额）
                holder.tvMoneyCenterItalic.setText(ViewUtil.INSTANCE.getFormat(2).format(Double.parseDouble(vipLevelDayBean.getAmount()) * Double.parseDouble(rateBean.getRate())) + " ");
                } catch (Exception e) {}
            }
            //第二行 第一列（每日释放）
            holder.tvDailyDeliveryItalic.setText(vipLevelDayBean.getDailyBlockNum()  + " ");
            //第三行 第一列（获得分润）
            holder.tvProfitItalic.setText(vipLevelDayBean.getProfit()  + " ");
            return view;
        }

        /**
         * Looks up the seven views once per inflated cell so reused cells skip findViewById.
         */
        class ViewHolder {
            private ImageView ivVipLevel;
            private LinearLayout llLevel;
            private TextView tvTagMaster;
            private TextView tvVipDay;
            private TextView tvMoneyCenterItalic;
            private TextView tvDailyDeliveryItalic;
            private TextView tvProfitItalic;

            ViewHolder(View itemView) {
                ivVipLevel = itemView.findViewById(R.id.iv_vip_level);
                llLevel = itemView.findViewById(R.id.ll_level);
                tvTagMaster = itemView.findViewById(R.id.tv_tag_master);
                tvVipDay = itemView.findViewById(R.id.tv_vip_day);
                tvMoneyCenterItalic = itemView.findViewById(R.id.tv_money_center_italic);
                tvDailyDeliveryItalic = itemView.findViewById(R.id.tv_daily_delivery_italic);
                tvProfitItalic = itemView.findViewById(R.id.tv_profit_italic);
            }
        }
    }
}
