/*
 * Lets the user send a friend request, with a short message, to the user whose id arrives in the
 * "friendId" intent extra. initView turns the toolbar's right-hand text into the send button and
 * attaches a character counter to the message box. It then pre-fills the box with a greeting built
 * from the stored user's nickname. Tapping send reads the box and passes the text with the id to
 * addFriends, which posts the request off the main thread and, on success, shows a toast and
 * closes the screen.
 */
package com.valsalio.didi.main.contact

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddContactFriendsActivity : BaseActivity() {

    private var dialog: QMUITipDialog? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_add_contact_friend
    }

    override fun initView() {
        //设置标题栏
        initToolbar(false, R.string.add_friend, R.drawable.ic_back)
        // The right-hand title text is reused as the send button, so it is made visible,
        // relabelled and recoloured before its click listener is attached.
        findViewById<TextView>(R.id.tv_title_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_right).setText(R.string.add_friend_send)
        findViewById<TextView>(R.id.tv_title_right).setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
        // Read once when the screen is built; the click listener below captures this value and
        // sends it on every tap.
        val friendId = intent.getStringExtra("friendId")
        findViewById<TextView>(R.id.tv_title_right).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_send_message).text.toString()
            addFriends(friendId!!, content)
            // The keyboard is hidden right after addFriends returns, which happens at once because
            // the request itself runs on the io scheduler.
            MyAppUtil.hideSoftInput(mContext, findViewById<EditText>(R.id.et_send_message))
        }
        //设置内容数量
        findViewById<EditText>(R.id.et_send_message).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // The watcher is attached before the default greeting is set below, so the counter is
            // already filled in on open. For example, an 8-character greeting shows "8/30". Only
            // the count is displayed; the layout limits the length to 30.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                findViewById<TextView>(R.id.tv_message_num).text = "${charSequence?.length}/30"
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })
        //发送默认的消息
        findViewById<EditText>(R.id.et_send_message).setText("I am " + SpUtil.readUserBean().nickName)

    }

    /**
     * The friendId extra arrives here as friendName and is sent with the current user's id from
     * SpUtil, the typed message and a fixed -1. The result is observed on the main thread, so
     * onSuccess can show a toast and call finish. This observer overrides only onSuccess.
     */
    private fun addFriends(friendName: String, content: String) {
        val retrofitClient = RetrofitClient.get().retrofit.create(ApiService::class.java)
        val userId = SpUtil.getUserId()
        retrofitClient.addFriend(userId, friendName, content, -1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(list: Any?) {
                        MyToast.showToast(mContext.resources.getString(R.string.add_friend_send_message_success))
                        finish()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
