/*
 * Shows the posts the user liked as a paged, refreshable list and acts on taps in its rows. The
 * refresh layout's listener sets pageNo and asks the presenter for that page, and onMyLikeList
 * replaces or extends the adapter's data. pageNo and translateLoading are shared with showLoading
 * and dismissLoading, which choose between the loading dialog and the refresh or load-more
 * indicator. Row buttons change the item in place and redraw it before the presenter's request, so
 * the screen doesn't wait for the server.
 */
package com.valsalio.didi.main.opinion

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.opinion.adapter.SquareListAdapter
import com.valsalio.didi.main.opinion.contract.MyLikeContract
import com.valsalio.didi.main.opinion.presenter.MyLikePresenter
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.I18NUtils
import com.valsalio.didi.utils.ShareUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_my_like_list.*

/**
 * The posts I liked, latest like first, shown as in the square: a row opens the post, its buttons
 * follow the author, share, translate or open the comments.
 */
class MyLikeListActivity : BaseMVPActivity<MyLikeContract.View, MyLikePresenter>(), MyLikeContract.View,
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener {
    // 1 means a refresh: results replace the list and the header indicator is used.
    private var pageNo = 1
    // Row of the latest child click; a translation that comes back is written to this row.
    private var clickItemPosition = 0
    // While set, showLoading uses the loading dialog instead of the list indicators.
    // dismissLoading clears it.
    private var translateLoading = false
    private lateinit var squareAdapter: SquareListAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_like_list
    }

    override fun initView() {
        setTitle(getString(R.string.my_like_posts))
        refresh_layout?.setOnRefreshLoadMoreListener(this)
        squareAdapter = SquareListAdapter()
        squareAdapter.bindToRecyclerView(my_comment_list)
        squareAdapter.onItemChildClickListener = this
        squareAdapter.onItemClickListener = this
    }

    override fun initData() {
        super.initData()
        // Starts the first load through the refresh listener rather than by calling the presenter
        // directly.
        refresh_layout?.autoRefresh()
    }

    override fun createPresenter(): MyLikePresenter {
        return MyLikePresenter()
    }

    override fun onMyLikeList(pageNo: Int, data: SquareList?) {
        // A missing list counts as empty: on page 1 it clears the adapter, and on a later page it
        // adds nothing.
        val list = data?.rows ?: ArrayList()
        if (pageNo == 1) {
            squareAdapter.setNewData(list)
        } else {
            squareAdapter.addData(list)
        }
    }

    override fun onShowBanner(data: ArrayList<BannerBean>?) {}
    override fun onSquareList(pageNo: Int, data: SquareList?) {}
    override fun onPushFollow(data: Any?) {}
    override fun onPushShare(data: Any?) {}
    override fun onLikeResult(data: Any?) {}

    override fun onTranslateText(data: String?) {
        // Storing the text and redrawing shows it, since the row was marked isTranslate before the
        // request was made.
        squareAdapter.getItem(clickItemPosition)?.translateText = data
        squareAdapter.notifyDataSetChanged()
    }

    override fun showLoading() {
        // Translation takes priority over paging: while a translation is pending, the dialog shows
        // even if pageNo is past 1.
        if (translateLoading)
            showLoadingDialog()
        else if (pageNo == 1)
            refresh_layout.autoRefresh()
        else
            refresh_layout.autoLoadMore()
    }

    override fun dismissLoading() {
        if (translateLoading) {
            dismissLoadingDialog()
            translateLoading = false
        } else if (pageNo == 1)
            refresh_layout.finishRefresh()
        else
            refresh_layout.finishLoadMore()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // pageNo is raised before the request, so showLoading and dismissLoading see the page
        // being loaded.
        pageNo += 1
        presenter.getMyLikeList(pageNo)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNo = 1
        presenter.getMyLikeList(pageNo)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        jumpDetail(position)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        clickItemPosition = position
        val item = squareAdapter.getItem(position) ?: return
        when (view?.id) {
            R.id.profile_img, R.id.profile_name -> {
                val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                intent.putExtra("extra_user_id", item.userId)
                intent.putExtra("extra_user_img", item.userImg)
                intent.putExtra("extra_user_name", item.userNickName)
                // Request code 100 is shared with the post page, so returning RESULT_OK from
                // either one reloads page 1.
                startActivityForResult(intent, 100)
            }
            R.id.iv_follow -> {
                // Flips at once and sends the new state: "1" follow, "0" unfollow.
                item.isFocus = if (item.isFocus == 0) 1 else 0
                squareAdapter.notifyDataSetChanged()
                // Example: isFocus 0 becomes 1 and "1" is sent; isFocus 1 becomes 0 and "0" is
                // sent.
                presenter.pushFollow(if (item.isFocus == 0) "0" else "1", item.userId)
            }
            R.id.iv_blog_comment, R.id.tv_blog_comment -> jumpDetail(position)
            R.id.iv_blog_like, R.id.tv_blog_like -> {
                // A like is one-way, as in the square.
                if (item.likeStatus == 1) return
                // Example: 12 likes show as 13 at once, before putLike answers.
                item.likeStatus = 1
                item.numberOfPoints = item.numberOfPoints + 1
                squareAdapter.notifyDataSetChanged()
                presenter.putLike(item.id)
            }
            R.id.iv_blog_share, R.id.tv_blog_share -> {
                // The share count and the request follow the opening of the dialog, not a finished
                // share.
                ShareUtil.showShareDialog(mContext, true, null, item, "2004")
                item.sharedTimes = item.sharedTimes + 1
                squareAdapter.notifyDataSetChanged()
                presenter.pushShare(item.id)
            }
            R.id.blog_translate -> {
                // No cached text fetches a translation, cached text is shown, a shown one is hidden.
                if (!item.isTranslate && item.translateText.isNullOrEmpty()) {
                    // isTranslate is set and translateLoading raised before the request, so
                    // showLoading uses the dialog for it.
                    item.isTranslate = true
                    squareAdapter.notifyDataSetChanged()
                    translateLoading = true
                    presenter.getTranslateText(item.content, I18NUtils.getLanguageCountry())
                } else {
                    item.isTranslate = !item.isTranslate
                    squareAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun jumpDetail(position: Int) {
        // A position with no item opens nothing.
        val item = squareAdapter.getItem(position) ?: return
        val intent = Intent(mContext, BlogDetailActivity::class.java)
        intent.putExtra("extra_blog_detail", item)
        startActivityForResult(intent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A post or user page that changed something returns RESULT_OK: reload page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            refresh_layout?.autoRefresh()
        }
    }
}
