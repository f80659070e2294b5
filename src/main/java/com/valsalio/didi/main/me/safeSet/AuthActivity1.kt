/*
 * Collects the real name and document number for the first identity step and submits them.
 * initView shares one watcher between both fields to gate submit. initData asks for the earlier
 * submission and fills the fields from it, and the submit click sends both trimmed values. Only a
 * successful submission closes the screen, with a result code and no data.
 */
package com.valsalio.didi.main.me.safeSet

import android.text.Editable
import android.text.TextWatcher

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.utils.MyToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_auth_1.*

/**
 * Primary identity verification (step 1): the real name and the document number. On success the
 * screen closes with SafeSetActivity.AUTH_ID_LEVEL_RESULT_CODE so the caller reloads the user.
 */
class AuthActivity1 : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_auth_1
    }

    override fun initView() {
        initToolbar(false, R.string.me_id_authenticated_1, R.drawable.ic_back)
        // Submit is enabled only while both fields hold text.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Example: a name with "   " as the number leaves submit disabled, because each
                // field is trimmed before the check.
                btn_submit.isEnabled = et_real_name.text.toString().trim().isNotEmpty() &&
                        et_id_number.text.toString().trim().isNotEmpty()
            }
        }
        et_real_name.addTextChangedListener(watcher)
        et_id_number.addTextChangedListener(watcher)
        btn_submit.setOnClickListener {
            toSubmit()
        }
    }

    override fun initData() {
        super.initData()
        getIdAuthInfo()
    }

    /**
     * A submission sent before (e.g. a rejected one) fills the fields, so it can be corrected.
     */
    private fun getIdAuthInfo() {
        RetrofitClient.get().retrofit.create(ApiService::class.java).getIdAuthInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<IdentityAuthBean>() {
                // Each setText runs the shared watcher, so two prefilled fields enable submit. A
                // field the response leaves null stays as it was. This request has no error
                // handler of its own, so a failure leaves both fields untouched.
                override fun onSuccess(data: IdentityAuthBean?) {
                    data?.realName?.let { et_real_name.setText(it) }
                    data?.idNumber?.let { et_id_number.setText(it) }
                }
            })
    }

    private fun toSubmit() {
        val map = HashMap<String, Any>()
        // Values are trimmed as in the watcher, so the text that enabled submit is the text that
        // is sent.
        map["realName"] = et_real_name.text.toString().trim()
        map["idNumber"] = et_id_number.text.toString().trim()
        showLoadingDialog()
        RetrofitClient.get().retrofit.create(ApiService::class.java).sendReqAuthStep1(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any>() {
                override fun onSuccess(data: Any?) {
                    dismissLoadingDialog()
                    MyToast.showToast(R.string.me_auth_submitted)
                    setResult(SafeSetActivity.AUTH_ID_LEVEL_RESULT_CODE)
                    finish()
                }

                // On failure the dialog closes and the screen stays open with the fields
                // unchanged.
                override fun onError(e: Throwable) {
                    dismissLoadingDialog()
                    super.onError(e)
                }
            })
    }
}
