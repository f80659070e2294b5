/*
 * Base screen for activities that use a presenter. It applies the saved app language to the base
 * context, then runs a fixed setup order in onCreate, with subclasses supplying the layout,
 * presenter, views, title bar, data and listeners. It implements the view callbacks that observers
 * use to report loading and errors, and keeps one lazily built loading dialog. It also offers
 * shortcuts that start other activities by class. onDestroy undoes what onCreate set up: it
 * detaches the presenter, unregisters from EventBus and removes the activity-manager entry.
 */
package com.valsalio.didi.main.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.base.BaseResponse;
import com.valsalio.didi.utils.ActivityManagerUtil;
import com.valsalio.didi.utils.AppLanguageUtils;
import com.valsalio.didi.utils.EventBusUtil;
import com.valsalio.didi.utils.SpUtil;
import com.valsalio.didi.utils.ToastUtil;
import com.valsalio.didi.view.TitleBarView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.lang.ref.WeakReference;

public abstract class BaseActivity<P extends BasePresenter> extends RxAppCompatActivity implements BaseView  {

    protected final String TAG = getClass().getSimpleName();
    public Context mContext;
    protected P mPresenter;
    public TitleBarView mTitleBar ;


    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the context before the activity uses it, so every resource resolved later,
        // including during onCreate, follows the language read from preferences.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, SpUtil.getAppLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Registration comes before any init hook, so subscribers are live during setup. The same
        // flag decides unregistering in onDestroy, so an override should return a constant value.
        if (isRegisterEventBus()){
            EventBusUtil.register(this);
        }

        setContentView(getLayoutId());

        // The order matters: the layout exists before initView looks up views, and the presenter
        // exists before initData and initEvent can call it.
        mPresenter = createPresenter();

        initView();
        initTitleBar();
        initData();
        initEvent();

        ActivityManagerUtil.getInstance().addActivity(new WeakReference<>(this));
    }

    protected abstract int getLayoutId();

    protected abstract P createPresenter();

    protected abstract void initTitleBar();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    public void showToast(String toast) {
        // Empty messages are dropped; the caller must not pass null, since isEmpty would throw.
        if(toast.isEmpty()) return;

        ToastUtil.show(this,toast);
    }

    @Override
    public void showError(String errorMsg) {
        closeLoadingDialog();
        if(!errorMsg.isEmpty()){
            showToast(errorMsg);
        }
    }

    @Override
    public void onErrorCode(BaseResponse response) {
        // "100000" is the code the observer sets when the device is offline, and it is shown as
        // the localized no-network text. Any non-empty server message is then shown as well.
        if(response.getCode().equals("100000")){
            showError(MainApp.getContext().getString(R.string.no_network_please_checkout));
        }

        if(!response.getMsg().isEmpty()){
            showError(response.getMsg());
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        closeLoadingDialog();
    }

    //加载弹框
    public Dialog dialog;
    public void closeLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * The dialog is built once and reused. The back key can dismiss it, but a touch outside
     * cannot.
     */
    public void showLoadingDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.DialogStyleTransparent);
            View view = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
        }
        dialog.show();
    }


     /**
      * Subclasses return true here to be registered in onCreate and unregistered in onDestroy.
      */
     public boolean isRegisterEventBus(){
        return false;
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(cls, null, requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        //只能跳转一次
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With CLEAR_TOP, an existing instance of the target in the task is brought forward and
        // the activities above it finish. SINGLE_TOP makes that instance receive the intent in
        // onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Adds no launch flags, unlike the for-result variant; a non-null bundle becomes the intent's
     * extras.
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is null if createPresenter returned null.
        if(null != mPresenter){
            mPresenter.detachView();
        }
        if (isRegisterEventBus()){
            EventBusUtil.unregister(this);
        }
        ToastUtil.cancel();
        ActivityManagerUtil.getInstance().removeActivity(new WeakReference<>(this));
    }
}
