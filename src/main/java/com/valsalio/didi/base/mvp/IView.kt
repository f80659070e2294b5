package com.valsalio.didi.base.mvp

/**
 * A screen that shows a loading state while a request runs (http.BaseObserver drives it).
 */
interface IView {
    fun showLoading()

    fun dismissLoading()
}
