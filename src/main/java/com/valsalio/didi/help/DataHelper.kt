/*
 * Keeps one shared instance that holds LiveData containers for banner content. loadHeadBanner
 * starts an asynchronous request and returns its container at once; the container is filled on the
 * main thread when the response arrives.
 */
package com.valsalio.didi.help

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.utils.JsonUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DataHelper {

    companion object {
        fun get() = Holder.helper
    }

    // Lazily initialised singleton holder
    private object Holder {
        internal val helper = DataHelper()
    }

    /**
     * The same container is returned on every load, so observers added by earlier callers also
     * receive later results.
     */
    private val bannerData = MutableLiveData<ArrayList<BannerBean>>()
    private val hotCommData = MutableLiveData<BannerBean>()
    private val hotGameData = MutableLiveData<BannerBean>()
    private val allPeopleData = MutableLiveData<BannerBean>()

    fun loadHeadBanner(): MutableLiveData<ArrayList<BannerBean>>  {
        val params: HashMap<String, Any> = HashMap();
        params["type"] = 2;
        RetrofitClient.get().retrofit.create(ApiService::class.java)
            .getBanner(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<ArrayList<BannerBean>?>() {
                public override fun onSuccess(data: ArrayList<BannerBean>?) {
                    Log.e("bannerData==",JsonUtil.toJson(data))
                    // Setting value directly works here because observeOn moved delivery to the
                    // main thread.
                    bannerData.value = data;
                }

            })
        // Returned before the request completes, so callers should observe it instead of reading
        // value straight away; until then it holds the previous result, or null.
        return bannerData
    }

    fun getHotComm() = hotCommData
    fun getHotGame() = hotGameData
    fun getAllPeople() = allPeopleData
}
