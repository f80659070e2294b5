/*
 * Shows a paged list of saved withdrawal addresses for one currency, taken from the launching
 * intent, and lets the user add and delete entries. loadData fetches a page off the main thread.
 * For page one it replaces the adapter's list, and for later pages it appends to it; the scroll
 * listener reaches the append path through requestMore. The footer view also marks a request in
 * flight: it is attached before a next-page request and detached when that request succeeds. No
 * new page is requested while the footer is attached. Returning from AddAddressActivity with a new
 * address reloads page one and flags the screen, so leaving it posts an event.
 */
package com.valsalio.didi.main.me.assets

import android.content.Intent
import android.database.DataSetObserver
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.MessageEvent
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.view.TitleBarView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.LinkedList

// 提币地址
class AddressActivity : BaseActivity() {
    private lateinit var tbvAddress: TitleBarView
    private lateinit var listview: ListView
    private lateinit var refreshlayout: SwipeRefreshLayout
    private lateinit var mAdapter: NewsListAdapter
    private lateinit var footview: TextView
    /**
     * Currency code from the "currency" extra, used in the title, in the list request and in the
     * add screen's intent.
     */
    private var currency = ""
    /**
     * 1-based page number sent as pageNo. It is reset to 1 on a full reload and incremented by the
     * scroll listener before each next-page load.
     */
    private var pageIndex = 1
    /**
     * Position just past the last visible row (first visible plus visible count). It is compared
     * with totalItemCounts to detect that the end of the list is on screen, and stays -1 until the
     * first onScroll.
     */
    private var lastVisibleItem = -1
    private var totalItemCounts = -1
    /**
     * Chain names from the launching intent, passed unchanged to AddAddressActivity; null when the
     * extra is absent.
     */
    private var chainName: ArrayList<String>? = null
    /**
     * Set once an address has been added, so that both the title-bar back button and the back key
     * post MessageEvent code 9 before leaving.
     */
    private var isAddData = false


    override fun getLayoutResId(): Int {
        return R.layout.activity_address
    }

    override fun initView() {
        // The !! makes a missing "currency" extra throw here, so callers must always supply it.
        currency = intent.getStringExtra("currency")!!
        tbvAddress = findViewById(R.id.tbv_address)
        listview = findViewById(com.icctoro.xasq.R.id.listview)
        refreshlayout = findViewById(R.id.refreshlayout)

        tbvAddress.setTitle(
            this,
            true,
            currency + getString(R.string.pickup_address),
            null
        )
        tbvAddress.ivRight.setImageDrawable(resources.getDrawable(R.drawable.ic_add_black_24dp))
        tbvAddress.ivRight.visibility = View.VISIBLE
        // 将数据填充到listview中
        mAdapter = NewsListAdapter()

        listview.adapter = mAdapter
        // Inflated without a parent so it can be attached and detached as the list footer; whether
        // it has a parent serves as the load-in-progress flag.
        footview = LayoutInflater.from(this).inflate(R.layout.footview_newspage, null) as TextView
        mAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {

                setIsShowData(mAdapter.count != 0)
            }

            override fun onInvalidated() {

                setIsShowData(mAdapter.count != 0)
            }
        })

        initEvent()
    }

    override fun initData() {
        chainName = intent.extras?.getStringArrayList("chainName")
        loadData(false)
    }

    protected fun loadData(loadMore: Boolean) {
        // 加载更多时沿用已递增的页码，否则从第一页重新加载
        pageIndex = if (loadMore) pageIndex else 1
        val hashMap = HashMap<String, Any>()
        hashMap["currency"] = currency
        // Pages hold 15 rows. With 15 rows loaded and 10 visible from index 5, the sum 5 + 10 = 15
        // equals the total, so an idle scroll requests pageNo 2.
        hashMap["pageSize"] = 15
        hashMap["pageNo"] = pageIndex
        RetrofitClient.get().retrofit.create(ApiService::class.java)
            .getPickupMoneyAddressBookList(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<AddressBookBean>() {
                override fun onSuccess(data: AddressBookBean?) {
                    // Detaching the footer re-enables paging, because onScrollStateChanged only
                    // loads again once the footer has no parent.
                    if (loadMore) listview.removeFooterView(footview)
                    data?.let {

                        if (loadMore) {
                            mAdapter.addList(data.rows)
                        } else {
                            // Page one replaces the whole list, and the list setter reports this
                            // through notifyDataSetInvalidated.
                            mAdapter.list = data.rows
                        }
                    }
                }
            })
    }

    private fun initEvent() {
        tbvAddress.imgBtnBack.setOnClickListener {

            // Posts the same event as the back-key path in onKeyDown, so both ways out report
            // added data.
            if (isAddData) {
                EventBusUtil.sendEvent(MessageEvent<Any>(9))
            }

            finish()
        }
        tbvAddress.ivRight.setOnClickListener {
            val intent = Intent(this, AddAddressActivity::class.java)
            intent.putExtra("currency", currency)
            intent.putStringArrayListExtra("chainName", chainName)
            // Request code 200 is matched in onActivityResult together with result code 300.
            startActivityForResult(intent, 200)
        }

        listview.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Fires only when scrolling stops with the end of the list visible; both counts
                // come from the latest onScroll call.
                if (totalItemCounts == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (footview.parent == null) { // 设置加载更多分页
                        pageIndex++
                        requestMore()
                    }
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                lastVisibleItem = firstVisibleItem + visibleItemCount
                totalItemCounts = totalItemCount
            }
        })
    }

    // 加载下一页
    fun requestMore() {
        // 更新“加载更多”为“正在加载”
        footview.setOnClickListener(null)
        // 然后去获取数据
        if (footview.parent == null) listview.addFooterView(footview)
        // The footer is added before loadData, so it stays attached for the whole request and
        // blocks further page loads until onSuccess removes it.
        footview.setText(R.string.loading)
        loadData(true)
    }

    /**
     * Adapter over the fetched rows. Its list may be null, which getCount treats as empty.
     */
    inner class NewsListAdapter() : BaseAdapter() {
        var list: MutableList<AddressBookBean.RowsBean>? = null
            set(list) {
                field = list
                notifyDataSetInvalidated()
            }

        /**
         * Appends a page, creating a LinkedList when nothing has been loaded yet; a null page
         * still triggers a change notice.
         */
        fun addList(list: List<AddressBookBean.RowsBean>?) {
            if (this.list == null) {
                this.list = LinkedList()
            }
            list?.let {

                this.list?.addAll(list)
            }
            notifyDataSetChanged()
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View? {
            var convertView: View? = convertView
            val holder: ViewHolder
            // Recycles row views through the ViewHolder stored in the tag. New rows inflate
            // item_address without attaching it to the parent.
            if (convertView == null) {
                convertView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_address, null)
                holder = ViewHolder(convertView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val item = getItem(position)
            holder.mTvName.text = item.currency
            holder.mTvAddress.text = item.address
            // Optional fields hide their line when empty. Visibility is set in both branches
            // because recycled views keep the previous row's state.
            if (!TextUtils.isEmpty(item.labelAddress)) {
                holder.mTvLabelAddress.text = getString(R.string.address_tag) + "  " + item.labelAddress
                holder.mTvLabelAddress.visibility = View.VISIBLE
            } else {
                holder.mTvLabelAddress.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(item.linkType)) {
                holder.mTvLinkType.text = getString(R.string.chain_type) + "  " + item.linkType
                holder.mTvLinkType.visibility = View.VISIBLE
            } else {
                holder.mTvLinkType.visibility = View.GONE
            }
            // The delete handler captures this row's item. The row is removed locally, by object
            // match rather than position, only after the server call succeeds.
            holder.ibDel.setOnClickListener {
                RetrofitClient.get().retrofit.create(ApiService::class.java)
                    .sendDelWithdrawAddress(item.addressId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : BaseObserver<Any?>() {
                        override fun onSuccess(data: Any?) {
                            list?.remove(item)
                            notifyDataSetChanged()
                            MyToast.showToast(R.string.delete_successful)
                        }
                    })
            }
            return convertView
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Called only for positions below getCount, so the !! holds whenever the list has rows.
         */
        override fun getItem(position: Int): AddressBookBean.RowsBean {
            return list!![position]
        }

        override fun getCount(): Int {
            return if (list == null) 0 else list!!.size
        }

        private inner class ViewHolder(rootView: View) {
            val mTvName: TextView
            val mTvAddress: TextView
            val mTvLabelAddress: TextView
            val mTvLinkType: TextView
            val ibDel: ImageButton

            init {
                mTvName = rootView.findViewById(com.icctoro.xasq.R.id.tv_name)
                mTvAddress = rootView.findViewById(R.id.tv_address)
                mTvLabelAddress = rootView.findViewById(R.id.tv_label_address)
                mTvLinkType = rootView.findViewById(R.id.tv_link_type)
                ibDel = rootView.findViewById(R.id.ib_del)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 300 from the add screen counts as a new address: it reloads page one
        // and remembers the addition for the exit event.
        if (requestCode == 200 && resultCode == 300) {
            loadData(false)
            isAddData = true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Does not consume the key; the superclass still handles back after the event is posted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAddData) {
                EventBusUtil.sendEvent(MessageEvent<Any>(9))
            }
        }
        return super.onKeyDown(keyCode, event)
    }



    private fun setIsShowData(showData: Boolean) {
    }

}
