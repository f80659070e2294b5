/*
 * Shows and edits six on/off permissions of one group chat. initView reads the group id from the
 * launching intent and queries the group. On success, PersonalDataGroupObserver copies the six
 * status values into the toggles and the fields, then becomes the listener for all six toggles.
 * Each later toggle change stores 1 or 0 in the matching field and sends it as a string through
 * one set method. That request runs on the io scheduler, and its result arrives on the main thread
 * at an observer whose onSuccess does nothing. The fields and groupId are shared by the query
 * result, the listener and every request.
 */
package com.valsalio.didi.main.im.groupchat

import android.widget.CompoundButton
import android.widget.ToggleButton

import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.model.GroupDataBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GroupChatPermissionActivity : BaseActivity() {

    /**
     * Last known status for each toggle: the query copies the server values in, and the listener
     * overwrites them with 1 or 0.
     */
    var screenType: Int = 0
    var silentType: Int = 0
    var singleType: Int = 0
    var otherType: Int = 0
    var linkType: Int = 0
    var copyType: Int = 0
    /**
     * Set once in initView and read by every later request, including those sent from the inner
     * observer.
     */
    var groupId = ""

    override fun getLayoutResId(): Int = R.layout.activity_group_chat_permission

    override fun initView() {

        initToolbar(false, R.string.group_chat_permission, R.drawable.ic_back)

        // A missing extra falls back to an empty string, and the query is still sent with it.
        groupId = intent.getStringExtra("groupId") ?: ""
        queryPersonalDataGroup(groupId)
    }

    private fun queryPersonalDataGroup(groupId: String) {
        // A new ApiService proxy is created for each request. subscribeOn moves the call off the
        // main thread, and observeOn returns the result to the main thread so the observer can
        // touch views.
        RetrofitClient.get().retrofit.create(ApiService::class.java).queryGroupByGroupId(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(PersonalDataGroupObserver())
    }

    /**
     * This is an inner class so it can reach the activity's views, fields and groupId. One
     * instance first fills the toggles and then listens to all of them.
     */
    inner class PersonalDataGroupObserver : BaseObserver<GroupDataBean?>(), CompoundButton.OnCheckedChangeListener {

        override fun onSuccess(data: GroupDataBean?) {
            // With null data nothing is shown and no listener is attached, so flipping a toggle
            // sends nothing to the server.
            if (data != null) {
                // Any nonzero status shows as checked. A loaded status of 2 checks the toggle, and
                // the field keeps 2 until the user flips it.
                findViewById<ToggleButton>(R.id.tb_screen_shot).isChecked = data.getScreenshotsReminderStatus() != 0
                findViewById<ToggleButton>(R.id.tb_silent).isChecked = data.getForbiddenWordsStatus() != 0
                findViewById<ToggleButton>(R.id.tb_single_chat).isChecked = data.getMemberSingleChatStatus() != 0
                findViewById<ToggleButton>(R.id.tb_send_other).isChecked = data.getSendPicturesStatus() != 0
                findViewById<ToggleButton>(R.id.tb_send_link).isChecked = data.getSendConnectionStatus() != 0
                findViewById<ToggleButton>(R.id.tb_copy).isChecked = data.getCopyMessagesStauts() != 0

                screenType = data.getScreenshotsReminderStatus()
                silentType = data.getForbiddenWordsStatus()
                singleType = data.getMemberSingleChatStatus()
                otherType = data.getSendPicturesStatus()
                linkType = data.getSendConnectionStatus()
                copyType = data.getCopyMessagesStauts()

                // Listeners are attached only after isChecked is set. If they were attached
                // earlier, filling the toggles would fire onCheckedChanged and send the loaded
                // values back as updates.
                findViewById<ToggleButton>(R.id.tb_screen_shot).setOnCheckedChangeListener(this)
                findViewById<ToggleButton>(R.id.tb_silent).setOnCheckedChangeListener(this)
                findViewById<ToggleButton>(R.id.tb_single_chat).setOnCheckedChangeListener(this)
                findViewById<ToggleButton>(R.id.tb_send_other).setOnCheckedChangeListener(this)
                findViewById<ToggleButton>(R.id.tb_send_link).setOnCheckedChangeListener(this)
                findViewById<ToggleButton>(R.id.tb_copy).setOnCheckedChangeListener(this)
            }
        }

        // Toggle ids are matched against the application module's R class
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // A null buttonView, or an id that matches no branch, does nothing.
            when (buttonView?.id) {
                com.icctoro.xasq.R.id.tb_screen_shot -> {
                    // Unchecking turns, for example, a loaded 2 into 0, and the value is sent as
                    // the string "0" or "1".
                    screenType = if (isChecked) 1 else 0
                    setGroupPermissionScreenshot(groupId, screenType.toString())
                }
                com.icctoro.xasq.R.id.tb_silent -> {
                    silentType = if (isChecked) 1 else 0
                    setGroupPermissionForbiddenWords(groupId, silentType.toString())
                }
                com.icctoro.xasq.R.id.tb_single_chat -> {
                    singleType = if (isChecked) 1 else 0
                    setGroupPermissionMemberSingleChat(groupId, singleType.toString())
                }
                com.icctoro.xasq.R.id.tb_send_other -> {
                    otherType = if (isChecked) 1 else 0
                    setGroupPermissionSendPictures(groupId, otherType.toString())
                }
                com.icctoro.xasq.R.id.tb_send_link -> {
                    linkType = if (isChecked) 1 else 0
                    setGroupPermissionSendConnection(groupId, linkType.toString())
                }
                com.icctoro.xasq.R.id.tb_copy -> {
                    copyType = if (isChecked) 1 else 0
                    setGroupPermissionCopyMessages(groupId, copyType.toString())
                }
            }
        }
    }


    /**
     * Each set method sends one group id and one 0/1 string with a fresh observer, so each toggle
     * change issues its own request.
     */
    private fun setGroupPermissionScreenshot(groupId: String, screenType: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).setGroupPermissionScreenshot(groupId, screenType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(SetGroupPermissionScreenshotObserver())
    }

    private fun setGroupPermissionForbiddenWords(groupId: String, silentType: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).setGroupPermissionForbiddenWords(groupId, silentType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(SetGroupPermissionForbiddenWordsObserver())
    }


    private fun setGroupPermissionMemberSingleChat(groupId: String, singleType: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).setGroupPermissionMemberSingleChat(groupId, singleType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(SetGroupPermissionMemberSingleChatObserver())
    }


    private fun setGroupPermissionSendPictures(groupId: String, otherType: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).setGroupPermissionSendPictures(groupId, otherType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(SetGroupPermissionSendPicturesObserver())
    }


    private fun setGroupPermissionSendConnection(groupId: String, linkType: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).setGroupPermissionSendConnection(groupId, linkType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(SetGroupPermissionSendConnectionObserver())
    }


    private fun setGroupPermissionCopyMessages(groupId: String, copyType: String) {
        RetrofitClient.get().retrofit.create(ApiService::class.java).setGroupPermissionCopyMessages(groupId, copyType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(SetGroupPermissionCopyMessagesObserver())
    }
}
