/*
 * Shows one blog post with a paged list of its comments, sending network work to
 * BlogDetailPresenter and taking results back through the BlogDetailContract.View callbacks. The
 * post comes either as a parcelled bean in the intent or as only an id; in the id case onRefresh
 * asks for the detail and onBlogDetail fills the header. The post header is attached to the
 * comment adapter, so the post and its comments scroll in one RecyclerView. Like, follow, share
 * and comment actions change the bean and its counters on screen before calling the presenter, and
 * their result callbacks set RESULT_OK. The pageNo field and two loading flags decide whether
 * showLoading and dismissLoading drive a dialog, the pull-to-refresh animation or the load-more
 * animation.
 */
package com.valsalio.didi.main.opinion

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.opinion.adapter.BlogImageAdapter
import com.valsalio.didi.main.opinion.adapter.CommentDetailAdapter
import com.valsalio.didi.main.opinion.contract.BlogDetailContract
import com.valsalio.didi.main.opinion.fragments.CommentDialog
import com.valsalio.didi.main.opinion.helper.PostTimeHelper
import com.valsalio.didi.main.opinion.presenter.BlogDetailPresenter
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.CommentList
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.I18NUtils
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.ShareUtil
import com.valsalio.didi.utils.SpUtil
import com.previewlibrary.GPreviewBuilder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.util.ArrayList

class BlogDetailActivity : BaseMVPActivity<BlogDetailContract.View, BlogDetailPresenter>(),
    BlogDetailContract.View, OnRefreshLoadMoreListener, View.OnClickListener,
    BaseQuickAdapter.OnItemChildClickListener {
    /**
     * The post being shown. It stays null until the intent or onBlogDetail supplies it, and most
     * click branches do nothing while it is null.
     */
    private var bean: SquareList.RowsBean? = null
    /**
     * The comment being replied to. It is set by a tv_replay click, cleared for a top-level
     * comment, and cleared again after each push.
     */
    private var comment: CommentList.RowsBean? = null
    private var isSearch = false
    /**
     * The current comment page. onRefresh resets it to 1 and onLoadMore increments it, and it also
     * picks replace versus append in onAllComment and the loading UI.
     */
    private var pageNo = 1
    /**
     * Comments are only requested while this is non-empty. loadBlogDetail overwrites it with the
     * bean's id.
     */
    private var blogId = ""
    private var commentId = ""

    /**
     * Inflated with no parent and handed to the adapter as a header, so all post views live inside
     * the comment list.
     */
    private lateinit var headerView: View
    private lateinit var footerView: View
    private lateinit var commentDetailAdapter: CommentDetailAdapter

    private lateinit var profile_img: ImageView
    private lateinit var profile_name: TextView
    private lateinit var profile_time: TextView
    private lateinit var blog_translate: TextView
    private lateinit var iv_follow: ImageView
    private lateinit var weibo_Content: TextView
    private lateinit var weibo_image: RecyclerView
    private lateinit var tv_blog_origin: TextView
    private lateinit var iv_blog_tag: View
    private lateinit var tv_blog_tag: TextView
    private lateinit var iv_blog_share: ImageView
    private lateinit var tv_blog_share: TextView
    private lateinit var iv_blog_comment: ImageView
    private lateinit var tv_blog_comment: TextView
    private lateinit var tv_blog_like: TextView
    private lateinit var iv_blog_like: ImageView

    /**
     * Set just before a presenter call so that showLoading uses the blocking dialog.
     * dismissLoading clears both flags.
     */
    private var pushCommentLoading = false
    private var translateLoading = false
    /**
     * When the intent carries this extra, loadBlogDetail uses it instead of the bean's own
     * isFocus.
     */
    private var userFollow = false

    override fun getLayoutResId(): Int =
        R.layout.activity_blog_detail

    override fun initView() {
        setTitle(getString(R.string.blog_detail))
        headerView = layoutInflater.inflate(R.layout.home_weibo_detail_pictext, null, false)
        profile_img = headerView.findViewById(R.id.profile_img)
        profile_name = headerView.findViewById(R.id.profile_name)
        profile_time = headerView.findViewById(R.id.profile_time)
        blog_translate = headerView.findViewById(R.id.blog_translate)
        iv_follow = headerView.findViewById(R.id.iv_follow)
        weibo_Content = headerView.findViewById(R.id.weibo_Content)
        weibo_image = headerView.findViewById(R.id.weibo_image)
        tv_blog_origin = headerView.findViewById(R.id.tv_blog_origin)
        iv_blog_tag = headerView.findViewById(R.id.iv_blog_tag)
        tv_blog_tag = headerView.findViewById(R.id.tv_blog_tag)
        iv_blog_share = headerView.findViewById(R.id.iv_blog_share)
        tv_blog_share = headerView.findViewById(R.id.tv_blog_share)
        iv_blog_comment = headerView.findViewById(R.id.iv_blog_comment)
        tv_blog_comment = headerView.findViewById(R.id.tv_blog_comment)
        tv_blog_like = headerView.findViewById(R.id.tv_blog_like)
        iv_blog_like = headerView.findViewById(R.id.iv_blog_like)
        footerView = layoutInflater.inflate(R.layout.item_blog_detail_footer, null, false)
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(this)
        commentDetailAdapter = CommentDetailAdapter()
        // The header and footer are added before binding, so the post sits above every comment row
        // and the footer below the last one.
        commentDetailAdapter.addHeaderView(headerView)
        commentDetailAdapter.addFooterView(footerView)
        commentDetailAdapter.bindToRecyclerView(findViewById(R.id.comment_list))
        commentDetailAdapter.onItemChildClickListener = this
        iv_blog_comment.setOnClickListener(this)
        tv_blog_comment.setOnClickListener(this)
        iv_blog_like.setOnClickListener(this)
        tv_blog_like.setOnClickListener(this)
        iv_blog_share.setOnClickListener(this)
        tv_blog_share.setOnClickListener(this)
        iv_follow.setOnClickListener(this)
        blog_translate.setOnClickListener(this)
        profile_img.setOnClickListener(this)
        profile_name.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_comment_label).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_comment_bottom_send).setOnClickListener(this)
        // Runs on every layout pass of the list and stops any scroll in progress, including a
        // smoothScrollToPosition(0) from showLoading if a layout happens during it.
        findViewById<RecyclerView>(R.id.comment_list)?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<RecyclerView>(R.id.comment_list)?.stopScroll()
            }

        })
    }

    /**
     * onParseIntent must run first, because the branch below depends on bean. autoRefresh then
     * fires onRefresh, which loads the comments and, if no bean came in, the post detail.
     */
    override fun initData() {
        super.initData()
        onParseIntent()
        if (null != bean) {
            loadBlogDetail()
        } else if (intent.hasExtra("blog_id")) {
            // If this extra is null, blogId stays empty, so onRefresh requests the detail with an
            // empty id and skips the comment request.
            val bolg = intent.getStringExtra("blog_id")
            blogId = bolg ?: ""
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    /**
     * Fills every header view from bean and copies its id into blogId. onBlogDetail calls it again
     * with each newly fetched bean.
     */
    private fun loadBlogDetail() {
        bean?.let {
            blogId = it.id
            GlideUtils.loadCircle(profile_img, it.userImg)
            profile_name.text = it.userNickName
            profile_time.text = PostTimeHelper.getPostTime(
                it.postTime,
                it.postTimeDecribe
            )
            weibo_Content.text = it.content
            setVisible(weibo_Content, !TextUtils.isEmpty(it.content))
            val picShortObjs = it.picShortObjs
            // A null or empty thumbnail list hides the image grid entirely.
            if (null == picShortObjs || picShortObjs.isEmpty()) {
                weibo_image.visibility = View.GONE
            } else {
                weibo_image.visibility = View.VISIBLE
                val blogImageAdapter = BlogImageAdapter(picShortObjs)
                // The grid shows picShortObjs, but the preview opens bean.picObjs at the same
                // position, so the two lists are expected to line up index by index.
                blogImageAdapter.onItemChildClickListener =
                    BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
                        GPreviewBuilder.from(mContext as Activity).setData(bean!!.picObjs)
                            .setCurrentIndex(position)
                            .setSingleFling(false)
                            .setFullscreen(false)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Dot)
                            .start()
                    }
                blogImageAdapter.bindToRecyclerView(weibo_image)
            }
            val invitationLabelNames = it.invitationLabelNames
            if (!TextUtils.isEmpty(invitationLabelNames)) {
                setVisible(iv_blog_tag, true)
                setVisible(tv_blog_tag, true)
                // The comma-separated names are joined with two spaces and no trailing separator,
                // e.g. "a,b,c" becomes "a  b  c".
                val labels = invitationLabelNames.split(",")
                val sb = StringBuilder()
                labels.forEachIndexed { index, s ->
                    sb.append(s)
                    if (index != labels.size - 1) {
                        sb.append("  ")
                    }
                }
                tv_blog_tag.text = sb.toString()
            } else {
                setVisible(iv_blog_tag, false)
                setVisible(tv_blog_tag, false)
            }
            if (!TextUtils.isEmpty(it.invitationSource)) {
                setVisible(tv_blog_origin, true)
                // Builds the origin label, then the separator string, then the source text.
                val origin = StringBuilder().run {
                    append(mContext.getString(R.string.origin))
                    append(mContext.getString(R.string.double_dot))
                    append(it.invitationSource)
                    toString()
                }
                tv_blog_origin.text = origin
            } else {
                setVisible(tv_blog_origin, false)
            }
            // The follow button is hidden in search mode and on the user's own post.
            if (isSearch || it.userId == SpUtil.getUserId()) {
                setVisible(iv_follow, false)
            } else {
                setVisible(iv_follow, true)
            }
            tv_blog_share.text = it.sharedTimes.toString()
            tv_blog_comment.text = it.commentTimes.toString()
            tv_blog_like.text = it.numberOfPoints.toString()
            // The intent flag takes precedence and is written back into bean.isFocus, so a later
            // follow toggle starts from the value shown.
            if (intent.hasExtra("extra_blog_user_follow")) {
                it.isFocus = if (userFollow) 1 else 0
                iv_follow.setImageResource(if (userFollow) R.mipmap.ic_followed else R.mipmap.ic_follow_normal)
            } else {
                iv_follow.setImageResource(if (it.isFocus == 1) R.mipmap.ic_followed else R.mipmap.ic_follow_normal)
            }
            iv_blog_like.setImageResource(if (it.likeStatus == 1) R.mipmap.ic_liked else R.mipmap.ic_like_normal)
        }
    }

    private fun setVisible(v: View, visible: Boolean) {
        v.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Reads the optional extras. Any that are missing leave the field at its default (null, false,
     * false).
     */
    private fun onParseIntent() {
        if (intent.hasExtra("extra_blog_detail")) {
            bean = intent.getParcelableExtra<Parcelable>("extra_blog_detail") as SquareList.RowsBean
        }
        if (intent.hasExtra("extra_is_search")) {
            isSearch = intent.getBooleanExtra("extra_is_search", false)
        }
        if (intent.hasExtra("extra_blog_user_follow")) {
            userFollow = intent.getBooleanExtra("extra_blog_user_follow", false)
        }
    }

    /**
     * The page is incremented before the request, so the first load-more after a refresh asks for
     * page 2. pageNo still advances even when blogId is empty.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNo++
        if (blogId.isNotEmpty()) {
            presenter.getAllComment(blogId, pageNo)
        }
    }

    /**
     * The detail is fetched only when no bean exists yet. Comments always restart from page 1.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (null == bean) {
            presenter.getBlogDetail(blogId)
        }
        pageNo = 1
        if (blogId.isNotEmpty()) {
            presenter.getAllComment(blogId, pageNo)
        }
    }

    override fun createPresenter(): BlogDetailPresenter {
        return BlogDetailPresenter()
    }

    /**
     * Null data is treated as an empty page. Replace or append is chosen from the pageNo field,
     * not the pageNumber argument. The comment counter then shows totalRow, or becomes empty when
     * data is null.
     */
    override fun onAllComment(pageNumber: Int, data: CommentList?) {
        val rowsBeans: MutableList<CommentList.RowsBean> = data?.rows ?: mutableListOf()
        if (pageNo == 1) {
            commentDetailAdapter.setNewData(rowsBeans)
        } else {
            commentDetailAdapter.addData(rowsBeans)
        }
        tv_blog_comment.text = data?.totalRow?.toString()
    }

    /**
     * A null result is ignored and leaves the header as it was.
     */
    override fun onBlogDetail(data: SquareList.RowsBean?) {
        data?.let {
            bean = it
            loadBlogDetail()
        }
    }

    override fun onSquareList(pageNo: Int, data: SquareList?) {
    }

    /**
     * Bumps the comment counter at once, clears the draft in the input label, and reloads page 1
     * through onRefresh. The next onAllComment then replaces the counter with the server's
     * totalRow.
     */
    override fun onPushComment(content: String, data: Any?) {
        bean?.let {
            it.commentTimes = it.commentTimes + 1
            tv_blog_comment.text = it.commentTimes.toString()
        }
        findViewById<TextView>(R.id.tv_comment_label).text = ""
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
        onRefresh(refreshLayout)
        setResult(Activity.RESULT_OK)
    }

    override fun onLikeResult(data: Any?) {
        setResult(Activity.RESULT_OK)
    }

    override fun onShowBanner(data: ArrayList<BannerBean>?) {
    }

    override fun onPushFollow(data: Any?) {
        setResult(Activity.RESULT_OK)
    }

    override fun onPushShare(data: Any?) {
        setResult(Activity.RESULT_OK)
    }

    /**
     * Caches the translation on the bean so that later toggles in onClick reuse it without a
     * request. isTranslate was already set when the request was made.
     */
    override fun onTranslateText(data: String?) {
        bean?.translateText = data
        weibo_Content.text = data
    }

    /**
     * The flags take priority. Otherwise page 1 scrolls to the top and shows the refresh
     * animation, e.g. pageNo 1 gives autoRefresh and pageNo 3 gives autoLoadMore.
     */
    override fun showLoading() {
        if (pushCommentLoading || translateLoading) {
            showLoadingDialog()
        } else if (pageNo == 1) {
            findViewById<RecyclerView>(R.id.comment_list)?.smoothScrollToPosition(0)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.autoLoadMore()
        }
    }

    /**
     * Ends whichever indicator showLoading chose for the same state. After a dialog it resets both
     * flags, so the next load falls back to the refresh and load-more indicators.
     */
    override fun dismissLoading() {
        if (pushCommentLoading || translateLoading) {
            dismissLoadingDialog()
            pushCommentLoading = false
            translateLoading = false
        } else if (pageNo == 1) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.profile_img,
            R.id.profile_name -> {
                val bean = this.bean ?: return
                val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                intent.putExtra("extra_user_id", bean.userId)
                intent.putExtra("extra_user_img", bean.userImg)
                intent.putExtra("extra_user_name", bean.userNickName)
                startActivityForResult(intent, 100)
            }
            R.id.blog_translate -> {
                val bean = this.bean ?: return
                when {
                    // Switching back to the original. isTranslate was just set to false, so the
                    // expression below always picks content.
                    bean.isTranslate -> {
                        bean.isTranslate = false
                        blog_translate.text = mContext.getString(R.string.view_translation)
                        weibo_Content.text =
                            if (bean.isTranslate) bean.translateText else bean.content
                    }
                    // A translation is already cached, so it is shown without asking the
                    // presenter.
                    !bean.translateText.isNullOrEmpty() -> {
                        bean.isTranslate = true
                        blog_translate.text = mContext.getString(R.string.view_original)
                        weibo_Content.text = bean.translateText
                    }
                    else -> {
                        bean.isTranslate = true
                        blog_translate.text = mContext.getString(R.string.view_original)
                        translateLoading = true
                        presenter.getTranslateText(
                            bean.content,
                            I18NUtils.getLanguageCountry()
                        )
                    }
                }
            }
            // Optimistic toggle: isFocus 0 becomes 1 and sends "1", any other value becomes 0 and
            // sends "0". The icon changes before the presenter answers.
            R.id.iv_follow -> {
                var isFollow = "1"
                val bean = this.bean
                if (null != bean) {
                    if (bean.isFocus == 0) {
                        iv_follow.setImageResource(R.mipmap.ic_followed)
                        bean.isFocus = 1
                    } else {
                        iv_follow.setImageResource(R.mipmap.ic_follow_normal)
                        isFollow = "0"
                        bean.isFocus = 0
                    }
                    presenter.pushFollow(isFollow, bean.userId)
                }
            }
            R.id.iv_blog_comment,
            R.id.tv_comment_label,
            R.id.tv_blog_comment -> {
                // Clearing the reply target makes the next confirmed comment a top-level one.
                comment = null
                bottomCommentVisible()
            }
            R.id.iv_comment_bottom_send -> {
                // Sends the draft kept in the bottom label. A blank or whitespace-only draft only
                // shows a toast.
                val s = findViewById<TextView>(R.id.tv_comment_label).text.toString().trim()
                if (s.isEmpty()) {
                    MyToast.showToast(R.string.please_input_comment)
                } else {
                    pushComment(s)
                }
            }
            R.id.tv_blog_like,
            R.id.iv_blog_like -> {
                val bean = this.bean
                if (null != bean) {
                    // Only a first like is handled. An already-liked post ignores the click, and
                    // there is no unlike branch.
                    if (bean.likeStatus == 1) return
                    bean.likeStatus = 1
                    iv_blog_like.setImageResource(R.mipmap.ic_liked)
                    bean.numberOfPoints = bean.numberOfPoints + 1
                    tv_blog_like.text = bean.numberOfPoints.toString()
                    presenter.putLike(bean.id)
                }
            }
            R.id.tv_blog_share,
            R.id.iv_blog_share -> {
                // The dialog is opened even when bean is null. With a bean, the share count goes
                // up and is reported as soon as the dialog opens.
                ShareUtil.showShareDialog(mContext, true, null, bean, "2004")
                val bean = this.bean ?: return
                bean.sharedTimes = bean.sharedTimes + 1
                tv_blog_share.text = bean.sharedTimes.toString()
                presenter.pushShare(bean.id)
            }
        }
    }

    /**
     * Reply fields come from the comment picked via tv_replay and are empty for a top-level
     * comment. The comment id also comes from that comment. The flag makes
     * showLoading use the dialog.
     */
    private fun pushComment(value: String) {
        pushCommentLoading = true
        val uid = comment?.replyUserId ?: ""
        val uName = comment?.replyName ?: ""
        val uImg = comment?.replyImg ?: ""
        val uComment = comment?.replyComment ?: ""
        presenter.pushComment(blogId, value, comment?.id ?: "", uid, uName, uImg, uComment)
        comment = null
    }

    /**
     * The dialog starts with the current label text. Confirming posts through pushComment using
     * whatever reply target is in comment. Cancelling saves the text back as a draft only for
     * top-level comments, so reply drafts are dropped.
     */
    private fun bottomCommentVisible(isReply: Boolean = false, replyName: String = "") {
        val commentLabel = findViewById<TextView>(R.id.tv_comment_label).text.toString()
        val fragment = CommentDialog(commentLabel, isReply, replyName)
        fragment.show(supportFragmentManager, CommentDialog::class.java.simpleName)
        fragment.setOnDialogClickListener(object : CommentDialog.OnDialogClickListener {
            override fun onConfirm(value: String) {
                pushComment(value)
            }

            override fun onCancel(value: String) {
                if (!isReply) {
                    findViewById<TextView>(R.id.tv_comment_label).text = value
                }
            }

        })
    }

    /**
     * Looks up the tapped comment by adapter position. A null item ends the handling.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, v: View?, position: Int) {
        val bean = commentDetailAdapter.getItem(position) ?: return
        when (v?.id) {
            R.id.profile_img,
            R.id.comment_profile_name -> {
                // The profile opens with the comment's reply fields, not the post author's fields.
                val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                intent.putExtra("extra_user_id", bean.replyUserId)
                intent.putExtra("extra_user_img", bean.replyImg)
                intent.putExtra("extra_user_name", bean.replyName)
                startActivityForResult(intent, 100)
            }
            R.id.tv_replay -> {
                // Stores the comment as the reply target that pushComment reads once the dialog
                // confirms.
                commentId = bean.id
                comment = bean
                bottomCommentVisible(true, bean.replyName)
            }
        }
    }

    /**
     * Only request code 666 is handled: the share count goes up and the share is reported. Results
     * for request code 100 from the profile screens fall through with no action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            666 -> {
                val bean = this.bean ?: return
                bean.sharedTimes = bean.sharedTimes + 1
                tv_blog_share.text = bean.sharedTimes.toString()
                presenter.pushShare(bean.id)
            }
        }
    }

}
