/*
 * Moves an amount of one currency from the source account given by the launching intent to a
 * destination account chosen from a server-supplied list. initView binds the views and reads the
 * "currency" and "type" extras, then wires listeners in initEvent and starts the requests in
 * loadData. Those requests fill the available balance, the destination list and a serial number,
 * all held in fields that toSubmit and toTrance later read. The button handler validates the
 * amount, asks the server first when the destination type is 1003, and then posts the transfer. A
 * destination picked in AccountChooseActivity returns through onActivityResult as an index into
 * inAccountList.
 */
package com.valsalio.didi.main.me.assets

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.base.BaseResponse
import com.valsalio.didi.http.ApiException
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.MyWebViewActivity
import com.valsalio.didi.main.me.vip.VipCenterActivity
import com.valsalio.didi.model.MessageEvent
import com.valsalio.didi.model.TransferBean
import com.valsalio.didi.utils.DialogUtil
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.view.TitleBarView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

class TransferActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_transfer
    }

    private lateinit var tvAll: TextView
    private lateinit var tvType: TextView
    private lateinit var tvNum: TextView
    private lateinit var tvOut: TextView
    private lateinit var tvIn: TextView
    private lateinit var etContent: EditText
    private lateinit var tbvTransfer: TitleBarView
    private lateinit var tvTips: TextView
    /**
     * Read from the "currency" extra; used in the title, the balance and destination requests, and
     * the transfer parameters.
     */
    private var currency = ""
    /**
     * Source account code from the "type" extra. "1001" labels the source as the asset account and
     * any other value as the mining account; loadData converts it with toInt.
     */
    private var accountType = ""
    /**
     * Kept parallel with inAccountStrList: entry i of the string list is the value of item i here,
     * so an index returned by the chooser maps straight back to a type code.
     */
    private var inAccountList: MutableList<InAccountTypeBean> = ArrayList<InAccountTypeBean>()
    private val outAccountStrList = ArrayList<String>()
    private val inAccountStrList = ArrayList<String>()
    /**
     * Type code of the chosen destination, sent as transferTo. It stays 0 until the destination
     * list loads or the user picks an entry.
     */
    private var selectInType = 0
    /**
     * Parsed balance used as the upper bound in toSubmit; enableNumberStr keeps the server's text
     * for display and for the "all" shortcut.
     */
    private var enableNumber = 0.00
    private var enableNumberStr = "0.0"
    /**
     * Sent as bizId. It stays empty if the serial-number request has not succeeded before submit.
     */
    private var serialNumber = ""

    override fun initView() {
        tbvTransfer = findViewById(R.id.tbv_transfer)
        currency = intent.getStringExtra("currency") ?: ""
        accountType = intent.getStringExtra("type") ?: ""
        tbvTransfer.setTitle(this, true, currency + getString(R.string.transfer), null)
        tbvTransfer.ivRight.setImageDrawable(resources.getDrawable(R.drawable.ic_charge_currency_record))
        tbvTransfer.ivRight.visibility = View.VISIBLE
        tbvTransfer = findViewById(R.id.tbv_transfer)
        tvOut = findViewById(R.id.tv_top_account)
        tvIn = findViewById(R.id.tv_bottom_account)
        tvNum = findViewById(R.id.tv_num)
        etContent = findViewById(R.id.et_content)
        tvType = findViewById(R.id.tv_type)
        tvAll = findViewById(R.id.tv_all)
        tvTips = findViewById(R.id.tv_tips)
        tvType.text = currency
        enableNumber = 0.0
        tvNum.text = "$enableNumber $currency"
        // Shows the source label; toSubmit compares this text with the destination text to catch
        // same-account transfers.
        tvOut.text =
            resources.getString(if (accountType == "1001") R.string.asset_account else R.string.mining_account)
        // initEvent runs before loadData so the text watcher on tvIn is already attached when the
        // destination response sets tvIn's text, which enables the confirm button.
        initEvent()
        loadData()
    }

    private fun initEvent() {
        tbvTransfer.ivRight.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("webViewTitle", resources.getString(R.string.transfer_record))
            bundle.putString("url", "https://phone.example/#/wallet/transfer?currency=" + currency)
            startActivity(MyWebViewActivity::class.java, bundle)
        }
        // The chooser gets only the display names; its answer comes back to onActivityResult under
        // request code 1001.
        tvIn.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("list", inAccountStrList)
            startActivityForResult(
                AccountChooseActivity::class.java,
                bundle,
                1001
            )
        }
        // Runs on every change of tvIn's text, including the programmatic ones from
        // getInAccountTypes and onActivityResult. The button is enabled only when both the
        // destination and source labels are non-empty.
        tvIn.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val confirmationTransfer =
                    findViewById<Button>(R.id.btn_confirmation_transfer)
                confirmationTransfer.isEnabled = s?.length!! > 0 && !TextUtils.isEmpty(tvOut.text)
            }
        })
        // Fills the raw balance string, so an "all" transfer equals enableNumber and passes the
        // greater-than check.
        tvAll.setOnClickListener { etContent.setText(enableNumberStr) }
        findViewById<Button>(R.id.btn_confirmation_transfer)
            .setOnClickListener { toSubmit() }
    }

    private fun loadData() {
        // With no source type, the balance and destination requests are skipped; only the serial
        // number is fetched.
        if (accountType.isNotEmpty()) {
            getAccountCurrencyBalance(accountType)
            getInAccountTypes(accountType.toInt())
        }
        // Only a String payload is stored; anything else leaves serialNumber unchanged.
        RetrofitClient.get().retrofit.create(ApiService::class.java).getSerialNumber()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    if (data is String) {
                        serialNumber = data
                    }
                }
            })
    }

    private fun getInAccountTypes(type: Int) {
        // The previous selection is captured so a reload keeps it when that type is still offered.
        // Example: selectInType 1003 and data [1001 "A", 1003 "B"] gives defaultIndex 1 and tvIn
        // "B". With no match, index 0 is selected.
        val lastInType = selectInType
        // A type of 0 sends no request and leaves the lists and tvIn as they were.
        if (type != 0) {
            RetrofitClient.get().retrofit.create(ApiService::class.java).getInAccountTypes(
                type,
                currency
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<ArrayList<InAccountTypeBean>?>() {
                    override fun onSuccess(data: ArrayList<InAccountTypeBean>?) {
                        // Both lists are cleared before being refilled. If data is null they stay
                        // empty, but tvIn keeps its old text.
                        inAccountList.clear()
                        inAccountStrList.clear()
                        if (data != null) {
                            inAccountList = data
                            var defaultIndex = 0
                            for (i in inAccountList.indices) {
                                inAccountStrList.add(inAccountList[i].value!!)
                                if (lastInType == inAccountList[i].type) {
                                    defaultIndex = i
                                    selectInType = inAccountList[i].type!!
                                }
                            }
                            // An empty list blanks tvIn, which disables the confirm button through
                            // the watcher.
                            if (inAccountStrList.isNotEmpty()) {
                                tvIn.text = inAccountStrList[defaultIndex]
                                selectInType = inAccountList[defaultIndex].type!!
                            } else {
                                tvIn.text = ""
                            }
                        }
                    }
                })
        }
    }

    private fun getAccountCurrencyBalance(outAccountType: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).getCanTransfer(
            currency,
            outAccountType
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<TransferBean?>() {
                override fun onSuccess(data: TransferBean?) {
                    if (data != null) {
                        // Both the text and the parsed double come from the same balance string,
                        // so the displayed value and the check limit agree.
                        enableNumberStr = data.balance!!
                        enableNumber = enableNumberStr.toDouble()
                        tvNum.text = "$enableNumberStr $currency"
                    }
                }
            })
    }

    private fun toSubmit() {
        val out = tvOut.text.toString()
        val inxx = tvIn.text.toString()
        // Compares the displayed labels, not the account codes.
        if (out == inxx) {
            MyToast.showToast(R.string.same_account_cannot_transferred)
            return
        }
        val inputNumber = etContent.text.toString()
        if (TextUtils.isEmpty(inputNumber) || inputNumber.toDoubleOrNull() == null) {
            MyToast.showToast(R.string.input_transfer_number)
            return
        }
        // Only a strictly larger amount is refused. Example: a balance of "10.5" accepts "10.5"
        // and rejects "11".
        if (inputNumber.toDouble() > enableNumber) {
            MyToast.showToast(R.string.transfer_number_no_greater_than_available)
            return
        }

        // For destination 1003 the transfer proceeds only when the server check returns non-null
        // data. A null result ends silently, with no toast.
        if (selectInType == 1003) {
            RetrofitClient.get().retrofit.create(ApiService::class.java).isCanTrance(currency)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any?>() {
                    override fun onSuccess(data: Any?) {
                        if (data != null) {
                            toTrance(inputNumber)
                        }
                    }
                })
        } else {
            toTrance(inputNumber)
        }
    }

    /**
     * Sends the transfer from accountType to selectInType; the loading dialog stays up until a
     * response or an error arrives.
     */
    private fun toTrance(inputNumber: String) {
        // All values go as strings; the destination code is formatted from the Int selectInType.
        val paramsMap = HashMap<String, Any>()
        paramsMap["currency"] = currency
        paramsMap["transferCount"] = inputNumber
        paramsMap["transferFrom"] = accountType
        paramsMap["transferTo"] = "$selectInType"
        paramsMap["bizId"] = serialNumber
        // The dialog opens before the request; onNext or onError closes it.
        showLoadingDialog()
        RetrofitClient.get().retrofit.create(ApiService::class.java).sendFundTransfer(paramsMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any?>() {
                // Closes the dialog after the base observer has handled the response.
                override fun onNext(response: BaseResponse<Any?>) {
                    super.onNext(response)
                    dismissLoadingDialog()
                }

                override fun onSuccess(data: Any?) {
                    // Posts events with codes 8 and 7 around the success toast, then closes the
                    // screen.
                    EventBusUtil.sendEvent(MessageEvent<Any>(8))
                    MyToast.showToast(R.string.transfer_success)
                    EventBusUtil.sendEvent(MessageEvent<Any>(7))
                    finish()
                }

                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    // A non-ApiException gives a null errCode, which matches neither branch and
                    // falls through to super.onError.
                    val apiException = e as? ApiException
                    // The two limit codes each show a dialog whose confirm button opens the VIP
                    // center. Any other code goes to the base handler.
                    when (apiException?.errCode) {
                        "isv.exceed_daily_transfer_times_limit" -> {
                            DialogUtil.showDialog(
                                this@TransferActivity,
                                getString(R.string.today_transfer_amount_limit),
                                getString(R.string.unlimited_transfer_frequency),
                                true,
                                getString(R.string.cancel),
                                getString(R.string.open_vip_),
                                false,
                                object : DialogUtil.OnBtnListener {
                                    override fun onBtnConfirm(data: Any?) {
                                        startActivity(VipCenterActivity::class.java)
                                    }

                                    override fun onBtnCancel(data: Any?) {}
                                })
                            // Returning here keeps super.onError from also handling this error.
                            return
                        }
                        "isv.exceed_single_transfer_amount_limit" -> {
                            DialogUtil.showDialog(
                                this@TransferActivity,
                                getString(R.string.transfer_amount_limit),
                                getString(R.string.unlimited_transfer_money),
                                true,
                                getString(R.string.cancel),
                                getString(R.string.open_vip_),
                                false,
                                object : DialogUtil.OnBtnListener {
                                    override fun onBtnCancel(data: Any?) {}
                                    override fun onBtnConfirm(data: Any?) {
                                        startActivity(VipCenterActivity::class.java)
                                    }
                                })
                            return
                        }
                    }
                    super.onError(e)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 666 with data is handled; anything else leaves the current destination
        // unchanged.
        if (resultCode == 666) {
            if (data != null) {
                val name = data.getStringExtra("name")
                // A missing "index" defaults to 0, which picks the first destination.
                val index = data.getIntExtra("index", 0)
                if (requestCode == 1001) {
                    // The index refers to inAccountList, valid because the chooser was given
                    // inAccountStrList, which is built in the same order.
                    selectInType = inAccountList[index].type!!
                    tvIn.text = name
                }
            }
        }
    }
}
