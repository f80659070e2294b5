/*
 * Shows the third identity-authentication screen. initView sets the toolbar and links a sample web
 * page. initData loads the saved user from SpUtil, creates a loading dialog, has AuthLevelUtil
 * write the state text for the user's status, and sets the reward tip. setLevelImg draws a
 * three-step progress bar from an auth level, with the status field choosing between two styles.
 */
package com.valsalio.didi.main.me.safeSet

import android.view.View
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.model.UserBean
import com.valsalio.didi.utils.AuthLevelUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.LoadingDialog
import com.valsalio.didi.view.WebViewAlertDialog
import kotlinx.android.synthetic.main.activity_auth_3.*

class AuthActivity3 : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_auth_3
    }

    override fun initView() {
        initToolbar(false, R.string.id_authenticated_3, R.drawable.ic_back)
        tv_view_sample?.setOnClickListener {
            // Tapping the sample text opens this fixed page in a WebViewAlertDialog over the
            // activity.
            WebViewAlertDialog(this, "https://phone.example/#/staticpage/example3").show()
        }
    }

    // In setLevelImg, a status of 0 shows the dv_* dividers and a gray next circle. Any other
    // value shows the v_line_* lines and a blue next circle.
    private var status: Int = 0
    private lateinit var userBean: UserBean
    private var loadingDialog: LoadingDialog? = null
    override fun initData() {
        super.initData()
        // userBean is lateinit, so nothing may read it before initData has run.
        userBean = SpUtil.readUserBean()
        loadingDialog = LoadingDialog(this)
        val tvState = findViewById<TextView>(R.id.tv_auth_state)
        AuthLevelUtil.getAuthLevelString(this, tvState, userBean.status)
        tv_finish_auth_reward.text = getString(R.string.tip_finish_3_auth_reward)
    }


    // The checks add up: authLevel 2 runs the first two blocks, swapping the first and second
    // circles for pass icons and styling the third circle. A level of 0 or less changes no view.
    private fun setLevelImg(authLevel: Int) {

        if (authLevel > 0) {
            view_circular_first.visibility = View.GONE
            iv_first_pass.visibility = View.VISIBLE
            v_line_first.visibility = if (status == 0) {
                View.GONE
            } else View.VISIBLE
            dv_first.visibility = if (status == 0) {
                View.VISIBLE
            } else View.GONE
            view_circular_second.setBackgroundResource(if (status == 0) R.drawable.circular_gray else R.drawable.circular_blue)
        }
        if (authLevel > 1) {
            view_circular_second.visibility = View.GONE
            iv_second_pass.visibility = View.VISIBLE
            v_line_second.visibility = if (status == 0) {
                View.GONE
            } else View.VISIBLE
            dv_second.visibility = if (status == 0) {
                View.VISIBLE
            } else View.GONE
            view_circular_third.setBackgroundResource(if (status != 0) R.drawable.circular_blue else R.drawable.circular_gray)
        }
        // At level 3 the third circle is hidden, so the background set on it in the block above no
        // longer shows.
        if (authLevel > 2) {
            iv_third_pass.visibility = View.VISIBLE
            view_circular_third.visibility = View.GONE
        }

    }

}
