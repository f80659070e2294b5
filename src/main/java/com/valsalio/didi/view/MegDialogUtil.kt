package com.valsalio.didi.view

import android.app.Dialog
import android.content.Context
import android.view.View
import com.valsalio.didi.R
import com.valsalio.didi.main.me.safeSet.SysVersionBean

/**
 * Message dialogs shared by several screens.
 */
object MegDialogUtil {

    /**
     * Offers the new version. "Update" downloads and installs it through DownloadDialog. A forced
     * update (forceUpgrade 1) has no "Later" and cannot be dismissed otherwise.
     */
    @JvmStatic
    fun showAppUpgradeDialog(context: Context, bean: SysVersionBean) {
        val force = bean.forceUpgrade == 1
        val dialog = Dialog(context, R.style.DialogStyleTransparent)
        dialog.setContentView(R.layout.dialog_views_app_upgrade)
        dialog.setCancelable(!force)
        dialog.setCanceledOnTouchOutside(false)
        val later = dialog.findViewById<View>(R.id.btn_views_upgrade_later)!!
        later.visibility = if (force) View.GONE else View.VISIBLE
        later.setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.btn_views_upgrade_now)!!.setOnClickListener {
            dialog.dismiss()
            val downloadDialog = DownloadDialog(context)
            downloadDialog.isForce(force)
            downloadDialog.download(bean.download)
        }
        dialog.show()
    }
}
