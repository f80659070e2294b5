/*
 * Defines a game extension that opens the system picker for any openable content, with no mute or
 * permission check beforehand. On an OK result it resolves the picked path, classifies it by
 * extension with the same table as the file extension, and for image types only writes a
 * compressed copy through CompressHelper; no message is sent.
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

public class GameExt extends ConversationExt {

    @ExtContextMenuItem(title = "游戏")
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
        // Any OK result is processed whatever its request code, and data is assumed non-null.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // Path resolution here uses ucrop's FileUtils rather than the app's own utility.
            String pathTemp = FileUtils.getPath(activity, uri);

            if (TextUtils.isEmpty(pathTemp)) {
                Toast.makeText(activity, "选择文件错误", Toast.LENGTH_SHORT).show();
                return;
            }
            int dotIndex = pathTemp.lastIndexOf(".");
            // Matched case-sensitively from the last dot of the full path: "clip.mp4" yields
            // ".mp4" and code 8, and a dotless path yields "" and stays -1.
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
            // Only codes 0 to 3 lead anywhere; video codes and -1 end the method with no further
            // step.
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
        // Title is a fixed string, not a string resource, so it is not localised.
        return "游戏";
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public int iconResId() {
        return R.mipmap.ic_func_game;
    }
}
