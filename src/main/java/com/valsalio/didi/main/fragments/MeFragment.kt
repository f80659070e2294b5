/*
 * Shows the stored user's nickname, invite code and avatar, and opens the account screens from a
 * fixed set of entries. showUser reads the user from SpUtil each time it runs, from initData and
 * again on every onResume, so changes saved by other screens appear when the user comes back.
 * Every entry shares one click listener that picks the screen by view id. Only the QR code entry
 * hands data to the screen it opens, as a Bundle of profile fields.
 */
package com.valsalio.didi.main.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valsalio.didi.R
import com.valsalio.didi.base.BaseFragment
import com.valsalio.didi.main.forgetPwd.bi.TaskActivity
import com.valsalio.didi.main.me.InvitationFriendActivity
import com.valsalio.didi.main.me.assets.AssetsActivity
import com.valsalio.didi.main.me.info.InfoActivity
import com.valsalio.didi.main.me.info.MyQRCodeActivity
import com.valsalio.didi.main.me.safeSet.AboutDiDiActivity
import com.valsalio.didi.main.me.safeSet.SafeSetActivity
import com.valsalio.didi.main.me.set.SetActivity
import com.valsalio.didi.main.me.vip.VipCenterActivity
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.SpUtil

/**
 * The "me" tab: the stored user's avatar, name and ID, and the entries to the account screens.
 */
class MeFragment : BaseFragment(), View.OnClickListener {

    /**
     * These views are nullable because they are set in initView. The safe calls in showUser leave
     * a view unchanged if it is missing.
     */
    private var ivHead: ImageView? = null
    private var tvNickname: TextView? = null
    private var tvId: TextView? = null

    override fun getLayoutResId(): Int = R.layout.fragment_me

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        ivHead = rootView.findViewById(R.id.civ_me_head)
        tvNickname = rootView.findViewById(R.id.tv_me_nickname)
        tvId = rootView.findViewById(R.id.tv_me_id)
        // Each id here gets this fragment as its click listener, and onClick must have a matching
        // branch. An id that the layout lacks is skipped, because findViewById returns null and
        // the safe call does nothing.
        val entries = intArrayOf(
            R.id.rl_me_info, R.id.tv_me_assets, R.id.tv_me_vip, R.id.tv_me_task,
            R.id.tv_me_invite, R.id.tv_me_qr_code, R.id.tv_me_safe_set, R.id.tv_me_set,
            R.id.tv_me_about
        )
        for (id in entries) {
            rootView.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun initData() {
        showUser()
    }

    override fun onResume() {
        super.onResume()
        // Profile, safety and settings screens change the stored user; show it again on return.
        showUser()
    }

    private fun showUser() {
        // The user is read again on each call instead of being kept, so the values shown always
        // match what is stored at that moment.
        val userBean = SpUtil.readUserBean()
        tvNickname?.text = userBean.nickName
        // The invite code fills the placeholder in the personal_pass string resource, so this
        // label shows the invite code rather than the user id.
        tvId?.text = String.format(getString(R.string.personal_pass), userBean.inviteCode)
        // The image loads only when the avatar view was found.
        ivHead?.let { GlideUtils.loadMyHeadImg(userBean.headImg, it) }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing opens.
        when (v?.id) {
            R.id.rl_me_info -> startActivity(InfoActivity::class.java)
            R.id.tv_me_assets -> startActivity(AssetsActivity::class.java)
            R.id.tv_me_vip -> startActivity(VipCenterActivity::class.java)
            R.id.tv_me_task -> startActivity(TaskActivity::class.java)
            R.id.tv_me_invite -> startActivity(InvitationFriendActivity::class.java)
            R.id.tv_me_qr_code -> {
                // The stored user is read here rather than taken from the labels. That also
                // supplies userId and personalSign, which this tab never displays.
                val userBean = SpUtil.readUserBean()
                val bundle = Bundle()
                bundle.putString("nickName", userBean.nickName)
                bundle.putString("userId", userBean.userId)
                bundle.putString("inviteCode", userBean.inviteCode)
                bundle.putString("avatar", userBean.headImg)
                bundle.putString("personalSign", userBean.personalSign)
                // Bundle values are looked up by key, so the receiving screen must read these
                // exact key strings.
                startActivity(MyQRCodeActivity::class.java, bundle)
            }
            R.id.tv_me_safe_set -> startActivity(SafeSetActivity::class.java)
            R.id.tv_me_set -> startActivity(SetActivity::class.java)
            R.id.tv_me_about -> startActivity(AboutDiDiActivity::class.java)
        }
    }
}
