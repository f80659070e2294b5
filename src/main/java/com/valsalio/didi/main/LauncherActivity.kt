/*
 * Splash screen that starts the public-parameter request and a two-second countdown side by side.
 * When the countdown ends, it loads the launcher image and queues jumpActivity. jumpActivity opens
 * the guide, login or main screen from stored values and finishes this activity.
 * Constants.paramGetBean gets an empty bean first and is replaced only when the request returns
 * data. Navigation does not wait for the request.
 */
package com.valsalio.didi.main

import android.os.CountDownTimer
import android.os.Handler
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.config.Constants
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.guide.GuidePageActivity
import com.valsalio.didi.main.login.LoginActivity
import com.valsalio.didi.model.ParamGetBean
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.SpUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LauncherActivity : BaseActivity() {
    private var mLauncherCountDown: LauncherCountDown? = null
    /**
     * Ensures only one navigation happens even if jumpActivity runs twice.
     */
    private var isJump = false
    private var ivActivityImg: ImageView?= null;

    override fun initView() {

        getPublicParam()
        ivActivityImg = findViewById(R.id.iv_activity_img)
    }

    override fun initData() {
        super.initData()
        // Runs for 2000 ms with a 1000 ms tick. onTick does nothing, so only onFinish matters.
        mLauncherCountDown = LauncherCountDown(2000 ,  1000)
        mLauncherCountDown!!.start()
    }

    override fun onDestroy() {
        // Cancelling stops onFinish from navigating after the activity is destroyed.
        mLauncherCountDown?.cancel()
        super.onDestroy()
    }

    private fun getPublicParam() {
        // If the request fails or returns null data, this empty bean stays as the value other
        // screens read.
        Constants.paramGetBean = ParamGetBean()
        var apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        var mVersionName =MyAppUtil.getVersionName(this)
                  // The version name loses its dots, for example "2.1.0" becomes "210". The
                  // observer uses the no-arg constructor, so no loading indicator is shown.
                  apiService.getParam("SHOW_MINE,SHOW_WALLET", mVersionName.replace(".", ""))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<ParamGetBean>() {
                override fun onSuccess(data: ParamGetBean?) {
                    data?.let { Constants.paramGetBean = it }
                }
            })
    }

    internal fun jumpActivity() {
        if (!isJump) {
            isJump = true
            // The first-time flag is checked before the stored user id.
            if (SpUtil.getFirstTimeLogin()) {
                startActivity(GuidePageActivity::class.java)
            } else {
                val userId = SpUtil.getUserId()
                // An empty stored user id sends the user to login.
                if (userId.isEmpty()) {
                    startActivity(LoginActivity::class.java)
                } else {
                    startActivity(MainActivity::class.java)
                }
            }
            // Finishing removes the splash screen from the back stack.
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_launcher
    }

    inner class LauncherCountDown(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            if (ivActivityImg != null){
                Glide.with(this@LauncherActivity)
                    .load(SpUtil.getLauncherImg())
                    .error(R.drawable.activity_bg)
                    .into(ivActivityImg!!)
            }
            // Queued on the current thread's looper, so jumpActivity runs after onFinish returns.
            Handler().post { jumpActivity() }


        }
    }
}
