/*
 * Lets the user pick one of three visibility rows for a post and returns the row's label and code
 * to the caller. The current label comes in as post_permission, and the matching row is marked by
 * comparing it with the rows' description texts. Tapping a row marks it and returns at once
 * through goBack.
 */
package com.valsalio.didi.main.opinion

import android.app.Activity
import android.view.View

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import kotlinx.android.synthetic.main.activity_post_permission.*

class PostPermissionActivity : BaseActivity(), View.OnClickListener {

    private var selectValue: String? = null

    override fun initView() {
        initToolbar(false, R.string.setting_permission, R.drawable.ic_back)

        cl_public.setOnClickListener(this)
        cl_subscription.setOnClickListener(this)
        cl_private.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()

        val value = intent.getStringExtra("post_permission")
        val subValue = tv_subscription_desc.text.toString()
        val propValue = tv_private_desc.text.toString()

        // A null or unmatched label marks the public row, so public is the default.
        when (value) {
            subValue -> {
                iv_public_select.visibility = View.GONE
                iv_private_select.visibility = View.GONE
                iv_subscription_select.visibility = View.VISIBLE
            }
            propValue -> {
                iv_public_select.visibility = View.GONE
                iv_subscription_select.visibility = View.GONE
                iv_private_select.visibility = View.VISIBLE
            }
            else -> {
                iv_public_select.visibility = View.VISIBLE
                iv_subscription_select.visibility = View.GONE
                iv_private_select.visibility = View.GONE
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_post_permission
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_public -> {
                iv_public_select.visibility = View.VISIBLE
                iv_subscription_select.visibility = View.GONE
                iv_private_select.visibility = View.GONE
                selectValue = tv_public_desc.text.toString()
                // Each row sends its own description as the label and a fixed code.
                // PostBlogActivity stores the code in permissionCode.
                goBack(selectValue, "6009-001")
            }
            R.id.cl_subscription -> {
                iv_public_select.visibility = View.GONE
                iv_subscription_select.visibility = View.VISIBLE
                iv_private_select.visibility = View.GONE
                selectValue = tv_subscription_desc.text.toString()
                goBack(selectValue, "6009-002")
            }
            R.id.cl_private -> {
                iv_public_select.visibility = View.GONE
                iv_subscription_select.visibility = View.GONE
                iv_private_select.visibility = View.VISIBLE
                selectValue = tv_private_desc.text.toString()
                goBack(selectValue, "6009-003")
            }
        }
    }

    private fun goBack(value: String?, code: String) {
        // The incoming Intent is reused as the result, so the post_permission extra it came with
        // is overwritten by the new label.
        intent.putExtra("post_permission", value)
        intent.putExtra("post_permission_code", code)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
