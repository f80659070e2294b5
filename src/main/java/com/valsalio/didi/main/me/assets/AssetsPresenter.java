/*
 * Loads and caches two balance lists: wallet accounts and mining earnings. It converts each
 * balance through Constants.currencyPriceMap into BTC and price-unit totals. One of the two lists
 * is chosen as the displayed list, and getSearchInfoItems filters that list by a zero-balance
 * toggle and a currency keyword. A loaded non-empty list is served from cache until a call with
 * show set to true, or clearData, empties it.
 */
package com.valsalio.didi.main.me.assets;

import android.text.TextUtils;
import android.util.Log;

import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.base.mvp.BasePresenter;
import com.valsalio.didi.config.Constants;
import com.valsalio.didi.http.BaseObserver;
import com.valsalio.didi.model.RateBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class AssetsPresenter extends BasePresenter<AssetsContract.View> implements AssetsContract.Presenter {

    /**
     * Points at accountList or miningList, whichever was shown last; it is not a copy, so clearing
     * the cache empties it too.
     */
    private ArrayList<AssetsBean> myWalletCapitalList;
    private ArrayList<AssetsBean> myWalletHideZeroList;
    /**
     * Sums BTC values from both fetches, so loading wallet and then mining gives the combined
     * total; only clearData resets it.
     */
    private double myWalletToBTCSum = 0;
    private ArrayList<AssetsBean> accountList;
    private ArrayList<AssetsBean> miningList;
    private ArrayList<AssetsBean> accountHideZeroList;
    private ArrayList<AssetsBean> miningHideZeroList;
    /**
     * Holds balance times currency rate, the BTC value multiplied back by the BTC rate.
     */
    private double accountListSumMoney = 0.0;
    private double miningListSumMoney = 0.0;

    /**
     * Resets the totals and empties the cached lists, so the next load of either kind goes to the
     * network.
     */
    public void clearData(){
        myWalletToBTCSum = 0;
        accountListSumMoney = 0.0;
        miningListSumMoney = 0.0;
        if (accountList != null) {
            accountList.clear();
        }
        if (miningList != null) {
            miningList.clear();
        }
    }

    //资产-我的钱包
    @Override
    public void getAccountCapitalList(boolean show, String accountType) {
        // With show set, the mining cache is cleared only when accountList is non-null; if
        // accountList is null, miningList stays as it is.
        if (show) {
            if (accountList != null) {
                accountList.clear();
                if (miningList != null) {
                    miningList.clear();
                }
            }
        }
        // A cache hit switches the display to the wallet lists without refetching or touching the
        // totals.
        if (accountList != null && !accountList.isEmpty()) {
            myWalletCapitalList = accountList;
            myWalletHideZeroList = accountHideZeroList;
            Objects.requireNonNull(getView()).notifyAccountCapitalData(accountType);
            return;
        }
        addSubscribe(create(ApiService.class).getAccountCapitalList(), new BaseObserver<ArrayList<AssetsBean>>(getView()) {
            @Override
            public void onSuccess(ArrayList<AssetsBean> data) {
                accountList = data;
                double toBTCVal;
                for (int i = 0; i < data.size(); i++) {
                    AssetsBean assetsBean = data.get(i);
                    // A balance counts only when prices exist for both BTC and its currency;
                    // otherwise it adds zero to every total.
                    if (!Constants.currencyPriceMap.isEmpty() && Constants.currencyPriceMap.containsKey("BTC") && Constants.currencyPriceMap.containsKey(assetsBean.getCurrency())) {
                        RateBean rateBean = Constants.currencyPriceMap.get(assetsBean.getCurrency());
                        // With balance 2, currency rate 50 and BTC rate 100, the BTC value is 2 ×
                        // 50 / 100 = 1.
                        toBTCVal = Double.parseDouble(assetsBean.getBalance()) * Double.parseDouble(rateBean.getRate())
                                / Double.parseDouble(Objects.requireNonNull(Constants.currencyPriceMap.get("BTC")).getRate());
                        // Using the same example, 100 × 1 = 100 is added, which equals balance ×
                        // currency rate.
                        double rate = Double.parseDouble(Objects.requireNonNull(Constants.currencyPriceMap.get("BTC")).getRate()) * toBTCVal;
                        accountListSumMoney += rate;
                    } else {
                        toBTCVal = 0;
                    }
                    myWalletToBTCSum = myWalletToBTCSum + toBTCVal;
                }
                // The list is copied so that removing zero balances leaves accountList whole.
                accountHideZeroList = removeZeroBalance(new ArrayList<>(accountList));
                // The wallet list becomes the displayed list only for account type "1001"; for
                // other types it is cached while the display stays unchanged.
                if (accountType.equals("1001")) {
                    myWalletCapitalList = data;
                    myWalletHideZeroList = accountHideZeroList;
                }
                if (getView() != null) {
                    getView().notifyAccountCapitalValBtc();
                    getView().notifyAccountCapitalData(accountType);
                }

            }
        });
    }

    //资产-矿机收益
    @Override
    public void getMiningAccountCapitalList(boolean show, String accountType) {
        if (show) {
            if (miningList != null) {
                if (accountList != null) {
                    accountList.clear();
                }
                miningList.clear();
            }
        }
        // As with the wallet list, a non-empty mining cache is shown again without changing the
        // totals.
        if (miningList != null && !miningList.isEmpty()) {
            myWalletCapitalList = miningList;
            myWalletHideZeroList = miningHideZeroList;
            Objects.requireNonNull(getView()).notifyAccountCapitalData(accountType);
            return;
        }

        addSubscribe(create(ApiService.class).getMiningAccountCapitalList(), new BaseObserver<ArrayList<AssetsBean>>(getView()) {
            @Override
            public void onSuccess(ArrayList<AssetsBean> data) {
                double oneToBTCVal;
                for (int i = 0; i < data.size(); i++) {
                    AssetsBean assetsBean = data.get(i);
                    if (!Constants.currencyPriceMap.isEmpty() && Constants.currencyPriceMap.containsKey("BTC") && Constants.currencyPriceMap.containsKey(assetsBean.getCurrency())) {
                        RateBean rateBean = Constants.currencyPriceMap.get(assetsBean.getCurrency());
                        // Used only for the log line below; the BTC value repeats the same
                        // product.
                        double oneToUSDVal = Double.parseDouble(assetsBean.getBalance()) * Double.parseDouble(rateBean.getRate());
                        oneToBTCVal = Double.parseDouble(assetsBean.getBalance()) * Double.parseDouble(rateBean.getRate())
                                / Double.parseDouble(Objects.requireNonNull(Constants.currencyPriceMap.get("BTC")).getRate());
                        double rate = oneToBTCVal * Double.parseDouble(Objects.requireNonNull(Constants.currencyPriceMap.get("BTC")).getRate());
                        Log.d("myWalletToBTCSum", "--个数--" + oneToUSDVal);
                        Log.d("myWalletToBTCSum", "--" + Objects.requireNonNull(Constants.currencyPriceMap.get("BTC")).getRate() + "--btc--" + oneToBTCVal);
                        miningListSumMoney = miningListSumMoney + rate;
                    } else {
                        oneToBTCVal = 0.0;
                    }
                    myWalletToBTCSum = myWalletToBTCSum + oneToBTCVal;
                }
                miningList = data;
                miningHideZeroList = removeZeroBalance(new ArrayList<>(miningList));
                // The mining list is shown only for account type "1002".
                if (accountType.equals("1002")) {
                    myWalletCapitalList = data;
                    myWalletHideZeroList = miningHideZeroList;
                }
                if (getView() != null) {
                    getView().notifyAccountCapitalValBtc();
                    getView().notifyAccountCapitalData(accountType);
                }

            }
        });
    }

    /**
     * 去掉数据为0的
     */
    private ArrayList<AssetsBean> removeZeroBalance(ArrayList<AssetsBean> accountAllList) {
        for (Iterator<AssetsBean> iterator = accountAllList.iterator(); iterator.hasNext();) {
            AssetsBean accountBean = iterator.next();
            // Each balance is parsed as a double, so a non-numeric balance throws
            // NumberFormatException; only an exact zero is removed.
            if (Double.parseDouble(accountBean.getBalance()) == 0) {
                iterator.remove();
            }
        }
        return accountAllList;
    }

    /**
     * Returns a new list, which is empty until both displayed lists are set. The keyword is
     * matched case-insensitively as a substring of the currency, so "bt" matches "BTC".
     */
    public List<AssetsBean> getSearchInfoItems(final boolean isHide, CharSequence keyword) {
        if (myWalletCapitalList == null || myWalletHideZeroList == null) {
            return new ArrayList<>();
        }
        final List<AssetsBean> newInfoItems = new ArrayList<>();
        if (TextUtils.isEmpty(keyword) && !isHide) {
            newInfoItems.addAll(myWalletCapitalList);
        } else if (TextUtils.isEmpty(keyword) && isHide) {
            newInfoItems.addAll(myWalletHideZeroList);
        } else {
            for (AssetsBean item : isHide ? myWalletHideZeroList : myWalletCapitalList) {
                if (item.getCurrency().toLowerCase().contains(keyword.toString().toLowerCase())) {
                    newInfoItems.add(item);
                }
            }
        }
        return newInfoItems;
    }

    public double getMyWalletToBTCSum() {
        return myWalletToBTCSum;
    }

    public double getAccountListSumMoney() {
        return accountListSumMoney;
    }

    public double getMiningListSumMoney() {
        return miningListSumMoney;
    }
}
