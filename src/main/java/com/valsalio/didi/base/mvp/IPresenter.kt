/*
 * A presenter gets its view through attachView and drops it through detachView.
 */
package com.valsalio.didi.base.mvp

interface IPresenter<V : IView> {
    fun attachView(view: V)

    fun detachView()
}
