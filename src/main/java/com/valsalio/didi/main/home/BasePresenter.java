package com.valsalio.didi.main.home;

/**
 * Presenter of the home stack. The view is given to the constructor and cleared by detachView, so
 * callbacks that arrive after the screen is gone find baseView null.
 */
public class BasePresenter<V extends BaseView> {

    protected V baseView;

    public BasePresenter(V baseView) {
        this.baseView = baseView;
    }

    public void detachView() {
        baseView = null;
    }
}
