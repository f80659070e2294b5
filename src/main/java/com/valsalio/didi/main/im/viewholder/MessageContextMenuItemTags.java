/*
 * String tags naming the message context menu actions, such as delete, forward, recall and
 * translation.
 */
package com.valsalio.didi.main.im.viewholder;

public interface MessageContextMenuItemTags {
    String TAG_CHANEL_PRIVATE_CHAT = "chanelPrivateChat";
    String TAG_CLIP = "clip";
    String TAG_DELETE = "delete";
    String TAG_FORWARD = "forward";
    String TAG_MULTI_CHECK = "multiCheck";
    String TAG_ORIGIN = "originText";
    String TAG_RECALL = "recall";
    String TAG_STICKY = "sticky";
    String TAG_TRANSLATION = "translation";
}
