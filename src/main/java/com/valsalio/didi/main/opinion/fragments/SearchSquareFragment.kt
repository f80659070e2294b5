/*
 * Shows search results for square posts as a paged list and lets the user act on each post. search
 * stores the keyword and asks the presenter for page 1. The presenter answers through
 * onSearchSquareList, which replaces the list on page 1 and appends to it on later pages. It also
 * calls showLoading and dismissLoading, which read the shared _pageNo to pick the refresh or
 * load-more spinner. Taps on a row change that row in place, redraw the list, then notify the
 * presenter. clickItemPosition and _rowsBean keep the last tapped row so onTranslateText and
 * onActivityResult can update it later.
 */
package com.valsalio.didi.main.opinion.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseLazyFragment
import com.valsalio.didi.main.opinion.BlogDetailActivity
import com.valsalio.didi.main.opinion.BlogUserDetailActivity
import com.valsalio.didi.main.opinion.adapter.SquareListAdapter
import com.valsalio.didi.main.opinion.contract.SearchSquareContract
import com.valsalio.didi.main.opinion.presenter.SearchSquarePresenter
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.I18NUtils
import com.valsalio.didi.utils.ShareUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SearchSquareFragment :
    BaseLazyFragment<SearchSquareContract.View, SearchSquarePresenter<SearchSquareContract.View>>(),
    SearchSquareContract.View, OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {
    /**
     * Built in onActivityCreated, so it stays null until then. Every use goes through ?., so
     * results that arrive earlier change nothing.
     */
    private var squareAdapter: SquareListAdapter? = null
    /**
     * Page of the last request. onLoadMore and onRefresh change it, and showLoading and
     * dismissLoading read it.
     */
    private var _pageNo = 1
    private var currentKeyword = ""
    /**
     * Position and row of the last child-view tap. onTranslateText and the 666 result branch apply
     * their later updates to this row.
     */
    private var clickItemPosition = 0
    private var _rowsBean: SquareList.RowsBean? = null
    override fun getLayoutResId(): Int {
        return R.layout.fragment_square
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {}
    override fun loadData() {}
    override fun initData() {
        super.initData()
    }

    /**
     * Before the presenter exists this only stores the keyword and sends no request. A new
     * keyword starts at page 1.
     */
    fun search(keyword: String) {
        currentKeyword = keyword
        _pageNo = 1
        if (isPresenterInitialized) {
            presenter.getSearchSquareList(_pageNo, keyword)
        }
    }

    fun reset() {
        // Clearing the list does not redraw it, so the notify call that follows is needed to show
        // the empty list.
        squareAdapter?.data?.clear()
        squareAdapter?.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull-to-refresh is off, so the user can only page forward. Page 1 is reloaded only
        // from onActivityResult.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(this)
        squareAdapter = SquareListAdapter(true)
        val emptyView = layoutInflater.inflate(R.layout.layout_search_empty, null)
        squareAdapter?.setEmptyView(emptyView)
        // Kept hidden at first, so no "no results" view shows before a search has returned.
        squareAdapter?.emptyView?.visibility = View.GONE
        squareAdapter?.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.square_list))
        squareAdapter?.setOnItemChildClickListener(this)
        squareAdapter?.onItemClickListener = this
    }

    override fun createPresenter(): SearchSquarePresenter<SearchSquareContract.View> {
        return SearchSquarePresenter()
    }

    override fun onShowBanner(data: ArrayList<BannerBean>?) {}
    override fun onSquareList(pageNo: Int, data: SquareList?) {}
    override fun onSearchSquareList(pageNo: Int, data: SquareList?) {
        // A null response, null rows and an empty list are all handled the same way: the empty
        // view shows and an empty list is used. For example, an empty page 1 clears the list,
        // while an empty page 3 appends nothing and keeps the rows already loaded.
        val rows = if (data == null || data.rows == null || data.rows.isEmpty()) {
            squareAdapter?.emptyView?.visibility = View.VISIBLE
            arrayListOf<SquareList.RowsBean>()
        } else {
            squareAdapter?.emptyView?.visibility = View.GONE
            data.rows
        }
        if (pageNo == 1) {
            squareAdapter?.setNewData(rows)
        } else {
            squareAdapter?.addData(rows)
        }
    }

    override fun onPushShare(data: Any?) {}
    override fun onPushFollow(data: Any?) {}
    override fun onTranslateText(data: String?) {
        // The text goes to whichever row was tapped last. If another row is tapped before the
        // reply arrives, that other row receives it.
        squareAdapter?.getItem(clickItemPosition)?.translateText = data
        squareAdapter?.notifyDataSetChanged()
    }

    override fun onLikeResult(data: Any?) {}
    override fun showLoading() {
        // Page 1 shows the refresh spinner and later pages show the load-more spinner. For
        // example, after onLoadMore moves _pageNo to 2, this calls autoLoadMore.
        if (_pageNo == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.autoLoadMore()
        }
    }

    override fun dismissLoading() {
        // Uses the same page test as showLoading, so the spinner that stops matches the one that
        // started.
        if (_pageNo == 1) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page number goes up before the request is sent, so load-more gestures ask for pages
        // 2, 3 and so on for the current keyword.
        ++_pageNo
        presenter.getSearchSquareList(_pageNo, currentKeyword)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        _pageNo = 1
        presenter.getSearchSquareList(_pageNo, currentKeyword)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        clickItemPosition = position
        _rowsBean = adapter?.getItem(position) as SquareList.RowsBean
        when (view?.id) {
            com.icctoro.xasq.R.id.profile_img, com.icctoro.xasq.R.id.profile_name -> {
                val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                intent.putExtra("extra_user_id", _rowsBean?.userId)
                intent.putExtra("extra_user_img", _rowsBean?.userImg)
                intent.putExtra("extra_user_name", _rowsBean?.userNickName)
                startActivityForResult(intent, 100)
            }
            com.icctoro.xasq.R.id.iv_follow -> {
                // A stored 0 becomes 1 and sends "1". Any other value becomes 0 and sends "0".
                val isFollow = if (_rowsBean?.isFocus == 0) {
                    _rowsBean?.isFocus = 1
                    1
                } else {
                    _rowsBean?.isFocus = 0
                    0
                }
                // The list is redrawn with the new state before the presenter request, without
                // waiting for its reply.
                adapter?.notifyDataSetChanged()
                presenter.pushFollow(isFollow.toString(), _rowsBean!!.userId)
            }
            R.id.iv_blog_share, R.id.tv_blog_share -> {
                ShareUtil.showShareDialog(mContext, true, null, _rowsBean!!, "2004")
                // The share count is raised locally as soon as the dialog opens.
                _rowsBean?.let { it.sharedTimes = it.sharedTimes + 1 }
                squareAdapter?.notifyDataSetChanged()
                presenter.pushShare(_rowsBean?.id ?: "")
            }
            R.id.iv_blog_comment, R.id.tv_blog_comment -> {
                jumpDetail(adapter, position)
            }
            R.id.iv_blog_like, R.id.tv_blog_like -> {
                // A post can be liked only once from here. A row that is already liked returns at
                // once, with no count change and no request.
                if (_rowsBean?.likeStatus == 1) {
                    return
                }

                _rowsBean?.let { it.likeStatus = 1 }
                _rowsBean?.let { it.numberOfPoints = it.numberOfPoints + 1 }
                adapter?.notifyDataSetChanged()

                presenter.putLike(_rowsBean!!.id)
            }
            R.id.blog_translate -> {
                // Three cases. Hidden with no cached text: mark the row shown and request a
                // translation. Hidden with cached text: just show it. Already shown: hide it. The
                // cached text is kept, so showing it again needs no new request.
                if (!_rowsBean!!.isTranslate && _rowsBean!!.translateText.isNullOrEmpty()) {
                    _rowsBean!!.isTranslate = true
                    adapter?.notifyDataSetChanged()
                    //翻译
                    presenter.getTranslateText(
                        _rowsBean!!.content,
                        I18NUtils.getLanguageCountry()
                    )
                    return
                }
                if (!_rowsBean!!.isTranslate && _rowsBean!!.translateText.isNotEmpty()) {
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

    private fun jumpDetail(adapter: BaseQuickAdapter<*, *>?, position: Int) {
        // The detail screen opens with request code 100, so an OK result from it reloads page 1 in
        // onActivityResult.
        val rowsBean = adapter?.getItem(position) as SquareList.RowsBean
        val intent = Intent(mContext, BlogDetailActivity::class.java)
        intent.putExtra("extra_blog_detail", rowsBean as Parcelable)
        startActivityForResult(intent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from the screens opened with code 100 (or 101) reloads page 1 for the
        // current keyword.
        if (resultCode == Activity.RESULT_OK && (requestCode == 100 || requestCode == 101)) {
            _pageNo = 1
            presenter.getSearchSquareList(_pageNo, currentKeyword)
        } else if (requestCode == 666) {
            _rowsBean?.let { it.sharedTimes = it.sharedTimes + 1 }
            squareAdapter?.notifyItemChanged(clickItemPosition)
            presenter.pushShare(_rowsBean?.id ?: "")
        }
    }
}
