package com.valsalio.didi.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.media.DownloadManager;
import com.valsalio.didi.utils.FileUtils;

import java.io.File;

/**
 * Downloads the app update with a progress bar, then hands the package to the system installer.
 * A forced update cannot be cancelled: the dialog stays until the download ends, and on failure
 * it offers only a retry.
 */
public class DownloadDialog extends Dialog {

    private static final String APK_NAME = "update.apk";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView tvPercent;
    private final TextView tvFailed;
    private final Button btnCancel;
    private final Button btnRetry;
    private boolean force;
    private boolean cancelled;
    private String url;

    public DownloadDialog(Context context) {
        super(context, R.style.DialogStyleTransparent);
        setContentView(R.layout.dialog_views_download);
        progressBar = findViewById(R.id.pb_views_download);
        tvPercent = findViewById(R.id.tv_views_download_percent);
        tvFailed = findViewById(R.id.tv_views_download_failed);
        btnCancel = findViewById(R.id.btn_views_download_cancel);
        btnRetry = findViewById(R.id.btn_views_download_retry);
        btnCancel.setOnClickListener(v -> {
            // The running download cannot be stopped; its result is just ignored.
            cancelled = true;
            dismiss();
        });
        btnRetry.setOnClickListener(v -> download(url));
        setCanceledOnTouchOutside(false);
        isForce(false);
    }

    /**
     * A forced update hides the cancel button and ignores the back key.
     */
    public void isForce(boolean force) {
        this.force = force;
        setCancelable(!force);
        btnCancel.setVisibility(force ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the dialog and downloads url into the app's download folder.
     */
    public void download(String url) {
        this.url = url;
        cancelled = false;
        progressBar.setProgress(0);
        tvPercent.setText("0%");
        tvFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        if (!isShowing()) {
            show();
        }
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), "download");
        }
        DownloadManager.get().download(url, dir.getAbsolutePath(), APK_NAME, new DownloadManager.OnDownloadListener() {
            @Override
            public void onSuccess(File file) {
                mainHandler.post(() -> {
                    if (cancelled) return;
                    progressBar.setProgress(100);
                    tvPercent.setText("100%");
                    dismiss();
                    install(file);
                });
            }

            @Override
            public void onProgress(int progress) {
                mainHandler.post(() -> {
                    progressBar.setProgress(progress);
                    tvPercent.setText(progress + "%");
                });
            }

            @Override
            public void onFail() {
                mainHandler.post(() -> {
                    if (cancelled) return;
                    tvFailed.setVisibility(View.VISIBLE);
                    btnRetry.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    private void install(File apk) {
        Context context = getContext();
        Uri uri = FileUtils.getUriForFile(context, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installer: show the failure so that the user can retry or leave.
            show();
            tvFailed.setVisibility(View.VISIBLE);
            btnRetry.setVisibility(View.VISIBLE);
        }
    }
}
