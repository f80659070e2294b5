/*
 * Shows and edits one group chat's settings. It reads the group id and the caller's role from the
 * launching intent, loads the group from the server and fills the labels. It then sends each
 * change (avatar, group type, message save time, dissolve or quit) as its own ApiService request.
 * Name and profile edits go to ChangeGroupChatNameActivity, and they come back through
 * onActivityResult along with picked avatar images. groupName, groupProfile and saveTimeList are
 * shared between the load callback, the click handlers and the result handler, so they must be
 * kept in step with the labels they mirror. Name, profile and avatar changes post
 * EventBusBean(103), and a successful dissolve posts EventBusBean(104).
 */
package com.valsalio.didi.main.im.groupchat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.GroupChatDB
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.MainActivity
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.GroupDataBean
import com.valsalio.didi.model.SaveTimeBean
import com.valsalio.didi.utils.DateTimeUtils
import com.valsalio.didi.utils.GlideEngine
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.utils.showBottomDialog
import com.valsalio.didi.view.MyListDialog
import com.valsalio.didi.view.itemOnClickListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.Permission
import com.luck.picture.lib.permissions.RxPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_group_chat_manage.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

/**
 * Acts as the single click listener for every row registered in initView; onClick dispatches on
 * the view id.
 */
class GroupChatManageActivity : BaseActivity(),View.OnClickListener{

    /**
     * Built once in initView and shown only from showPhotoDialog, after the storage permission
     * result comes back granted.
     */
    var dialogHeadPhoto: MyListDialog? = null
    /**
     * The order of these two items fixes the positions used in the MyListDialog callback: index 0
     * opens the camera and index 1 opens the album.
     */
    private val headPhotoItem = arrayOf(R.string.photograph,R.string.select_from_album)
    /**
     * Holds the picker result for request code 188; setData reads only its first element.
     */
    private var selectFrontList: List<LocalMedia> = ArrayList()
    private var selectReverseList: List<LocalMedia> = ArrayList()
    /**
     * Assigned in setData just before the upload starts; reading it before any image has been
     * picked would throw UninitializedPropertyAccessException.
     */
    private lateinit var tempPath: String
    /**
     * Taken from the "type" extra, defaulting to 3. A value of 1 shows the dissolve button and
     * sends deleteGroupChat to releaseGroup. A value of 2 shows the quit button. Any other value
     * hides the button.
     */
    var authStatus = 0
    /**
     * Seven hour values kept as strings, each with a selected flag; a value's index here is the
     * same as the position that chooseTime maps to that value.
     */
    val saveTimeList = ArrayList<SaveTimeBean>()
    //群ID
    var groupId = ""
    //群名称
    var groupName = ""
    //群签名
    var groupProfile = ""



    override fun getLayoutResId(): Int = R.layout.activity_group_chat_manage

    override fun initView() {
        initToolbar(false,R.string.group_to_manage, R.drawable.ic_back)
        iv_group_chat_manage_avater.setOnClickListener(this)
        ll_group_chat_manage_name.setOnClickListener(this)
        ll_group_chat_manage_content.setOnClickListener(this)
        ll_group_chat_manage_permisson.setOnClickListener(this)
        ll_group_chat_manage_currency.setOnClickListener(this)
        ll_group_chat_manage_more.setOnClickListener(this)
        ll_group_chat_setting_type.setOnClickListener(this)
        ll_group_chat_manage_save.setOnClickListener(this)
        tv_group_chat_manage_delete.setOnClickListener(this)

        // A missing extra leaves groupId empty, and the query below is then sent with an empty id.
        groupId = intent.getStringExtra("groupId") ?: ""
        authStatus = intent.getIntExtra("type", 3)

        // The loading dialog stays up until queryGroupByGroupId's success or error callback
        // dismisses it.
        showLoadingDialog()
        // The query answers on the main thread, so its callback cannot run before initView
        // returns; by then saveTimeList below has been filled, which the selection loop in
        // onSuccess depends on.
        queryGroupByGroupId(groupId)

        // Only the first two roles get a visible button; the else branch still sets the quit text
        // even though the view is hidden.
        when (authStatus) {
            1 -> {
                tv_group_chat_manage_delete.visibility = View.VISIBLE
                tv_group_chat_manage_delete.text = mContext.resources.getString(R.string.group_to_dissolve)
            }

            2 -> {
                tv_group_chat_manage_delete.visibility = View.VISIBLE
                tv_group_chat_manage_delete.text = mContext.resources.getString(R.string.group_to_out)
            }

            else ->{
                tv_group_chat_manage_delete.visibility = View.GONE
                tv_group_chat_manage_delete.text = mContext.resources.getString(R.string.group_to_out)
            }
        }

        // Positions other than 0 and 1 fall through the when and do nothing.
        dialogHeadPhoto = MyListDialog(this,headPhotoItem, object : MyListDialog.OnItemClick{
            override fun setOnItemClick(position: Int) {
                when (position) {
                    0 -> {
                        toCamera()
                    }

                    1 -> {
                        toAlbum()
                    }
                }
            }
        })

        // These strings are compared with saveTime.toString() in onSuccess, and their order must
        // match chooseTime. For example, index 4 holds "72", and chooseTime(4) labels it as 3 days
        // and sends "72".
        saveTimeList.add(SaveTimeBean("1", false))
        saveTimeList.add(SaveTimeBean("3", false))
        saveTimeList.add(SaveTimeBean("12", false))
        saveTimeList.add(SaveTimeBean("24", false))
        saveTimeList.add(SaveTimeBean("72", false))
        saveTimeList.add(SaveTimeBean("120", false))
        saveTimeList.add(SaveTimeBean("168", false))
    }

    /**
     * Fetches the group and copies its fields into both the labels and the groupName and
     * groupProfile fields, which the edit screens later receive as their starting text. The
     * loading dialog is dismissed on both success and error.
     */
    private fun queryGroupByGroupId(groupId: String) {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.queryGroupByGroupId(groupId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<GroupDataBean>() {
                    override fun onSuccess(data: GroupDataBean?) {
                        dismissLoadingDialog()
                        // A null body dismisses the dialog but leaves every label at its layout
                        // default.
                        data?.let {
                            // The avatar is only reloaded when a URL is present, so an empty one
                            // keeps whatever image the view already had.
                            if (!TextUtils.isEmpty(it.groupAvatar)) GlideUtils.load(iv_group_chat_manage_avater,it.groupAvatar)
                            if (!TextUtils.isEmpty(it.groupName)) {
                                tv_group_chat_manage_name.text = it.groupName
                                groupName = it.groupName
                            }

                            // An empty profile is stored as "" so the profile editor always
                            // receives a non-null string.
                            groupProfile = if (!TextUtils.isEmpty(it.groupProfile)) it.groupProfile else ""

                            if (!TextUtils.isEmpty(it.groupCode)) tv_group_chat_setting_code.text = it.groupCode

                            // Only status 1 is shown as public; every other value, including 0, is
                            // shown as private.
                            if (it.groupStatus == 1) {
                                tv_group_type.text = mContext.resources.getString(R.string.type_public)
                            } else {
                                tv_group_type.text = mContext.resources.getString(R.string.type_private)
                            }

                            // Marks the entry whose string equals the server's hour count, so the
                            // bottom dialog opens with it ticked. If the server returns a value
                            // that is not in the list, nothing is marked.
                            for (timeBean in saveTimeList) {
                                if (timeBean.time == it.saveTime.toString()) {
                                    timeBean.isSelect = true
                                }
                            }

                            // Writes the save time label from the same hour count; values outside
                            // the seven known cases leave the label unchanged.
                            saveTime(it.saveTime, tv_group_save_time)
                        }
                    }

                    // super.onError runs first, and the dialog is closed after it, so a failed
                    // load does not leave the spinner up.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoadingDialog()
                    }
                })
    }


    /**
     * 这里的参数为小时
     */
    private fun saveTime(saveTime: Int,tv_group_save_time:TextView) {
        // Turns an hour count into label text. Up to 24 it is shown in hours; 72, 120 and 168 are
        // divided into whole days and shown as 3, 5 and 7 days. Any other value writes nothing.
        when (saveTime) {
            1 -> {
                val text = mContext.resources.getString(R.string.people_hour)
                val content = String.format(text, "1")
                tv_group_save_time.text = content
            }

            3 -> {
                val text = mContext.resources.getString(R.string.people_hour)
                val content = String.format(text, "3")
                tv_group_save_time.text = content
            }

            12 -> {
                val text = mContext.resources.getString(R.string.people_hour)
                val content = String.format(text, "12")
                tv_group_save_time.text = content
            }

            24 -> {
                val text = mContext.resources.getString(R.string.people_hour)
                val content = String.format(text, "24")
                tv_group_save_time.text = content
            }

            // 72 hours is shown through the day string as "3", not as 72 hours.
            72 -> {
                val text = mContext.resources.getString(R.string.people_day)
                val content = String.format(text, "3")
                tv_group_save_time.text = content
            }

            120 -> {
                val text = mContext.resources.getString(R.string.people_day)
                val content = String.format(text, "5")
                tv_group_save_time.text = content
            }

            168 -> {
                val text = mContext.resources.getString(R.string.people_day)
                val content = String.format(text, "7")
                tv_group_save_time.text = content
            }

        }
    }

    /**
     * A null view makes view?.id null, so no branch matches and the click is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_group_chat_manage_avater -> {//头像
                showPhotoDialog()
            }
            R.id.ll_group_chat_manage_name -> {//群名
                val bundle = Bundle()
                bundle.putString("type", "nickName")
                bundle.putString("content", groupName)
                bundle.putString("groupId", groupId)
                // Request code 400 brings the edited name back in the "nickName" extra, and
                // onActivityResult handles it.
                startActivityForResult(ChangeGroupChatNameActivity::class.java, bundle, 400)
            }
            R.id.ll_group_chat_manage_content -> {//简介签名
                val bundle = Bundle()
                bundle.putString("type", "sign")
                bundle.putString("content", groupProfile)
                bundle.putString("groupId", groupId)
                // Request code 401 reuses the same editor in "sign" mode, and the result comes
                // back in the "content" extra.
                startActivityForResult(ChangeGroupChatNameActivity::class.java, bundle, 401)
            }
            R.id.ll_group_chat_manage_permisson -> {//权限
                val intent = Intent(mContext, GroupChatPermissionActivity::class.java)
                intent.putExtra("groupId", groupId)
                startActivity(intent)
            }
            R.id.ll_group_chat_manage_currency -> {//币种
                startActivity(Intent(mContext, GroupChatCurrencySecletActivity::class.java))
            }
            R.id.ll_group_chat_manage_more -> {//更多
                startActivity(Intent(mContext, GroupChatMoreActivity::class.java))
            }
            R.id.ll_group_chat_setting_type -> {//群类型
                showGroupType()
            }
            R.id.ll_group_chat_manage_save -> {//保存时间
                // The dialog is handed the shared saveTimeList itself, so the flags changed in the
                // callback are the ones it redraws after setNotifyData.
                showBottomDialog.showBottomDialog(mContext,saveTimeList, object :itemOnClickListener{
                    override fun onClick(position: Int) {
                        // Every flag is cleared first, so only one entry stays selected even if
                        // the list already had a selection from the server.
                        for (timeBean in saveTimeList) {
                            timeBean.isSelect = false
                        }

                        // The dialog position is used directly as an index, so the dialog must
                        // list its items in saveTimeList order.
                        val bean = saveTimeList[position]
                        bean.isSelect = true

                        showBottomDialog.setNotifyData(saveTimeList)
                        // Sends the choice to the server and updates the label at once, without
                        // waiting for the response.
                        chooseTime(position)
                    }
                })

            }
            R.id.tv_group_chat_manage_delete -> {//解散or退出
                deleteGroupChat()
            }
        }
    }

    /**
     * Uses request code 188, the same code as toAlbum, so one branch in onActivityResult handles
     * both sources. Crop and compression are enabled, which decides which path setData picks.
     */
    private fun toCamera() {
        PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .enableCrop(true)
            .compress(true)
            .isZoomAnim(true)
            .circleDimmedLayer(true)
            .showCropFrame(false)
            .showCropGrid(false)
            .rotateEnabled(false)
            .forResult(188)
    }

    private fun toAlbum() {
        // Limits selection to exactly one image, which matches setData reading only index 0.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .isCamera(false)
            .enableCrop(true)
            .compress(true)
            .isZoomAnim(true)
            .circleDimmedLayer(true)
            .showCropFrame(false)
            .isDragFrame(true)
            .showCropGrid(false)
            .rotateEnabled(false)
            .isGif(true)
            .selectionMode(1)
            .forResult(188)
    }

    private fun showPhotoDialog(){
        // requestEach delivers one Permission per requested name; with a single name, the consumer
        // runs once per request.
        val permissions = RxPermissions(this)
        permissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        dialogHeadPhoto?.show()
                    } else {
                        MyToast.showToast(R.string.refuse)
                    }
                }
            })
    }

    private fun deleteGroupChat() {

        // The dialog text and the action both depend on authStatus == 1. Any other role, including
        // the hidden-button default 3, gets the quit text and quitGroup.
        var deleteStr = ""

        if (authStatus == 1) {
            deleteStr = mContext.resources.getString(R.string.delete_group_chat_tips)
        } else {
            deleteStr = mContext.resources.getString(R.string.out_group_chat_tips)
        }

        // Nothing is sent until the positive button is pressed; cancel just closes the dialog.
        val dia = MaterialDialog.Builder(mContext)
            .content(deleteStr)
            .negativeText(mContext.resources.getString(R.string.cancel))
            .positiveText(mContext.resources.getString(R.string.sure))
            .onPositive { dialog, which ->
                if (authStatus == 1) {
                    releaseGroup(groupId)
                } else {
                    quitGroup(groupId)
                }
        }.build()
        dia.show()

    }

    /**
     * Image results need RESULT_OK and non-null data. The name and profile results below only need
     * non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                // Code 188 comes from both the camera and the album, since both pickers register
                // it.
                188  ->  {
                    selectFrontList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectFrontList) {
                        Log.i("图片-----》", media.path)
                    }
                    setData(selectFrontList)
                }

                909  ->  {
                    selectReverseList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectReverseList) {
                        Log.i("图片-----》", media.path)
                    }
                    setData(selectReverseList)
                }
            }
        }

        // This branch does not check resultCode. Any result for code 400 that carries data
        // overwrites the label, and a missing "nickName" extra sets the name to "".
        if (requestCode == 400 && data != null) {
            val content = data.getStringExtra("nickName") ?: ""
            tv_group_chat_manage_name.text = content
            groupName = content
            EventBus.getDefault().post(EventBusBean(103))
        }

        // Same pattern for the profile: a missing "content" extra clears both the label and
        // groupProfile.
        if (requestCode == 401 && data != null) {
            val content = data.getStringExtra("content") ?: ""
            tv_group_chat_setting_sign.text = content
            groupProfile = content
            EventBus.getDefault().post(EventBusBean(103))
        }
    }

    /**
     * Picks the file to upload in a fixed order. A cropped image that was not compressed uses
     * cutPath. Any compressed image uses compressPath. Otherwise the original path is used. An
     * empty list throws on index 0.
     */
    private fun setData(selectFrontList: List<LocalMedia>) {
        val media = selectFrontList[0]
        val fileType = media.mimeType
        var imagePath = ""
        if (media.isCut && !media.isCompressed) {
            imagePath = media.cutPath
        } else if (media.isCompressed || (media.isCut && media.isCompressed)) {
            imagePath = media.compressPath
        } else {
            imagePath = media.path
        }

        // The loading dialog opened here is closed by updateAvatar's success or error callback.
        showLoadingDialog()
        tempPath = imagePath
        updateAvatar(groupId,imagePath)
    }

    /**
     * 上传群头像
     */
    private fun updateAvatar(groupId:String, path: String) {
        // The file is read from the local path chosen in setData; the request body is built from
        // that file, not from a copy held in memory.
        val file = File(path)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The server receives the image as a multipart part named "avatorFile", using the file's
        // own name.
        val body = MultipartBody.Part.createFormData("avatorFile", file.name, requestFile)
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.updateGroupAvatar(groupId,body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        dismissLoadingDialog()
                        // On success the view shows the local file rather than reloading from the
                        // server, so the new image appears without another query.
                        GlideUtils.load(iv_group_chat_manage_avater, path)
                        EventBus.getDefault().post(EventBusBean(103))
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoadingDialog()
                        // On failure the old avatar stays in the view, because the image is only
                        // loaded in onSuccess.
                        MyToast.showToast("上传失败")
                    }

                })
    }

    /**
     * Sends the chosen type as a status string; the label has already been changed by chooseType,
     * and success does nothing more.
     */
    private fun setGroupPermissionPrivate(groupId: String, status: String) {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.setGroupPermissionPrivate(groupId, status).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                    }
                })
    }

    /**
     * Sends the hour count as a string. Only after the server accepts it is a local expiry stored
     * for this group.
     */
    private fun setGroupSaveTime(id: String,status: String) {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.setGroupSaveTime(id, status).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // Stores the timestamp that parseTime computes from the moment of success,
                        // not from when the option was picked.
                        SpUtil.setConversationMsgTimeout(id,parseTime(status))
                    }
                })
    }

    /**
     * Returns the current time plus the given number of hours, in epoch milliseconds. For example,
     * "72" adds 72 hours, so an expiry computed at noon is noon three days later.
     */
    private fun parseTime(hour: String): Long {
        val c = Calendar.getInstance()
        // The strings accepted here are the same seven values chooseTime sends.
        when (hour) {
            "1" ->  {
                c.add(Calendar.HOUR_OF_DAY, 1)
                Log.d("11", DateTimeUtils.dateToString(c.time, "yyyy-MM-dd HH:mm:ss"))
                return c.timeInMillis
            }

            "3" -> {
                c.add(Calendar.HOUR_OF_DAY, 3)
                Log.d("11", DateTimeUtils.dateToString(c.time, "yyyy-MM-dd HH:mm:ss"))
                return c.timeInMillis
            }

            "12" -> {
                c.add(Calendar.HOUR_OF_DAY, 12)
                Log.d("11", DateTimeUtils.dateToString(c.time, "yyyy-MM-dd HH:mm:ss"))
                return c.timeInMillis
            }

            "24" -> {
                c.add(Calendar.HOUR_OF_DAY, 24)
                Log.d("11", DateTimeUtils.dateToString(c.time, "yyyy-MM-dd HH:mm:ss"))
                return c.timeInMillis
            }

            "72" -> {
                c.add(Calendar.HOUR_OF_DAY, 72)
                Log.d("11", DateTimeUtils.dateToString(c.time, "yyyy-MM-dd HH:mm:ss"))
                return c.timeInMillis
            }

            "120" -> {
                c.add(Calendar.HOUR_OF_DAY, 120)
                Log.d("11", DateTimeUtils.dateToString(c.time, "yyyy-MM-dd HH:mm:ss"))
                return c.timeInMillis
            }

            "168" -> {
                c.add(Calendar.HOUR_OF_DAY, 168)
                Log.d("11", DateTimeUtils.dateToString(c.time, "yyyy-MM-dd HH:mm:ss"))
                return c.timeInMillis
            }

            else -> {
                // Any other string adds nothing, so the expiry equals the current time.
                return c.timeInMillis
            }

        }
    }

    /**
     * Asks the server to dissolve the group, then clears the local conversation and the stored
     * group rows, returns to MainActivity and finishes this screen.
     */
    private fun releaseGroup(id: String) {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.releaseGroup(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // A successful response with a null body skips all of the cleanup, and the
                        // screen stays open.
                        data?.let {
                            // id.toLong() needs groupId to be a decimal number; an empty or
                            // non-numeric id throws NumberFormatException here.
                            val conversation = Conversation(Conversation.ConversationType.Group, null, id.toLong(), null)
                            ChatManager.Instance().cleanAndRemoveConversation(conversation, true)

                            //销毁DB的聊天室
                            LitePal.deleteAll(GroupChatDB::class.java,"ids = ?",id)

                            // The success message uses groupName, the last value loaded or edited
                            // on this screen.
                            val content = String.format(mContext.resources.getString(R.string.delete_group_success), groupName)
                            ToastUtil.showToast(content)
                            startActivity(MainActivity::class.java)
                            // Posts event 104 right after MainActivity is started and before this
                            // activity finishes.
                            EventBus.getDefault().post(EventBusBean(104))
                            finish()
                        }
                    }
                })
    }

    /**
     * Leaving a group runs the same local cleanup as dissolving, but it shows no toast and posts
     * no event.
     */
    private fun quitGroup(id: String) {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.quitGroup(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        data?.let {
                            val conversation = Conversation(Conversation.ConversationType.Group, null, id.toLong(), null)
                            ChatManager.Instance().cleanAndRemoveConversation(conversation, true)

                            //销毁DB的聊天室
                            LitePal.deleteAll(GroupChatDB::class.java,"ids = ?",id)


                            // Navigation happens only after the conversation and the database rows
                            // have been removed.
                            startActivity(MainActivity::class.java)
                            finish()
                        }
                    }
                })
    }

    /**
     * Builds a sheet with the seven save times in the same order as chooseTime, so a tapped
     * position maps straight to an hour value.
     */
    private fun showSaveTime() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mContext)
        builder.setGravityCenter(true)
                .setTitle("")
                .setAllowDrag(false)
                .setNeedRightMark(false)
                .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                        // The dialog is dismissed before the choice is applied, and dismissal
                        // happens even though chooseTime does nothing for an unknown position.
                        dialog!!.dismiss()
                        chooseTime(position)
                    }
                })
        // Each label comes from the same format string as the saveTime labels, so the sheet and
        // the saved label read alike.
        val hourBuilder = String.format(mContext.resources.getString(R.string.people_hour),"1")
        builder.addItem(hourBuilder)
        val hourBuilder3 = String.format(mContext.resources.getString(R.string.people_hour),"3")
        builder.addItem(hourBuilder3)
        val hourBuilder12 = String.format(mContext.resources.getString(R.string.people_hour),"12")
        builder.addItem(hourBuilder12)
        val hourBuilder24 = String.format(mContext.resources.getString(R.string.people_hour),"24")
        builder.addItem(hourBuilder24)
        val dayBuilder = String.format(mContext.resources.getString(R.string.people_day),"3")
        builder.addItem(dayBuilder)
        val dayBuilder5 = String.format(mContext.resources.getString(R.string.people_day),"5")
        builder.addItem(dayBuilder5)
        val dayBuilder7 = String.format(mContext.resources.getString(R.string.people_day),"7")
        builder.addItem(dayBuilder7)

        val dialog = builder.build()
        dialog.show()
    }

    /**
     * Maps a list position to a label and an hour string. Positions 0 to 3 are hours (1, 3, 12,
     * 24). Positions 4 to 6 show days but send hours, so position 5 shows 5 days and sends "120".
     * Other positions do nothing.
     */
    private fun chooseTime(position: Int) {
        when (position) {
            0 -> {
                tv_group_save_time.text = String.format(mContext.resources.getString(R.string.people_hour),"1")
                setGroupSaveTime(groupId, "1")
            }
            1 -> {
                tv_group_save_time.text = String.format(mContext.resources.getString(R.string.people_hour),"3")
                setGroupSaveTime(groupId, "3")
            }
            2 -> {
                tv_group_save_time.text = String.format(mContext.resources.getString(R.string.people_hour),"12")
                setGroupSaveTime(groupId, "12")
            }
            3 -> {
                tv_group_save_time.text = String.format(mContext.resources.getString(R.string.people_hour),"24")
                setGroupSaveTime(groupId, "24")
            }
            4 -> {
                tv_group_save_time.text = String.format(mContext.resources.getString(R.string.people_day),"3")
                // The day label and the hour value must stay paired: 3 days is sent as 72 hours.
                setGroupSaveTime(groupId, "72")
            }
            5 -> {
                tv_group_save_time.text = String.format(mContext.resources.getString(R.string.people_day),"5")
                setGroupSaveTime(groupId, "120")
            }
            6 -> {
                tv_group_save_time.text = String.format(mContext.resources.getString(R.string.people_day),"7")
                setGroupSaveTime(groupId, "168")
            }
        }
    }

    /**
     * Lists public first and private second; chooseType relies on this order.
     */
    private fun showGroupType() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mContext)
        builder.setGravityCenter(true)
                .setTitle("")
                .setAllowDrag(false)
                .setNeedRightMark(false)
                .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                        dialog!!.dismiss()
                        chooseType(position)
                    }
                })
        builder.addItem(mContext.resources.getString(R.string.type_public))
        builder.addItem(mContext.resources.getString(R.string.type_private))

        val dialog = builder.build()
        dialog.show()
    }

    /**
     * Updates the label before the request is sent, and the label is not reverted if the request
     * fails.
     */
    private fun chooseType(position: Int) {
        when (position) {
            0 -> {
                tv_group_type.text = mContext.resources.getString(R.string.type_public)
                setGroupPermissionPrivate(groupId, "1") // 私人设置：1是公开  2是  私密

            }
            1 -> {
                tv_group_type.text = mContext.resources.getString(R.string.type_private)
                setGroupPermissionPrivate(groupId, "2")
            }
        }
    }

}
