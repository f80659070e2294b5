/*
 * Edits either a group's name or its sign text on one screen, chosen by the "type" extra:
 * "nickName" selects name mode and any other value selects sign mode. initView reads the
 * "content", "type" and "groupId" extras, fits the input field and counter to the mode, and turns
 * the toolbar's right text into the finish button. Finish sends the trimmed text through the
 * matching request and shows the shared tip dialog while it runs. On success the screen posts
 * EventBusBean(103), returns the new text with a result code for that mode and closes.
 */
package com.valsalio.didi.main.im.groupchat

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.utils.DeviceUtil
import com.valsalio.didi.utils.QMUIDialogUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_change_group_name.*

import org.greenrobot.eventbus.EventBus

/**
 * @Description 群聊修改群名
 *
 */
class ChangeGroupChatNameActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_change_group_name

    /**
     * Loading tip shown during a save request; it is created in initView, so the request methods
     * and onDestroy rely on initView having run first.
     */
    private lateinit var dialog:QMUITipDialog

    override fun initView() {
        dialog = QMUIDialogUtil.getTipLoading(this,getString(R.string.saveing))
        val content = intent.getStringExtra("content")
        val type = intent.getStringExtra("type")
        // A missing groupId becomes an empty string, and that empty string is still sent with the
        // request.
        val groupId = intent.getStringExtra("groupId") ?: ""
        // The mode test uses TextUtils.equals, so a null type falls into sign mode.
        if (TextUtils.equals(type, "nickName")) {
            initToolbar(false, R.string.group_name, R.drawable.ic_back)
        } else {
            initToolbar(false, R.string.group_to_sign, R.drawable.ic_back)
        }
        tv_title_right.visibility = View.VISIBLE
        tv_title_right.setText(R.string.finish)
        tv_title_right.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))

        // Registered before the initial setText below, so that call already updates the counter
        // and installs the length filter.
        et_group_name_or_sign.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The filter is set again on every change: name mode caps input at 30 chars and sign
            // mode at 500. The counter shows the current length against that cap, e.g. 12 typed
            // chars in name mode read 12/30.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.equals(type, "nickName")) {
                    tv_text_num.text = "${s?.length.toString()}/30"
                    et_group_name_or_sign.filters = arrayOf(InputFilter.LengthFilter(30))
                } else {
                    tv_text_num.text = "${s?.length.toString()}/500"
                    et_group_name_or_sign.filters = arrayOf(InputFilter.LengthFilter(500))
                }
            }
        })
        if (!TextUtils.isEmpty(content)) {
            et_group_name_or_sign.setText(content)
        } else {
            et_group_name_or_sign.setText("")
        }
        et_group_name_or_sign.requestFocus()
        et_group_name_or_sign.isFocusableInTouchMode = true
        // Puts the cursor after the preset text, or at 0 when content is null.
        et_group_name_or_sign.setSelection(content?.length ?: 0)
        tv_title_right.setOnClickListener {
            // Trimmed, so text made only of spaces counts as empty and the click does nothing; the
            // trimmed value is what gets saved and returned.
            var contentText = et_group_name_or_sign.text.toString().trim()
            if (!TextUtils.isEmpty(contentText)) {
                if (TextUtils.equals(type, "nickName")) {
                    sendSetNickname(groupId, contentText)
                } else {
                    sendSetContent(groupId, contentText)
                }
            }

        }
        // Name mode is a single-line text field; sign mode keeps the layout's other settings but
        // grows to 154dp, converted to pixels for the device density.
        if (TextUtils.equals(type, "nickName")) {
            et_group_name_or_sign.gravity = Gravity.CENTER_VERTICAL
            et_group_name_or_sign.inputType = InputType.TYPE_CLASS_TEXT
            et_group_name_or_sign.maxLines = 1
        } else {
            val layoutParams = et_group_name_or_sign.layoutParams
            layoutParams.height = DeviceUtil.dip2px(this, 154f)
            et_group_name_or_sign.layoutParams = layoutParams
        }
    }

    /**
     * On success this posts EventBusBean(103) and returns result code 400 with the new name under
     * "nickName", then closes the screen.
     */
    private fun sendSetNickname(targetGroupId: String, nickname: String) {
        dialog.show()
        // The request runs on the io scheduler and its callbacks on the main thread, so the
        // callbacks below can touch views and finish the activity.
        RetrofitClient.get().retrofit.create(ApiService::class.java)
                .setGroupChangeNickname(targetGroupId, nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        QMUIDialogUtil.tipDialogDismiss(dialog)
                        EventBus.getDefault().post(EventBusBean(103))
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putString("nickName", nickname)
                        intent.putExtras(bundle)
                        setResult(400, intent)
                        finish()
                    }

                    // The dialog is closed before the base observer handles the error, and the
                    // screen stays open.
                    override fun onError(e: Throwable) {
                        QMUIDialogUtil.tipDialogDismiss(dialog)
                        super.onError(e)
                    }
                })
    }

    /**
     * Same flow as sendSetNickname for sign mode: on success it posts EventBusBean(103) and
     * returns result code 401 with the saved text under "content".
     */
    private fun sendSetContent(targetGroupId: String, content: String) {
        dialog.show()
        RetrofitClient.get().retrofit.create(ApiService::class.java)
                .setGroupChangeContent(targetGroupId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        QMUIDialogUtil.tipDialogDismiss(dialog)
                        EventBus.getDefault().post(EventBusBean(103))
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putString("content", content)
                        intent.putExtras(bundle)
                        setResult(401, intent)
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        QMUIDialogUtil.tipDialogDismiss(dialog)
                        super.onError(e)
                    }
                })
    }

    /**
     * Dismisses the tip dialog through the same helper before teardown, which covers the screen
     * closing while a request is still running.
     */
    override fun onDestroy() {
        QMUIDialogUtil.tipDialogDismiss(dialog)
        super.onDestroy()
    }

}
