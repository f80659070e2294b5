/*
 * Shows and edits the one-to-one chat settings for the friend whose id arrives in the "friendId"
 * extra. On start it loads the saved settings and the friend's profile from the server. The pin
 * and do-not-disturb switches and the expiry picker each send their change back, passing the
 * setting record id that the load stored in `id`. The switch listeners are attached only after the
 * load succeeds, so the load can set the switches without sending anything. Back navigation hands
 * the same intent to ConversationActivity with CLEAR_TOP.
 */
package com.valsalio.didi.main.im

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.groupchat.GroupChatReportActivity
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.main.im.message.MessageSettingViewModel
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.FriendInfoBean
import com.valsalio.didi.model.SaveTimeBean
import com.valsalio.didi.model.SingleChatSettingBean
import com.valsalio.didi.utils.DateTimeUtils
import com.valsalio.didi.utils.GlideUtils
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_chat_setting.*
import java.util.Calendar

class SingleConversationSettingActivity : BaseActivity() {
    /**
     * Pin and do-not-disturb flags are kept as 1 or 0 to match the switches, and are sent to the
     * server as strings.
     */
    var topFlag = 0
    var noNoticeFlag = 0
    /**
     * Expiry in hours as a string, one of "1", "3", "12", "24", "72", "120" or "168"; stays "168"
     * until a loaded setting replaces it.
     */
    var time = "168"
    var friendId = ""
    /**
     * Server id of this chat's setting record, passed as subId on every write; it stays "" until
     * getSetting reads a non-empty id.
     */
    var id = ""
    /**
     * The seven expiry hour values in the same order as the bottom sheet items; getSetting marks
     * the entry equal to the loaded expiry as selected.
     */
    val saveTimeList: ArrayList<SaveTimeBean> = ArrayList<SaveTimeBean>()
    private lateinit var messageSettingViewModel: MessageSettingViewModel

    override fun getLayoutResId(): Int {
        return R.layout.activity_chat_setting
    }

    override fun initView() {
        initToolbar(false, R.string.chat_setting, R.drawable.ic_back)
        // A missing extra leaves friendId as "", which is then used in both requests.
        friendId = intent.getStringExtra("friendId") ?: ""
        // Both responses are delivered through the main-thread scheduler, so they are handled
        // after initView returns and saveTimeList is already filled when getSetting loops over it.
        getSetting(friendId)
        getFriendsInfo(friendId)
        saveTimeList.add(SaveTimeBean("1", false))
        saveTimeList.add(SaveTimeBean("3", false))
        saveTimeList.add(SaveTimeBean("12", false))
        saveTimeList.add(SaveTimeBean("24", false))
        saveTimeList.add(SaveTimeBean("72", false))
        saveTimeList.add(SaveTimeBean("120", false))
        saveTimeList.add(SaveTimeBean("168", false))

        // The friend's id is sent under four extra keys to FriendsInfoActivity.
        iv_avater.setOnClickListener {
            var intent = Intent(mContext, FriendsInfoActivity::class.java)
            intent.putExtra("friendId", friendId)
            intent.putExtra("id", friendId)
            intent.putExtra("userId",friendId)
            intent.putExtra("groupId",friendId)
            startActivity(intent)
        }

        ll_chat_setting_save.setOnClickListener { showSimpleBottomSheetList() }

        // Reporting reuses GroupChatReportActivity, with type "1" and the friend's id as othersId.
        ll_chat_person_report.setOnClickListener {
            var intent= Intent(mContext,GroupChatReportActivity::class.java)
            intent.putExtra("type", "1")
            intent.putExtra("othersId",friendId)
            startActivity(intent)
        }

        // The ViewModel is scoped to this activity; the observer registered below ignores the
        // clear status it receives.
        messageSettingViewModel = ViewModelProvider(this).get(MessageSettingViewModel::class.java)
        messageSettingViewModel.getClearMsgStatus().observe(this@SingleConversationSettingActivity, Observer<Boolean> { aBoolean -> })

        ll_clear_msg?.setOnClickListener {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage(mContext.resources.getString(R.string.group_chat_clean) )
                .addAction(R.string.cancel, { dialog: QMUIDialog?, index: Int -> dialog?.dismiss() })
                .addAction(0, R.string.sure, 0, { dialog: QMUIDialog?, index: Int ->
                    dialog?.dismiss()
                    // The success toast is shown right after the clear call, without waiting for
                    // any result from it.
                    messageSettingViewModel.clearMessages(friendId)
                    MyToast.showToast(mContext.resources.getString(R.string.delete_successful))
                }).create().show()
        }
    }


    override fun onBackPressed() {
        // The incoming intent is redirected rather than rebuilt, so ConversationActivity gets the
        // same extras, including friendId; CLEAR_TOP removes activities stacked above an existing
        // ConversationActivity, and super then finishes this screen.
        intent.setClass(this@SingleConversationSettingActivity, ConversationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        super.onBackPressed()
    }

    private fun showSimpleBottomSheetList() {
        val builder: QMUIBottomSheet.BottomListSheetBuilder = QMUIBottomSheet.BottomListSheetBuilder(mContext)
        // Items 0–3 are hours and items 4–6 are days; their order must match the position cases in
        // chooseTime.
        builder.setGravityCenter(true)
            .setTitle("")
            .setAllowDrag(false)
            .setNeedRightMark(false)
            .addItem(String.format(mContext.resources.getString(R.string.people_hour),"1"))
            .addItem(String.format(mContext.resources.getString(R.string.people_hour),"3"))
            .addItem(String.format(mContext.resources.getString(R.string.people_hour),"12"))
            .addItem(String.format(mContext.resources.getString(R.string.people_hour),"24"))
            .addItem(String.format(mContext.resources.getString(R.string.people_day),"3"))
            .addItem(String.format(mContext.resources.getString(R.string.people_day),"5"))
            .addItem(String.format(mContext.resources.getString(R.string.people_day),"7"))
            .setOnSheetItemClickListener { dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String? ->
                dialog.dismiss()
                chooseTime(position)
            }.build().show()
    }

    /**
     * Maps a sheet position to its label and to hours; day choices are stored as hours, e.g.
     * position 4 shows 3 days and sets time to "72" (3 × 24). A position outside 0–6 changes
     * neither, but the current time is still sent.
     */
    fun chooseTime(position: Int) {
        when (position) {
            0 -> {
                tv_chat_setting_save_time.text = String.format(mContext.resources.getString(R.string.people_hour),"1")
                time = "1"
            }
            1 -> {
                tv_chat_setting_save_time.text = String.format(mContext.resources.getString(R.string.people_hour),"3")
                time = "3"
            }
            2 -> {
                tv_chat_setting_save_time.text = String.format(mContext.resources.getString(R.string.people_hour),"12")
                time = "12"
            }
            3 -> {
                tv_chat_setting_save_time.text = String.format(mContext.resources.getString(R.string.people_hour),"24")
                time = "24"
            }
            4 -> {
                tv_chat_setting_save_time.text = String.format(mContext.resources.getString(R.string.people_day),"3")
                time = "72"
            }
            5 -> {
                tv_chat_setting_save_time.text = String.format(mContext.resources.getString(R.string.people_day),"5")
                time = "120"
            }
            6 -> {
                tv_chat_setting_save_time.text = String.format(mContext.resources.getString(R.string.people_day),"7")
                time = "168"
            }
        }
        // Sent with the `id` loaded by getSetting, or "" if the load has not filled it.
        setSingleChatSettingExpireTime(id, friendId, time)
    }


    //获取单聊设置
    @SuppressLint("CheckResult")
    private fun getSetting(friendId: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        val userId: String = SpUtil.getUserId()
        // The anonymous object is both the response observer and the switch listener, so toggles
        // use the same activity fields that the response filled.
        apiService.singleChatSetting(userId, friendId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<SingleChatSettingBean?>(),
                CompoundButton.OnCheckedChangeListener {
                override fun onSuccess(data: SingleChatSettingBean?) {
                    if (data!=null){
                        // With no rows nothing is applied and the listeners are never attached, so
                        // the switches send no changes in that case.
                        if (data.rows.size != 0) {
                            val bean = data.rows.get(0)
                            // The switches are set before the listener is attached, which keeps
                            // these initial states from triggering write requests.
                            tb_group_chat_setting_top.setChecked(bean.topFlag == 1)
                            tb_group_chat_setting_disturb.setChecked(bean.noNoticeFlag == 1)
                            for (saveTimeBean in saveTimeList) {
                                if (saveTimeBean.time == bean.msgExpireTime) {
                                    saveTimeBean.isSelect = true
                                }
                            }
                            // A loaded expiry outside the seven known values leaves the label as
                            // it was.
                            saveTime(bean.msgExpireTime, tv_chat_setting_save_time)
                            topFlag = bean.topFlag
                            noNoticeFlag = bean.noNoticeFlag
                            time = bean.msgExpireTime
                            // An empty id becomes "", which every later write sends as subId.
                            id = if (TextUtils.isEmpty(bean.id)) "" else bean.id
                            tb_group_chat_setting_top.setOnCheckedChangeListener(this)
                            tb_group_chat_setting_disturb.setOnCheckedChangeListener(this)
                        }
                    }
                }
                // Maps the switch state to 1 or 0, stores it, and sends it at once; each toggle
                // makes one request.
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    when (buttonView?.getId()) {
                        com.icctoro.xasq.R.id.tb_group_chat_setting_top -> {
                            topFlag=if (isChecked) 1 else 0
                            setSingleChatSettingtopFlag(id, friendId, topFlag.toString())
                        }
                        com.icctoro.xasq.R.id.tb_group_chat_setting_disturb -> {
                            noNoticeFlag=if (isChecked) 1 else 0
                            setSingleChatSettingNoticeFlag(id, friendId, noNoticeFlag.toString())
                        }
                    }
                }

            })
    }

    /**
     * Turns an hour value into its label, the reverse of chooseTime's mapping, e.g. "120" shows 5
     * days; an unknown value leaves the text unchanged.
     */
    private fun saveTime(msgExpireTime: String, tvChatSettingSaveTime: TextView) {
        when (msgExpireTime) {
            "1" -> {
                tvChatSettingSaveTime.text = String.format(mContext.resources.getString(R.string.people_hour),"1")
            }
            "3" -> {
                tvChatSettingSaveTime.text = String.format(mContext.resources.getString(R.string.people_hour),"3")
            }
            "12" -> {
                tvChatSettingSaveTime.text = String.format(mContext.resources.getString(R.string.people_hour),"12")
            }
            "24" -> {
                tvChatSettingSaveTime.text = String.format(mContext.resources.getString(R.string.people_hour),"24")
            }
            "72" -> {
                tvChatSettingSaveTime.text = String.format(mContext.resources.getString(R.string.people_day),"3")
            }
            "120" -> {
                tvChatSettingSaveTime.text = String.format(mContext.resources.getString(R.string.people_day),"5")
            }
            "168" -> {
                tvChatSettingSaveTime.text = String.format(mContext.resources.getString(R.string.people_day),"7")
            }
        }
    }

    /**
     * Fills the header avatar and nickname; a null response leaves them as they are.
     */
    private fun getFriendsInfo(id: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.getFriendInfo(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<FriendInfoBean?>() {
                override fun onSuccess(data: FriendInfoBean?) {
                    if (data != null) {
                        GlideUtils.load(iv_avater, data.userHeadImg)
                        tv_name.setText(data.userNickName)
                    }
                }

            })
    }

    /**
     * Sends the pin flag; on success it records the same 1/0 value as the tag status of a
     * single-chat Conversation built from friendId. friendId must parse as a Long, or toLong
     * throws NumberFormatException inside the callback.
     */
    @SuppressLint("CheckResult")
    private fun setSingleChatSettingtopFlag(subId: String, friendId: String, type: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        val userId: String = SpUtil.getUserId()
        apiService?.setSingleChatSettingtopFlag(subId, userId, friendId, type)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(object : BaseObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    ChatManager.Instance()?.setTagStatus(
                        Conversation(
                            Conversation.ConversationType.Single,
                            friendId,
                            friendId.toLong(),
                            friendId
                        ), type.toInt()
                    )
                }

            })
    }

    //设置单聊设置的消息免打扰
    @SuppressLint("CheckResult")
    private fun setSingleChatSettingNoticeFlag(subId: String, friendId: String, type: String) {
        val apiService: ApiService =
            RetrofitClient.get().retrofit.create(ApiService::class.java)
        val userId: String = SpUtil.getUserId()
        apiService.setSingleChatSettingNoticeFlag(subId, userId, friendId, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    // On success, stores the do-not-disturb value in ChatManager, using the same
                    // Conversation shape as the pin update.
                    ChatManager.Instance().setDisturbType(
                        Conversation(
                            Conversation.ConversationType.Single,
                            friendId,
                            friendId.toLong(),
                            friendId
                        ), type.toInt()
                    )
                }

            })
    }

    /**
     * Sends the chosen expiry in hours; on success it also saves a local deadline for this
     * friend's conversation.
     */
    @SuppressLint("CheckResult")
    private fun setSingleChatSettingExpireTime(subId: String, friendId: String, msgExpireTime: String) {
        val apiService: ApiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        val userId: String = SpUtil.getUserId()
         apiService.setSingleChatSettingExpireTime(subId, userId, friendId, msgExpireTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<Any?>() {
                override fun onSuccess(data: Any?) {
                    // The deadline is computed when the response arrives, not when the user picks,
                    // e.g. "72" answered on Monday 10:00 gives the millis for Thursday 10:00.
                    SpUtil.setConversationMsgTimeout(
                        friendId,
                        parseTime(msgExpireTime).toLong()
                    )
                }
            })
    }

    /**
     * Returns the current time plus the given hours, in epoch millis; an unknown value adds
     * nothing and returns the current time.
     */
    private fun parseTime(msgExpireTime: String): Long {
        val calendar: Calendar = Calendar.getInstance()
        when (msgExpireTime) {
            "1" -> {
                // Adding to HOUR_OF_DAY carries into the date, e.g. 23:30 plus 1 gives 00:30 the
                // next day.
                calendar.add(Calendar.HOUR_OF_DAY, 1)
                // Logs the computed deadline under the tag "11".
                Log.d("11", DateTimeUtils.dateToString(calendar.time, "yyyy-MM-dd HH:mm:ss"))
                return calendar.timeInMillis
            }
            "3" -> {
                calendar.add(Calendar.HOUR_OF_DAY, 3)
                Log.d("11", DateTimeUtils.dateToString(calendar.time, "yyyy-MM-dd HH:mm:ss"))
                return calendar.timeInMillis
            }
            "12" -> {
                calendar.add(Calendar.HOUR_OF_DAY, 12)
                Log.d("11", DateTimeUtils.dateToString(calendar.time, "yyyy-MM-dd HH:mm:ss"))
                return calendar.timeInMillis
            }
            "24" -> {
                calendar.add(Calendar.HOUR_OF_DAY, 24)
                Log.d("11", DateTimeUtils.dateToString(calendar.time, "yyyy-MM-dd HH:mm:ss"))
                return calendar.timeInMillis
            }
            "72" -> {
                calendar.add(Calendar.HOUR_OF_DAY, 72)
                Log.d("11", DateTimeUtils.dateToString(calendar.time, "yyyy-MM-dd HH:mm:ss"))
                return calendar.timeInMillis
            }
            "120" -> {
                calendar.add(Calendar.HOUR_OF_DAY, 120)
                Log.d("11", DateTimeUtils.dateToString(calendar.time, "yyyy-MM-dd HH:mm:ss"))
                return calendar.timeInMillis
            }
            "168" -> {
                calendar.add(Calendar.HOUR_OF_DAY, 168)
                Log.d("11", DateTimeUtils.dateToString(calendar.time, "yyyy-MM-dd HH:mm:ss"))
                return calendar.timeInMillis
            }
        }
        // Reached only for a value outside the seven cases.
        return calendar.timeInMillis
    }
}
