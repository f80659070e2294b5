/*
 * Shows the blog message menu with four entries, each opening its own list screen, and dots that
 * mark entries with news. initData asks the presenter for the dot state, which comes back through
 * onMessageDot. A click opens the matching screen and hides that entry's dot locally.
 */
package com.valsalio.didi.main.opinion

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.opinion.contract.BlogMessageContract
import com.valsalio.didi.main.opinion.presenter.BlogMessagePresenter
import com.valsalio.didi.model.BlogMessage

class BlogMessageActivity : BaseMVPActivity<BlogMessageContract.View, BlogMessagePresenter>(),
    BlogMessageContract.View, View.OnClickListener {
    override fun initView() {
        setTitle(getString(R.string.blog_message))
        findViewById<LinearLayout>(R.id.ll_comment)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_like)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_my_like)?.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        presenter.getMessageDot()
    }

    override fun createPresenter(): BlogMessagePresenter {
        return BlogMessagePresenter()
    }

    /**
     * A dot is shown when its flag is false and hidden when it is true. A null response leaves the
     * dots as the layout set them, and the my-like dot is never set here.
     */
    override fun onMessageDot(data: BlogMessage?) {
        if (data != null) {
            setGone(findViewById<AppCompatImageView>(R.id.iv_comment_dot), !data.isCommentFlag)
            setGone(findViewById<AppCompatImageView>(R.id.iv_share_dot), !data.isSharedFlag)
            setGone(findViewById<AppCompatImageView>(R.id.iv_like_dot), !data.isPointFlag)
        }
    }

    /**
     * Despite the name, true makes the view VISIBLE and false makes it GONE.
     */
    private fun setGone(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    /**
     * Dots are hidden on the client only, and the presenter is not told. For share the dot is
     * hidden before the screen starts; for the other entries it is hidden after.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_comment -> {
                startActivity(MyCommentListActivity::class.java)
                setGone(findViewById<AppCompatImageView>(R.id.iv_comment_dot), false)
            }
            R.id.ll_share -> {
                setGone(findViewById<AppCompatImageView>(R.id.iv_share_dot), false)
                startActivity(MyShareListActivity::class.java)
            }
            R.id.ll_like -> {
                startActivity(LikeMyListActivity::class.java)
                setGone(findViewById<AppCompatImageView>(R.id.iv_like_dot), false)
            }
            R.id.ll_my_like -> {
                startActivity(MyLikeListActivity::class.java)
                setGone(findViewById<AppCompatImageView>(R.id.iv_my_like_dot), false)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_blog_message
    }
}
