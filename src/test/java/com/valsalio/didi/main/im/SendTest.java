/*
 * Exercises the chat screen's send paths against the stub server. Texts are typed and sent, media
 * entries are opened through ext and answered as the picker, camera screen or file chooser would
 * answer, and the voice button is held with touch events. Each test then reads back what the
 * server stored: the ciphertext (RSA with the friend's key for single chats, AES keyed by the
 * group id for groups), the message type and body fields, and the row's MessageStatus on screen.
 * Other tests cover refusal and retry for a non-friend, and the muting and picture rules that stop
 * a group member from sending.
 */
package com.valsalio.didi.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.valsalio.didi.R;
import com.valsalio.didi.db.ChatHistoryTable;
import com.valsalio.didi.main.im.media.TakePhotoActivity;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.main.im.message.MessageViewModel;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.AESUtil;
import com.valsalio.didi.utils.RSAUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sending from the chat screen: text (encrypted per kind of chat), media after their upload, and the rules on who may send. */
public class SendTest extends ImTest {

    /**
     * Sets the input text and clicks send; ReceiveTest sends through it too.
     */
    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.editText)).setText(text);
        a.findViewById(R.id.sendButton).performClick();
    }

    /**
     * Writes a 400 by 300 PNG into the cache directory; 400 is the width the album test expects in
     * the message body.
     */
    static File picture(String name) throws IOException {
        File png = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Answers the activity the chat started for a result, as the other app or screen would. */
    static void answer(Activity a, Intent data) {
        // Takes the activity started for result and answers it with RESULT_OK and the given data;
        // receiveResult needs that same Intent. If nothing was started for result, asked is null
        // and the next line throws.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    /**
     * The msgBody of the newest message the server holds between the two users.
     */
    JsonObject lastSent(User from, User to) {
        return last(chat(from, to)).getAsJsonObject("msgBody");
    }

    /** Single chat: the text goes out RSA-encrypted with the friend's key, shows as sent and stays readable. */
    @Test
    public void textToAFriendIsEncryptedWithHisKey() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        ConversationActivity a = openChat(bob);
        // Waits for the single row the new friend's chat shows, so the typed text becomes the last
        // row.
        await(() -> messages(a).getItemCount() == 1);
        type(a, "hello bob");

        await(() -> lastIs(a, MessageStatus.Sent));
        String sent = lastSent(alice, bob).get("text").getAsString();
        assertNotEquals("hello bob", sent);
        // Only bob's private key, kept on his stub account under testPrivateKey, reads the
        // ciphertext, which shows his public key was used.
        assertEquals("hello bob", RSAUtil.decryptByPrivateKey(sent, (String) bob.extra.get("testPrivateKey")));
        assertEquals("hello bob", text(a, messages(a).getItemCount() - 1, R.id.contentTextView));
        // After a send the input box is cleared.
        assertEquals("", ((EditText) a.findViewById(R.id.editText)).getText().toString());
    }

    /** Group chat: the text goes out AES-encrypted with the group id as the key. */
    @Test
    public void textToAGroupIsEncryptedWithTheGroupId() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        // The group chat is opened directly from its type, name and group id, which must parse as
        // a long.
        ConversationActivity a = open(new Conversation(Conversation.ConversationType.Group, "Hikers", Long.parseLong(gid), ""));
        await(() -> messages(a).getItemCount() == 1);
        type(a, "hello all");

        await(() -> lastIs(a, MessageStatus.Sent));
        // The group's stored messages come from queryGroupMsgs; the text of the last one is the
        // AES ciphertext.
        String sent = last(call(alice, "chat/chat/group/queryGroupMsgs", Map.of("targetId", gid)).getAsJsonArray())
                .getAsJsonObject("msgBody").get("text").getAsString();
        assertNotEquals("hello all", sent);
        assertEquals("hello all", AESUtil.decrypt(sent, gid));
    }

    /** The server refuses a text to someone who is no friend: the row shows the failure; a tap on it sends again. */
    @Test
    public void refusedTextIsMarkedFailedAndSentAgainOnATap() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        ConversationActivity a = openChat(bob);
        type(a, "are you there");

        // Without a friendship the server refuses, the row ends as Send_Failure, and its error
        // layout is shown for a retry.
        await(() -> lastIs(a, MessageStatus.Send_Failure));
        int position = messages(a).getItemCount() - 1;
        View retry = row(a, position).itemView.findViewById(R.id.errorLinearLayout);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Making them friends before the tap lets the retry succeed.
        befriend(alice, bob);
        retry.performClick();
        // Advancing the main looper's clock by 1.5 seconds runs any tasks posted with a delay up
        // to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> lastIs(a, MessageStatus.Sent));
        assertEquals("are you there", RSAUtil.decryptByPrivateKey(lastSent(alice, bob).get("text").getAsString(), (String) bob.extra.get("testPrivateKey")));
        // The count is unchanged: the retry resends the failed row instead of adding a new one.
        assertEquals(position + 1, messages(a).getItemCount());
    }

    /** Texts the server refused stay stored, each in its own row. */
    @Test
    public void refusedTextsAreAllKept() {
        signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        ConversationActivity a = openChat(bob);
        type(a, "are you there");
        await(() -> lastIs(a, MessageStatus.Send_Failure));
        type(a, "hello?");
        // Both refused texts keep separate rows, and each is found in the stored history by its
        // own msgUuid.
        await(() -> messages(a).getItemCount() == 2 && lastIs(a, MessageStatus.Send_Failure));
        ChatHistoryTable stored = ChatHistoryTable.getInstance(app());
        assertEquals("are you there", stored.findText(bob.userId, messages(a).getItem(0).message.msgUuid));
        assertEquals("hello?", stored.findText(bob.userId, messages(a).getItem(1).message.msgUuid));
    }

    /** A member the owner muted, or any member while the whole group is muted, sees why instead of the input. */
    @Test
    public void mutedMembersCannotSend() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn("alice@example.com");
        String gid = group(bob, "Hikers");
        call(alice, "contracts/api/group/addGroupByQr", Map.of("groupId", gid));
        // Bob, who created the group, mutes only alice with forbiddenWordsStatus 1; the tip then
        // replaces the input container.
        call(bob, "contracts/api/group/updateGroupPersonalInfo", Map.of("groupId", gid, "userId", alice.userId, "forbiddenWordsStatus", "1"));
        ConversationActivity a = open(new Conversation(Conversation.ConversationType.Group, "Hikers", Long.parseLong(gid), ""));
        TextView tip = a.findViewById(R.id.disableInputTipTextView);

        await(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.conv_you_are_muted), tip.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.inputContainerLinearLayout).getVisibility());

        // Her own mute is lifted and the whole group is muted instead; a newly opened chat then
        // shows the conv_all_muted tip.
        call(bob, "contracts/api/group/updateGroupPersonalInfo", Map.of("groupId", gid, "userId", alice.userId, "forbiddenWordsStatus", "0"));
        call(bob, "contracts/api/group/setGroupBase", Map.of("id", gid, "forbiddenWordsStatus", "1"));
        ConversationActivity again = open(new Conversation(Conversation.ConversationType.Group, "Hikers", Long.parseLong(gid), ""));
        TextView tip2 = again.findViewById(R.id.disableInputTipTextView);
        await(() -> again.getString(R.string.conv_all_muted).equals(tip2.getText().toString()) && tip2.getVisibility() == View.VISIBLE);
    }

    /** Album: the picked picture is uploaded with its thumbnail, then sent as an image message. */
    @Test
    public void pickedPictureIsUploadedThenSent() throws IOException {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        ConversationActivity a = openChat(bob);
        // ext opens the album entry; answer returns one picked ImageItem as the picker's result.
        ext(a, R.string.album);
        ArrayList<ImageItem> picked = new ArrayList<>(List.of(new ImageItem(picture("view.png").getPath())));
        answer(a, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));

        await(() -> chat(alice, bob).size() == 2);
        JsonObject body = lastSent(alice, bob);
        // An image is expected as msgType 2, with the width of the 400-pixel picture and different
        // ids for the full picture and its thumbnail, each uploaded separately.
        assertEquals(2, last(chat(alice, bob)).get("msgType").getAsInt());
        assertEquals(400, body.get("width").getAsInt());
        assertNotEquals(body.get("mediaId").getAsString(), body.get("mediaCondenseId").getAsString());
        await(() -> lastIs(a, MessageStatus.Sent));
    }

    /** Camera: the photo taken comes back from the capture screen and is sent as an image. */
    @Test
    public void photoFromTheCameraIsSent() throws IOException {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        // Camera and audio permissions are granted first so that the camera entry starts
        // TakePhotoActivity.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConversationActivity a = openChat(bob);
        ext(a, R.string.camera);
        // idle lets the entry's click start the capture screen before it is looked up.
        idle();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The capture screen (the camera is the boundary here) answers with its file.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", picture("shot.png").getPath()).putExtra("take_photo", true));

        await(() -> chat(alice, bob).size() == 2);
        assertEquals(2, last(chat(alice, bob)).get("msgType").getAsInt());
    }

    /** File: the picked document is uploaded and sent as a file message with its name; a video goes as a video. */
    @Test
    public void pickedFilesAreUploadedThenSentByTheirKind() throws IOException {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        // Storage permissions let the file entry open its chooser; answer then returns the
        // document as a file Uri.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConversationActivity a = openChat(bob);
        File doc = new File(app().getCacheDir(), "notes.txt");
        Files.write(doc.toPath(), "bring water".getBytes());
        ext(a, R.string.file);
        idle();
        answer(a, new Intent().setData(Uri.fromFile(doc)));

        await(() -> chat(alice, bob).size() == 2);
        // A .txt file is expected as msgType 6, with its file name in fname.
        assertEquals(6, last(chat(alice, bob)).get("msgType").getAsInt());
        assertEquals("notes.txt", lastSent(alice, bob).get("fname").getAsString());

        File clip = new File(app().getCacheDir(), "trail.mp4");
        // trail.mp4 holding these eight bytes is expected as msgType 10, the third message on the
        // server.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ext(a, R.string.file);
        idle();
        answer(a, new Intent().setData(Uri.fromFile(clip)));
        await(() -> chat(alice, bob).size() == 3);
        assertEquals(10, last(chat(alice, bob)).get("msgType").getAsInt());
    }

    /** Voice: held for two seconds, the clip is uploaded and sent with its length. */
    @Test
    public void heldVoiceClipIsUploadedThenSent() throws Exception {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConversationActivity a = openChat(bob);
        // The audio icon switches the panel to the hold button; pressing it at (10, 10) begins the
        // hold.
        a.findViewById(R.id.audioImageView).performClick();
        View hold = a.findViewById(R.id.audioButton);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The microphone is the boundary: the clip it would have written.
        java.lang.reflect.Field clip = ConversationInputPanel.class.getDeclaredField("audioFile");
        clip.setAccessible(true);
        Files.write(((File) clip.get(a.findViewById(R.id.inputPanelFrameLayout))).toPath(), new byte[]{1, 2, 3, 4});
        // Two seconds of looper time between press and release is the hold the test expects back
        // as duration 2, with msgType 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        await(() -> chat(alice, bob).size() == 2);
        assertEquals(9, last(chat(alice, bob)).get("msgType").getAsInt());
        assertEquals(2, lastSent(alice, bob).get("duration").getAsInt());
    }

    /** While a group forbids pictures, the album and camera entries of a plain member open nothing. */
    @Test
    public void pictureEntriesOpenNothingWhenTheGroupForbidsPictures() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn("alice@example.com");
        String gid = group(bob, "Hikers");
        call(alice, "contracts/api/group/addGroupByQr", Map.of("groupId", gid));
        call(bob, "contracts/api/group/setGroupBase", Map.of("id", gid, "sendPicturesStatus", "1"));
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConversationActivity a = open(new Conversation(Conversation.ConversationType.Group, "Hikers", Long.parseLong(gid), ""));
        // Gets the MessageViewModel from the conversation fragment's store, so the test reads the
        // same disable-image state the screen uses.
        MessageViewModel vm = new ViewModelProvider(a.getConversationFragment()).get(MessageViewModel.class);
        // Waits until the group's picture rule reaches the view model as 1 before trying the
        // entries.
        await(() -> Integer.valueOf(1).equals(vm.getDisableSendIMGLive().getValue()));
        ext(a, R.string.album);
        ext(a, R.string.camera);

        // Neither entry started an activity for result.
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
    }
}
