/*
 * Builds the app's storage paths once, when the interface is first initialized: each directory is
 * the app's private files directory plus a fixed wsc subfolder.
 */
package com.valsalio.didi.config;

import com.valsalio.didi.app.MainApp;

public interface Config {
    String fileSaveDir = MainApp.getInstance().getFilesDir().getPath();
    //视频文件存储路径
    String VIDEO_SAVE_DIR = fileSaveDir + "/wsc/video";
    //音频文件存储路径
    String AUDIO_SAVE_DIR = fileSaveDir + "/wsc/audio";
    //照片文件存储路径
    String PHOTO_SAVE_DIR = fileSaveDir + "/wsc/photo";
    //文件存储路径
    String FILE_SAVE_DIR = fileSaveDir + "/wsc/file";
    //  默认最大音频录制时长为120秒
    int DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND = 120;
}
