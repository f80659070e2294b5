/*
 * Shows a paged, pull-to-refresh feed of square posts with a banner header and a floating button
 * that opens the post editor. Refresh and load-more gestures set pageNo and ask the presenter for
 * that page; onSquareList replaces the adapter data for page 1 and appends it for later pages. The
 * shared pageNo, detailRefresh and translateLoading fields decide whether showLoading and
 * dismissLoading drive the refresh layout or a loading dialog. Taps on parts of a row update that
 * row in place (follow, like, share count, translation) before calling the presenter, and results
 * from the detail and post screens trigger a reload.
 */
package com.valsalio.didi.main.opinion.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseLazyFragment
import com.valsalio.didi.main.opinion.BlogDetailActivity
import com.valsalio.didi.main.opinion.BlogUserDetailActivity
import com.valsalio.didi.main.opinion.PostBlogActivity
import com.valsalio.didi.main.opinion.adapter.SquareListAdapter
import com.valsalio.didi.main.opinion.contract.SquareContract
import com.valsalio.didi.main.opinion.presenter.SquarePresenter
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.I18NUtils
import com.valsalio.didi.utils.ShareUtil
import com.valsalio.didi.view.CustomFloatingButton
import com.valsalio.didi.view.ShareImgAlertDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.fragment_square.*

class SquareFragment: BaseLazyFragment<SquareContract.View, SquarePresenter<SquareContract.View>>(),
        OnRefreshLoadMoreListener, SquareContract.View, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {



    // The root view must be a ViewGroup or the cast below throws. The floating button starts the
    // post editor with REQUEST_POST_BLOG so onActivityResult can refresh after posting, and the
    // banner header is inflated here so it exists before onActivityCreated attaches it.
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        val lp: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        lp.gravity = Gravity.END or Gravity.BOTTOM
        val floatingBtn = CustomFloatingButton(context!!)
        floatingBtn.setFloatingClickListener(object : CustomFloatingButton.OnFloatingClickListener {

            override fun onClick() {
                startActivityForResult(
                        Intent(mContext, PostBlogActivity::class.java),
                        REQUEST_POST_BLOG
                )
            }

        })
        (rootView as ViewGroup).addView(floatingBtn, lp)

        headerView = layoutInflater.inflate(R.layout.item_banner, null, false)
    }

    override fun loadData() {

    }

    // Runs after initView, so headerView is already inflated when it becomes the adapter header;
    // this fragment receives both item and child clicks.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refresh_layout?.setOnRefreshLoadMoreListener(this)
        squareAdapter = SquareListAdapter(false)
        squareAdapter?.addHeaderView(headerView)
        squareAdapter?.bindToRecyclerView(square_list)
        squareAdapter?.onItemChildClickListener = this
        squareAdapter?.onItemClickListener = this
    }

    override fun initData() {
        super.initData()
    }

    // Only the first resume auto-refreshes; autoRefresh fires onRefresh, which requests page 1.
    override fun onResume() {
        super.onResume()
        if (isFirstLoad()) {
            refresh_layout?.autoRefresh()
            setFirstLoad(false)
        }
    }

    override fun createPresenter(): SquarePresenter<SquareContract.View> {
        return SquarePresenter()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_square

    override fun onShowBanner(data: java.util.ArrayList<BannerBean>?) {
    }

    // A null or empty rows list becomes an empty list, so page 1 with no rows clears the feed
    // while a later page appends nothing.
    override fun onSquareList(pageNo: Int, data: SquareList?) {
        val rows = data?.rows
        val list: MutableList<SquareList.RowsBean> = if (rows.isNullOrEmpty()) mutableListOf() else rows
        if (pageNo == 1) {
            squareAdapter?.setNewData(list)
        } else {
            squareAdapter?.addData(list)
        }
    }

    // The translation is stored on the row last recorded by onItemChildClick in clickItemPosition.
    override fun onTranslateText(data: String?) {
        val bean = squareAdapter?.getItem(clickItemPosition)
        bean?.translateText = data
        squareAdapter?.notifyDataSetChanged()
    }

    override fun onPushFollow(data: Any?) {

    }

    override fun onLikeResult(data: Any?) {

    }

    override fun onPushShare(data: Any?) {

    }

    // The dialog flags take priority over paging: a reload after the detail screen or a
    // translation request shows a dialog, otherwise pageNo picks the refresh or load-more
    // animation.
    override fun showLoading() {
        if (detailRefresh) {
            showLoadingDialog()
        } else if (translateLoading) {
            showLoadingDialog()
        } else {
            if (pageNo==1) {
                refresh_layout?.autoRefresh()
            } else {
                refresh_layout?.autoLoadMore()
            }
        }
    }

    // Mirrors showLoading and clears whichever flag was used, so the next plain list load goes
    // back to the refresh layout.
    override fun dismissLoading() {
        if (detailRefresh) {
            dismissLoadingDialog()
            detailRefresh = false
        } else if (translateLoading) {
            dismissLoadingDialog()
            translateLoading = false
        } else {
            if (pageNo==1) {
                refresh_layout?.finishRefresh()
            } else {
                refresh_layout?.finishLoadMore()
            }
        }
    }

    // Resets to the first page and scrolls to the top before requesting it.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNo = 1
        square_list?.scrollToPosition(0)
        getPresenter().getSquareList(pageNo)
    }

    // pageNo is advanced before the request, e.g. from 2 to 3, and onSquareList then appends the
    // returned rows.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNo++
        getPresenter().getSquareList(pageNo)
    }

    // The clicked position and row are recorded first because the translation callback and the
    // share result in onActivityResult read them later.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        clickItemPosition = position
        val id = view?.id
        _rowsBean = adapter?.getItem(position) as SquareList.RowsBean
        when(id) {
            R.id.profile_img, R.id.profile_name -> {
                startActivityForResult(
                    Intent(mContext, BlogUserDetailActivity::class.java).apply {
                        putExtra("extra_user_id", _rowsBean!!.userId)
                        putExtra("extra_user_img", _rowsBean!!.userImg)
                        putExtra("extra_user_name", _rowsBean!!.userNickName)
                    },
                    REQUEST_BLOG_DETAIL
                )
            }
            R.id.iv_follow -> {
                // Follow state flips locally, 0 to 1 and any other value to 0, then "1" is sent to
                // follow or "0" to unfollow.
                _rowsBean!!.isFocus = if (_rowsBean!!.isFocus == 0) {
                    1
                } else {
                    0
                }
                adapter?.notifyDataSetChanged()
                getPresenter().pushFollow(if (_rowsBean!!.isFocus==0) "0" else "1", _rowsBean!!.userId)
            }
            R.id.iv_blog_comment, R.id.tv_blog_comment -> {
                jumpDetail(adapter, position)
            }
            R.id.iv_blog_like, R.id.tv_blog_like -> {
                // Liking only goes one way: an already liked row returns early, otherwise the
                // count rises by one before the request.
                if (_rowsBean!!.likeStatus == 1) return
                _rowsBean!!.likeStatus = 1
                _rowsBean!!.numberOfPoints = _rowsBean!!.numberOfPoints + 1
                adapter?.notifyDataSetChanged()
                getPresenter().putLike(_rowsBean!!.id)
            }
            R.id.iv_blog_share, R.id.tv_blog_share -> {
                ShareUtil.showShareDialog(mContext, true, null, _rowsBean!!, "2004")
                _rowsBean?.sharedTimes = if (_rowsBean==null) {
                    1
                } else {
                    _rowsBean!!.sharedTimes + 1
                }
                // Item positions exclude headers, so the header count is added: with one banner
                // header, row 3 is refreshed at adapter position 4.
                squareAdapter?.notifyItemChanged(clickItemPosition + (if (squareAdapter==null) {
                    0
                } else {
                    squareAdapter!!.headerLayoutCount
                }))
                getPresenter().pushShare(_rowsBean?.id ?: "")
            }
            R.id.blog_translate -> {
                // Three cases: untranslated with no cached text marks the row translated and
                // fetches a translation behind the dialog; untranslated with cached text just
                // shows it; anything else turns translation off.
                if (!_rowsBean!!.isTranslate && (_rowsBean!!.translateText?.isEmpty() != false)) {
                    _rowsBean!!.isTranslate = true
                    adapter?.notifyDataSetChanged()
                    translateLoading = true
                    getPresenter().getTranslateText(_rowsBean!!.content, I18NUtils.getLanguageCountry())
                    return
                }
                if (!_rowsBean!!.isTranslate && _rowsBean!!.translateText.orEmpty().isNotEmpty()) {
                    _rowsBean!!.isTranslate = true
                    adapter?.notifyDataSetChanged()
                    return
                }
                _rowsBean!!.isTranslate = false
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        jumpDetail(adapter, position)
    }

    // The whole row is passed as an extra, so RowsBean must be Serializable or Parcelable for this
    // putExtra call.
    private fun jumpDetail(adapter: BaseQuickAdapter<*, *>?, position: Int) {
        val item = adapter?.getItem(position) as SquareList.RowsBean
        startActivityForResult(
            Intent(mContext, BlogDetailActivity::class.java).apply {
                putExtra("extra_blog_detail", item)
            },
            REQUEST_BLOG_DETAIL
        )
    }

    // A successful detail result reloads page 1 with detailRefresh set, so loading shows as a
    // dialog rather than the pull animation; a successful post triggers a normal auto-refresh.
    // Request code 0x29A raises the last clicked row's share count and reports the share whatever
    // the resultCode.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQUEST_BLOG_DETAIL) {
            detailRefresh = true
            pageNo = 1
            getPresenter().getSquareList(pageNo)
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_POST_BLOG) {
            refresh_layout?.autoRefresh()
        } else if (requestCode == 0x29A) {
            _rowsBean?.sharedTimes = if (_rowsBean==null) {
                1
            } else {
                _rowsBean!!.sharedTimes + 1
            }
            squareAdapter?.notifyItemChanged(clickItemPosition + (if (squareAdapter==null) {
                0
            } else {
                squareAdapter!!.headerLayoutCount
            }))
            getPresenter().pushShare(_rowsBean?.id ?: "")
        }
    }

    // Inflated in initView and attached as the adapter header in onActivityCreated.
    private lateinit var headerView: View
    // Data index of the last child-clicked row, without the header offset.
    private var clickItemPosition: Int = 0
    // Set before a translation request so loading uses the dialog; dismissLoading clears it.
    private var translateLoading: Boolean = false
    // Set before the reload after the detail screen so loading uses the dialog; dismissLoading
    // clears it.
    private var detailRefresh: Boolean = false
    private var shareDialog: ShareImgAlertDialog? = null
    private var squareAdapter: SquareListAdapter? = null
    private var _rowsBean: SquareList.RowsBean? = null
    // Current page, starting at 1; page 1 replaces the list, higher pages append.
    private var pageNo = 1
    val imgUrl = arrayListOf<String>()
}
