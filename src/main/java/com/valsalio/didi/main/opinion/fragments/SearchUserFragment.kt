/*
 * Shows paged user search results for a keyword that the fragment holds. search stores the keyword
 * and asks for page 1 once the presenter exists; otherwise loadData sends it when the tab first
 * loads. onSearchUserList replaces the list on page 1 and appends later pages, and _pageNo also
 * decides whether the refresh or the load-more indicator runs. A follow tap flips the row in
 * place, and coming back from a user's page with RESULT_OK reloads page 1.
 */
package com.valsalio.didi.main.opinion.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseLazyFragment
import com.valsalio.didi.main.opinion.BlogUserDetailActivity
import com.valsalio.didi.main.opinion.adapter.UserListAdapter
import com.valsalio.didi.main.opinion.contract.SearchAllContract
import com.valsalio.didi.main.opinion.presenter.SearchAllPresenter
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.BlogSearchUser
import com.valsalio.didi.model.SquareList
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * The "Users" tab of blog search: users whose nickname matches the keyword, paged, each with a
 * follow button. A row opens the user's page.
 */
class SearchUserFragment : BaseLazyFragment<SearchAllContract.View, SearchAllPresenter>(), SearchAllContract.View,
    OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private var userListAdapter: UserListAdapter? = null
    /**
     * Page last asked for. On page 1 showLoading and dismissLoading drive the refresh indicator;
     * on higher pages they drive the load-more one.
     */
    private var _pageNo = 1
    /**
     * Empty until search is called; while it is empty, a pull to refresh or to load more is closed
     * at once without a request.
     */
    private var currentKeyword = ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_search_user
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {}

    override fun createPresenter(): SearchAllPresenter {
        return SearchAllPresenter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refreshLayout()?.setOnRefreshLoadMoreListener(this)
        userListAdapter = UserListAdapter()
        val emptyView = layoutInflater.inflate(R.layout.layout_search_empty, null)
        userListAdapter?.setEmptyView(emptyView)
        // Hidden until a search has answered.
        userListAdapter?.emptyView?.visibility = View.GONE
        userListAdapter?.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.user_list))
        userListAdapter?.setOnItemChildClickListener(this)
        userListAdapter?.onItemClickListener = this
    }

    /**
     * A keyword given before this page existed is searched when the page first shows.
     */
    override fun loadData() {
        if (currentKeyword.isNotEmpty()) {
            setFirstLoad(false)
            presenter.getSearchUserList(_pageNo, currentKeyword)
        }
    }

    /**
     * A new keyword starts again at page 1.
     */
    fun search(keyword: String) {
        currentKeyword = keyword
        _pageNo = 1
        // Before the presenter exists the keyword is only stored, and loadData sends it later.
        if (isPresenterInitialized) {
            setFirstLoad(false)
            presenter.getSearchUserList(_pageNo, keyword)
        }
    }

    private fun refreshLayout(): SmartRefreshLayout? {
        return view?.findViewById(R.id.refresh_layout)
    }

    override fun onSearchUserList(pageNo: Int, data: List<BlogSearchUser>?) {
        val list = data ?: arrayListOf()
        if (pageNo == 1) {
            // The empty view shows only when page 1 brings no users; an empty later page leaves
            // both the list and the empty view as they are.
            userListAdapter?.emptyView?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            userListAdapter?.setNewData(list)
        } else {
            userListAdapter?.addData(list)
        }
    }

    /**
     * These are callbacks of the inherited feed and post search contracts that this tab does not
     * use.
     */
    override fun onSearchSquareList(pageNo: Int, data: SquareList?) {}
    override fun onShowBanner(data: ArrayList<BannerBean>?) {}
    override fun onSquareList(pageNo: Int, data: SquareList?) {}
    override fun onPushFollow(data: Any?) {}
    override fun onPushShare(data: Any?) {}
    override fun onTranslateText(data: String?) {}
    override fun onLikeResult(data: Any?) {}

    /**
     * For example, after one load more _pageNo is 2, so the load-more indicator runs; after a
     * refresh or a new search it is 1, so the refresh indicator runs.
     */
    override fun showLoading() {
        if (_pageNo == 1) {
            refreshLayout()?.autoRefresh()
        } else {
            refreshLayout()?.autoLoadMore()
        }
    }

    override fun dismissLoading() {
        if (_pageNo == 1) {
            refreshLayout()?.finishRefresh()
        } else {
            refreshLayout()?.finishLoadMore()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull resets paging, so the answer replaces the list.
        _pageNo = 1
        if (currentKeyword.isEmpty()) {
            refreshLayout.finishRefresh()
            return
        }
        presenter.getSearchUserList(_pageNo, currentKeyword)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (currentKeyword.isEmpty()) {
            refreshLayout.finishLoadMore()
            return
        }
        // The page is raised before the request, for example from 1 to 2, so showLoading,
        // dismissLoading and the answer all treat it as a later page.
        ++_pageNo
        presenter.getSearchUserList(_pageNo, currentKeyword)
    }

    /**
     * The follow button flips the row at once and sends the new state: "1" follow, "0" unfollow.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // getItem gives null for a position outside the data, and then nothing happens.
        val item = userListAdapter?.getItem(position) ?: return
        if (view?.id == R.id.iv_follow) {
            item.isAttention = !item.isAttention
            // The click gives a data index, but RecyclerView counts header rows too: with one
            // header, index 0 is adapter position 1.
            userListAdapter?.notifyItemChanged(position + (userListAdapter?.headerLayoutCount ?: 0))
            // The flag is flipped before the request, so the row shows the new state at once;
            // onPushFollow here does nothing with the answer.
            presenter.pushFollow(if (item.isAttention) "1" else "0", item.userId)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val item = userListAdapter?.getItem(position) ?: return
        // Request code 100 is the one that onActivityResult checks for.
        startActivityForResult(Intent(mContext, BlogUserDetailActivity::class.java).apply {
            putExtra("extra_user_id", item.userId)
            putExtra("extra_user_img", item.headImg)
            putExtra("extra_user_name", item.nickName)
        }, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user page returns RESULT_OK when the follow state changed there.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && currentKeyword.isNotEmpty()) {
            _pageNo = 1
            presenter.getSearchUserList(_pageNo, currentKeyword)
        }
    }
}
