/*
 * Composes a group announcement and uploads it. initView reads the group id, enables sending only
 * for non-blank text, and opens an image picker once storage permissions are granted.
 * onActivityResult compresses the first picked image into picFile and previews it.
 * sendGroupAnnouce builds a multipart part from picFile or an empty one, and posts the text, the
 * user's nickname and that part on the io scheduler. On success it opens the announcement list for
 * the same group and closes this screen; picking again simply replaces picFile.
 */
package com.valsalio.didi.main.im.groupchat

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.permission.Permission
import com.valsalio.didi.permission.UsesPermission
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.lqr.imagepicker.ImagePicker
import com.lqr.imagepicker.bean.ImageItem
import com.nanchen.compresshelper.CompressHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_send_group_chat_news.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 发布群公告: text and at most one picture, sent by the owner or a manager of the "groupId" extra.
 * After sending, the group's announcements are shown.
 */
class SendGroupChatNewsActivity : BaseActivity() {

    /**
     * Becomes empty when the extra is missing; it is still sent as it is and passed on to the list
     * screen.
     */
    private var groupId = ""
    // The compressed picture to send, if one was picked.
    private var picFile: File? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_send_group_chat_news
    }

    override fun initView() {
        initToolbar(false, R.string.group_announcement, R.drawable.ic_back)
        groupId = intent.getStringExtra("groupId") ?: ""
        // Sending is possible once there is text.
        tv_title_right.isEnabled = false
        et_news_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // isNullOrBlank treats whitespace-only text as empty, in line with the trim check
                // done before sending.
                tv_title_right.isEnabled = !s.isNullOrBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        iv_news_pic.setOnClickListener {
            object : UsesPermission(this, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE) {
                override fun onTrue(lowerPermissions: ArrayList<String>) {
                    // request code 2: album pick, one picture
                    startActivityForResult(ImagePicker.picker().showCamera(false).enableMultiMode(1)
                            .buildPickIntent(this@SendGroupChatNewsActivity), 2)
                }
            }
        }
        tv_title_right.setOnClickListener {
            val content = et_news_content.text.toString().trim()
            // A second guard after trimming, since the button's enabled state already requires
            // non-blank text.
            if (content.isNotEmpty()) {
                sendGroupAnnouce(content)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns its selection under this key. Only the first item is used.
            val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>?
            if (!images.isNullOrEmpty()) {
                // The File returned by compression, not the picked original, is the one previewed
                // and later uploaded.
                picFile = CompressHelper.getDefault(this).compressToFile(File(images[0].path))
                GlideUtils.load(iv_news_pic, picFile!!.path)
            }
        }
    }

    private fun sendGroupAnnouce(content: String) {
        // Without a picture an empty part goes, as the report screen sends it.
        val file = picFile
        val part = if (file != null) {
            MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        } else {
            MultipartBody.Part.createFormData("", "")
        }
        showLoadingDialog()
        // The request runs on the io scheduler and the callbacks on the main thread, so the dialog
        // and navigation can touch views. A null nickname is sent as an empty string.
        RetrofitClient.get().retrofit.create(ApiService::class.java)
                .sendGroupAnnouce(groupId, content, SpUtil.readUserBean().nickName ?: "", part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        dismissLoadingDialog()
                        MyToast.showToast(R.string.add_friend_send_success)
                        val intent = Intent(mContext, GroupChatNewsListActivity::class.java)
                        intent.putExtra("groupId", groupId)
                        startActivity(intent)
                        // Finishing after starting the list means going back from the list does
                        // not return to the filled-in form.
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        dismissLoadingDialog()
                        // The dialog is dismissed first, then the error goes to BaseObserver's own
                        // handling. The text and picked picture stay in place for another try.
                        super.onError(e)
                    }
                })
    }
}
