/*
 * Shows search results for one keyword as two lists, users and square posts, each backed by its
 * own adapter. search() stores the keyword and asks the presenter for both lists. The replies come
 * back through onSearchUserList and onSearchSquareList, which fill the adapters, toggle the single
 * empty view and show a "more" footer once a page holds ten rows. Footer clicks pass the keyword
 * to the matching tab of the host BlogSearchActivity. Row and child clicks open detail screens, or
 * update follow, like, share and translation state locally before telling the presenter.
 */
package com.valsalio.didi.main.opinion.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseLazyFragment
import com.valsalio.didi.main.opinion.BlogDetailActivity
import com.valsalio.didi.main.opinion.BlogSearchActivity
import com.valsalio.didi.main.opinion.BlogUserDetailActivity
import com.valsalio.didi.main.opinion.adapter.SquareListAdapter
import com.valsalio.didi.main.opinion.adapter.UserListAdapter
import com.valsalio.didi.main.opinion.contract.SearchAllContract
import com.valsalio.didi.main.opinion.presenter.SearchAllPresenter
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.BlogSearchUser
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.I18NUtils
import com.valsalio.didi.utils.ShareUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_search_all.*
import java.util.ArrayList

/**
 * Serves as its own view contract, refresh listener and click listener for both adapters, so the
 * click callbacks tell the lists apart by checking which adapter sent the event.
 */
class SearchAllFragment : BaseLazyFragment<SearchAllContract.View,SearchAllPresenter>(),SearchAllContract.View,OnRefreshListener,BaseQuickAdapter.OnItemChildClickListener,BaseQuickAdapter.OnItemClickListener {

    /**
     * Page number sent to the presenter and read by showLoading/dismissLoading to pick the refresh
     * or load-more animation; this class only ever assigns 1.
     */
    private var _pageNo = 1
    /**
     * Last keyword given to search(), reused by onRefresh and by both footer clicks.
     */
    private var currentKeyword=""
    private lateinit var userListAdapter:UserListAdapter
    private var squareAdapter:SquareListAdapter?=null
    /**
     * Position of the last child-clicked row; onTranslateText writes its reply into the square row
     * at this position.
     */
    private var clickItemPosition=0
    //saved view
    private var userFooterView:View?=null
    private var squareFooterView:View? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_search_all
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refresh_layout?.setOnRefreshListener(this)

        userListAdapter = UserListAdapter()
        userFooterView = layoutInflater.inflate(R.layout.item_click_more,null)
        val emptyView = layoutInflater.inflate(R.layout.layout_search_empty,null)
        // The empty view hangs on the user adapter only and starts hidden, so nothing shows before
        // the first search; onSearchSquareList decides when to reveal it.
        userListAdapter.emptyView = emptyView
        userListAdapter.emptyView.visibility = View.GONE
        userFooterView?.visibility = View.GONE
        // Casts the host to BlogSearchActivity, so this fragment must live in that activity; it
        // switches to tab 2 and repeats the current keyword there.
        userFooterView?.setOnClickListener {
            val activity=activity as BlogSearchActivity
            activity.getTab().selectTab(2)
            activity.searchUserFragment.search(currentKeyword)
        }
        userListAdapter.addFooterView(userFooterView)
        userListAdapter.bindToRecyclerView(user_list)
        userListAdapter.setOnItemChildClickListener(this)
        userListAdapter.onItemClickListener = this

        squareAdapter = SquareListAdapter(true)
        squareFooterView = layoutInflater.inflate(R.layout.item_click_more,null)
        squareFooterView?.visibility=View.GONE
        // Same pattern for the square list, targeting tab 1.
        squareFooterView?.setOnClickListener {
            val activity=activity as BlogSearchActivity
            activity.getTab().selectTab(1)
            activity.searchSquareFragment.search(currentKeyword)
        }
        squareAdapter?.addFooterView(squareFooterView)

        squareAdapter?.bindToRecyclerView(square_list)
        squareAdapter?.setOnItemChildClickListener(this)
        squareAdapter?.onItemClickListener = this
    }

    override fun loadData() {

    }

    override fun initData() {
        super.initData()
    }

    /**
     * Both requests go out together and their replies may arrive in either order.
     */
    fun search(keyword:String){
        currentKeyword= keyword
        presenter.getSearchUserList(_pageNo,keyword)
        presenter.getSearchSquareList(_pageNo,keyword)
    }

    /**
     * Clears both adapters' data in place; footer visibility and the stored keyword are left as
     * they are.
     */
    fun reset(){
        userListAdapter.data.clear()
        userListAdapter.notifyDataSetChanged()

        squareAdapter?.data?.clear()
        squareAdapter?.notifyDataSetChanged()
    }

    override fun createPresenter(): SearchAllPresenter {
        return SearchAllPresenter()
    }

    override fun onShowBanner(data: ArrayList<BannerBean>?) {
    }

    /**
     * Reads the user adapter's current data, so the empty-view and user_list choices depend on
     * whether the user results have already arrived.
     */
    override fun onSearchSquareList(pageNo: Int, data: SquareList?) {
        var list=data?.rows
        // With no square rows, the empty view shows only if the user list is also empty; otherwise
        // it stays hidden.
        if(list?.isEmpty()==true||list==null){
            if(userListAdapter.data.isNullOrEmpty()){
                user_list?.visibility=View.VISIBLE
                userListAdapter.emptyView?.visibility=View.VISIBLE
            }else{
                userListAdapter.emptyView?.visibility=View.GONE
            }
            // An empty list stands in for null so that setNewData below still clears the old rows.
            list= mutableListOf()
        }else{
            // Square rows exist but no users, so the empty user section is hidden.
            if(userListAdapter.data.isNullOrEmpty()){
                user_list?.visibility=View.GONE
            }
        }

        // A page of 10 or more rows shows the footer; 9 rows hide it.
        if(list.isNotEmpty()&&list.size>=10){
            squareFooterView?.visibility=View.VISIBLE
        }else{
            squareFooterView?.visibility=View.GONE
        }

        if(pageNo==1){
            squareAdapter?.setNewData(list)
        }else{
            squareAdapter?.addData(list)
        }
    }

    override fun onSquareList(pageNo: Int, data: SquareList?) {
    }

    /**
     * The text goes to whichever square row was last child-clicked, and a full refresh shows it.
     */
    override fun onTranslateText(data: String?) {
        val item = squareAdapter?.getItem(clickItemPosition)
        item?.translateText=data
        squareAdapter?.notifyDataSetChanged()
    }

    /**
     * Page 1 drives the pull-to-refresh header; any other page drives the load-more footer.
     */
    override fun showLoading() {
        if(_pageNo==1){
            refresh_layout?.autoRefresh()
        }else{
            refresh_layout?.autoLoadMore()
        }
    }

    override fun dismissLoading() {
        if(_pageNo==1){
            refresh_layout?.finishRefresh()
        }else{
            refresh_layout?.finishLoadMore()
        }
    }

    override fun onLikeResult(data: Any?) {
    }

    override fun onPushShare(data: Any?) {
    }

    /**
     * Never hides user_list or the empty view. Page 1 replaces the data, even when it is empty;
     * later pages append only non-null data.
     */
    override fun onSearchUserList(pageNo: Int, data: List<BlogSearchUser>?) {
        if(pageNo==1){
            if(data?.isNotEmpty()==true){
                user_list?.visibility=View.VISIBLE
            }
            if(data?.isEmpty()==false&&data.size>=10){
                userFooterView?.visibility=View.VISIBLE
            }else{
                userFooterView?.visibility=View.GONE
            }
            userListAdapter.setNewData(data)
        }else{
            data?.let {
                userListAdapter.addData(data)
            }
        }
    }

    override fun onPushFollow(data: Any?) {
    }

    /**
     * Goes back to page 1 and asks again only for the user list, using the stored keyword.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        _pageNo=1
        presenter.getSearchUserList(_pageNo,currentKeyword)
    }

    /**
     * Square rows open the post detail with the row as a Parcelable and a search flag. Other rows
     * open the user detail. Both use request code 100.
     */
    private fun jumpDetail(adapter: BaseQuickAdapter<*, *>?,position: Int){
        if(adapter is SquareListAdapter){
            val bean=adapter.getItem(position) as SquareList.RowsBean
            startActivityForResult(Intent(mContext,BlogDetailActivity::class.java).apply {
                putExtra("extra_blog_detail",bean as Parcelable)
                putExtra("extra_is_search",true)
            },100)
        }else{
            val item= adapter?.getItem(position) as BlogSearchUser
            startActivityForResult(Intent(mContext,BlogUserDetailActivity::class.java).apply {
                putExtra("extra_user_id",item.userId)
                putExtra("extra_user_img",item.headImg)
                putExtra("extra_user_name",item.nickName)
            },100)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        clickItemPosition = position
        if(adapter is SquareListAdapter) {
            val item=adapter.getItem(position) as SquareList.RowsBean
            _rowsBean = item
            when(view?.id){
                // Avatar or name opens the detail of the post's author.
                com.icctoro.xasq.R.id.profile_img,com.icctoro.xasq.R.id.profile_name ->{
                    startActivityForResult(Intent(mContext, BlogUserDetailActivity::class.java).apply {
                        putExtra("extra_user_id",item.userId)
                        putExtra("extra_user_img",item.userImg)
                        putExtra("extra_user_name",item.userNickName)
                    },100)
                }
                // Three cases: with no cached translation, mark the row translated and request
                // one; with a cached one, just show it; if already translated, hide it.
                R.id.blog_translate ->{
                    if(!item.isTranslate && item.translateText.isNullOrEmpty()){
                        item.isTranslate=true
                        adapter.notifyDataSetChanged()
                        presenter.getTranslateText(item.content,I18NUtils.getLanguageCountry())
                        return
                    }
                    if(!item.isTranslate&&item.translateText.isNotEmpty()){
                        item.isTranslate=true
                        adapter.notifyDataSetChanged()
                        return
                    }
                    item.isTranslate=false
                    adapter.notifyDataSetChanged()
                }
                com.icctoro.xasq.R.id.iv_follow -> {
                    // Any isFocus other than 0 counts as followed and flips to 0; the new value is
                    // sent as "1" or "0".
                    val isLike = if (item.isFocus == 0) {
                        item.isFocus = 1
                        1
                    } else {
                        item.isFocus=0
                        0
                    }
                    adapter.notifyDataSetChanged()
                    presenter.pushFollow(isLike.toString(),item.userId)
                }
                // Counts the share locally on _rowsBean, the row just stored at 217, then reports
                // it with an empty id as a fallback.
                R.id.iv_blog_share,R.id.tv_blog_share -> {
                    ShareUtil.showShareDialog(mContext,true,null,item,"2004")
                    _rowsBean?.sharedTimes=(_rowsBean?.sharedTimes?:0)+1
                    squareAdapter?.notifyDataSetChanged()
                    presenter.pushShare(_rowsBean?.id?:"")
                }
                R.id.iv_blog_comment,R.id.tv_blog_comment ->{
                    jumpDetail(adapter,position)
                }
                // Liking is one-way: a row with likeStatus 1 is ignored; otherwise the count goes
                // up by one before the request is sent.
                R.id.iv_blog_like,R.id.tv_blog_like ->{
                    if(item.likeStatus==1) return
                    item.likeStatus=1
                    item.numberOfPoints=item.numberOfPoints+1
                    adapter.notifyDataSetChanged()
                    presenter.putLike(item.id)
                }
            }
        }else{
            // Any child click on a user row toggles isAttention and sends the new state, "1" or
            // "0", whatever view was tapped.
            val item = (adapter?.getItem(position) as BlogSearchUser)
            val follow = if (item.isAttention) {
                item.isAttention=false
                0
            } else {
                item.isAttention=true
                1
            }
            adapter?.notifyDataSetChanged()
            presenter.pushFollow(follow.toString(),item.userId)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        jumpDetail(adapter, position)
    }

    /**
     * Square row from the latest child click; the share counting above and in onActivityResult
     * updates this row.
     */
    private var _rowsBean:SquareList.RowsBean? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK for request code 100 or 101 re-runs onRefresh, which reloads the user list.
        if(resultCode== Activity.RESULT_OK&& (requestCode==100||requestCode==101)){
            onRefresh(refresh_layout)
        }else if(requestCode==666){
            _rowsBean?.let {
                _rowsBean?.sharedTimes=it.sharedTimes+1
            }
            squareAdapter?.notifyDataSetChanged()
            presenter.pushShare(_rowsBean?.id?:"")
        }
    }
}
