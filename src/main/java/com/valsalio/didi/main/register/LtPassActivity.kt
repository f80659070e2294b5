/*
 * Lets the user pick one code from a server-supplied list shown in a grid, then continues
 * registration in CreateKeyActivity. The list comes from getLtNumber9 and is handed to MyAdapter,
 * whose currPosition marks the highlighted cell and decides which code is sent. The agreement
 * button skips straight on when there is no usable code. Otherwise it posts the code through
 * sendTlCode, saves the returned token and the code as the invite code via SpUtil, and then moves
 * on. Both paths forward the invite code extra this activity was started with.
 */
package com.valsalio.didi.main.register

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.login.LoginBean
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.LoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

// 选择靓退号
class LtPassActivity : BaseActivity(),View.OnClickListener {

    private lateinit var dataList: ArrayList<LtNumberBean>
    private lateinit var rvGvLt: GridView
    private lateinit var adapter: MyAdapter
    private lateinit var  loadingDialog: LoadingDialog
    /**
     * Holds the list request's subscription, added in doOnSubscribe, so that onDestroy can cancel
     * it.
     */
    private val disposables = CompositeDisposable()

    override fun getLayoutResId() = R.layout.activity_lt_pass

    override fun initView() {
        rvGvLt = findViewById(R.id.gv_lt)
        findViewById<TextView>(R.id.tv_another_change)?.setOnClickListener(this)
        findViewById<Button>(R.id.btn_agreement)?.setOnClickListener(this)

        adapter = MyAdapter()
        rvGvLt.adapter = adapter

        loadingDialog = LoadingDialog(this)


    }

    override fun initData() {
        super.initData()
        getPassNumber()
    }

    private fun getPassNumber() {
        // Called from initData and again from the change link; each successful call replaces the
        // whole list in the grid.
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.getLtNumber9()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribeWith(object : BaseObserver<ArrayList<LtNumberBean>>() {
                override fun onSuccess(data: ArrayList<LtNumberBean>?) {
                    if (loadingDialog.isShowing){
                        loadingDialog.dismiss()
                    }
                    if (data != null) {
                        dataList = data
                        adapter.setData(dataList)
                    }
                }

            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_another_change -> getPassNumber()

            R.id.btn_agreement ->
            {

                // 如果没选择靓退号，直接跳转新的界面
                if (adapter.getCurrLtCode().isEmpty() || adapter.getCurrLtCode() == "null") {
                    val intent = Intent(this@LtPassActivity, CreateKeyActivity::class.java)
                    // Forwards the invite code again under the same key, so CreateKeyActivity can
                    // pass its presence on to startMainActivity.
                    intent.putExtra(INVITE_CODE_NAME,this@LtPassActivity.intent.getStringExtra(INVITE_CODE_NAME))
                    startActivity(intent)
                    finish()
                    return
                }

                val map = HashMap<String, Any>()
                map["ltCode"] = adapter.getCurrLtCode()
                val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
                apiService.sendTlCode(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : BaseObserver<LoginBean>() {
                        override fun onSuccess(data: LoginBean?) {
                            if (loadingDialog.isShowing){
                                loadingDialog.dismiss()
                            }
                            // The token is kept only when a body is present, but the selected code
                            // is saved as the invite code either way.
                            if (data != null) {
                                SpUtil.setAccessToken(data.accessToken)
                            }
                            val bean = SpUtil.readUserBean()
                            bean.inviteCode = adapter.getCurrLtCode()
                            SpUtil.setInviteCode(bean.inviteCode)
                            // Writes the bean back so the new invite code is stored in the user
                            // bean as well as in the separate invite code entry.
                            SpUtil.writeUserBean(bean)

                            val intent = Intent(this@LtPassActivity, CreateKeyActivity::class.java)
                            intent.putExtra(INVITE_CODE_NAME,this@LtPassActivity.intent.getStringExtra(INVITE_CODE_NAME))
                            startActivity(intent)
                            finish()
                        }

                    })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a list request still in flight so that its callback cannot touch this finished
        // screen.
        disposables.clear()
        // Dismisses a still-visible dialog so its window is not left attached to the destroyed
        // activity.
        if (loadingDialog.isShowing){
            loadingDialog.dismiss()
        }
    }

    inner class MyAdapter : BaseAdapter() {
        private var dataList: ArrayList<LtNumberBean>? = null
        /**
         * Index of the highlighted cell. Starting at 0 means the first code is selected by
         * default, and setData does not reset it.
         */
        var currPosition: Int = 0

        fun setData(arrayList: ArrayList<LtNumberBean>) {
            // Empties the previous list object before the reference is replaced; the new list is
            // kept by reference, not copied.
            dataList?.clear()
            dataList = arrayList
            notifyDataSetChanged()
        }

        override fun getItem(position: Int): LtNumberBean? {
            return dataList?.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return dataList?.size ?: 0
        }

        fun getCurrLtCode(): String {
            // An unset list gives a null bean here, which turns into "null" below.
            val ltNumberBean = dataList?.get(currPosition)
            return ltNumberBean?.ltCode.toString()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val holder: MyAdapter.ViewHolder
            var view = convertView
            // Holder reuse: a fresh view gets a new holder stored in its tag, and a recycled view
            // returns the holder already there.
            if (view == null) {
                view = LayoutInflater.from(this@LtPassActivity)
                    .inflate(R.layout.item_lt_pass_number, null)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            val ltNumberBean = dataList!![position]
            holder.tvLtNumber.text = ltNumberBean.ltCode.toString()


            // A new listener is attached on each bind, so it always carries this row's current
            // position along with the adapter.
            holder.itemView.setOnClickListener(NumberClickListener(this, position))

            // Only the cell at currPosition gets white text on the blue background; all others are
            // grey with a bordered background, so rebinding after currPosition changes moves the
            // highlight.
            if (currPosition == position) {
                holder.tvLtNumber.setTextColor(
                    ContextCompat.getColor(
                        this@LtPassActivity,
                        R.color.white
                    )
                )
                holder.tvLtNumber.setBackgroundResource(R.drawable.btn_login_blue)
            } else {
                holder.tvLtNumber.setTextColor(
                    ContextCompat.getColor(
                        this@LtPassActivity,
                        R.color.color_999999
                    )
                )
                holder.tvLtNumber.setBackgroundResource(R.drawable.bg_border_grary)
            }

            return view
        }

        /**
         * Extends RecyclerView.ViewHolder only to reuse its itemView field for the click listener
         * inside a GridView adapter.
         */
        inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
            var tvLtNumber: TextView = rootView.findViewById(R.id.tv_lt_number)
        }
    }

    companion object{
        /**
         * Intent extra key shared with CreateKeyActivity, which reads the same literal.
         */
        const val INVITE_CODE_NAME = "invite_CODE"
    }

}
