/*
 * Shows a paged list of shares for the signed-in user, filtered by a type picked from a popup
 * under the toolbar title. The refresh layout drives loading: a pull or autoRefresh calls
 * onRefresh, which sets pageNo to 1, and a load-more calls onLoadMore. Both ask the presenter for
 * shareType, SpUtil's user id and pageNo. The presenter answers through onMyShare, showLoading and
 * dismissLoading, which all read pageNo to choose between replacing and appending rows and between
 * the refresh and load-more indicators, so pageNo must be set before each request is sent.
 */
package com.valsalio.didi.main.opinion

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupWindow

import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.opinion.adapter.MyShareListAdapter
import com.valsalio.didi.main.opinion.contract.MyShareContract
import com.valsalio.didi.main.opinion.presenter.MySharePresenter
import com.valsalio.didi.model.ShareList
import com.valsalio.didi.utils.SpUtil
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_my_comment_list.*

class MyShareListActivity : BaseMVPActivity<MyShareContract.View, MySharePresenter>(), MyShareContract.View,
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadMoreListener, View.OnClickListener {

    // The title text and the arrow icon both open the type popup in onClick; the adapter is bound
    // to the list before the click listeners are set on it.
    override fun initView() {

        tv_toolbar_title.text = getString(R.string.all_share)
        tv_toolbar_title.setOnClickListener(this)
        iv_toolbar_title.setOnClickListener(this)

        refresh_layout?.setOnRefreshLoadMoreListener(this)
        shareListAdapter = MyShareListAdapter()
        shareListAdapter.bindToRecyclerView(my_comment_list)
        shareListAdapter.onItemChildClickListener = this
        shareListAdapter.onItemClickListener = this

    }

    // autoRefresh starts the refresh indicator and fires onRefresh, so the first page loads
    // through the same path as a pull-to-refresh.
    override fun initData() {
        super.initData()

        // 刷新数据
        refresh_layout?.autoRefresh()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_comment_list
    }

    override fun createPresenter(): MySharePresenter {
        return MySharePresenter()
    }

    // Page of the request in flight. onMyShare, showLoading and dismissLoading all branch on
    // whether it is 1.
    private var pageNo = 1
    // Last page whose data reached onMyShare.
    private var loadedPageNo = 0
    // The filter sent with every request: 0, 1 or 2, matching the popup rows in onClick.
    // currentType keeps the last applied value so that picking the same row again does not reload.
    private var shareType = 0
    private var currentType = shareType
    override fun onMyShare(data: ShareList?) {
        // A null response becomes an empty list, so a failed or empty first page clears the old
        // rows instead of leaving them.
        val list: List<ShareList.RowsBean> = data?.rows ?: ArrayList()
        loadedPageNo = pageNo
        if (pageNo == 1) {
            shareListAdapter.setNewData(list)
        } else {
            shareListAdapter.addData(list)
        }
    }

    private lateinit var shareListAdapter: MyShareListAdapter

    // Starts the indicator that matches the request: refresh for page 1, load-more for any later
    // page.
    override fun showLoading() {

        if (pageNo == 1) {
            refresh_layout.autoRefresh()
        } else {
            refresh_layout.autoLoadMore()
        }
    }

    // Stops whichever indicator showLoading started, using the same pageNo test, so pageNo must
    // not change between the two calls.
    override fun dismissLoading() {
        if (pageNo == 1) {
            refresh_layout.finishRefresh()
        } else {
            refresh_layout.finishLoadMore()
        }

    }

    // The head and name views open the sharing user's profile; the image and reply-name views open
    // the profile of the user behind the sendInv fields.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // getItem gives null for a position outside the data, and the click is then ignored.
        val b: ShareList.RowsBean = shareListAdapter.getItem(position) ?: return
        when {
            view?.id == R.id.iv_comment_head || view?.id == R.id.tv_comment_name -> {
                val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                intent.putExtra("extra_user_id", b.shareUserId)
                intent.putExtra("extra_user_img", b.shareHeadImg)
                intent.putExtra("extra_user_name", b.shareNickname)
                startActivityForResult(intent, 100)
            }
            view?.id == R.id.iv_comment_image || view?.id == R.id.tv_reply_name -> {
                val intent = Intent(mContext, BlogUserDetailActivity::class.java)
                intent.putExtra("extra_user_id", b.sendInvUserId)
                intent.putExtra("extra_user_img", b.sendInvUserHeadImg)
                intent.putExtra("extra_user_name", b.sendInvUserNickname)
                startActivityForResult(intent, 100)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {

    }

    // If a load-more fails, loadedPageNo stays unchanged, so the next attempt asks for the same
    // page again: after page 2 loaded and page 3 failed, the retry still asks for 3.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Asks for the page after the last one loaded, so the first load-more after a refresh asks
        // for page 2.
        pageNo = maxOf(loadedPageNo, 1) + 1
        presenter.getMyShare(shareType, SpUtil.getUserId(), pageNo)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The also block sets pageNo to 1 before getMyShare runs, so the loading callbacks and
        // onMyShare already see page 1.
        presenter.getMyShare(shareType, SpUtil.getUserId(), 1.also { pageNo = it })
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.iv_toolbar_title || v?.id == R.id.tv_toolbar_title -> {
                // The arrow points up while the popup is open. Picking an item or dismissing the
                // popup points it down again.
                iv_toolbar_title.setImageResource(R.drawable.ic_arrow_up_blue_24dp)
                val menuItems = arrayListOf(getString(R.string.all_share), getString(R.string.share_mine), getString(R.string.my_share))
                val normalPopupAdapter = ArrayAdapter(mContext, R.layout.simple_list_item, menuItems)
                // Declared before the listener and assigned after it, because the listener needs
                // the popup to dismiss it.
                var normalPopup: QMUIPopup? = null
                val onItemClickListener: AdapterView.OnItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, i, l ->
                        iv_toolbar_title.setImageResource(R.drawable.ic_arrow_down_blue_24dp)
                        normalPopup?.dismiss()
                        // Row index maps straight to shareType: 0 is all shares, 1 is shares of
                        // mine, 2 is my shares.
                        when (i) {
                            0 -> {
                                tv_toolbar_title.text = getString(R.string.all_share)
                                shareType = 0
                            }
                            1 -> {
                                tv_toolbar_title.text = getString(R.string.share_mine)
                                shareType = 1
                            }
                            2 -> {
                                tv_toolbar_title.text = getString(R.string.my_share)
                                shareType = 2
                            }
                        }

                        if (currentType == shareType) {
                            return@OnItemClickListener
                        }
                        // Only a changed type reloads. autoRefresh goes through onRefresh, which
                        // resets pageNo and sends the new shareType.
                        refresh_layout.autoRefresh()
                        currentType = shareType
                    }
                // animation style 3, preferred direction 0
                normalPopup = QMUIPopups.listPopup(
                    mContext,
                    QMUIDisplayHelper.dp2px(mContext, 150),
                    QMUIDisplayHelper.dp2px(mContext, 200),
                    normalPopupAdapter, onItemClickListener
                ).animStyle(3)
                    .preferredDirection(0)
                    .shadow(true)
                    .offsetYIfTop(QMUIDisplayHelper.dp2px(mContext, 5))
                    .onDismiss(object : PopupWindow.OnDismissListener {
                        // Also runs when the popup closes by a tap outside it, so the arrow never
                        // stays pointing up.
                        override fun onDismiss() {
                            iv_toolbar_title.setImageResource(R.drawable.ic_arrow_down_blue_24dp)
                        }
                    })
                    .show(tv_toolbar_title)
            }
        }
    }
}
