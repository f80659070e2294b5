/*
 * Activity base class that builds its presenter in initData, attaches itself as its view, and
 * detaches it on destroy.
 */
package com.valsalio.didi.base.mvp

import com.valsalio.didi.base.BaseActivity

/**
 * description: mvp的ac基类
 */
abstract class BaseMVPActivity<V : IView, P:IPresenter<in V>> : BaseActivity(), IView {

    protected lateinit var presenter: P

    abstract fun createPresenter(): P

    override fun initData() {
        super.initData()
        presenter = createPresenter()
        presenter.attachView(this as V)
    }

    override fun onDestroy() {
        // Assumes initData already ran, since presenter is lateinit.
        presenter.detachView()
        super.onDestroy()
    }
}
