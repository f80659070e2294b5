/*
 * Shows a paged list of comments filtered by a type chosen from a popup under the toolbar title,
 * and lets the user reply to a comment or open a commenter's profile. Refresh resets pageNo to 1
 * and load-more increments it. Both call the presenter's getMyComment with the current commentType
 * and the stored user id. Results come back through onMyComment, and pageNo decides whether rows
 * replace or extend the list. Posting a reply, returning with RESULT_OK from a profile, or
 * switching the filter all end in a page-1 reload.
 */
package com.valsalio.didi.main.opinion

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.opinion.adapter.MyCommentListAdapter
import com.valsalio.didi.main.opinion.contract.MyCommentContract
import com.valsalio.didi.main.opinion.fragments.CommentDialog
import com.valsalio.didi.main.opinion.presenter.MyCommentPresenter
import com.valsalio.didi.model.CommentList
import com.valsalio.didi.utils.DeviceUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.RecycleViewDivider
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_my_comment_list.*

class MyCommentListActivity : BaseMVPActivity<MyCommentContract.View, MyCommentPresenter>(), MyCommentContract.View,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener, View.OnClickListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_comment_list
    }

    // Shared by the request methods and the presenter callbacks to choose between replace and
    // append, and between the refresh and load-more indicators.
    private var pageNo = 1
    private lateinit var commentListAdapter: MyCommentListAdapter
    // Filter sent to the presenter. The popup sets it to 0, 1 or 2 to match the list position
    // picked.
    private var commentType = 0
    // Type that was last loaded. Picking the same type again is compared against it so no reload
    // happens.
    private var currentType = commentType
    // Kept in a field so the popup's own item listener can dismiss it.
    private var mNormalPopup: QMUIPopup? = null

    override fun initView() {
        tv_toolbar_title.text = getString(R.string.all_comment)
        tv_toolbar_title.setOnClickListener(this)
        iv_toolbar_title.setOnClickListener(this)
        refresh_layout?.setOnRefreshLoadMoreListener(this)
        commentListAdapter = MyCommentListAdapter()
        // Adds a 5dp gap in the activity background colour between rows.
        my_comment_list.addItemDecoration(RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL,
                DeviceUtil.dip2px(this, 5.0f), ContextCompat.getColor(this, R.color.main_app_activity_bg)))
        commentListAdapter.bindToRecyclerView(my_comment_list)
        commentListAdapter.onItemChildClickListener = this
        commentListAdapter.onItemClickListener = this

    }

    override fun initData() {
        super.initData()
        refresh_layout?.autoRefresh()
    }

    override fun createPresenter(): MyCommentPresenter {
        return MyCommentPresenter()

    }

    override fun onMyComment(data: CommentList?) {
        // Null data or rows becomes an empty list. On page 1 this empties the adapter.
        val list = data?.rows ?: ArrayList()
        if (pageNo == 1) {
            commentListAdapter.setNewData(list)
        } else {
            commentListAdapter.addData(list)
        }
    }

    override fun onPushComment(content: String, data: Any?) {
        // Reloads from page 1 so the newly posted reply appears in the list.
        onRefresh(refresh_layout)
    }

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

    // Head and name open the replying user's profile. Image and reply name open the user behind
    // userId, shown with the invitation user's picture and name. The reply button opens a dialog,
    // and the answered name opens the replied-to user's profile.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val item = commentListAdapter.getItem(position)
        item?.run {
            when (view?.id) {
                R.id.iv_comment_head,
                R.id.tv_comment_name -> {
                    val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                    intent.putExtra("extra_user_id", replyUserId)
                    intent.putExtra("extra_user_img", replyImg)
                    intent.putExtra("extra_user_name", replyName)
                    startActivityForResult(intent, 100)
                }
                R.id.iv_comment_image,
                R.id.tv_reply_name -> {
                    val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                    intent.putExtra("extra_user_id", userId)
                    intent.putExtra("extra_user_img", invitationUserImg)
                    intent.putExtra("extra_user_name", invitationUserName)
                    startActivityForResult(intent, 100)
                }
                R.id.tv_comment_reply -> {
                    // The listener is attached right after show. On confirm, the typed text goes
                    // to pushComment together with the row's invitation, id and reply-user fields.
                    // Cancel does nothing.
                    val dialog = CommentDialog(reply = true, replyName = replyName)
                    dialog.show(supportFragmentManager, CommentDialog::class.java.simpleName)
                    dialog.setOnDialogClickListener(object : CommentDialog.OnDialogClickListener {
                        override fun onCancel(value: String) {
                        }

                        override fun onConfirm(value: String) {
                            presenter.pushComment(invitationId, value, id, replyUserId, replyName, replyImg, replyComment)
                        }

                    })
                }
                R.id.tv_answered_name -> {
                    val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                    intent.putExtra("extra_user_id", beReplyUserId)
                    intent.putExtra("extra_user_img", beReplyImg)
                    intent.putExtra("extra_user_name", beReplyName)
                    startActivityForResult(intent, 100)
                }
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNo += 1
        // Each page carries the current filter and the stored user id, so the request uses
        // whatever commentType holds at that moment.
        presenter.getMyComment(commentType, SpUtil.getUserId(), pageNo)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNo = 1
        // Jumps to the top so the visible rows match the list that page 1 is about to replace.
        my_comment_list?.scrollToPosition(0)
        presenter.getMyComment(commentType, SpUtil.getUserId(), pageNo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 100, the code used for every profile launch here,
        // triggers a reload. Any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    refresh_layout?.autoRefresh()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_toolbar_title,
            R.id.iv_toolbar_title -> {
                // The up arrow shows while the popup is open. Both the item listener and onDismiss
                // set it back to down.
                iv_toolbar_title.setImageResource(R.drawable.ic_arrow_up_blue_24dp)
                // The order of these strings fixes the position-to-type mapping used below: 0 is
                // all, 1 is comments on mine, 2 is my comments.
                val adapter = ArrayAdapter<String>(mContext, R.layout.simple_list_item, arrayListOf(
                        getString(R.string.all_comment),
                        getString(R.string.comment_mine),
                        getString(R.string.my_comment)
                ))
                val listener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    iv_toolbar_title.setImageResource(R.drawable.ic_arrow_down_blue_24dp)
                    mNormalPopup?.dismiss()
                    // Positions 1 and 2 map to the same commentType number. Any other position
                    // falls back to 0.
                    when (position) {
                        1 -> {
                            tv_toolbar_title.text = getString(R.string.comment_mine)
                            commentType = 1
                        }
                        2 -> {
                            tv_toolbar_title.text = getString(R.string.my_comment)
                            commentType = 2
                        }
                        else -> {
                            tv_toolbar_title.text = getString(R.string.all_comment)
                            commentType = 0
                        }
                    }
                    // With currentType 0, picking "all" again returns here and skips the reload.
                    // Picking position 2 sets commentType to 2, which differs, so the list reloads
                    // and currentType becomes 2.
                    if (currentType == commentType) return@OnItemClickListener
                    onRefresh(refresh_layout)
                    currentType = commentType
                }
                // A 150dp by 200dp list popup anchored to the title, pushed 5dp when it opens
                // above the anchor. It is saved in mNormalPopup so the item listener above can
                // close it.
                mNormalPopup = QMUIPopups.listPopup(mContext,
                        QMUIDisplayHelper.dp2px(mContext, 150),
                        QMUIDisplayHelper.dp2px(mContext, 200),
                        adapter, listener)
                        .animStyle(3)
                        .preferredDirection(0)
                        .shadow(true)
                        .offsetYIfTop(QMUIDisplayHelper.dp2px(mContext, 5))
                        .onDismiss(PopupWindow.OnDismissListener {
                            iv_toolbar_title.setImageResource(R.drawable.ic_arrow_down_blue_24dp)
                        })
                        .show(tv_toolbar_title!!)
            }
        }
    }

}
