package com.valsalio.didi.base.mvp

import com.valsalio.didi.base.BaseFragment

/**
 * description: fragment的mvp基类
 */
abstract class BaseMVPFragment<V : IView,P : IPresenter<in V>>:BaseFragment(),IView {

    protected lateinit var presenter: P

    abstract fun createPresenter():P

    /**
     * Reading presenter before initData has run throws, so callers can check here first.
     */
    fun isPresenterInitialized(): Boolean {
        return ::presenter.isInitialized
    }

    override fun initData() {
        presenter = createPresenter()
        presenter.attachView(this as V)
    }

    override fun onDestroy() {
        // Also throws if initData never ran.
        presenter.detachView()
        super.onDestroy()
    }
}
