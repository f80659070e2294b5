/*
 * Shows the user's level icon, usable power and a paged list of their mines. Each server call runs
 * on the io thread, delivers on the main thread, and is bound to the activity's destroy event.
 * onResume resets the paging state, bumps listGeneration and asks for page one; the scroll
 * listener asks for further pages as the list end comes into view. getMineList runs one request at
 * a time and stops after an empty page. Responses carrying an older generation are dropped, so a
 * reload never mixes pages from two runs. Tapping a mine opens a web view at the detail url plus
 * its mineId.
 */
package com.valsalio.didi.main.forgetPwd.miner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.valsalio.didi.R;
import com.valsalio.didi.api.ApiService;
import com.valsalio.didi.base.BaseResponse;
import com.valsalio.didi.http.HttpUrl;
import com.valsalio.didi.http.RetrofitClient;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.forgetPwd.map.MapActivity2;
import com.valsalio.didi.main.forgetPwd.map.OpenMineActivity;
import com.valsalio.didi.model.MineBean;
import com.valsalio.didi.model.UsablePowerBean;
import com.valsalio.didi.model.UserLevelBean;
import com.valsalio.didi.utils.AppLanguageUtils;
import com.valsalio.didi.utils.SpUtil;
import com.valsalio.didi.utils.ToastUtil;
import com.valsalio.didi.view.TitleBarView;
import com.jaeger.library.StatusBarUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * The miner's own page: level and usable power, the mines the user takes part in (comm/mine/mymine,
 * page by page as the list is scrolled), and the ways to open a mine or go to the mining map. A
 * mine opens its detail web page.
 */
public class MinerActivity extends RxAppCompatActivity {

    private TextView tvPower;
    private ImageView ivLevel;
    private TextView tvEmpty;
    private MineAdapter adapter;
    /**
     * The adapter reads this list directly; it changes only on the main thread, each time followed
     * by notifyDataSetChanged.
     */
    private final ArrayList<MineBean> mineList = new ArrayList<>();
    /**
     * The last page asked for; isLoading keeps one request at a time and isLastPage stops paging
     * once a page comes back empty.
     */
    private int pageNo = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /** Counts list restarts; a response from before the last restart is ignored. */
    private int listGeneration = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources resolve in the language saved in SpUtil rather than the system one.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, SpUtil.getAppLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_theme_color));
        setContentView(R.layout.activity_miner);
        TitleBarView tbvMiner = findViewById(R.id.tbv_my_miner);
        tbvMiner.setTitle(this, true, getString(R.string.start_my_miner), "");
        tvPower = findViewById(R.id.tv_miner_power);
        ivLevel = findViewById(R.id.iv_miner_level);
        tvEmpty = findViewById(R.id.tv_miner_empty);
        ListView lvMine = findViewById(R.id.lv_miner);
        adapter = new MineAdapter();
        lvMine.setAdapter(adapter);
        // The empty view shows while mineList is empty, including while the first page is still
        // loading.
        lvMine.setEmptyView(tvEmpty);
        lvMine.setOnItemClickListener((parent, view, position, id) -> {
            // The list has no header views, so the click position is the index into mineList.
            MineBean bean = adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("url", HttpUrl.webViewMineDetailUrl + bean.mineId);
            startActivity(new Intent(this, MyWebViewActivity.class).putExtras(bundle));
        });
        lvMine.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last row comes into view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    getMineList();
                }
            }
        });
        findViewById(R.id.tv_miner_open_mine).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // OpenMineActivity receives isOpen true in its extras.
            bundle.putBoolean("isOpen", true);
            startActivity(new Intent(this, OpenMineActivity.class).putExtras(bundle));
        });
        findViewById(R.id.tv_miner_map).setOnClickListener(view ->
                startActivity(new Intent(this, MapActivity2.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A mine opened or joined elsewhere shows on return, so the list starts again.
        getUserLevel();
        getUsablePower();
        pageNo = 0;
        isLastPage = false;
        isLoading = false;
        // The generation is bumped before the list is cleared, so a response still in flight from
        // the old run is ignored. isLoading is reset so that stale request cannot block the new
        // one.
        listGeneration++;
        mineList.clear();
        // Notifying after the clear keeps the ListView from holding a count larger than the list.
        adapter.notifyDataSetChanged();
        getMineList();
    }

    private ApiService api() {
        // A new ApiService is created for each call.
        return RetrofitClient.Companion.get().getRetrofit().create(ApiService.class);
    }

    private void getUsablePower() {
        api().getUsablePower(HttpUrl.usablePowerUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<UsablePowerBean>>() {
                    @Override
                    public void onNext(@NonNull BaseResponse<UsablePowerBean> response) {
                        // The code is compared as the string "200"; any other code, null data or
                        // an error leaves the shown power unchanged.
                        if (Objects.equals(response.getCode(), "200") && response.getData() != null) {
                            tvPower.setText(getString(R.string.use_power_num) + response.getData().getUsablePower());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void getUserLevel() {
        api().getUserLevelInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<UserLevelBean>>() {
                    @Override
                    public void onNext(@NonNull BaseResponse<UserLevelBean> response) {
                        if (Objects.equals(response.getCode(), "200") && response.getData() != null) {
                            // GetLevelImg turns the level into the drawable shown in ivLevel.
                            ivLevel.setImageResource(GetLevelImg.getLevelResourcesImg(response.getData().getUserLevel()));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void getMineList() {
        // Skips the call while a page is in flight or after the last page.
        if (isLoading || isLastPage) {
            return;
        }
        isLoading = true;
        // Captured so the observers can tell whether onResume has restarted the list since this
        // request.
        final int generation = listGeneration;
        HashMap<String, Object> map = new HashMap<>();
        // The request asks for pageNo + 1; pageNo advances only when a non-empty page arrives, so
        // a failed page is asked for again on the next scroll.
        map.put("pageNo", pageNo + 1);
        api().getMineList(HttpUrl.MY_MINE, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new DefaultObserver<BaseResponse<ArrayList<MineBean>>>() {
                    @Override
                    public void onNext(@NonNull BaseResponse<ArrayList<MineBean>> response) {
                        // A stale response returns without touching isLoading, which now belongs
                        // to the newer request.
                        if (generation != listGeneration) {
                            return;
                        }
                        // isLoading is cleared before the code check, so a page refused by the
                        // server can be retried; isLastPage stays false.
                        isLoading = false;
                        if (!Objects.equals(response.getCode(), "200")) {
                            ToastUtil.showToast(response.getMsg());
                            return;
                        }
                        ArrayList<MineBean> data = response.getData();
                        // A null or empty page stops further loading until onResume resets
                        // isLastPage.
                        if (data == null || data.isEmpty()) {
                            isLastPage = true;
                            return;
                        }
                        pageNo++;
                        mineList.addAll(data);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A stale error is ignored for the same reason as a stale response.
                        if (generation != listGeneration) {
                            return;
                        }
                        // Only isLoading is cleared, with pageNo unchanged, so the same page is
                        // asked for again.
                        isLoading = false;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reads the activity's mineList directly rather than holding its own copy.
     */
    private class MineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mineList.size();
        }

        @Override
        public MineBean getItem(int position) {
            return mineList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MinerActivity.this).inflate(R.layout.item_miner, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MineBean bean = getItem(position);
            holder.tvName.setText(bean.name);
            holder.tvCurrency.setText(bean.currency);
            // getMineName returns 0 when the type has no name, and the badge text is then left
            // blank.
            int typeName = DataHelper.getMineName(bean.type);
            holder.tvType.setText(typeName == 0 ? "" : getString(typeName));
            // Colour of the badge and the currency icon follow the mine's type and the user's part
            // in it.
            if (bean.currency != null) {
                BgHelper.ChangeBg2(bean, holder.tvType, holder.ivStatus);
            }
            // The owner label shows only for mines where isMiner is set.
            holder.tvMiner.setVisibility(bean.isMiner ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    private static class ViewHolder {
        private final ImageView ivStatus;
        private final TextView tvName;
        private final TextView tvCurrency;
        private final TextView tvType;
        private final TextView tvMiner;

        /**
         * The views are looked up once per inflated row and reused through the tag.
         */
        ViewHolder(View rootView) {
            ivStatus = rootView.findViewById(R.id.iv_miner_status);
            tvName = rootView.findViewById(R.id.tv_miner_name);
            tvCurrency = rootView.findViewById(R.id.tv_miner_currency);
            tvType = rootView.findViewById(R.id.tv_miner_type);
            tvMiner = rootView.findViewById(R.id.tv_miner_owner);
        }
    }
}
