/*
 * Shows the app's about screen with the current version, a privacy page dialog and an upgrade
 * button. initView wires the views, and initData asks the server for version info. A non-null
 * reply is stored in sysVersionBean and enables the upgrade button; a null reply shows the
 * latest-version label instead. The upgrade click does nothing until that field is set. The
 * permission flow asks for storage write access and then starts the download using the stored
 * reply.
 */
package com.valsalio.didi.main.me.safeSet

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.view.DownloadDialog
import com.valsalio.didi.view.MegDialogUtil
import com.valsalio.didi.view.WebViewAlertDialog
import com.luck.picture.lib.permissions.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AboutDiDiActivity :BaseActivity(){
    override fun initView() {
        initToolbar(false,R.string.about,R.drawable.ic_arrow_back_black_24dp)

        findViewById<TextView>(R.id.tv_current_version)
            .text=String.format(getString(R.string.current_version),"V"+MyAppUtil.getVersionName(this))

        findViewById<Button>(R.id.btn_user_agreement).setOnClickListener{
            val dialog=WebViewAlertDialog(this,"https://privacy.example/#/staticpage/privacy")
            dialog.show()
        }
        findViewById<Button>(R.id.btn_checkout_upload).setOnClickListener{
            // Only offer the upgrade once the version info has been loaded
            if (this::sysVersionBean.isInitialized) {
                MegDialogUtil.showAppUpgradeDialog(this, sysVersionBean)
            }
        }
    }

    /**
     * Each granted result starts the download, and each denied result shows a refusal toast.
     */
    private fun checkPermissions() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (permission.granted) {
                    // All requested permissions are granted
                    gotoInstall()
                } else {
                    // At least one permission is denied
                    MyToast.showToast(R.string.refuse)
                }
            }
    }

    /**
     * Reads the lateinit sysVersionBean, so it must run only after onSuccess has set it; otherwise
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private fun gotoInstall() {
        val dialog=DownloadDialog(this)
        // Only a forceUpgrade value of 1 marks the download as forced.
        dialog.isForce(sysVersionBean.forceUpgrade==1)
        dialog.download(sysVersionBean.download)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_about_didi
    }

    /**
     * Assigned only in onSuccess with non-null data, so readers must check isInitialized first.
     */
    lateinit var sysVersionBean: SysVersionBean
    override fun initData() {
        super.initData()

        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        // The dots are stripped from the version name and the rest is parsed as an int, so "1.2.3"
        // is sent as 123.
        apiService.getAppVersionUpdate(MyAppUtil.getVersionName(this).replace(".","").toInt())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<SysVersionBean?>() {
                override fun onSuccess(data: SysVersionBean?) {
                    if (data != null) {
                        sysVersionBean=data

                        findViewById<TextView>(R.id.tv_latest_version).visibility=View.GONE
                        findViewById<Button>(R.id.btn_checkout_upload).isEnabled=true
                    }else{
                        findViewById<TextView>(R.id.tv_latest_version).visibility=View.VISIBLE
                    }
                }
            })
    }
}
