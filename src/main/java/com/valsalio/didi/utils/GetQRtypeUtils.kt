/*
 * Parses scanned QR text and opens a screen for it. Text containing invite/personal opens the
 * friend info screen with its userId. Text containing invite/groups opens the group chat detail
 * with four parsed codes, and anything else shows a toast. A null result does nothing.
 */
package com.valsalio.didi.utils

import android.content.Context
import android.content.Intent

import com.coorchice.library.utils.LogUtils
import com.valsalio.didi.R
import com.valsalio.didi.main.im.FriendsInfoActivity
import com.valsalio.didi.main.im.groupchat.GroupChatDetailActivity

object GetQRtypeUtils {
    fun getQRtype(
            result: String?,
            context: Context
    ) {
        val list: List<String>
        result?.let {
            LogUtils.d("===解析二维====" + result)
            // The personal check runs first, so text containing both markers is treated as a
            // personal invite.
            if (result.contains("invite/personal")) {
                list = result.split("&")
                val intent: Intent = Intent(context, FriendsInfoActivity::class.java)
                for (i in list.indices) {
                    if (list[i].contains("userId=")) {
                        // Index 1 is the text between the first and second equals signs. For
                        // example, invite/personal?userId=42 splits into invite/personal?userId
                        // and 42.
                        val s = list[i].split("=")[1]
                        // The same id goes under four keys, so the target screen finds it
                        // whichever key it reads.
                        intent.putExtra("id", s)
                        intent.putExtra("friendId", s)
                        intent.putExtra("userId", s)
                        intent.putExtra("groupId", s)
                        context.startActivity(intent)
                    }
                }

            } else if (result.contains("invite/groups")) {
                list = result.split("&")
                // Keys absent from the text stay empty strings and are still passed on.
                var inviteCode = ""
                var userId = ""
                var groupCode = ""
                var groupId = ""
                for (i in list.indices) {
                    if (list[i].contains("inviteCode=")) {
                        inviteCode = list[i].split("=")[1]
                    } else if (list[i].contains("userId=")) {
                        userId = list[i].split("=")[1]
                    } else if (list[i].contains("groupId=")) {
                        groupId = list[i].split("=")[1]
                    } else if (list[i].contains("groupCode=")) {
                        groupCode = list[i].split("=")[1]
                    }
                }
                val intent = Intent(context, GroupChatDetailActivity::class.java)
                intent.putExtra("inviteCode", inviteCode)
                intent.putExtra("userId", userId)
                intent.putExtra("groupCode", groupCode)
                intent.putExtra("groupId", groupId)
                context.startActivity(intent)
            }else{
                ToastUtil.showToast(context.resources.getString(R.string.unable_to_indenfiy_qr))
            }
        }
    }
}
