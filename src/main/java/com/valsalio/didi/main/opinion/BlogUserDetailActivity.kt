/*
 * Shows one user's avatar, name, follow and fan counts, and a paged list of that user's posts,
 * joining a refresh/load-more layout, a quick adapter and a presenter. Intent extras supply the
 * user id, name and avatar. initData asks the presenter for follow counts and starts a refresh,
 * whose callback requests page 1; onUserDetail then replaces or appends adapter data depending on
 * pageNo. A child click stores clickItemPosition and bean, which later presenter callbacks
 * (translation, deletion) and the share result read to find the row to update. translateLoading
 * makes showLoading and dismissLoading use a dialog instead of the refresh layout's indicators.
 */
package com.valsalio.didi.main.opinion

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.opinion.adapter.UserDetailAdapter
import com.valsalio.didi.main.opinion.contract.BlogUserDetailContract
import com.valsalio.didi.main.opinion.presenter.BlogUserDetailPresenter
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.FollowCount
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.I18NUtils
import com.valsalio.didi.utils.ShareUtil
import com.valsalio.didi.utils.SpUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_blog_user_detail.*

class BlogUserDetailActivity : BaseMVPActivity<BlogUserDetailContract.View, BlogUserDetailPresenter>(),
    BlogUserDetailContract.View, OnRefreshLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_blog_user_detail
    }

    private lateinit var userDetailAdapter: UserDetailAdapter
    private var bean: SquareList.RowsBean? = null
    // Adapter position of the last child-clicked row; onTranslateText, delSuccess and the share
    // result update this row, so a second click before a response arrives moves their target.
    private var clickItemPosition: Int = 0
    // Null until onFollowCount runs, so taps on the follow button do nothing before the counts
    // arrive.
    private var follow: FollowCount? = null
    private var userId: String = ""
    private var userImg: String = ""
    private var userName: String? = null
    // Read only in onFollowCount, where true hides the follow button.
    private var isSearch: Boolean = false
    // Set just before a translation request and cleared in dismissLoading, so only that request's
    // loading uses the dialog.
    private var translateLoading: Boolean = false
    override fun initView() {
        setTitle(getString(R.string.detail))
        iv_follow?.setOnClickListener(this)
        refresh_layout?.setOnRefreshLoadMoreListener(this)
        userDetailAdapter = UserDetailAdapter()
        val emptyView = TextView(this).apply {
            text = mContext.getString(R.string.no_news)
            textSize = 16f
            setTextColor(ContextCompat.getColor(this@BlogUserDetailActivity, R.color.color_666666))
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
        }
        // Displayed by the adapter whenever its data list is empty, such as after a refresh that
        // returns no rows.
        userDetailAdapter.emptyView = emptyView
        userDetailAdapter.onItemChildClickListener = this
        userDetailAdapter.onItemClickListener = this
        userDetailAdapter.bindToRecyclerView(user_blog_list)
        // Fires on every layout pass of the list, stopping any fling in progress whenever new data
        // re-lays it out.
        user_blog_list?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                user_blog_list?.stopScroll()
            }
        })
        // Runs after the views are bound because it writes the avatar and name views.
        onParseIntent()
    }

    // A missing extra leaves userId and userImg empty and userName null; with an empty userId,
    // onRefresh and onLoadMore send no request.
    private fun onParseIntent() {
        if (intent.hasExtra("extra_user_id")) {
            userId = intent.getStringExtra("extra_user_id") ?: ""
        }
        if (intent.hasExtra("extra_user_name")) {
            userName = intent.getStringExtra("extra_user_name")
        }
        if (intent.hasExtra("extra_user_img")) {
            userImg = intent.getStringExtra("extra_user_img") ?: ""
        }
        GlideUtils.loadCircle(profile_img, userImg)
        profile_name?.text = userName
    }

    // Page being requested: 1 replaces the list, higher pages append. onRefresh resets it to 1 and
    // onLoadMore increments it first, so two load-mores after a refresh request page 3.
    private var pageNo = 1
    override fun initData() {
        super.initData()
        presenter.getFollowCount(userId)
        // Triggers onRefresh, which issues the page 1 request.
        refresh_layout?.autoRefresh()
    }

    override fun createPresenter(): BlogUserDetailPresenter {
        return BlogUserDetailPresenter()
    }

    // Branches on the pageNo field, not on pageNumber. Null or empty rows become an empty list, so
    // a page 1 response with no posts clears the list and shows the empty view.
    override fun onUserDetail(pageNumber: Int, data: SquareList?) {
        var list = data?.rows
        list = if (list.isNullOrEmpty()) arrayListOf() else list
        if (pageNo == 1) {
            userDetailAdapter.setNewData(list)
        } else userDetailAdapter.addData(list)
    }

    override fun onSquareList(pageNo: Int, data: SquareList?) {}

    override fun onFollowCount(followCount: FollowCount?) {
        follow = followCount
        followCount?.let {
            follow_count.text = getString(R.string.follow) + getString(R.string.double_dot) + it.attention
            fans_count.text = getString(R.string.fans) + getString(R.string.double_dot) + it.beAttention
            // The follow button is hidden for the signed-in user's own profile, matched by
            // comparing userId with the stored id.
            if (isSearch || userId == SpUtil.getUserId()) iv_follow.visibility = View.GONE
            else iv_follow.visibility = View.VISIBLE
            if (it.isInterrelation) iv_follow.setImageResource(R.mipmap.ic_followed)
            else iv_follow.setImageResource(R.mipmap.ic_follow_normal)
        }
    }

    override fun onLikeResult(data: Any?) {}

    override fun onShowBanner(data: ArrayList<BannerBean>?) {}

    // Sets RESULT_OK, so a screen that started this one for a result is told a follow change
    // succeeded.
    override fun onPushFollow(data: Any?) {
        setResult(Activity.RESULT_OK)
    }

    override fun onPushShare(data: Any?) {}

    // Stores the text on the last clicked row; a full data-set refresh re-renders it with the
    // translation.
    override fun onTranslateText(data: String?) {
        userDetailAdapter.getItem(clickItemPosition)?.translateText = data
        userDetailAdapter.notifyDataSetChanged()
    }

    // Removes the clicked row and closes the dialog opened by the iv_follow child click.
    override fun delSuccess() {
        userDetailAdapter.remove(clickItemPosition)
        dismissLoadingDialog()
    }

    // A translation shows a modal dialog; otherwise the refresh layout's own indicator matches the
    // page, with header for page 1 and footer for later pages.
    override fun showLoading() {
        if (translateLoading) showLoadingDialog()
        else if (pageNo == 1) refresh_layout?.autoRefresh()
        else refresh_layout?.autoLoadMore()
    }

    override fun dismissLoading() {
        // Returns early, so the refresh and load-more indicators are left as they are while a
        // translation finishes.
        if (translateLoading) {
            dismissLoadingDialog()
            translateLoading = false
            return
        }
        if (pageNo == 1) refresh_layout?.finishRefresh()
        else refresh_layout?.finishLoadMore()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // pageNo is incremented even when userId is empty and no request goes out.
        pageNo += 1
        if (userId.isNotEmpty())
            presenter.getUserDetail(userId, pageNo)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNo = 1
        // Jumps the list back to the top before page 1 replaces its contents.
        user_blog_list?.scrollTo(0, 0)
        if (userId.isNotEmpty())
            presenter.getUserDetail(userId, pageNo)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        clickItemPosition = position
        val resId = view?.id
        bean = adapter.getItem(position) as SquareList.RowsBean
        // The translate button cycles three states: untranslated with no cached text fetches a
        // translation; untranslated with cached text shows it without a request; translated hides
        // it again.
        when (resId) {
            R.id.blog_translate -> {
                if (!bean!!.isTranslate && bean!!.translateText.isNullOrEmpty()) {
                    bean!!.isTranslate = true
                    adapter.notifyDataSetChanged()
                    translateLoading = true
                    val content = bean!!.content
                    // The device language and country is sent as the target for translation.
                    val lan = I18NUtils.getLanguageCountry()
                    presenter.getTranslateText(content!!, lan)
                } else if (!bean!!.isTranslate && bean!!.translateText.orEmpty().isNotEmpty()) {
                    bean!!.isTranslate = true
                    adapter.notifyDataSetChanged()
                } else {
                    bean!!.isTranslate = false
                    adapter.notifyDataSetChanged()
                }
            }
            R.id.tv_blog_comment, R.id.iv_blog_comment -> jumpDetail(adapter, position)
            R.id.iv_blog_like, R.id.tv_blog_like -> {
                // A post can be liked only once from here. The count and status change locally
                // before the server call, so 5 likes shows 6 at once.
                if (bean!!.likeStatus == 1) return
                bean!!.likeStatus = 1
                bean!!.numberOfPoints++
                adapter.notifyDataSetChanged()
                presenter.putLike(bean!!.id!!)
            }
            R.id.tv_blog_share, R.id.iv_blog_share -> {
                // The share count is raised by one and sent to the presenter right after the
                // dialog opens, and the row is redrawn.
                ShareUtil.showShareDialog(mContext, true, null, bean, "2004")
                bean?.sharedTimes = bean?.sharedTimes!! + 1
                userDetailAdapter.notifyItemChanged(clickItemPosition)
                presenter.pushShare(bean?.id ?: "")
            }
            com.icctoro.xasq.R.id.iv_follow -> {
                // The dialog stays open until delSuccess removes the row and closes it.
                showLoadingDialog()
                presenter.delInvitation(bean!!.id!!)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        jumpDetail(adapter, position)
    }

    // Opens the post detail with the row and the current follow state, with request code 100 so
    // the list refreshes on return.
    private fun jumpDetail(adapter: BaseQuickAdapter<*, *>, position: Int) {
        val beanRowsBean = adapter.getItem(position) as SquareList.RowsBean
        val intent = Intent(mContext, BlogDetailActivity::class.java)
        intent.putExtra("extra_blog_detail", beanRowsBean)
        intent.putExtra("extra_blog_user_follow", follow?.isInterrelation ?: false)
        startActivityForResult(intent, 100)
    }

    // Flips the icon and isInterrelation locally before sending; type is "1" when the tap follows
    // and "0" when it unfollows.
    override fun onClick(v: View?) {
        when (v?.id) {
            com.icctoro.xasq.R.id.iv_follow -> {
                follow?.apply {
                    var type = "0"
                    if (isInterrelation) {
                        iv_follow.setImageResource(R.mipmap.ic_follow_normal)
                        isInterrelation = false
                    } else {
                        iv_follow.setImageResource(R.mipmap.ic_followed)
                        isInterrelation = true
                        type = "1"
                    }
                    presenter.pushFollow(type, this@BlogUserDetailActivity.userId)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the detail screen refreshes the list, whatever its result code.
        if (requestCode == 100) {
            refresh_layout?.autoRefresh()
        } else if (requestCode == 666) {
            if (bean == null) return
            bean?.sharedTimes = bean?.sharedTimes!! + 1
            userDetailAdapter.notifyItemChanged(clickItemPosition)
            presenter.pushShare(bean?.id ?: "")
        }
    }
}
