/*
 * Runs the screen where the user pays to open a VIP level, using the level id, days, currency,
 * amount and level passed in the starting intent. initView fills the labels from those values and
 * wires the submit button, and initData then fetches a serial number and the account balance for
 * that currency. The submit handler first requires a fund password, then compares the fetched
 * balance with the amount. If the balance is enough, a password dialog leads to sendPayment;
 * otherwise a top-up dialog points to the assets screen. A successful payment posts an event and
 * closes the activity.
 */
package com.valsalio.didi.main.forgetPwd.bi

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.base.BaseResponse
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.me.assets.AssetsActivity
import com.valsalio.didi.main.me.assets.AssetsBean
import com.valsalio.didi.main.me.transactionPwd.FirstSetTransactionPwdActivity
import com.valsalio.didi.model.MessageEvent
import com.valsalio.didi.utils.BigDecimalUtl
import com.valsalio.didi.utils.DateUtil
import com.valsalio.didi.utils.DialogUtil
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.Md5Util
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.view.BuyVipInputPwdDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

class OnlinePaymentVipActivity : BaseActivity(){
    /**
     * Bound in initView; the getAccountCapital callback writes tvAvailableFunds and btnSubmit, so
     * it must not fire before initView has run.
     */
    private lateinit var btnSubmit: Button
    private lateinit var tvBuyNumber: TextView
    private lateinit var tvBuyCurrency: TextView
    private lateinit var tvAvailableFunds: TextView
    private lateinit var tvVipStartTime: TextView
    private lateinit var tvVipEndTime: TextView
    private lateinit var tvBuyNumberCurrencyDay: TextView

    /**
     * Filled from the intent in initView; getAccountCapital reads currency, so initView must run
     * before initData.
     */
    private var levelId = ""
    var days = ""
    var currency = ""
    var amount = "0"
    var level = 1

    /**
     * Stays "0" until getSerialNumber succeeds, and sendPayment sends whatever value it holds at
     * that moment.
     */
    private var serialNumber = "0"
    /**
     * Starts at "0" and changes only when the capital request returns a non-empty list, so until
     * then the click path treats the balance as zero.
     */
    var balance = "0"

    override fun initView() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolbar(false, R.string.online_payment, R.drawable.ic_back)
        toolbar!!.setBackgroundResource(R.color.white)
        levelId = intent.getStringExtra("levelId")
        days = intent.getStringExtra("days")
        currency = intent.getStringExtra("currency")
        amount = intent.getStringExtra("amount")
        // Falls back to 0 when the extra is absent, and that value then appears in the title.
        level = intent.getIntExtra("level", 0)

        tvBuyNumber = findViewById(R.id.tv_buy_number)
        tvBuyNumber.text = amount
        tvBuyCurrency = findViewById(R.id.tv_buy_currency)
        tvBuyCurrency.text = currency

        val tvOpenLevelVip = findViewById<TextView>(R.id.tv_open_level_vip)
        tvOpenLevelVip.text = String.format(getResourcesString(R.string.open_vip),level)

        tvBuyNumberCurrencyDay = findViewById(R.id.tv_buy_number_currency_day)
        // For amount "100", currency "BI" and days "30", the label reads "100 BI/30" followed by
        // the day string.
        tvBuyNumberCurrencyDay.text = amount+" "+currency+"/"+days+getString(R.string.day)

        val tvConfirmPay = findViewById<TextView>(R.id.tv_confirm_pay)
        tvConfirmPay.text = String.format(getString(R.string.confirm_pay_tips),amount,currency)

        tvVipStartTime = findViewById(R.id.tv_vip_start_time)
        // The start and end labels are built from the same Date, so the end time is exactly days
        // after the shown start time.
        val paymentDate = Date(DateUtil.getCurrentTime())
        tvVipStartTime.text = DateUtil.dateToString(paymentDate, "yyyy-MM-dd HH:mm")

        tvVipEndTime = findViewById(R.id.tv_vip_end_time)
        // days must be an integer string, because toInt throws NumberFormatException otherwise.
        tvVipEndTime.text = DateUtil.getCurrentDayAfterDay(paymentDate,days.toInt())


        tvAvailableFunds = findViewById(R.id.tv_available_funds)
        btnSubmit = findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener{//下一步
            // The fund-password check runs before the balance check, so a user without one never
            // reaches the payment dialog.
            if (!SpUtil.readUserBean().existFundPassWord) {
                QMUIDialog.MessageDialogBuilder(this)
                        .setMessage(getString(R.string.please_set_pay_password))
                        .addAction(0,  R.string.set_now, 0){dialog, index ->
                            dialog?.dismiss()
                            startActivity(Intent(this,FirstSetTransactionPwdActivity::class.java))
                        }
                        .addAction(R.string.cancel) {dialog, index ->
                            dialog?.dismiss()
                        }
                        .create().show()
                // Returning here stops the balance check and the dialog from running after the
                // set-password prompt.
                return@setOnClickListener
            }
            if(BigDecimalUtl.compare(balance, amount)){//可用BI币大于或者等于
                // The password dialog only collects the password, and the payment request starts
                // only when its confirm callback fires.
                BuyVipInputPwdDialog(this,level,days, amount, currency,getString(R.string.asset_account),
                        object : BuyVipInputPwdDialog.OnBtnConfirmListener{
                            override fun onBtnConfirm(dialog: Dialog, pwd: String) {
                                sendPayment(pwd, dialog)
                            }
                        }).show()
            }else{
                // Reached when compare returns false, including when balance is still "0" because
                // the capital request has not succeeded.
                showPutBiDialog()
            }
        }
    }

    override fun initData() {
        // Both requests run at the same time, and each one shows the loading dialog and dismisses
        // it in its own onNext.
        getSerialNumber()
        getAccountCapital()
    }

    fun getAccountCapital() {
        showLoadingDialog()
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.getAccountCapital(currency)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<ArrayList<AssetsBean>?>(){
                    override fun onNext(t: BaseResponse<ArrayList<AssetsBean>?>) {
                        // Dismissed before delegating to BaseObserver, so the loader closes
                        // whatever the response holds.
                        dismissLoadingDialog()
                        super.onNext(t)
                    }

                    override fun onSuccess(data: ArrayList<AssetsBean>?) {
                        if(data != null){
                            if(data.size > 0){
                                // Only the first entry of the list is used for both the label and
                                // balance.
                                val assetsBean = data[0]
                                tvAvailableFunds.text = String.format(resources.getString(R.string.available_funds),assetsBean.balance,assetsBean.currency)
                                balance = assetsBean.balance
                                // The button is enabled only on this path, so a null or empty list
                                // leaves it in whatever state the layout set.
                                btnSubmit.isEnabled = true
                            }
                        }
                    }
                })

    }

    private fun getSerialNumber(){
        showLoadingDialog()
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.getSerialNumber()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>(){
                    override fun onNext(t: BaseResponse<Any>) {
                        dismissLoadingDialog()
                        super.onNext(t)
                    }
                    override fun onSuccess(data: Any?) {
                        // Any non-String payload is ignored and serialNumber keeps its previous
                        // value.
                        if(data is String){
                            serialNumber = data
                        }
                    }
                })
    }

    fun sendPayment(pwd: String, dialog: Dialog) {
        showLoadingDialog()
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        // The password goes through Md5Util.md5Decode rather than being sent as typed, together
        // with the serial number fetched earlier.
        apiService.getVipLevelPayment(levelId,days,currency,amount,Md5Util.md5Decode(pwd),serialNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>(){
                    override fun onNext(t: BaseResponse<Any>) {
                        dismissLoadingDialog()
                        super.onNext(t)
                    }

                    override fun onSuccess(data: Any?) {
                        // The password dialog is closed only on success, so the user can retry
                        // after a failed request.
                        dialog.dismiss()
                        // Posts a MessageEvent with code 10 before finishing, so subscribers hear
                        // of it while this screen is still open.
                        EventBusUtil.sendEvent(MessageEvent<Any>(10))
                        MyToast.showToast(getResourcesString(R.string.opened_vip_success))
                        finish()
                    }

                })
    }

    /**
     * Builds a transparent dialog from dialog_put_bi that offers closing or going to
     * AssetsActivity to add funds.
     */
    internal fun showPutBiDialog() {
        val dialog = Dialog(this,R.style.DialogStyleTransparent)
        val root = LayoutInflater.from(this).inflate(R.layout.dialog_put_bi, null)
        dialog.setContentView(root)
        val imgClose = root.findViewById<ImageButton>(R.id.img_btn_close)
        imgClose.setOnClickListener { dialog.dismiss() }
        val btnPutBi = root.findViewById<Button>(R.id.btn_put_bi)
        btnPutBi.setOnClickListener {
            // Dismissed before navigating so the dialog does not stay attached to this activity
            // once the new screen opens.
            dialog.dismiss()
            startActivity(AssetsActivity::class.java)
        }
        // Window settings are applied before show so they take effect when the dialog first
        // appears.
        DialogUtil.setWindow(this,dialog,30)
        dialog.show()
    }

    override fun getLayoutResId(): Int  = R.layout.activity_online_pay
}
