/*
 * Shows the signed-in user's paged list of "like" entries and opens a user profile when a name or
 * picture in a row is tapped. Pulling to refresh or scrolling to the end calls the presenter's
 * getLikeMyList with a page number. The presenter answers through onLikeMyList, showLoading and
 * dismissLoading. Those callbacks read the shared pageNo to decide whether to replace or append
 * rows and which refresh-layout indicator to drive.
 */
package com.valsalio.didi.main.opinion

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.opinion.adapter.MyLikeListAdapter
import com.valsalio.didi.main.opinion.contract.LikeMyContract
import com.valsalio.didi.main.opinion.presenter.LikeMyPresenter
import com.valsalio.didi.model.LikeList
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_my_like_list.*

class LikeMyListActivity : BaseMVPActivity<LikeMyContract.View, LikeMyPresenter>(), LikeMyContract.View,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener {
    // Page 1 means a fresh list. Each callback reads this value after the request was sent, so it
    // must be set before the presenter is called.
    private var pageNo = 1
    private lateinit var likeListAdapter: MyLikeListAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_like_list
    }

    override fun initView() {
        setTitle(getString(R.string.all_like))
        refresh_layout?.setOnRefreshLoadMoreListener(this)
        likeListAdapter = MyLikeListAdapter()
        likeListAdapter.bindToRecyclerView(my_comment_list)
        likeListAdapter.onItemChildClickListener = this
        likeListAdapter.onItemClickListener = this

    }

    override fun initData() {
        super.initData()
        // autoRefresh fires onRefresh through the listener set in initView, so the first page
        // loads along the same path as a manual pull. initView must run first.
        refresh_layout?.autoRefresh()
    }

    override fun createPresenter(): LikeMyPresenter {
        return LikeMyPresenter()

    }

    override fun onLikeMyList(data: LikeList?) {
        // When data or its rows is null, an empty list is used. On page 1 this clears the list; on
        // later pages nothing is added.
        val list = data?.rows ?: ArrayList()
        if (pageNo == 1) {
            likeListAdapter.setNewData(list)
        } else {
            likeListAdapter.addData(list)
        }
    }

    // After two load-mores pageNo is 3, so the load-more indicator is shown instead of the refresh
    // one.
    override fun showLoading() {
        if (pageNo == 1)
            refresh_layout.autoRefresh()
        else
            refresh_layout.autoLoadMore()
    }

    override fun dismissLoading() {
        if (pageNo == 1)
            refresh_layout.finishRefresh()
        else
            refresh_layout.finishLoadMore()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    // Head and name views open the pointUser profile, while image and reply-name views open the
    // sendInvUser profile. Nothing happens if getItem returns null.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val item = likeListAdapter.getItem(position)
        item?.run {
            when (view?.id) {
                R.id.iv_comment_head,
                R.id.tv_comment_name -> {
                    val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                    intent.putExtra("extra_user_id", pointUserId)
                    intent.putExtra("extra_user_img", pointHeadImg)
                    intent.putExtra("extra_user_name", pointNickname)
                    startActivityForResult(intent, 100)
                }
                R.id.iv_comment_image,
                R.id.tv_reply_name -> {
                    val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                    intent.putExtra("extra_user_id", sendInvUserId)
                    intent.putExtra("extra_user_img", sendInvUserHeadImg)
                    intent.putExtra("extra_user_name", sendInvUserNickname)
                    startActivityForResult(intent, 100)
                }
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The increment comes before the request, so onLikeMyList appends the result rather than
        // replacing the list.
        pageNo += 1
        presenter.getLikeMyList(pageNo)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNo = 1
        presenter.getLikeMyList(pageNo)
    }

}
