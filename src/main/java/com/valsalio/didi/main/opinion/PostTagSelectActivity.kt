/*
 * Lets the user pick up to three tags for a post and hands the choice back to the caller. initView
 * seeds selectTags from the "post_tag_ids" extra, and initData asks the presenter for the tag
 * list. onPostTag marks the tags that match, builds a chip for each, and installs the adapter.
 * Taps on a list tag and taps on a chip's close icon both update selectTags, the tag's isSelected
 * flag and the chip row together. Leaving by the back key or by the complete menu item writes
 * selectTags back into the same extra and sets RESULT_OK.
 */
package com.valsalio.didi.main.opinion

import android.app.Activity
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.main.opinion.adapter.HotTagAdapter
import com.valsalio.didi.main.opinion.contract.PostTagContract
import com.valsalio.didi.main.opinion.presenter.PostTagPresenter
import com.valsalio.didi.model.HotTag
import com.valsalio.didi.view.SpaceItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class PostTagSelectActivity : BaseMVPActivity<PostTagContract.View, PostTagPresenter>(), PostTagContract.View,
        BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var hotTagAdapter: HotTagAdapter
    /**
     * Current selection, shared by list taps, chips and the returned result; it starts with the
     * caller's tags, and list taps add to it only while it holds fewer than three.
     */
    private var selectTags = mutableListOf<HotTag>()
    override fun menu(): Int {
        return R.menu.menu_post_permission
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_post_tag_select
    }

    override fun initView() {
        title = mContext.getString(R.string.select_tag)
        val tags = intent.getParcelableArrayListExtra<HotTag>("post_tag_ids") as ArrayList<HotTag>
        selectTags.addAll(tags)
    }

    override fun initData() {
        super.initData()
        presenter.getPostTag()
    }

    override fun afterMenus(menu: Menu?) {
        super.afterMenus(menu)
        val menuItem = menu?.findItem(R.id.menu_complete)
        val spannableString = SpannableString(menuItem?.title)
        // The span runs from 0 to the title's length, so the whole complete title is drawn in
        // color_2f54eb.
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_2f54eb)), 0, spannableString.length, 0)
        menuItem?.title = spannableString
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_complete) {
            // Routes the complete item through onBackPressed, so the selection is returned the
            // same way as with the back key.
            onBackPressed()
            return false
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Reuses the incoming intent and its key, so the caller reads the result under the same
        // "post_tag_ids" name it sent.
        intent.putParcelableArrayListExtra("post_tag_ids", selectTags as ArrayList<HotTag>)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val hotTag = hotTagAdapter.getItem(position) as HotTag
        //如果已选中，就取消选中，并把选中的tag从selectTags列表中移除
        if (view != null && view.isSelected) {
            view.isSelected = false
            selectTags.remove(hotTag) //删除
            hotTag?.isSelected = false
            removeSelectTag(position)
        } else {
            // With three tags already chosen, a tap on an unselected tag changes nothing.
            if (selectTags.size == 3) return
            view?.isSelected = true
            hotTag?.isSelected = true
            hotTag?.let { selectTags.add(it) }  //添加
            addSelectTag(hotTag?.labelContent, position)
        }
    }

    private fun addSelectTag(value: String?, position: Int) {
        val selectView = layoutInflater.inflate(R.layout.layout_select_tag, null)
        // The chip stores the list position, so removeSelectTag and the close listener can find
        // the matching list item later.
        selectView.tag = position
        val tvTagContent = selectView.findViewById<TextView>(com.icctoro.xasq.R.id.tv_select_tag)
        tvTagContent.text = value
        selectView.findViewById<ImageView>(R.id.iv_tag_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_tag_container).removeView(selectView)
                // Reads the position back from the chip, clears the model flag and redraws that
                // row, so the list and the chips stay in step.
                val index = selectView.tag as Int
                val tag = hotTagAdapter.getItem(index) as HotTag
                selectTags.remove(tag)
                tag.isSelected = false
                hotTagAdapter.notifyItemChanged(index)
            }
        })
        findViewById<LinearLayout>(R.id.ll_tag_container).addView(selectView)
    }

    private fun removeSelectTag(position: Int) {
        val view = findViewById<LinearLayout>(R.id.ll_tag_container) ?: return
        // The children are copied into a list first, so removing one does not shift the indexes
        // still being walked.
        for (child in (0 until view.childCount).map { view.getChildAt(it) }) {
            if (child.tag == position) {
                view.removeView(child)
            }
        }

    }

    override fun createPresenter(): PostTagPresenter {
        return PostTagPresenter()
    }

    override fun onPostTag(data: List<HotTag>?) {
        if (data != null && data.isNotEmpty()) {
            // Matches fetched tags to preselected ones by id; for example, a preselected id found
            // at fetched index 4 gets isSelected set and a chip tagged 4.
            data.forEachIndexed { index, hotTag ->
                selectTags.forEach {
                    if (hotTag.id == it.id) {
                        hotTag.isSelected = true
                        addSelectTag(it.labelContent, index)
                    }
                }
            }
            // The adapter is created after the chips, which read hotTagAdapter only when their
            // close icon is clicked.
            hotTagAdapter = HotTagAdapter(data)
            findViewById<RecyclerView>(R.id.tag_list).addItemDecoration(SpaceItemDecoration(QMUIDisplayHelper.dp2px(this, 10)))
            findViewById<RecyclerView>(R.id.tag_list).adapter = hotTagAdapter
            hotTagAdapter.onItemChildClickListener = this
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }
}
