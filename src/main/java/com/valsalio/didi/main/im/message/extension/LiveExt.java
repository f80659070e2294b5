/*
 * Defines a live extension that opens the system picker for any openable content, without any mute
 * or permission check. The returned path is resolved through ucrop's FileUtils and classified by
 * extension into the shared 0-to-9 code table; only image codes lead to a step, writing a
 * compressed copy through CompressHelper, and nothing is sent.
 */
package com.valsalio.didi.main.im.message.extension;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.annotation.ExtContextMenuItem;
import com.valsalio.didi.main.im.extension.ConversationExt;
import com.valsalio.didi.model.Conversation;
import com.nanchen.compresshelper.CompressHelper;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;

import static android.app.Activity.RESULT_OK;

public class LiveExt extends ConversationExt {

    /**
     * Uses request code 100, the same code as every other extension shown.
     */
    @ExtContextMenuItem(title = "直播")
    public void sendRedPacket(View containerView, Conversation conversation){
        Intent intent;
        // 单选(可指定文件类型)
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code is ignored, and data is dereferenced without a null check.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String pathTemp = FileUtils.getPath(activity, uri);

            // An empty resolved path shows the toast and stops before any file is built.
            if (TextUtils.isEmpty(pathTemp)) {
                Toast.makeText(activity, "选择文件错误", Toast.LENGTH_SHORT).show();
                return;
            }
            int dotIndex = pathTemp.lastIndexOf(".");
            // The dot search spans the whole path, so "/a.b/c" yields ".b/c", which matches no
            // case and leaves -1.
            String fileExtension = dotIndex >= 0 ? pathTemp.substring(dotIndex) : "";
            File file = new File(pathTemp);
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
            // Codes 4 to 9 and -1 fall through with no matching case.
            switch (suffix) {
                case 0:
                case 1:
                case 2:
                case 3:
                    CompressHelper.getDefault(MainApp.getInstance()).compressToFile(file);
                    break;
            }
        }
    }

    @Override
    public String title(Context context) {
        // Hard-coded title rather than a string resource.
        return "直播";
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public int iconResId() {
        return R.mipmap.ic_func_live;
    }
}
