package com.valsalio.didi.main.home;

import com.valsalio.didi.base.BaseResponse;

/**
 * View side of the home stack (BaseActivity, BasePresenter, BaseObserver): loading state and
 * errors reported by BaseObserver.
 */
public interface BaseView {

    void showLoading();

    void hideLoading();

    void showError(String errorMsg);

    /**
     * Receives every non-200 response, and the codes BaseObserver makes for network failures.
     */
    void onErrorCode(BaseResponse response);
}
