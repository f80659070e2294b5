/*
 * Defines a vote extension that opens the system picker for any openable content as soon as it is
 * tapped, with no mute or permission gate. On an OK result the picked path is resolved with
 * ucrop's FileUtils and mapped by extension to the same 0-to-9 codes as the file extension; image
 * codes produce a compressed copy via CompressHelper, and no message is sent for any type.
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

public class VoteExt extends ConversationExt {

    /**
     * Request code 100; nothing is checked before the picker opens.
     */
    @ExtContextMenuItem(title = "投票")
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
        // All OK results are handled regardless of request code, and data is read without a null
        // check.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String pathTemp = FileUtils.getPath(activity, uri);

            if (TextUtils.isEmpty(pathTemp)) {
                Toast.makeText(activity, "选择文件错误", Toast.LENGTH_SHORT).show();
                return;
            }
            int dotIndex = pathTemp.lastIndexOf(".");
            // Case-sensitive and from the last dot: "photo.png" gives ".png" and code 0, while
            // "photo.PNG" matches nothing and keeps -1.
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
            // Only image codes 0 to 3 have a case; videos and unmatched files end here.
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
        // Fixed title string, not taken from resources.
        return "投票";
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public int iconResId() {
        return R.mipmap.ic_func_vote;
    }
}
