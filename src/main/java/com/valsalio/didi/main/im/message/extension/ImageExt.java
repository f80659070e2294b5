/*
 * Defines the album extension: when the sender is not muted it opens the image picker without a
 * camera entry, and each image returned is sent as an image message to the extension's
 * conversation.
 */
package com.valsalio.didi.main.im.message.extension;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.ConversationActivity;
import com.valsalio.didi.main.im.annotation.ExtContextMenuItem;
import com.valsalio.didi.main.im.extension.ConversationExt;
import com.valsalio.didi.model.Conversation;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

import static android.app.Activity.RESULT_OK;

public class ImageExt extends ConversationExt {

    /**
     * Same gate as the file extension: muteMember 1 ends it, and the picker opens when muteAll and
     * disableSendIMGLive are both non-null and not 1, or either is null; muteAll 1 with both
     * non-null does nothing.
     */
    @ExtContextMenuItem(title = "图库")
    public void pickImage(View containerView, Conversation conversation){
        Integer muteAll = messageViewModel.getMuteAll().getValue();
        Integer disableSendIMGLive = messageViewModel.getDisableSendIMGLive().getValue();
        Integer muteMember = messageViewModel.getMuteMember().getValue();
        if(muteMember != null && muteMember == 1) //被控言
            return;
        if(muteAll != null && muteAll != 1
                && disableSendIMGLive != null && disableSendIMGLive != 1) {
            Intent intent = ImagePicker.picker().showCamera(false).enableMultiMode(9).buildPickIntent(activity);
            startActivityForResult(intent, 100);
        } else if(muteAll == null || disableSendIMGLive == null) {
            Intent intent = ImagePicker.picker().showCamera(false).enableMultiMode(9).buildPickIntent(activity);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the file extension, a null data intent is tolerated here; the request code is
        // still unchecked.
        if(resultCode == RESULT_OK && data != null) {
            // The flag defaults to true when absent; either way the File is built from image.path.
            boolean isOrig = data.getBooleanExtra("extra_compress", true);
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                for (ImageItem image : images) {
                    File file;
                    if (isOrig) {
                        file = new File(image.path);
                    } else {
                        file = new File(image.path);
                    }
                    // One message per picked image, in list order, with the same uncompressed file
                    // passed as both image arguments.
                    messageViewModel.sendImgMsg(conversation, file, file, (ConversationActivity) activity);
                }
            }

        }
    }

    @Override
    public String title(Context context) {
        return activity.getResources().getString(R.string.album);
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public int iconResId() {
        return R.mipmap.ic_func_pic;
    }

}
