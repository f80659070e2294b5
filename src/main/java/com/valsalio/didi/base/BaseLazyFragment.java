package com.valsalio.didi.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.valsalio.didi.R;
import com.valsalio.didi.base.mvp.IPresenter;
import com.valsalio.didi.base.mvp.IView;

/**
 * MVP fragment for pager pages. initView and initData run when the view is made (initData builds
 * the presenter and attaches this fragment); loadData runs on each resume until the page clears
 * firstLoad after its first load.
 */
public abstract class BaseLazyFragment<V extends IView, P extends IPresenter<? super V>> extends Fragment {

    protected Context mContext;
    protected P presenter;
    private boolean firstLoad = true;
    private View rootView;
    private QMUITipDialog loadingDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and kept, as in BaseFragment.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }
        initView(rootView, savedInstanceState);
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            loadData();
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    protected abstract P createPresenter();

    /**
     * Loads the page's data the first time it is shown.
     */
    protected abstract void loadData();

    @SuppressWarnings("unchecked")
    protected void initData() {
        // The view is recreated when the page comes back, so the presenter is made only once.
        if (presenter == null) {
            presenter = createPresenter();
            presenter.attachView((V) this);
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public boolean isPresenterInitialized() {
        return presenter != null;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new QMUITipDialog.Builder(mContext)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.loading))
                    .create();
        }
        if (isAdded()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
