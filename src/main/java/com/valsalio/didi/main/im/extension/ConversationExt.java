package com.valsalio.didi.main.im.extension;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valsalio.didi.main.im.message.MessageViewModel;
import com.valsalio.didi.model.Conversation;

/**
 * An entry of the chat screen's "more" panel (camera, album, file, red packet...). Its method
 * marked with @ExtContextMenuItem runs on a tap. The panel binds it to the shown conversation
 * before, and hands it back the results of the activities it started.
 */
public abstract class ConversationExt {
    protected FragmentActivity activity;
    protected MessageViewModel messageViewModel;
    protected Conversation conversation;
    private Fragment fragment;
    private int index;

    /**
     * index is the entry's place in the panel; it is folded into the request codes so that a
     * result finds its way back here.
     */
    public final void onBind(Fragment fragment, MessageViewModel messageViewModel, Conversation conversation, int index) {
        this.fragment = fragment;
        this.activity = fragment.requireActivity();
        this.messageViewModel = messageViewModel;
        this.conversation = conversation;
        this.index = index;
    }

    /**
     * requestCode must be below 256.
     */
    protected final void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, ((index + 1) << 8) + (requestCode & 0xff));
    }

    /**
     * Index of the entry a request code built by startActivityForResult belongs to, or -1.
     */
    public static int extIndex(int requestCode) {
        return (requestCode >> 8) - 1;
    }

    /**
     * Hands a result on with the entry's own request code.
     */
    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode & 0xff, resultCode, data);
    }

    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract String title(Context context);

    /**
     * Entries are shown by priority, the highest first.
     */
    public abstract int priority();

    public abstract int iconResId();

    /**
     * true hides the entry for this conversation.
     */
    public boolean filter(Conversation conversation) {
        return false;
    }
}
