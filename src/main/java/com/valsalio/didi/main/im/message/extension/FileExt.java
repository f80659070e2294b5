/*
 * Defines the file extension: after checking the sender's mute state it asks for storage
 * permissions, opens the system picker for any openable content, and on return sends the chosen
 * file to the extension's conversation through messageViewModel. The picked path is classified by
 * its extension, so images are compressed and sent as image messages, videos go out as video
 * messages, and anything else is sent as a plain file.
 */
package com.valsalio.didi.main.im.message.extension;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.ConversationActivity;
import com.valsalio.didi.main.im.annotation.ExtContextMenuItem;
import com.valsalio.didi.main.im.extension.ConversationExt;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.permission.UsesPermission;
import com.valsalio.didi.utils.FileUtils;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.util.ArrayList;

import static android.app.Activity.RESULT_OK;

public class FileExt extends ConversationExt {
    /**
     * Stops silently for a muted member; otherwise permission is requested only if muteAll and
     * disableSendIMGLive are both non-null and not 1, or if either is null. E.g. muteAll 0 with
     * disableSendIMGLive 1 matches neither branch and nothing happens, while muteAll null with
     * disableSendIMGLive 1 takes the second branch.
     */
    @ExtContextMenuItem(title = "文件")
    public void pickFile(View containerView, Conversation conversation){
        Integer muteAll = messageViewModel.getMuteAll().getValue();
        Integer disableSendIMGLive = messageViewModel.getDisableSendIMGLive().getValue();
        Integer muteMember = messageViewModel.getMuteMember().getValue();
        if(muteMember != null && muteMember == 1) //被控言
            return;
        if(muteAll != null && muteAll != 1
                && disableSendIMGLive != null && disableSendIMGLive != 1) {
            reqeustStorePermission();
        } else if(muteAll == null || disableSendIMGLive == null) {
            reqeustStorePermission();
        }
    }

    private void reqeustStorePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Constructing this UsesPermission subclass is the only step taken here; the picker is
        // launched from onTrue with request code 100, and onFalse adds nothing beyond the
        // superclass.
        new UsesPermission(activity, permissions) {
            @Override
            protected void onTrue(ArrayList<String> truePermission) {
                super.onTrue(truePermission);

                // 单选(可指定文件类型)
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Qualified with FileExt.this so the call goes to the extension's own
                // startActivityForResult, not to a member of the anonymous UsesPermission
                // subclass.
                FileExt.this.startActivityForResult(intent, 100);
            }

            @Override
            protected void onFalse(ArrayList<String> falsePermission, ArrayList<String> negativeMarkPermission, ArrayList<String> positionMarkPermission) {
                super.onFalse(falsePermission, negativeMarkPermission, positionMarkPermission);
            }
        };
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result is handled, and data is used without a
        // null check.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String pathTemp = FileUtils.getPath(activity, uri);

            if (TextUtils.isEmpty(pathTemp)) {
                Toast.makeText(activity, "选择文件错误", Toast.LENGTH_SHORT).show();
                return;
            }
            int dotIndex = pathTemp.lastIndexOf(".");
            // The extension is taken from the last dot anywhere in the path and matched
            // case-sensitively: "/sdcard/a.JPG" gives ".JPG", which matches no case and is sent as
            // a plain file, and a path without a dot gives "".
            String fileExtension = dotIndex >= 0 ? pathTemp.substring(dotIndex) : "";
            File file = new File(pathTemp);
            // 0-3 图片, 4-9 视频, 其他按文件发送
            int suffix = -1;
            switch (fileExtension) {
                case ".avi":
                    suffix = 9;
                    break;
                case ".gif":
                    suffix = 3;
                    break;
                case ".jpg":
                    suffix = 1;
                    break;
                case ".jpeg":
                    suffix = 2;
                    break;
                case ".mpe":
                    suffix = 7;
                    break;
                case ".mp4":
                    suffix = 8;
                    break;
                case ".mpg":
                    suffix = 5;
                    break;
                case ".3gp":
                    suffix = 4;
                    break;
                case ".mpeg":
                    suffix = 6;
                    break;
                case ".png":
                    suffix = 0;
                    break;
            }
            // Codes 0 to 3 mean image and 4 to 9 mean video, and the initial -1 for unmatched
            // extensions falls to the default branch.
            switch (suffix) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // Images go out as a compressed copy plus the original file; videos and other
                    // files are sent as picked.
                    File compressToFile = CompressHelper.getDefault(MainApp.getInstance()).compressToFile(file);
                    messageViewModel.sendImgMsg(conversation, compressToFile, file, (ConversationActivity) activity);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    messageViewModel.sendVideoMsg(conversation, file, (ConversationActivity) activity);
                    break;
                default:
                    messageViewModel.sendFileMsg(conversation, file, (ConversationActivity) activity);
                    break;
            }
        }
    }

    @Override
    public String title(Context context) {
        return activity.getResources().getString(R.string.file);
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public int iconResId() {
        return R.mipmap.ic_func_file;
    }

    /**
     * True means the manager omits this extension; the super-admin check comes first, and any
     * other conversation gets the base class's decision.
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
