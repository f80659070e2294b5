/*
 * Defines the red packet extension: when the sender may post, it opens SendRedPacketActivity for
 * the current conversation; the returned result is not processed.
 */
package com.valsalio.didi.main.im.message.extension;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.SendRedPacketActivity;
import com.valsalio.didi.main.im.annotation.ExtContextMenuItem;
import com.valsalio.didi.main.im.extension.ConversationExt;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.model.Conversation;

public class RedPacketExt extends ConversationExt {

    /**
     * Unlike the media extensions, disableSendIMGLive is not read: muteMember 1 stops it, and it
     * proceeds only when muteAll is null or 0, so muteAll 2 also does nothing.
     */
    @ExtContextMenuItem(title = "红包")
    public void sendRedPacket(View containerView, Conversation conversation){
        Integer muteAll = messageViewModel.getMuteAll().getValue();
        Integer muteMember = messageViewModel.getMuteMember().getValue();
        if(muteMember != null && muteMember == 1) //被控言
            return;
        if(muteAll == null || muteAll == 0) {//没被全体禁言
            Intent intent = new Intent(activity, SendRedPacketActivity.class);
            // The Conversation goes in as an extra under "conversation", so it must be Parcelable
            // or Serializable for putExtra to accept it.
            intent.putExtra("conversation", conversation);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String title(Context context) {
        return activity.getResources().getString(R.string.money);
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public int iconResId() {
        return R.mipmap.ic_func_redpacket;
    }

    /**
     * True keeps the extension out of the manager's list; other conversations defer to the base
     * filter.
     */
    @Override
    public boolean filter(Conversation conversation) {
        //与超级管理员的会话中不显示此项
        if (ChatManager.Instance().getSuperAdmin() == conversation.targetId) {
            return true;
        }
        return super.filter(conversation);
    }
}
