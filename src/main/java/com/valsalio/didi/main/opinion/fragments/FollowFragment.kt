/*
 * Lists posts in a pull-to-refresh, load-more list. Tapping a row opens its detail or its author's
 * profile, and tapping a row button updates that row on screen at once and then calls the
 * presenter to follow, share, like or translate. Paging lives in _pageNo: refresh sets it to 1,
 * load-more raises it, and onFollowList replaces the list for page 1 and appends for later pages.
 * showLoading and dismissLoading read _pageNo and translateLoading to choose between the loading
 * dialog and the refresh header or footer. Returning from a screen opened with request code 100
 * and RESULT_OK reloads from page 1.
 */
package com.valsalio.didi.main.opinion.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseLazyFragment
import com.valsalio.didi.main.opinion.BlogDetailActivity
import com.valsalio.didi.main.opinion.BlogSearchActivity
import com.valsalio.didi.main.opinion.BlogUserDetailActivity
import com.valsalio.didi.main.opinion.adapter.SquareListAdapter
import com.valsalio.didi.main.opinion.contract.FollowContract
import com.valsalio.didi.main.opinion.presenter.FollowPresenter
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.I18NUtils
import com.valsalio.didi.utils.ShareUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.fragment_follow.view.*
import kotlinx.android.synthetic.main.layout_follow_empty.view.*

class FollowFragment : BaseLazyFragment<FollowContract.View, FollowPresenter>(), FollowContract.View, OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    // Page last requested, starting at 1.
    private var _pageNo = 1
    // Set just before a translation request so that the next loading pair uses the dialog;
    // dismissLoading clears it.
    private var translateLoading = false
    private var squareAdapter: SquareListAdapter? = null
    // onTranslateText writes into the row at this position, which is the row tapped last, not
    // necessarily the one that asked for the translation.
    private var clickItemPosition = 0
    // The row tapped last; onActivityResult reuses it for request code 666.
    private var bean: SquareList.RowsBean? = null

    override fun initData() {
        super.initData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.refresh_layout?.setOnRefreshLoadMoreListener(this)
        // The empty view is shown by the adapter while the list has no rows; its button opens the
        // blog search screen.
        val emptyLayout = layoutInflater.inflate(R.layout.layout_follow_empty, null, false)
        emptyLayout.btn_follow.setOnClickListener {
            startActivity(Intent(mContext, BlogSearchActivity::class.java))
        }
        view!!.refresh_layout?.setOnRefreshLoadMoreListener(this)
        squareAdapter = SquareListAdapter()
        squareAdapter?.setEmptyView(emptyLayout)
        squareAdapter?.bindToRecyclerView(view!!.follow_list)
        squareAdapter?.onItemChildClickListener = this
        squareAdapter?.onItemClickListener = this
    }

    override fun onResume() {
        super.onResume()
        if (isFirstLoad()) {
            // autoRefresh triggers onRefresh, which requests page 1; this happens only on the
            // first resume.
            view!!.refresh_layout?.autoRefresh()
            setFirstLoad(false)
        }
    }

    override fun createPresenter(): FollowPresenter {
        return FollowPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_follow
    }

    override fun loadData() {
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
    }

    override fun onFollowList(pageNo: Int, data: SquareList?) {
        // Null data, null rows and empty rows all become an empty list. On page 1 that clears the
        // adapter so the empty view shows; a later page then adds nothing.
        val list = (if (data?.rows.isNullOrEmpty()) ArrayList() else data!!.rows) ?: ArrayList()
        if (pageNo == 1) {
            view!!.follow_list?.smoothScrollToPosition(0)
            squareAdapter?.setNewData(list)
        } else {
            squareAdapter?.addData(list)
        }
    }

    override fun onShowBanner(data: ArrayList<BannerBean>?) {
    }

    override fun onSquareList(pageNo: Int, data: SquareList?) {
    }

    override fun onPushFollow(data: Any?) {
    }

    override fun onPushShare(data: Any?) {
    }

    override fun onTranslateText(data: String?) {
        // getItem gives null for a position outside the list, and then nothing is written.
        squareAdapter?.getItem(clickItemPosition)?.translateText = data
        squareAdapter?.notifyDataSetChanged()
    }

    override fun onLikeResult(data: Any?) {
    }

    override fun showLoading() {
        // A pending translation takes priority; otherwise page 1 uses the refresh header and later
        // pages use the load-more footer.
        if (translateLoading) {
            showLoadingDialog()
        } else if (_pageNo == 1) {
            view!!.refresh_layout?.autoRefresh()
        } else {
            view!!.refresh_layout?.autoLoadMore()
        }
    }

    override fun dismissLoading() {
        if (translateLoading) {
            dismissLoadingDialog()
            translateLoading = false
        } else if (_pageNo == 1) {
            view!!.refresh_layout?.finishRefresh()
        } else {
            view!!.refresh_layout?.finishLoadMore()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is raised before the request, so the first load-more after a refresh asks for
        // page 2.
        ++_pageNo
        presenter.getFollowList(_pageNo)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        _pageNo = 1
        presenter.getFollowList(_pageNo)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        clickItemPosition = position
        bean = adapter?.getItem(position) as SquareList.RowsBean
        when (view?.id) {
            // The profile opens with request code 100, so a RESULT_OK return reloads the list.
            com.icctoro.xasq.R.id.profile_img, com.icctoro.xasq.R.id.profile_name -> {
                startActivityForResult(Intent(mContext, BlogUserDetailActivity::class.java).apply {
                    putExtra("extra_user_id", bean?.userId)
                    putExtra("extra_user_img", bean?.userImg)
                    putExtra("extra_user_name", bean?.userNickName)
                }, 100)
            }
            R.id.blog_translate -> {
                // Three cases: no cached translation and hidden means show it and request it in
                // the device language; cached and hidden means just show it; shown means hide it.
                if (!bean!!.isTranslate && bean!!.translateText.isNullOrEmpty()) {
                    bean!!.isTranslate = true
                    adapter?.notifyDataSetChanged()
                    translateLoading = true
                    presenter.getTranslateText(bean!!.content, I18NUtils.getLanguageCountry())
                } else if (!bean!!.isTranslate && bean!!.translateText.isNotEmpty()) {
                    bean!!.isTranslate = true
                    adapter?.notifyDataSetChanged()
                } else {
                    bean!!.isTranslate = false
                    adapter?.notifyDataSetChanged()
                }
            }
            com.icctoro.xasq.R.id.iv_follow -> {
                var status = 0
                // An isFocus of 0 becomes 1 and sends "1"; any other value becomes 0 and sends
                // "0". The row updates before the request goes out.
                if (bean!!.isFocus == 0) {
                    bean!!.isFocus = 1
                    status = 1
                } else {
                    bean!!.isFocus = 0
                }
                adapter?.notifyDataSetChanged()
                presenter.pushFollow(status.toString(), bean!!.userId)
            }
            R.id.iv_blog_share, R.id.tv_blog_share -> {
                // The share count rises and is reported once the dialog opens; a request code 666
                // result later adds one more share the same way.
                ShareUtil.showShareDialog(mContext, true, null, bean!!, "2004")
                bean?.sharedTimes = if (bean != null) bean!!.sharedTimes + 1 else 1
                squareAdapter?.notifyItemChanged(clickItemPosition)
                presenter.pushShare(bean?.id ?: "")
            }
            R.id.iv_blog_comment, R.id.tv_blog_comment -> {
                jumpDetail(adapter, position)
            }
            R.id.iv_blog_like, R.id.tv_blog_like -> {
                // A row can be liked only once; an already-liked row returns early, and the count
                // rises before the request goes out.
                if (bean!!.likeStatus == 1) return
                bean!!.likeStatus = 1
                bean!!.numberOfPoints = bean!!.numberOfPoints + 1
                adapter?.notifyDataSetChanged()
                presenter.putLike(bean!!.id)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        jumpDetail(adapter, position)
    }

    private fun jumpDetail(adapter: BaseQuickAdapter<*, *>?, position: Int) {
        startActivityForResult(Intent(mContext, BlogDetailActivity::class.java).apply {
            // The whole row is passed as a Parcelable extra, with request code 100 so that a
            // RESULT_OK return reloads the list.
            putExtra("extra_blog_detail", adapter?.getItem(position) as SquareList.RowsBean as Parcelable)
        }, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            view!!.refresh_layout?.autoRefresh()
        } else if (requestCode == 666) {
            bean?.sharedTimes = if (bean != null) bean!!.sharedTimes + 1 else 1
            squareAdapter?.notifyItemChanged(clickItemPosition)
            presenter.pushShare(bean?.id ?: "")
        }
    }
}
