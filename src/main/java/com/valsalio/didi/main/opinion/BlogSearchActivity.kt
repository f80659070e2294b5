/*
 * Shows a search screen whose three result pages sit in a view pager under a scrollable tab strip,
 * with a text field and a cancel button above. initView reuses or creates the three fragments,
 * builds the pager adapter and tabs, and wires the listeners. A query starts from the keyboard's
 * search action or from a tab change, is read fresh from the field each time, and goes through
 * search() to one fragment. search() relies on initView having set the lateinit fragment fields
 * first.
 */
package com.valsalio.didi.main.opinion

import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.main.opinion.fragments.SearchAllFragment
import com.valsalio.didi.main.opinion.fragments.SearchSquareFragment
import com.valsalio.didi.main.opinion.fragments.SearchUserFragment
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import kotlinx.android.synthetic.main.activity_blog_search.*

class BlogSearchActivity : BaseActivity(), View.OnClickListener {


    private var fragments: ArrayList<Fragment> = arrayListOf()
    private var mOldQueryText: String? = null

    private lateinit var searchAllFragment: SearchAllFragment
     lateinit var  searchSquareFragment: SearchSquareFragment
     lateinit var  searchUserFragment: SearchUserFragment

    override fun initView() {

        // After recreation the fragment manager already holds the restored page fragments, and the
        // pager adapter reattaches those instead of calling getItem, so reusing them keeps these
        // fields pointing at the fragments actually shown.
        searchAllFragment = supportFragmentManager.fragments.filterIsInstance<SearchAllFragment>().firstOrNull() ?: SearchAllFragment()
        searchSquareFragment=supportFragmentManager.fragments.filterIsInstance<SearchSquareFragment>().firstOrNull() ?: SearchSquareFragment()
        searchUserFragment=supportFragmentManager.fragments.filterIsInstance<SearchUserFragment>().firstOrNull() ?: SearchUserFragment()

        fragments.add(searchAllFragment)
        fragments.add(searchSquareFragment)
        fragments.add(searchUserFragment)

        // With this behavior only the visible page reaches the resumed state; the other pages stop
        // at started.
        contentViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        val builder = tabSegment.tabBuilder()


        // The one builder is reused for all three tabs; only the first and last get the
        // half-and-half space weight.
        val tab=builder.setText(getString(R.string.search_all)).build(mContext)
        tab.setSpaceWeight(0.5f,0.5f)
        tabSegment.addTab(tab)

        tabSegment.addTab(builder.setText(getString(R.string.search_square)).build(mContext))

        val tab1=builder.setText(getString(R.string.search_user)).build(mContext)
        tab1.setSpaceWeight(0.5f,0.5f)
        tabSegment.addTab(tab1)


        // The same 16dp serves as the gap between tabs in scroll mode and as the strip's side
        // padding.
        val horizontalPadding = QMUIDisplayHelper.dp2px(mContext, 16)

        tabSegment.setIndicator(QMUITabIndicator(QMUIDisplayHelper.dp2px(mContext, 2), false, true))
        tabSegment.mode = QMUITabSegment.MODE_SCROLLABLE
        tabSegment.setItemSpaceInScrollMode(horizontalPadding)
        // Passing false keeps the tabs built above instead of taking titles from the adapter.
        tabSegment.setupWithViewPager(contentViewPager, false)
        tabSegment.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        tabSegment.addOnTabSelectedListener(object :QMUITabSegment.OnTabSelectedListener{
            override fun onDoubleTap(index: Int) {
            }

            override fun onTabSelected(index: Int) {
                val searchContent = et_search_content.text.toString()
                // Switching tabs with an empty field only hides the keyboard and leaves the new
                // page without a search.
                if (TextUtils.isEmpty(searchContent)) {
                    hideInputMethod()
                    return
                }
                // The tab segment tells its listeners newest first, so the pager has not moved yet.
                search(searchContent, index)
            }

            override fun onTabUnselected(index: Int) {
            }

            override fun onTabReselected(index: Int) {
            }
        })
        tv_search_cancel.setOnClickListener(this)
        // Returning false at the end lets the default editor action handling still run after this
        // listener.
        et_search_content.setOnEditorActionListener { _, actionId, _ ->
            /** 判断软键盘搜索事件 */
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                /** 获取输入框中的内容 */
                val searchContent = et_search_content.text.toString()
                if (TextUtils.isEmpty(searchContent)) {
                    hideInputMethod()
                } else {
                    /** 进行搜索 */
                    search(searchContent)
                    hideInputMethod()
                }
                // The text is stored even when it is empty.
                mOldQueryText = searchContent
            }
            false
        }





    }

    fun getTab(): QMUITabSegment {
        return tabSegment
    }
    // Routes the query to the fragment on the given page, the current one unless told. The indices
    // follow the order the fragments were added (0 all, 1 square, 2 user), so reordering the list
    // or the tabs means changing this mapping too.
    private fun search(searchContent: String, page: Int = contentViewPager.currentItem) {
        // Any index other than 1 or 2, including 0, goes to the all-results fragment.
        when (page) {
            1 ->   searchSquareFragment.search(searchContent)
            2 -> searchUserFragment.search(searchContent)
            else -> searchAllFragment.search(searchContent)
        }
    }



    // Only the cancel button is handled, and it closes the screen.
    override fun onClick(v: View?) {
        when(v?.id){
            com.icctoro.xasq.R.id.tv_search_cancel-> {
                finish()
            }
        }
    }

    // This layout supplies the synthetic views used above, such as the pager, the tab strip and
    // the search field.
    override fun getLayoutResId(): Int {
        return  R.layout.activity_blog_search
    }
}
