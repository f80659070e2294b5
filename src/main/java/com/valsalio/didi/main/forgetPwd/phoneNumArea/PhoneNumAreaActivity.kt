/*
 * Shows a searchable list of countries with their phone area codes and returns the tapped one to
 * the caller. initView reads the area-code flag, sets the title and attaches the adapter and
 * search box. initData reads the caller's current selection, then asks the presenter for data,
 * which arrives through notifyAdapterDataChang. The adapter must exist before that callback runs,
 * because it is lateinit. Typing filters the rows by name. A tap ends the screen with result code
 * 100 and the country code, name and area code as extras.
 */
package com.valsalio.didi.main.forgetPwd.phoneNumArea

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsalio.didi.R
import com.valsalio.didi.base.mvp.BaseMVPActivity
import com.valsalio.didi.view.RecycleViewDivider
import java.util.Locale

/**
 * 手机国家区号
 */
class PhoneNumAreaActivity : BaseMVPActivity<PhoneNumAreaContract.View, PhoneNumAreaPresenter>(),PhoneNumAreaContract.View{

    /**
     * These keys are shared with callers. AREA_CODE_NAME and COUNTRY_NAME carry the current
     * selection in and the chosen row back out.
     */
    companion object {
        const val AREA_CODE_NAME = "areaCode"
        const val COUNTRY_CODE_NAME = "countryCode"
        const val COUNTRY_NAME = "country"
        const val NUM_AREA_NAME_RESULT_CODE = 100
        const val IS_GET_NUM_AREA_NAME = "isGetNumArea"
    }

    /**
     * Stays true when the caller omits the extra. When false, the title asks for a country and the
     * area-code text is not set in bind.
     */
    var isGetNumArea:Boolean = true

    private lateinit var recyViewAreaCode: RecyclerView
    /**
     * Each row is compared with these to place the check mark. They become null if the caller
     * sends no such extra.
     */
    private var areaCode: String? = ""
    private var countryName: String? = ""
    private lateinit var adapter: PhoneNumAreaAdapter


    override fun dismissLoading() {
    }

    override fun showLoading() {
    }

    override fun createPresenter(): PhoneNumAreaPresenter {
        return PhoneNumAreaPresenter()
    }

    /**
     * tempDataList keeps the full list from setData, and dataList holds what is shown. Each search
     * filters tempDataList again, so an earlier query never narrows a later one.
     */
    inner class PhoneNumAreaAdapter:RecyclerView.Adapter<PhoneNumAreaAdapter.ViewHolder>() {
        private var dataList:ArrayList<PhoneNumAreaBean>? = null
        private var tempDataList:ArrayList<PhoneNumAreaBean>? = null

        /**
         * 设置数据
         */
        fun setData(arrayList:ArrayList<PhoneNumAreaBean>){
            dataList?.clear()
            tempDataList = arrayList
            dataList = arrayList
            notifyDataSetChanged()
        }

        /**
         * 设置需要显示的数据
         */
        fun searchData(searchContent:String){
            dataList = getSearchInfoItems(searchContent) as ArrayList<PhoneNumAreaBean>?
            notifyDataSetChanged()
        }

        /**
         * 获取查找的数据
         */
        private fun getSearchInfoItems(constraint: CharSequence): List<PhoneNumAreaBean>?{
            val filteredUsers: MutableList<PhoneNumAreaBean> = ArrayList()
            // An empty query shows the full list again.
            if (TextUtils.isEmpty(constraint)) {
                return tempDataList
            }
            // Matches are case-insensitive substrings of the name, using Locale.ROOT, so "chi"
            // matches "China". A null name throws. If setData was never called, the result is null
            // and getItemCount gives 0.
            return tempDataList?.filterTo(filteredUsers) { it.name!!.toLowerCase(Locale.ROOT).contains(constraint.toString().toLowerCase(Locale.ROOT)) }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflate =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_phone_area_code,parent,false)
            return ViewHolder(inflate)
        }

        override fun getItemCount(): Int {
            return dataList?.size?:0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean:PhoneNumAreaBean = dataList!![position]
            holder.tvCountry.text = bean.name
            if (isGetNumArea) {
                // An areaCode of "86" shows "+86". A null or empty code shows an empty string with
                // no plus sign.
                holder.tv_countryCode.text = (if (bean.areaCode.isNullOrEmpty()) "" else "+")+(bean.areaCode ?: "")
            }
            // Either match marks the row. Visibility is set on both branches because recycled
            // holders keep the state of their earlier row.
            if (TextUtils.equals(areaCode,holder.tv_countryCode.text.toString()) || TextUtils.equals(countryName,holder.tvCountry.text.toString())){
                holder.ivSelCountry.visibility = View.VISIBLE
            }else{
                holder.ivSelCountry.visibility = View.INVISIBLE
            }
            // Sends back the values of the bean bound at this position and closes the screen.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val intent = Intent()
                    intent.putExtra(COUNTRY_CODE_NAME, bean.countryCode)
                    intent.putExtra(COUNTRY_NAME, bean.name)
                    intent.putExtra(AREA_CODE_NAME, bean.areaCode)
                    // Callers must check for 100, not RESULT_OK, to read the three extras.
                    setResult(NUM_AREA_NAME_RESULT_CODE, intent)
                    finish()
                }
            })
        }

        inner class ViewHolder(rootView: View): RecyclerView.ViewHolder(rootView) {
            var ivCountryCode: ImageView = rootView.findViewById(R.id.iv_country_code)
            var tvCountry: TextView = rootView.findViewById(com.icctoro.xasq.R.id.tv_country)
            var ivSelCountry: ImageView = rootView.findViewById(R.id.iv_sel_country)
            var tv_countryCode: TextView = rootView.findViewById(R.id.tv_country_code)
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_phone_area
    }

    override fun initView() {
        // This is read before the adapter is built, and every bind checks it.
        isGetNumArea = intent.getBooleanExtra(IS_GET_NUM_AREA_NAME,isGetNumArea)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_title)?.text = if (isGetNumArea) getString(R.string.country_area_code_select) else getString(R.string.country_choose)
        findViewById<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
        toolbar?.setNavigationIcon(R.drawable.ic_back)
        recyViewAreaCode = findViewById(R.id.recy_view_area_code)
        adapter = PhoneNumAreaAdapter()
        recyViewAreaCode.adapter = adapter
        //分隔线
        recyViewAreaCode.addItemDecoration(RecycleViewDivider(mContext, 0, R.color.login_divider_line))
        // Each edit filters again from the full list.
        findViewById<EditText?>(R.id.tv_search_currency)?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                adapter.searchData(editable.toString())
            }
        })
    }

    override fun initData() {
        super.initData()
        // The selection is read before the request, so the rows bind against it once the data
        // arrives.
        countryName = intent.getStringExtra(COUNTRY_NAME)
        areaCode = intent.getStringExtra(AREA_CODE_NAME)
        presenter.sendReqData()
    }

    /**
     * 设置数据
     */
    override fun notifyAdapterDataChang(data: ArrayList<PhoneNumAreaBean>) {
        // The whole new list is shown, even if the search box still holds text.
        adapter.setData(data)
    }
}
