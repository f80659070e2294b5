/*
 * Collects a receiving address for one currency, with an optional tag address, an optional chain
 * type and a remark, and sends them to the server. initView reads the currency and chain list from
 * the launching intent, binds the views and fills the chain adapter. initEvent wires the scan
 * button, which asks for camera permission before opening the QR scanner, and the confirm button.
 * toSure checks the input, builds the request map, and on success returns RESULT_CODE and closes.
 * Scanned text comes back through onActivityResult into the address field, and the adapter holds
 * the chain index that toSure reads.
 */
package com.valsalio.didi.main.me.assets

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.help.PermissionHelper
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.utils.MyToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddAddressActivity : BaseActivity() {
    companion object {
        /**
         * Set as the activity result only after the server accepts the new address.
         */
        const val RESULT_CODE = 300
    }

    private var currency  = ""
    private lateinit var etAddress: EditText
    private lateinit var etTagAddress: EditText
    private lateinit var viewTagAddress: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var headerAdapter: GanganAdapter
    private lateinit var llLinkType: LinearLayout
    private lateinit var viewLinkType: View
    private lateinit var etMsg: EditText
    /**
     * Chain names from the intent; a non-empty list makes the chain row visible.
     */
    private var chainName: ArrayList<String>? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_address
    }

    override fun initView() {
        currency = intent.getStringExtra("currency") ?: ""
        chainName = intent.extras?.getStringArrayList("chainName")
        initToolbar(false,String.format(getString(R.string.add_address_s),currency),R.drawable.ic_back)
        etAddress = findViewById(R.id.et_address)
        etTagAddress = findViewById(R.id.et_tag_address)
        viewTagAddress = findViewById(R.id.view_tag_address)
        recyclerView = findViewById(com.icctoro.xasq.R.id.recyclerView)
        llLinkType = findViewById(com.icctoro.xasq.R.id.ll_link_type)
        viewLinkType = findViewById(R.id.view_link_type)
        etMsg = findViewById(R.id.et_msg)
        // The chain row is shown only when at least one chain was passed in, and toSure sends a
        // chain only when this row is visible.
        if(chainName !!.size >0){
            findViewById<LinearLayout>(R.id.ll_link_type).visibility = View.VISIBLE
        }
        // Each tap calls notifyDataSetChanged, so with no item animator the rows redraw without
        // change animations.
        recyclerView.itemAnimator = null
        headerAdapter = GanganAdapter()
        recyclerView.adapter = headerAdapter
        headerAdapter.setData(chainName !!)

        initEvent()
    }


    private fun initEvent() {
        findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            PermissionHelper.create(this)
                        .permission(Manifest.permission.CAMERA)
                        .request(object : PermissionHelper.OnPermissionsResult {
                            override fun onResult(permission: PermissionHelper.Permission) {
                                val intent = Intent(
                                    this@AddAddressActivity,
                                    QRCodeScanActivity::class.java
                                )
                                // Request code 1000 is the one onActivityResult treats as a scan
                                // result.
                                startActivityForResult(intent, 1000)
                            }
                        })
        }
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            toSure()
        }
    }

    private fun toSure() {
        // Trimming with it <= ' ' removes spaces and control characters at both ends.
        val address = etAddress.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(address)){
            MyToast.showToast(R.string.input_pickup_wallet_address)
            return
        }
        var tagAddress: String? = null
        // The tag is required only while its field is visible; when it is hidden, tagAddress stays
        // null and labelAddress is left out of the request.
        if(etTagAddress.visibility == View.VISIBLE){
            tagAddress = etTagAddress.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(tagAddress)){
                MyToast.showToast(R.string.input_pickup_tag_address)
                return
            }
        }

        var linkType = ""
        if (llLinkType.visibility == View.VISIBLE) {
            // The selected index starts at 0, so the first chain is sent if the user never taps
            // one.
            linkType = headerAdapter.getSelected()
        }
        val msg = etMsg.text.toString().trim { it <= ' ' }

        val params = HashMap<String, Any>()
        params["address"] = address
        params["currency"] = currency
        if (tagAddress != null) {
            params["labelAddress"] = tagAddress
        }
        if (linkType != null) {
            params["linkType"] = linkType
        }
        // The remark is always sent, even when it is an empty string.
        params["remark"] = msg

        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // the toast and finish() happen on the UI thread.
        RetrofitClient.get().retrofit.create(ApiService::class.java)
            .sendAddPickupMoneyAddress(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    MyToast.showToast(R.string.add_success)
                    setResult(RESULT_CODE)
                    finish()
                }
            })
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // 1000: QR code scan result, 2000: address passed back under "address"
        if (requestCode == 1000) {
            val bundle = data !!.extras ?: return
            // result_type 1 carries the decoded text in result_string, and 2 shows a parse failure
            // toast; any other value is ignored.
            if (bundle.getInt("result_type") == 1) {
                val result = bundle.getString("result_string")
                etAddress.setText(result)
                endFocus(etAddress)
            } else if (bundle.getInt("result_type") == 2) {
                MyToast.showToast(R.string.parse_qr_fail)
            }
        }else if (requestCode == 2000){
            val address = data !!.getStringExtra("address")
            etAddress.setText(address)
            endFocus(etAddress)
        }
    }

    /**
     * Moves the cursor to the end of filled-in text so typing continues after it; empty text is
     * skipped.
     */
    private fun endFocus(textView: EditText) {
        val text = textView.text
        if (!TextUtils.isEmpty(text)) {
            textView.setSelection(textView.text.toString().length)
        }
    }

    /**
     * Shows the chain names as fixed-size items and tracks which one is selected.
     */
    inner class GanganAdapter : RecyclerView.Adapter<ViewHolder>() {
        private var split: ArrayList<String>? = null
        private var selected: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_lian,
                parent,
                false
            )
            val lp = view.layoutParams as RecyclerView.LayoutParams
            // Each item is a third of the list's measured width and its full height, so a 900 px
            // wide list gives 300 px items.
            lp.width = parent.measuredWidth / 3
            lp.height = parent.measuredHeight
            view.layoutParams = lp
            return ViewHolder(view)
        }

        fun setSelected(selected: Int) {
            this.selected = selected
            this.notifyDataSetChanged()
        }

        fun getSelected(): String {
            // Returns "" before setData is called; otherwise returns the name at the selected
            // index.
            return if (split == null) {
                ""
            } else split !![selected]

        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.title.text = split !![position]
            // Only the selected title is enabled, so the row's look follows its enabled state.
            holder.title.isEnabled = selected == position
            holder.itemView.setOnClickListener {
                // Selecting redraws every row, which clears the highlight on the previously
                // selected one.
                setSelected(position)
            }
        }

        override fun getItemCount(): Int {
            return if (split == null) 0 else split !!.size
        }

        fun setData(split: ArrayList<String>) {
            // Keeps the given list itself and leaves the selected index unchanged.
            this.split = split
            this.notifyDataSetChanged()
        }
    }

    /**
     * Holds the title view that onBindViewHolder fills with a chain name.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView

        init {
            title = itemView.findViewById(com.icctoro.xasq.R.id.tv_title)
        }
    }
}
