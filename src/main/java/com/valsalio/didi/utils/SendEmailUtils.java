/*
 * Opens the device's mail apps through intents filled with fixed recipients, subject and body,
 * using one lazily created shared instance. sendEmail uses a mailto URI. The other two methods
 * send one or two image files from the root of external storage through a chooser. Attachments are
 * content URIs from FileUtils.getUriForFile, and read permission on them is granted to the app
 * that handles the intent.
 */
package com.valsalio.didi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendEmailUtils {

    private static SendEmailUtils instance;

    private SendEmailUtils() {
    }

    public static SendEmailUtils getInstance() {
        // Holding the class lock while checking and creating means two threads calling at once
        // still get one instance.
        synchronized (SendEmailUtils.class) {
            if (instance == null) {
                instance = new SendEmailUtils();
            }
        }
        return instance;
    }

    // 测试打开系统邮箱并将发送的标题和内容自动填充到邮箱，并发送邮件
    public void sendEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto: URI with ACTION_SENDTO matches email apps only; recipients come from
        // EXTRA_EMAIL rather than the URI.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "tester@mail.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "别紧张，这仅仅是一个测试！");
        intent.putExtra(Intent.EXTRA_TEXT, "测试打开系统邮箱并将发送的标题和内容自动填充到邮箱，并发送邮件，");
        // startActivity throws ActivityNotFoundException when no app handles the intent.
        context.startActivity(intent);
    }

    public void sendEmailDuo(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);

        String[] tos = { "recipient1@mail.example" };
        String[] ccs = { "recipient2@mail.example" };
        String[] bcc = { "recipient3@mail.example" };

        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_CC, ccs);
        intent.putExtra(Intent.EXTRA_BCC, bcc);
        intent.putExtra(Intent.EXTRA_TEXT, "邮件内容");
        intent.putExtra(Intent.EXTRA_SUBJECT, "邮件标题");
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(context,
                new File(Environment.getExternalStorageDirectory(), "a.jpg")));
        // Without this flag the chosen mail app could not open the content URI it receives in
        // EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");

        // The second setType replaces the first, so the intent carries message/rfc822 and the
        // chooser lists apps that take that type.
        intent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    public void sendFujian(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        String[] tos = { "recipient@mail.example" };
        String[] ccs = { "recipient@mail.example" };
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_CC, ccs);
        intent.putExtra(Intent.EXTRA_TEXT, "body");
        intent.putExtra(Intent.EXTRA_SUBJECT, "subject");

        List<Uri> attachments = new ArrayList<>();
        attachments.add(FileUtils.getUriForFile(context,
                new File(Environment.getExternalStorageDirectory(), "a.jpg")));
        attachments.add(FileUtils.getUriForFile(context,
                new File(Environment.getExternalStorageDirectory(), "b.jpg")));
        // putParcelableArrayListExtra accepts only an ArrayList, so the list is copied into one.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(attachments));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setType("image/*");

        intent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

}
