/*
 * Presenter for a home screen's mining and wallet totals, top tabs, activity entries and reward
 * bubbles. It fetches currency rates once into the shared Constants.currencyPriceMap. From those
 * rates, it converts mining profit into a USDT total and wallet balances into a BTC total. The
 * rate request and the mining request call each other, so either entry point ends with both done.
 * Top tabs come from the network or a local database; background threads write and read the
 * database, and a handler notifies the view. Each result reaches the view through a notify method.
 */
package com.valsalio.didi.main.home;

import android.os.Handler;
import android.view.View;

import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.config.Constants;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.model.BannerBean;
import com.valsalio.didi.model.GetRewardReturnBean;
import com.valsalio.didi.model.HomeMiningStatusBean;
import com.valsalio.didi.model.InviteCodeBean;
import com.valsalio.didi.model.MyWalletBean;
import com.valsalio.didi.model.RateBean;
import com.valsalio.didi.model.RewardBean;
import com.valsalio.didi.model.UserLevelBean;
import com.valsalio.didi.utils.BigDecimalUtl;
import com.valsalio.didi.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class CenterAddPresenter extends BasePresenter<CenterAddContract.View> implements CenterAddContract.Presenter {

    /**
     * Message code the handler answers by asking the view to redraw its tabs.
     */
    private final int homeTopTabWhat = 0x002;

    private List<BannerBean> bannerBeanList = new ArrayList<>();
    private List<String> bannerUrlList = new ArrayList<>();
    private List<BannerBean> homeTopTabBeanList = new ArrayList<>();
    private List<BannerBean> activityBeanList = new ArrayList<>();
    /**
     * Profit total in USDT. 0 means not yet computed, which tells reqGetCurrencyPrice to start the
     * mining request once rates arrive.
     */
    private double usdtSum = 0;
    /**
     * BTC value of the wallet. 0 likewise makes reqGetCurrencyPrice start the wallet request after
     * rates arrive.
     */
    private double myWalletToBTCSum = 0;
    private UserLevelBean userLevelBean;


    /**
     * 轮播图保存本地数据库
     * @param bannerUrlList
     */
    private void saveToHomeBannerDb(List<String> bannerUrlList) {
        // Runs on a new thread so database writes stay off the caller's thread; nothing waits for
        // it to finish.
        new Thread(() -> HomeBannerDB.getInstance().putList(bannerUrlList)).start();
    }

    private void saveToHomeTopTabDb(List<BannerBean> homeTopTabBeanList) {
        new Thread(() -> HomeTopTabDB.getInstance().putList(homeTopTabBeanList)).start();
    }

    /**
     * Reads the cached tabs on a worker thread, then posts to the handler so the list swap and the
     * homeTopTabWhat message happen on the handler's thread.
     */
    public void geHomeTopTabFromDb() {
        new Thread(() -> {
            List<BannerBean> dbList = HomeTopTabDB.getInstance().getList();
            handler.post(() -> {
                if (homeTopTabBeanList == null) {
                    homeTopTabBeanList = new ArrayList<>();
                } else {
                    homeTopTabBeanList.clear();
                }
                homeTopTabBeanList = dbList;
                handler.sendEmptyMessage(homeTopTabWhat);
            });
        }).start();
    }

    /**
     * Built without an explicit Looper, so it is bound to the thread that constructs the
     * presenter.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case homeTopTabWhat:
                if (getView() != null) {
                    getView().notifyTopBottomTab();
                }
                break;
        }
        return false;
    });

    public void reqGetCurrencyPrice() {

        // While the shared map holds any rate, later calls return at once, so rates are fetched
        // only while it is empty.
        if (!Constants.currencyPriceMap.isEmpty()) {
            return;
        }

        addSubscribe(create(ApiService.class).getRate(), new BaseObserver<ArrayList<RateBean>>(getView()) {
            @Override
            public void onSuccess(ArrayList<RateBean> rateBeans) {

                if (rateBeans == null || rateBeans.isEmpty()) {
                    return;
                }

                for (int i = 0; i < rateBeans.size(); i++) {
                    RateBean rateBean = rateBeans.get(i);
                    // Only type "1" rates are kept, keyed by their non-USD currency. A USD-based
                    // rate of 4 is stored inverted as 1/4 = 0.25000000; a rate whose target is USD
                    // is stored as is. This way the USD side is on the same end for every entry.
                    if ("1".equals(rateBean.getType())) {
                        if (rateBean.getBaseCurrency().equals("USD")) {
                            String rate = BigDecimalUtl.div("1.00000000", rateBean.getRate(), 8);
                            rateBean.setRate(rate);
                            Constants.currencyPriceMap.put(rateBean.getObjCurrency(), rateBean);
                        } else if (rateBean.getObjCurrency().equals("USD")) {
                            Constants.currencyPriceMap.put(rateBean.getBaseCurrency(), rateBean);
                        }
                    }
                }


                if (Constants.currencyPriceMap.isEmpty()) {
                    return;
                }

                // Restarts any total still at 0. With the map now filled, these calls go straight
                // to their requests.
                if (usdtSum == 0) {
                    getReqMiningStatus();
                }
                if (myWalletToBTCSum == 0) {
                    getReqTotalBtcNum();
                }

            }
        });


    }

    /**
     * 计算我的矿池所有的挖矿收益
     */
    @Override
    public void getReqMiningStatus() {

        // With no rates yet, the rate fetch is started instead. Its callback calls back here while
        // usdtSum is still 0 and rates were stored.
        if (Constants.currencyPriceMap.isEmpty()) {
            reqGetCurrencyPrice();
            return;
        }

        // No request is made without a saved user id, or when the shared config does not enable
        // the top view.
        if (SpUtil.getUserId().isEmpty() || !isShowTopView()) {
            return;
        }
        addSubscribe(create(ApiService.class).getHomeMiningStatus("https://app.example/api/comm/v2/mining/status"), new BaseObserver<ArrayList<HomeMiningStatusBean>>(getView()) {
            @Override
            public void onSuccess(ArrayList<HomeMiningStatusBean> homeMiningStatusBeans) {

                if (homeMiningStatusBeans != null && !homeMiningStatusBeans.isEmpty()) {
                    usdtSum = 0;
                    for (int i = 0; i < homeMiningStatusBeans.size(); i++) {
                        HomeMiningStatusBean bean = homeMiningStatusBeans.get(i);

                        // Currencies without a rate add nothing to the sum.
                        if (Constants.currencyPriceMap.isEmpty() || !Constants.currencyPriceMap.containsKey(bean.getCurrency())) {
                            continue;
                        }
                        RateBean rateBean = Constants.currencyPriceMap.get(bean.getCurrency());

                        // Converts profit to USD, then to USDT. A profit of 2 at rate 3.0, with a
                        // USDT rate of 1.5, adds 2*3.0/1.5 = 4.0. A map without a "USDT" entry
                        // makes requireNonNull throw.
                        usdtSum = usdtSum + Double.parseDouble(bean.getProfit()) * Double.parseDouble(rateBean.getRate()) / Double.parseDouble(Objects.requireNonNull(Constants.currencyPriceMap.get("USDT")).getRate());

                    }
                }

                // An empty string tells the view there is no total; requireNonNull throws if
                // getView() returns null.
                Objects.requireNonNull(getView()).notifyMiningBtc(usdtSum != 0 ? usdtSum + "" : "");
            }
        });
    }

    /**
     * 获取活动页数据
     */
    @Override
    public void getReqActivityData() {
        HashMap<String, Object> mParams = new HashMap<>();
        mParams.put("type", 3);
        addSubscribe(create(ApiService.class).getBanner(mParams), new BaseObserver<ArrayList<BannerBean>>(getView()) {
            @Override
            public void onSuccess(ArrayList<BannerBean> strings) {
                // A null or empty reply keeps the previous list, but the view is still notified.
                if (strings != null && !strings.isEmpty()) {
                    activityBeanList.clear();
                    activityBeanList = strings;
                }
                Objects.requireNonNull(getView()).notifyActivity();
            }
        });
    }

    /**
     * 计算用户的总持仓
     */
    @Override
    public void getReqTotalBtcNum() {
        if (SpUtil.getUserId().isEmpty() || !isShowTopView()) {
            return;
        }
        addSubscribe(create(ApiService.class).getAssetsList("https://app.example/api/comm/capital/statistics"), new BaseObserver<List<MyWalletBean>>(getView()) {
            @Override
            public void onSuccess(List<MyWalletBean> coinData) {

                if (coinData == null) {
                    return;
                }

                myWalletToBTCSum = 0;

                for (int i = 0; i < coinData.size(); i++) {

                    double btc = 0;
                    MyWalletBean bean = coinData.get(i);
                    // A wallet currency counts only when both its rate and the BTC rate exist;
                    // otherwise it adds 0.
                    if (!Constants.currencyPriceMap.isEmpty() && Constants.currencyPriceMap.containsKey("BTC") && Constants.currencyPriceMap.containsKey(bean.getCurrency())) {
                        RateBean rateBean = Constants.currencyPriceMap.get(bean.getCurrency());
                        double dAmount = Double.parseDouble(bean.getAmount());
                        double dRate = Double.parseDouble(rateBean.getRate());
                        double dUsdtRate = Double.parseDouble(Objects.requireNonNull(Constants.currencyPriceMap.get("BTC")).getRate());
                        // An amount of 0.5 at rate 40000, with a BTC rate of 20000, gives
                        // 0.5*40000/20000 = 1.0 BTC.
                        btc = dAmount * dRate / dUsdtRate;
                    }
                    myWalletToBTCSum += btc;

                }

                // Locale.ENGLISH keeps a dot as the decimal separator in any device language, e.g.
                // 1.0 becomes "1.00000000". The string is saved to preferences before the view is
                // told.
                String totalBtc = String.format(Locale.ENGLISH, "%.8f", myWalletToBTCSum);

                SpUtil.setTotalWalletToBTCSum(totalBtc);

                // Exceptions from a null view or from its notify are swallowed, so the saved total
                // stands either way.
                try {
                    Objects.requireNonNull(getView()).notifyTotalBtc(totalBtc);
                } catch (Exception e) {

                }
            }
        });

    }


    @Override
    public void getReqHomeTopTabData() {

        //额外配置项
        if (!isShowTopView()) {
            return;
        }

        if (homeTopTabBeanList == null) {
            homeTopTabBeanList = new ArrayList<>();
        }

        // Tabs already loaded from the database or an earlier reply are reused without a network
        // call.
        if (!homeTopTabBeanList.isEmpty()) {
            Objects.requireNonNull(getView()).notifyTopBottomTab();
            return;
        }


        HashMap<String, Object> params = new HashMap<>();
        /* 请求首页Tab图标 */
        params.put("type", 4);
        params.put("location", 3);

        addSubscribe(create(ApiService.class).getBanner(params), new BaseObserver<ArrayList<BannerBean>>(getView()) {
            @Override
            public void onSuccess(ArrayList<BannerBean> bannerBeans) {
                // An empty reply keeps the current tabs and does not notify. A non-empty one
                // replaces the list and is written to the database in the background.
                if (bannerBeans == null || bannerBeans.isEmpty()) {
                    return;
                }
                homeTopTabBeanList.clear();
                homeTopTabBeanList = bannerBeans;
                saveToHomeTopTabDb(homeTopTabBeanList);
                Objects.requireNonNull(getView()).notifyTopBottomTab();
            }
        });

    }

    public UserLevelBean getUserLevelBean() {
        return userLevelBean;
    }

    @Override
    public void getReqUserLevelInfo() {

        addSubscribe(create(ApiService.class).getUserLevelInfo("https://app.example/api/comm/power/upinfo"), new BaseObserver<UserLevelBean>(getView()) {
            @Override
            public void onSuccess(UserLevelBean bean) {
                userLevelBean = bean;
                Objects.requireNonNull(getView()).notifyUserLevelInfo();
            }
        });

       // The invite code request starts right after the level request is queued, not after it
       // completes.
       getInviteCode();

    }

    private void getInviteCode() {

        // Fetched only while no invite code is saved in preferences.
        if(!SpUtil.getInviteCode().isEmpty()){
            return;
        }

        addSubscribe(create(ApiService.class).getInviteCode("https://app.example/api/user/invite/qrcode"), new BaseObserver<InviteCodeBean>(getView()) {
            @Override
            public void onSuccess(InviteCodeBean bean) {
               //邀请码
                SpUtil.setInviteCode(bean.getInviteCode());

            }
        });
    }

    private void getBlockCurrencyUnclaimed() {
        addSubscribe(create(ApiService.class).getBlockCurrencyUnclaimed(), new BaseObserver<List<BlockCurrencyUnclaimedBean>>(getView()) {
            @Override
            public void onSuccess(List<BlockCurrencyUnclaimedBean> list) {
                Objects.requireNonNull(getView()).notifyBlockCurrencyUnclaimedChange(list);
            }
        });
    }

    @Override
    public void getReqRewardData() {

        getBlockCurrencyUnclaimed();

        // Logged-out users get five placeholder rewards. nextInt(4000)+1000+1 lies in 1001..5000
        // and is divided by 100000000; Double's string form then uses scientific notation, e.g.
        // 1001 gives "1.001E-5".
        if (SpUtil.getUserId().isEmpty()) {

            List<RewardBean> rewardBeans = new ArrayList<>();

            for (int i = 0; i < 5; i++) {
                int int_random = (new Random().nextInt(4000) + 1000) + 1;
                String s = int_random / 100000000D + "";
                RewardBean rewardBean = new RewardBean("1", s);
                rewardBeans.add(rewardBean);
            }

            Objects.requireNonNull(getView()).notifyPowerRewardDataChang(rewardBeans);
            return;
        }

        HashMap<String, Object> strategyIdMap = new HashMap<>();
        addSubscribe(create(ApiService.class).getPowerRewardList("https://app.example/api/comm/send/power", strategyIdMap), new BaseObserver<List<RewardBean>>(getView()) {
            @Override
            public void onSuccess(List<RewardBean> strings) {
                // A null reply leaves the view unchanged.
                if (strings != null) {
                    // Short replies are padded with RewardBean("0", "0.00000") entries up to five,
                    // matching the count of the logged-out placeholders.
                    if (strings.size() < 5) {
                        for (int i = strings.size(); i < 5; i++) {
                            strings.add(new RewardBean("0", "0.00000"));
                        }
                    }
                    Objects.requireNonNull(getView()).notifyPowerRewardDataChang(strings);
                }
            }
        });
    }

    /**
     * 领取区块币
     *
     * @param collectView
     * @param cycle
     */
    @Override
    public void sendReqCollectCurrency(View collectView, String cycle) {
        addSubscribe(create(ApiService.class).sendReqCollectCurrency("https://app.example/api/comm/area/takecurrency", cycle),
                new BaseObserver<GetRewardReturnBean>(getView()) {
                    @Override
                    public void onSuccess(GetRewardReturnBean bean) {
                        //重新请求一下钱包
                        getReqTotalBtcNum();
                        // Both refreshes start before the view is notified. The view gets back the
                        // tapped view together with the reply.
                        getBlockCurrencyUnclaimed();
                        Objects.requireNonNull(getView()).notifyCollectCurrencySuccess(collectView, bean);
                    }
                });
    }

    @Override
    public void getTaskStrategy() {

        // The reply is not used here.
        addSubscribe(create(ApiService.class).getTaskStrategy("https://app.example/api/comm/v2/task/view/strategy", "1012"), new BaseObserver<Object>(getView()) {
            @Override
            public void onSuccess(Object o) {
            }
        });

    }

    /**
     * True only when the shared config is loaded and its SHOW_MINE value is exactly "true".
     */
    private boolean isShowTopView() {
        return null != Constants.paramGetBean
                && Constants.paramGetBean.getSHOW_MINE().equals("true");
    }

    /**
     * These getters return a fresh empty list in place of null, so callers can iterate without a
     * check.
     */
    public List<BannerBean> getHomeTopTabBeanList() {
        return homeTopTabBeanList == null ? new ArrayList<>() : homeTopTabBeanList;
    }

    public List<String> getBannerUrlList() {
        return bannerUrlList == null ? new ArrayList<>() : bannerUrlList;
    }


    public List<BannerBean> getActivityBeanList() {
        return activityBeanList == null ? new ArrayList<>() : activityBeanList;
    }


}
