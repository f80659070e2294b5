/*
 * Defines the camera extension: after the mute check it requests audio and camera permissions and
 * starts TakePhotoActivity. The result carries the captured file's path and whether it is a photo;
 * photos are compressed and sent as image messages together with the original, and videos are sent
 * as they are.
 */
package com.valsalio.didi.main.im.message.extension;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.ConversationActivity;
import com.valsalio.didi.main.im.annotation.ExtContextMenuItem;
import com.valsalio.didi.main.im.extension.ConversationExt;
import com.valsalio.didi.main.im.media.TakePhotoActivity;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.permission.UsesPermission;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.util.ArrayList;

import static android.app.Activity.RESULT_OK;

public class ShootExt extends ConversationExt {

    /**
     * Same mute gate as the file and album extensions: muteMember 1 returns, and the permission
     * request runs when muteAll and disableSendIMGLive are both non-null and not 1, or either is
     * null.
     */
    @ExtContextMenuItem(title = "相机")
    public void shoot(View containerView, Conversation conversation) {
        Integer muteAll = messageViewModel.getMuteAll().getValue();
        Integer disableSendIMGLive = messageViewModel.getDisableSendIMGLive().getValue();
        Integer muteMember = messageViewModel.getMuteMember().getValue();
        if(muteMember != null && muteMember == 1) //被控言
            return;
        if(muteAll != null && muteAll != 1
                && disableSendIMGLive != null && disableSendIMGLive != 1) {
            reqeustCameraPermission();
        } else if(muteAll == null || disableSendIMGLive == null) {
            reqeustCameraPermission();
        }
    }

    private void reqeustCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // The camera starts from onTrue; onFalse only calls the superclass, so a denial adds no
        // handling here.
        new UsesPermission(activity, permissions) {
            @Override
            protected void onTrue(ArrayList<String> truePermission) {
                super.onTrue(truePermission);
                startCamera();
            }

            @Override
            protected void onFalse(ArrayList<String> falsePermission, ArrayList<String> negativeMarkPermission, ArrayList<String> positionMarkPermission) {
                super.onFalse(falsePermission, negativeMarkPermission, positionMarkPermission);
            }
        };
    }
    /**
     * Request code 100, the same code the other extensions use; the result arrives in
     * onActivityResult below.
     */
    private void startCamera(){
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code is not checked, and data must be non-null on an OK result.
        if (resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            // A missing or empty path shows the toast and sends nothing.
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(activity, "拍照错误, 请向我们反馈", Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(path);
            // take_photo defaults to true, so an intent without it is treated as a photo; the else
            // branch sends the video uncompressed from the same path.
            if (data.getBooleanExtra("take_photo", true)) {
                //拍照
                File compressToFile = CompressHelper.getDefault(activity).compressToFile(file);
                // Compression uses the activity as context, and the message carries both the
                // compressed copy and the original file.
                messageViewModel.sendImgMsg(conversation, compressToFile, file, (ConversationActivity) activity);
            } else {
                //拍视频
                messageViewModel.sendVideoMsg(conversation, new File(path), (ConversationActivity) activity);
            }
        }
    }

    @Override
    public String title(Context context) {
        return activity.getResources().getString(R.string.camera);
    }


    @Override
    public int priority() {
        return 100;
    }

    @Override
    public int iconResId() {
        return R.mipmap.ic_func_shot;
    }


}
