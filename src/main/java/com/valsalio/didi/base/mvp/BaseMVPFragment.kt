/*
 * Fragment base class that creates a fresh presenter on each initData call and detaches it on
 * destroy.
 */
package com.valsalio.didi.base.mvp

import com.valsalio.didi.base.BaseFragment

/**
 * description: fragment的mvp基类
 */
abstract class BaseMVPFragment<V : IView,P : IPresenter<in V>>:BaseFragment(),IView {

    protected lateinit var presenter: P

    abstract fun createPresenter():P

    /**
     * Lets callers check first, since reading presenter before initData throws.
     */
    fun isPresenterInitialized(): Boolean {
        return ::presenter.isInitialized
    }

    override fun initData() {
        // On a repeated call, the previous presenter is detached first so only one stays attached.
        if (::presenter.isInitialized) {
            presenter.detachView()
        }
        presenter = createPresenter()
        presenter.attachView(this as V)
    }

    override fun onDestroy() {
        // Skipped if initData never ran.
        if (::presenter.isInitialized) {
            presenter.detachView()
        }
        super.onDestroy()
    }
}
