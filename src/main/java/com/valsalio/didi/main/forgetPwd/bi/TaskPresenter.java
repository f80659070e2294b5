/*
 * Fetches task lists, sign-in state, VIP levels, user level and profit through ApiService and
 * hands the results to a TaskContract.View. Every request follows the same steps: create the
 * Retrofit ApiService, run the call on the RxJava io scheduler, and deliver callbacks on the
 * Android main thread through a BaseObserver bound to the view. Some results are pushed straight
 * into view callbacks. The three task lists, the sign info and the daily reward map are kept in
 * fields, and the view reads the lists back through the getters after a notify callback. Sign-in
 * depends on call order: sendSignRewardInfo fills the reward map and then calls sendReqSignInfo,
 * and sendSign looks up its reward in that map.
 */
package com.valsalio.didi.main.forgetPwd.bi;

import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.base.BaseResponse;
import com.valsalio.didi.config.Constants;
import com.valsalio.didi.http.RetrofitClient;
import com.valsalio.didi.main.home.BaseObserver;
import com.valsalio.didi.main.home.BasePresenter;
import com.valsalio.didi.model.ConfigDayListBean;
import com.valsalio.didi.model.LevelCountBean;
import com.valsalio.didi.model.PowerProfitBean;
import com.valsalio.didi.model.RateBean;
import com.valsalio.didi.model.UserLevelBean;
import com.valsalio.didi.model.VipLevelBean;
import com.valsalio.didi.model.VipLevelDayBean;
import com.valsalio.didi.model.VipUserLevelBean;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskPresenter extends BasePresenter<TaskContract.View> implements TaskContract.Presenter {
    /**
     * Holds the latest sign info from sendReqSignInfo; it is null until that request first
     * succeeds.
     */
    private SignInfoBean signInfoBean;
    /**
     * Maps sign-in day index 1 to 7 to its reward. It stays empty until sendSignRewardInfo
     * succeeds, and getDailyRewardNum treats an unknown day as 0.
     */
    private Map<Integer, Integer> dailyRewardMap = new HashMap<>();
    /**
     * The three task lists are replaced wholesale by each successful fetch. They may become null
     * if the response has no data, which is why the getters guard against null.
     */
    private List<TaskBean> growthTaskBeanList = new ArrayList<>();
    private List<TaskBean> dailyTaskBeanList = new ArrayList<>();
    private List<TaskBean> recommendTaskBeanList = new ArrayList<>();

    public TaskPresenter(TaskContract.View view) {
        super(view);
    }


    public void getReqUserLevelInfo() {
        // A new ApiService proxy is created on every call rather than cached; each method in this
        // class repeats this step.
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        Observable<BaseResponse<UserLevelBean>> observable = apiService.getUserLevelInfo();
        // The network call runs on the io scheduler and the observer runs on the main thread, so
        // callbacks may touch the view directly.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<UserLevelBean>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<UserLevelBean> response) {
                        UserLevelBean data = response.getData();
                        // Only the userPower value of the response is handed to the view, as the
                        // user level.
                        baseView.notifyUserLevelInfo(data.getUserPower());
                    }

                    @Override
                    public void onError(String msg) {
                        baseView.showError(msg);
                    }

                });
    }

    public void getVipLevel() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        Observable<BaseResponse<VipUserLevelBean>> observable = apiService.getVipLevel();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<VipUserLevelBean>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<VipUserLevelBean> response) {
                        // The view is checked for null before use, so a callback arriving after
                        // the view is gone does nothing here.
                        if (baseView != null) {
                            baseView.notifyVipLevel(response.getData());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        baseView.showError(msg);
                    }

                });
    }

    public void getUserPowerProfit() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        Observable<BaseResponse<ArrayList<PowerProfitBean>>> observable = apiService.getUserPowerProfit();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<ArrayList<PowerProfitBean>>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<ArrayList<PowerProfitBean>> response) {
                        if (response != null) {
                            // The running total starts at 0.0, so an empty or null list, or a list
                            // whose currencies have no price, reports a sum of 0.0 to the view.
                            Double sums = 0.0;

                            ArrayList<PowerProfitBean> list = response.getData();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    PowerProfitBean bean = list.get(i);

                                    //只统计有币种价格的收益，换算成USDT
                                    if (!Constants.currencyPriceMap.isEmpty() && Constants.currencyPriceMap.containsKey(bean.getCurrency())) {
                                        RateBean rateBean = Constants.currencyPriceMap.get(bean.getCurrency());
                                        // Converts each amount to the USDT unit as amount ×
                                        // currency rate ÷ USDT rate, all parsed from strings.
                                        // Example: sumAmount "2", rate "3", USDT rate "1.5" gives
                                        // 2 × 3 ÷ 1.5 = 4.0 added to the sum.
                                        // Objects.requireNonNull throws if the map has no "USDT"
                                        // entry.
                                        sums = sums + (Double.parseDouble(bean.getSumAmount()) * Double.parseDouble(rateBean.getRate())) / Double.parseDouble(Objects.requireNonNull(Constants.currencyPriceMap.get("USDT")).getRate());

                                    }
                                }
                            }

                            if (baseView != null) {
                                // The sum is reported even when no entry contributed to it.
                                baseView.notifySum(sums);
                            }
                        }

                    }

                    // A failed profit request produces no view callback.
                    @Override
                    public void onError(String msg) {
                    }

                });
    }

    @Override
    public void sendReqSignInfo() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        // The full endpoint URL is passed in, so this call does not depend on the Retrofit base
        // URL.
        Observable<BaseResponse<SignInfoBean>> observable = apiService.getSignInfo("https://mobile.example/api/user/sign/info");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<SignInfoBean>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<SignInfoBean> response) {
                        // The result is stored before notifying the view, so the field matches
                        // what the view was just given.
                        signInfoBean = response.getData();
                        baseView.notifySignInfoSuccess(signInfoBean);
                    }

                    @Override
                    public void onError(String msg) {
                        if (baseView != null) {
                            baseView.showError(msg);
                        }
                    }

                });
    }

    public void sendSignRewardInfo() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        // The reward data comes back untyped as Object, so it is converted to JSON and read by key
        // below.
        Observable<BaseResponse<Object>> observable = apiService.getSignReward("https://mobile.example/api/comm/sign/reward");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Gson turns the deserialised data, usually maps and lists, back into a
                        // JSON string so that org.json can read individual keys from it.
                        String json = new Gson().toJson(response.getData());
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The seven fixed response keys are mapped to day indices 1 to 7 in
                            // order. optInt stores 0 for a key that is missing or not numeric, so
                            // every index gets a value once parsing succeeds. If the data is not a
                            // JSON object, the exception is caught before any put and the map is
                            // left as it was.
                            dailyRewardMap.put(1, jsonObject.optInt("7001"));
                            dailyRewardMap.put(2, jsonObject.optInt("7002"));
                            dailyRewardMap.put(3, jsonObject.optInt("7003"));
                            dailyRewardMap.put(4, jsonObject.optInt("7004"));
                            dailyRewardMap.put(5, jsonObject.optInt("7005"));
                            dailyRewardMap.put(6, jsonObject.optInt("7006"));
                            dailyRewardMap.put(7, jsonObject.optInt("7007"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sign info is requested only after the reward map is filled, even when
                        // parsing failed. This makes rewards available before the view can act on
                        // the sign info.
                        sendReqSignInfo();
                    }

                    @Override
                    public void onError(String msg) {
                        if (baseView != null) {
                            baseView.showError(msg);
                        }
                    }

                });
    }

    public void getTaskStrategy() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        Observable<BaseResponse<Object>> observable = apiService.getTaskStrategy("https://mobile.example/api/comm/v2/task/view/strategy", "1012");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                    }

                    @Override
                    public void onError(String msg) {
                        if (baseView != null) {
                            baseView.showError(msg);
                        }
                    }

                });
    }

    @Override
    public void sendSign(int dayIndex, long time) {
        // The request body sends the day index as "days" and the given timestamp as
        // "lastSignDate", both unchanged.
        HashMap<String, Object> data = new HashMap<>();
        data.put("days", dayIndex);
        data.put("lastSignDate", time);
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        Observable<BaseResponse<Object>> observable = apiService.sendSignData("https://mobile.example/api/user/sign/in", data);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The reward shown comes from the locally stored map, not from the sign-in
                        // response. If sendSignRewardInfo has not succeeded, the view is told 0.
                        baseView.notifySignSuccess(dayIndex, getDailyRewardNum(dayIndex));
                    }

                    @Override
                    public void onError(String msg) {
                        // Sign-in failures go to notifySignFail instead of showError, so the view
                        // can handle them separately.
                        baseView.notifySignFail(msg);
                    }

                });
    }

    @Override
    public void sendReqGrowthTaskDate() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        Observable<BaseResponse<List<TaskBean>>> observable = apiService.getGrowthTaskList("https://mobile.example/api/comm/task/growth/list");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<List<TaskBean>>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<List<TaskBean>> response) {
                        // The view is only told that the data changed; it must call
                        // getGrowthTaskBeanList to read the new list.
                        growthTaskBeanList = response.getData();
                        if (baseView != null) {
                            baseView.notifyGrowthTaskAdapterDataChang();
                        }
                    }

                    // A failed fetch leaves the previous list in place and the view is not
                    // notified. The daily and recommended fetches below behave the same way.
                    @Override
                    public void onError(String msg) {
                    }

                });
    }

    @Override
    public void sendReqDailyTaskDate() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        Observable<BaseResponse<List<TaskBean>>> observable = apiService.getDailyTaskList("https://mobile.example/api/comm/task/daily/list");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<List<TaskBean>>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<List<TaskBean>> response) {
                        // Same pattern as the growth list: store the list, then tell the view to
                        // re-read it through getDailyTaskBeanList.
                        dailyTaskBeanList = response.getData();
                        if (baseView != null) {
                            baseView.notifyDailyTaskAdapterDataChang();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                    }

                });
    }

    @Override
    public void sendReqRecommendTaskDate() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        Observable<BaseResponse<List<TaskBean>>> observable = apiService.getRecommendedTaskList("https://mobile.example/api/comm/task/recommended/list");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<List<TaskBean>>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<List<TaskBean>> response) {
                        // Stored for getRecommendTaskBeanList; the view re-reads it after the
                        // notify callback.
                        recommendTaskBeanList = response.getData();
                        if (baseView != null) {
                            baseView.notifyRecommendTaskAdapterDataChang();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                    }

                });
    }

    @Override
    public void getVipLevelCount() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        // Uses the no-argument getVipLevelCurrency overload of ApiService; its LevelCountBean
        // result feeds the top of the view.
        Observable<BaseResponse<LevelCountBean>> observable = apiService.getVipLevelCurrency();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<LevelCountBean>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<LevelCountBean> response) {
                        // The data is passed on even if it is null; only a null response or view
                        // is filtered out.
                        if (baseView != null && response != null) {
                            baseView.notifyTopView(response.getData());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                    }

                });
    }

    @Override
    public void getVipLevelList() {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        Observable<BaseResponse<ArrayList<VipLevelBean>>> observable = apiService.getVipLevelList();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<ArrayList<VipLevelBean>>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<ArrayList<VipLevelBean>> response) {
                        ArrayList<VipLevelBean> data = response.getData();

                        // Two buckets are built separately so that 30-day rows can be placed ahead
                        // of all others in the final list.
                        ArrayList<VipLevelDayBean> newVipLevelList = new ArrayList<>();
                        ArrayList<VipLevelDayBean> vipLevelList30D = new ArrayList<>();
                        ArrayList<VipLevelDayBean> vipLevelList = new ArrayList<>();
                        // Each level is flattened into one VipLevelDayBean per entry of its
                        // configDayList; a level with a null list adds no rows.
                        if (data != null && !data.isEmpty()) {
                            for (int j = 0; j < data.size(); j++) {
                                VipLevelBean vipLevelBean = data.get(j);

                                if (vipLevelBean.getConfigDayList() != null) {
                                    for (int i = 0; i < vipLevelBean.getConfigDayList().size(); i++) {
                                        ConfigDayListBean configDayListBean = vipLevelBean.getConfigDayList().get(i);

                                        // Each row copies the level-wide fields from the level and
                                        // the price and term fields from its day entry, so the
                                        // view gets flat rows with no nesting.
                                        VipLevelDayBean vipLevelDayBean = new VipLevelDayBean();
                                        vipLevelDayBean.setLevelId(vipLevelBean.getLevelId());
                                        vipLevelDayBean.setLevel(vipLevelBean.getLevel());
                                        vipLevelDayBean.setType(vipLevelBean.getType());
                                        vipLevelDayBean.setName(vipLevelBean.getName());
                                        vipLevelDayBean.setDailyBlockNum(vipLevelBean.getDailyBlockNum());

                                        vipLevelDayBean.setDays(configDayListBean.getDays());
                                        vipLevelDayBean.setAmount(configDayListBean.getAmount());
                                        vipLevelDayBean.setCurrency(configDayListBean.getCurrency());
                                        vipLevelDayBean.setProfit(configDayListBean.getProfit());
                                        vipLevelDayBean.setTag(configDayListBean.getTag());
                                        vipLevelDayBean.setRank(configDayListBean.getRank());

                                        // Sorting is a stable partition, not a sort: rows whose
                                        // days equal the string "30" go first and all others
                                        // follow, each group in server order. Example: level A
                                        // with days "7" and "30" and level B with "30" gives A30,
                                        // B30, A7.
                                        if (vipLevelDayBean.getDays().equals("30")) {
                                            vipLevelList30D.add(vipLevelDayBean);
                                        } else {
                                            vipLevelList.add(vipLevelDayBean);
                                        }
                                    }
                                }
                            }
                        }

                        // The 30-day rows are added before the rest, which gives the final order.
                        newVipLevelList.addAll(vipLevelList30D);
                        newVipLevelList.addAll(vipLevelList);


                        // An empty result sends no update, so the view keeps whatever list it
                        // showed before.
                        if (!newVipLevelList.isEmpty()) {
                            if (baseView != null) {
                                baseView.notifyUpdateVipLevelList(newVipLevelList);
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                    }

                });
    }

    @Override
    public void getVipLevelCurrency(String levelId, int period, String currency, String userLevelName) {
        ApiService apiService = RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
        // Only levelId and currency go to the server; period and userLevelName stay in the closure
        // for the callback.
        Observable<BaseResponse<ArrayList<ConfigDayListBean>>> observable = apiService.getVipLevelCurrency(levelId, currency);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<ArrayList<ConfigDayListBean>>>(baseView) {
                    @Override
                    public void onSuccess(BaseResponse<ArrayList<ConfigDayListBean>> response) {
                        if (baseView != null && response != null && response.getData() != null) {
                            // The arguments are returned together with the options so the view can
                            // match this result to the request that caused it.
                            baseView.notifyBuyCurrency(levelId, period, currency, userLevelName, response.getData());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (baseView != null) {
                            // Failures go to notifyBuyFail instead of showError, so the purchase
                            // flow can react to them.
                            baseView.notifyBuyFail(msg);
                        }
                    }

                });
    }

    /**
     * Returns the stored list itself, not a copy. When the field is null, a new empty list is
     * returned and not stored, so changes to it are lost. The two getters below behave the same
     * way.
     */
    public List<TaskBean> getGrowthTaskBeanList() {
        return growthTaskBeanList != null ? growthTaskBeanList : new ArrayList<>();
    }

    public List<TaskBean> getDailyTaskBeanList() {
        return dailyTaskBeanList != null ? dailyTaskBeanList : new ArrayList<>();
    }

    public List<TaskBean> getRecommendTaskBeanList() {
        return recommendTaskBeanList != null ? recommendTaskBeanList : new ArrayList<>();
    }

    /**
     * Returns the stored reward for a day index, or 0 when the key is absent. Example: day 8, or
     * any day before sendSignRewardInfo succeeds, gives 0. Called by sendSign to report the
     * reward.
     */
    public Integer getDailyRewardNum(int key) {
        return dailyRewardMap.containsKey(key) ? dailyRewardMap.get(key) : Integer.valueOf(0);
    }
}
