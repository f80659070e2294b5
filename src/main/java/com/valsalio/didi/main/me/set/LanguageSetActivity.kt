/*
 * Shows the languages returned by the server as a list, marks each row whose code contains the
 * stored app language, and lets the user pick one. initView attaches the adapter and initData
 * reads the stored language and starts the request. The response is handed to the adapter on the
 * main thread. Tapping a row maps its code to one of seven short codes, stores it, applies it to
 * the app context, sets result code 700 and closes, and the caller reads that result to rebuild
 * itself.
 */
package com.valsalio.didi.main.me.set

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.app.MainApp
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.LanguageBean
import com.valsalio.didi.utils.AppLanguageUtils
import com.valsalio.didi.utils.QMUIDialogUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.RecycleViewDivider
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LanguageSetActivity : BaseActivity() {
    private var dialog: QMUITipDialog? = null

    /**
     * Stored app language, read in initData; onBindViewHolder compares each row's code against it
     * to decide whether to show the check mark.
     */
    private var country: String = ""

    private lateinit var recyViewLanguage: RecyclerView

    private var myAdapter: MyAdapter? = null

    companion object {

        /**
         * Passed to setResult as a result code, not a request code; SetActivity checks it in
         * onActivityResult and reuses it as the event code.
         */
        const val CHANGE_LANGUAGE_REQUEST_CODE = 700

    }

    override fun initView() {

        initToolbar(false, R.string.language_settings, R.drawable.ic_back)
        recyViewLanguage = findViewById(R.id.recy_view_language)

        myAdapter = MyAdapter()

        recyViewLanguage.adapter = myAdapter

        // 分割行
        recyViewLanguage.addItemDecoration(
            RecycleViewDivider(
                mContext,
                LinearLayoutManager.HORIZONTAL,
                R.color.login_divider_line
            )
        )
    }

    override fun initData() {

        super.initData()

        country = SpUtil.getAppLanguage()

        // Kept so that dismissLoadingDialog can close this same dialog.
        dialog = QMUIDialogUtil.getTipLoading(this, getString(R.string.logging))

        getLanguageData()
    }

    override fun dismissLoadingDialog() {
        super.dismissLoadingDialog()

        QMUIDialogUtil.tipDialogDismiss(dialog)
    }

    override fun getLayoutResId(): Int = R.layout.activity_language_set

    /**
     * 获取语言数据
     */
    private fun getLanguageData() {
        // The request runs on the IO scheduler and the callback on the main thread, where the
        // adapter may be updated; a null list leaves the current rows unchanged.
        RetrofitClient.get().retrofit.create(ApiService::class.java)
            .getLanguage()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<ArrayList<LanguageBean>>() {
                override fun onSuccess(data: ArrayList<LanguageBean>?) {

                    if (data != null) {
                        myAdapter?.setData(data)
                    }
                }
            })
    }

    inner class MyAdapter : RecyclerView.Adapter<MyAdapter.ViewHolder>() {

        private var dataList: ArrayList<LanguageBean>? = null

        fun setData(arrayList: ArrayList<LanguageBean>) {
            // Empties the previous list object before the reference is replaced by the caller's
            // list, which the adapter then holds and reads directly.
            dataList?.clear()
            this.dataList = arrayList // 可以看作是全局变量，直接给他赋值并通知刷新，那么他下次进入这个函数就是新的值
            notifyDataSetChanged() // 刷新
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                : ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_language_set, parent, false)
        )


        /**
         * Zero rows until the first successful response sets dataList.
         */
        override fun getItemCount(): Int {
            return if (dataList == null) {
                0
            } else {
                dataList!!.size
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val languageBean: LanguageBean? = dataList?.get(position)

            // A missing bean or code becomes the text "null", which matches none of the checks in
            // the click handler, so tapping such a row stores "en".
            val languageCode = languageBean?.languageCode.toString()

            holder.tvLanguage.text = languageBean?.languageName

            if (languageCode.contains(country)) {
                holder.ivSelCountry.visibility = View.VISIBLE
            } else {
                holder.ivSelCountry.visibility = View.GONE
            }

            // Checks run in order and the first substring match wins, so a code such as "zh_TW"
            // stores "zh" and "ja-JP" stores "ja"; any other code, such as "fr", falls back to
            // "en".
            holder.itemView.setOnClickListener {

                // 切换语言

                if (languageCode.contains("zh")) {
                    SpUtil.setAppLanguage("zh")
                } else if (languageCode.contains("ja")) {
                    SpUtil.setAppLanguage("ja")
                } else if (languageCode.contains("ko")) {
                    SpUtil.setAppLanguage("ko")
                } else if (languageCode.contains("th")) {
                    SpUtil.setAppLanguage("th")
                } else if (languageCode.contains("vi")) {
                    SpUtil.setAppLanguage("vi")
                } else if (languageCode.contains("ru")) {
                    SpUtil.setAppLanguage("ru")
                } else {
                    SpUtil.setAppLanguage("en")
                }

                // Applies the value just stored, read back from SpUtil, to the application context
                // before the screen closes.
                AppLanguageUtils.changeAppLanguage(MainApp.context, SpUtil.getAppLanguage())

                setResult(CHANGE_LANGUAGE_REQUEST_CODE)

                finish()

            }
        }


        inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
            var tvLanguage: TextView = rootView.findViewById(R.id.tv_language)
            var ivSelCountry: ImageView = rootView.findViewById(R.id.iv_sel_country)
        }
    }

}
