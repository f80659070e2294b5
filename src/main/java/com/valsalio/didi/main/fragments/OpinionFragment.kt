/*
 * Hosts two child feeds in a ViewPager tied to a QMUI tab segment, and keeps an unread-message dot
 * up to date. The fragments list holds the page instances and also guards against building the
 * pager twice when initView runs again. The dot is hidden as soon as the message entry is tapped.
 * On each onResume, getMessageDots runs on an IO thread and its result sets the dot again on the
 * main thread.
 */
package com.valsalio.didi.main.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseFragment
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.opinion.BlogMessageActivity
import com.valsalio.didi.main.opinion.BlogSearchActivity
import com.valsalio.didi.main.opinion.fragments.FollowFragment
import com.valsalio.didi.main.opinion.fragments.SquareFragment
import com.valsalio.didi.model.BlogMessage
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The square tab: the square feed and the following feed as two pages, plus the entries to search
 * and to the message centre, whose dot shows while any kind of message is unread.
 */
class OpinionFragment : BaseFragment() {

    /**
     * The list order is the page order: index 0 is the square feed and index 1 is the following
     * feed. It matches the order in which the tabs are added below.
     */
    private val fragments = ArrayList<Fragment>()
    private var vDot: View? = null

    override fun getLayoutResId(): Int = R.layout.fragment_opinion

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        vDot = rootView.findViewById(R.id.v_opinion_message_dot)
        rootView.findViewById<View>(R.id.tv_opinion_search)?.setOnClickListener {
            startActivity(BlogSearchActivity::class.java)
        }
        rootView.findViewById<View>(R.id.fl_opinion_message)?.setOnClickListener {
            // The dot is hidden before the message screen opens, so it stays hidden on return
            // unless the next onResume request reports unread messages again.
            vDot?.visibility = View.GONE
            startActivity(BlogMessageActivity::class.java)
        }
        // The root view is kept by BaseFragment, so the pages are set up only once.
        if (fragments.isNotEmpty()) {
            return
        }
        fragments.add(SquareFragment())
        fragments.add(FollowFragment())
        val viewPager = rootView.findViewById<ViewPager>(R.id.vp_opinion)!!
        // childFragmentManager makes the pages children of this fragment. With
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches RESUMED and the
        // other stays STARTED.
        viewPager.adapter = object : FragmentPagerAdapter(
            childFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            // The same instances from the list are returned each time. FragmentPagerAdapter calls
            // getItem only when its fragment manager has no fragment for that position yet.
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
        val tabSegment = rootView.findViewById<QMUITabSegment>(R.id.tab_segment_opinion)!!
        // One builder is reused for both tabs; each setText changes only the text before build
        // creates the tab.
        val builder = tabSegment.tabBuilder()
        tabSegment.addTab(builder.setText(getString(R.string.didi_opinion)).build(mContext))
        tabSegment.addTab(builder.setText(getString(R.string.follow)).build(mContext))
        // Despite its name, this 16 dp value becomes the gap between tabs in scrollable mode.
        val horizontalPadding = QMUIDisplayHelper.dp2px(mContext, 16)
        tabSegment.setIndicator(QMUITabIndicator(QMUIDisplayHelper.dp2px(mContext, 2), false, true))
        tabSegment.mode = QMUITabSegment.MODE_SCROLLABLE
        tabSegment.setItemSpaceInScrollMode(horizontalPadding)
        // Passing false keeps the two tabs added above instead of building tabs from the adapter's
        // page titles, which this adapter does not supply.
        tabSegment.setupWithViewPager(viewPager, false)
    }

    /**
     * Nothing loads here; the dot is fetched in onResume so it refreshes every time the tab is
     * shown.
     */
    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from the message screen, so messages
        // read there clear the dot.
        getMessageDot()
    }

    private fun getMessageDot() {
        // The request runs on an IO thread and its result arrives on the main thread, where vDot
        // may be changed.
        RetrofitClient.get().retrofit.create(ApiService::class.java)
            .getMessageDots()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<BlogMessage?>() {
                // A null body leaves the dot as it was.
                override fun onSuccess(data: BlogMessage?) {
                    // A false flag means that kind of message is unread, as in BlogMessageActivity.
                    if (data != null) {
                        // For example, a comment flag of true, a shared flag of false and a point
                        // flag of true make unread true, so the dot shows. Only when all three
                        // flags are true does the dot hide.
                        val unread = !data.isCommentFlag || !data.isSharedFlag || !data.isPointFlag
                        vDot?.visibility = if (unread) View.VISIBLE else View.GONE
                    }
                }
            })
    }
}
