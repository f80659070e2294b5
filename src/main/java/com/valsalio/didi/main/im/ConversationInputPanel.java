/*
 * Binds the chat input layout with ButterKnife and switches among three modes: typed text with a
 * send button, an emoji grid, and a hold-to-talk recorder. A paged grid of conversation extensions
 * sits beside them. Sending, recording and extension binding use the fragment and MessageViewModel
 * given to init, so init must come before setupConversation, which resets the panel, sorts the
 * extensions and rebuilds their pager. startRecord fills mediaRecorder, audioFile and
 * recordStartTime. stopRecord releases the recorder and sends or deletes the file, and it is
 * reached by releasing the finger, a cancelled touch, the time limit or disableInput.
 */
package com.valsalio.didi.main.im;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.valsalio.didi.R;
import com.valsalio.didi.base.mvp.IView;
import com.valsalio.didi.config.Config;
import com.valsalio.didi.main.im.annotation.ExtContextMenuItem;
import com.valsalio.didi.main.im.extension.ConversationExt;
import com.valsalio.didi.main.im.fragments.ConversationFragment;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.MessageViewModel;
import com.valsalio.didi.main.im.message.TextMessageContent;
import com.valsalio.didi.main.im.message.extension.ConversationExtManager;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.permission.UsesPermission;
import com.valsalio.didi.view.KeyboardHeightFrameLayout;
import com.lqr.imagepicker.view.ViewPagerFixed;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The input under the chat: text with emoji, a hold-to-talk voice button, and the "more" panel of
 * conversation extensions. Shown disabled, with a reason, while the user may not send.
 */
public class ConversationInputPanel extends FrameLayout {
    private static final String TAG = "ConversationInputPanel";
    /**
     * Each page of the more panel holds up to 8 extensions in EXTS_PER_PAGE / 2 = 4 columns, which
     * makes two rows.
     */
    private static final int EXTS_PER_PAGE = 8;
    /**
     * Clips shorter than 1000 ms are deleted instead of sent, and a too-short toast is shown.
     */
    private static final long MIN_RECORD_MILLIS = 1000;
    /**
     * How far above the button a finger must move to cancel the recording, in pixels.
     */
    private static final int CANCEL_DISTANCE = 150;

    @BindView(R.id.inputContainerLinearLayout)
    LinearLayout inputContainerLinearLayout;
    @BindView(R.id.disableInputTipTextView)
    TextView disableInputTipTextView;
    @BindView(R.id.audioImageView)
    ImageView audioImageView;
    @BindView(R.id.audioButton)
    Button audioButton;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.emotionImageView)
    ImageView emotionImageView;
    @BindView(R.id.extImageView)
    ImageView extImageView;
    @BindView(R.id.sendButton)
    Button sendButton;
    @BindView(R.id.emotionContainerFrameLayout)
    KeyboardHeightFrameLayout emotionContainerFrameLayout;
    @BindView(R.id.extContainerContainerLayout)
    KeyboardHeightFrameLayout extContainerFrameLayout;
    @BindView(R.id.conversationExtViewPager)
    ViewPagerFixed extViewPager;
    @BindView(R.id.admin_tab)
    LinearLayout adminTab;
    @BindView(R.id.tv_new_dynamic)
    TextView tvNewDynamic;
    @BindView(R.id.tv_business_cooperation)
    TextView tvBusinessCooperation;
    @BindView(R.id.tv_help_center)
    TextView tvHelpCenter;

    /**
     * The fragment supplies the activity used for the microphone permission request and for the
     * audio upload callback.
     */
    private ConversationFragment fragment;
    private MessageViewModel messageViewModel;
    private Conversation conversation;
    /**
     * Positions in this sorted list are the indexes passed to onBind and used to route activity
     * results, so the order must stay the same from setupConversation until a result arrives.
     */
    private final List<ConversationExt> exts = new ArrayList<>();

    /**
     * This is non-null only while a recording is running. The touch handler and disableInput check
     * it before stopping.
     */
    private MediaRecorder mediaRecorder;
    private File audioFile;
    private long recordStartTime;
    /**
     * This is true while the finger is more than CANCEL_DISTANCE above the button. It decides
     * whether releasing the finger sends the clip or discards it.
     */
    private boolean recordCanceling;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is posted when recording starts and removed when it stops. If it fires, it ends the
     * recording at the maximum length and sends it.
     */
    private final Runnable recordLimit = () -> stopRecord(true);

    public ConversationInputPanel(Context context) {
        this(context, null);
    }

    public ConversationInputPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view before ButterKnife.bind, so the bound fields find
        // their views.
        LayoutInflater.from(context).inflate(R.layout.conversation_input_panel, this, true);
        ButterKnife.bind(this);
        setupEmotions();
        // Focusing or tapping the text field closes the emoji and more panels, so they do not stay
        // open together with the keyboard.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hidePanels();
            }
        });
        editText.setOnClickListener(v -> hidePanels());
        audioButton.setOnTouchListener(this::onAudioButtonTouch);
    }

    public void init(ConversationFragment fragment, MessageViewModel messageViewModel) {
        this.fragment = fragment;
        this.messageViewModel = messageViewModel;
    }

    public void setupConversation(Conversation conversation) {
        // Each new conversation starts with the panels closed, an empty draft and text mode.
        this.conversation = conversation;
        collapse();
        editText.setText("");
        showTextInput();
        boolean superAdmin = conversation.targetId == ChatManager.Instance().getSuperAdmin();
        // The row of shortcut tabs shows only in the chat whose target is the super admin account.
        adminTab.setVisibility(superAdmin ? VISIBLE : GONE);

        // The list is cleared first because setupConversation can run again for another
        // conversation.
        exts.clear();
        exts.addAll(ConversationExtManager.getInstance().getConversationExts(conversation));
        // highest priority first; equal ones keep their registration order
        Collections.sort(exts, (a, b) -> Integer.compare(b.priority(), a.priority()));
        for (int i = 0; i < exts.size(); i++) {
            // Each extension receives its position after sorting, which is the same index later
            // used to route its activity results.
            exts.get(i).onBind(fragment, messageViewModel, conversation, i);
        }
        // A fresh adapter makes the pager show the newly sorted list.
        extViewPager.setAdapter(new ExtPagerAdapter());
        extImageView.setVisibility(exts.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Hides the input and shows why the user may not send.
     */
    public void disableInput(String tip) {
        // Any recording in progress is discarded without being sent before the input is hidden.
        collapse();
        hideKeyboard();
        if (mediaRecorder != null) {
            stopRecord(false);
        }
        inputContainerLinearLayout.setVisibility(GONE);
        disableInputTipTextView.setVisibility(VISIBLE);
        disableInputTipTextView.setText(tip);
    }

    /**
     * Only the visibility is swapped back; the panels and the input mode stay as they were.
     */
    public void enableInput() {
        inputContainerLinearLayout.setVisibility(VISIBLE);
        disableInputTipTextView.setVisibility(GONE);
    }

    /**
     * Closes the emoji or "more" panel; false when neither was open.
     */
    public boolean collapse() {
        // This is read before hidePanels runs, so the result reflects the state before the call
        // and tells the caller whether anything was closed.
        boolean open = emotionContainerFrameLayout.getVisibility() == VISIBLE
                || extContainerFrameLayout.getVisibility() == VISIBLE;
        hidePanels();
        return open;
    }

    /**
     * Hands a result to the extension that asked for it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An index outside the list, whether negative or from a shorter list, is ignored, and no
        // extension receives the result.
        int index = ConversationExt.extIndex(requestCode);
        if (index >= 0 && index < exts.size()) {
            exts.get(index).dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    private void hidePanels() {
        emotionContainerFrameLayout.setVisibility(GONE);
        extContainerFrameLayout.setVisibility(GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showTextInput() {
        audioButton.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        audioImageView.setImageResource(android.R.drawable.ic_btn_speak_now);
        updateSendButton();
    }

    private void updateSendButton() {
        // The send button needs text mode and text that is not blank. For example, "  " trims to
        // empty, so send stays hidden and the more button shows if there are extensions.
        boolean hasText = editText.getVisibility() == VISIBLE && editText.getText().toString().trim().length() > 0;
        sendButton.setVisibility(hasText ? VISIBLE : GONE);
        extImageView.setVisibility(hasText || exts.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * Switches between typing and the hold-to-talk button; talking needs the microphone.
     */
    @OnClick(R.id.audioImageView)
    void showRecordPanel() {
        // A second tap while the hold-to-talk button is visible switches back to typing.
        if (audioButton.getVisibility() == VISIBLE) {
            showTextInput();
            editText.requestFocus();
            return;
        }
        // Without the permission, the mode switches only in onTrue after it is granted. A denial
        // leaves the panel in text mode.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            new UsesPermission(fragment.requireActivity(), Manifest.permission.RECORD_AUDIO) {
                @Override
                protected void onTrue(ArrayList<String> lowerPermissions) {
                    super.onTrue(lowerPermissions);
                    showAudioInput();
                }
            };
            return;
        }
        showAudioInput();
    }

    /**
     * The keyboard is hidden because the text field it served disappears.
     */
    private void showAudioInput() {
        hidePanels();
        hideKeyboard();
        editText.setVisibility(GONE);
        audioButton.setVisibility(VISIBLE);
        audioImageView.setImageResource(android.R.drawable.ic_menu_edit);
        updateSendButton();
    }

    @OnTextChanged(value = R.id.editText, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onInputTextChanged(CharSequence s, int start, int before, int count) {
        updateSendButton();
    }

    @OnTextChanged(value = R.id.editText, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterInputTextChanged(Editable editable) {
        // Text pasted with line breaks only at its end would send empty lines.
        if (editable.length() > 0 && editable.toString().trim().isEmpty()) {
            sendButton.setVisibility(GONE);
        }
    }

    @OnClick(R.id.emotionImageView)
    void onEmotionImageViewClick() {
        if (emotionContainerFrameLayout.getVisibility() == VISIBLE) {
            emotionContainerFrameLayout.setVisibility(GONE);
            return;
        }
        // An emoji is always inserted into the text, so voice mode switches back to text first.
        showTextInput();
        hideKeyboard();
        extContainerFrameLayout.setVisibility(GONE);
        emotionContainerFrameLayout.setVisibility(VISIBLE);
    }

    @OnClick(R.id.extImageView)
    void onExtImageViewClick() {
        if (extContainerFrameLayout.getVisibility() == VISIBLE) {
            extContainerFrameLayout.setVisibility(GONE);
            return;
        }
        hideKeyboard();
        emotionContainerFrameLayout.setVisibility(GONE);
        extContainerFrameLayout.setVisibility(VISIBLE);
    }

    @OnClick(R.id.sendButton)
    void sendMessage() {
        String text = editText.getText().toString();
        // Nothing is sent without a conversation or with blank text. Text that is not blank is
        // sent as typed, without trimming.
        if (conversation == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        messageViewModel.sendTextMsg(conversation, new TextMessageContent(text));
        // Clearing the field fires the text callbacks, which hide the send button again.
        editText.setText("");
    }

    /**
     * The tabs of the system account's chat send their label to it, which answers.
     */
    @OnClick({R.id.tv_new_dynamic, R.id.tv_business_cooperation, R.id.tv_help_center})
    void onViewClicked(View view) {
        // The tapped tab's label becomes the message text.
        if (conversation == null || !(view instanceof TextView)) {
            return;
        }
        messageViewModel.sendTextMsg(conversation, new TextMessageContent(((TextView) view).getText().toString()));
    }

    // ---------------------------------------------------------------- voice

    private boolean onAudioButtonTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN makes the following move and up events of the same gesture
        // come to this listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mediaRecorder != null) {
                    // getY is measured from the button's top edge and is negative above it. For
                    // example, y = -200 is below -150, so the clip is cancelled, while y = -100
                    // still sends.
                    boolean cancel = event.getY() < -CANCEL_DISTANCE;
                    // The button text changes only when the finger crosses the threshold, not on
                    // every move.
                    if (cancel != recordCanceling) {
                        recordCanceling = cancel;
                        audioButton.setText(cancel ? R.string.conv_release_to_cancel : R.string.conv_release_to_send);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mediaRecorder != null) {
                    stopRecord(!recordCanceling);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always discards the clip.
                if (mediaRecorder != null) {
                    stopRecord(false);
                }
                return true;
            default:
                return false;
        }
    }

    private void startRecord() {
        // A new press while recording, or before any conversation is set, is ignored.
        if (mediaRecorder != null || conversation == null) {
            return;
        }
        File dir = new File(Config.AUDIO_SAVE_DIR);
        // If the folder neither exists nor can be created, nothing records and the panel stays
        // idle.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        audioFile = new File(dir, "VOICE_" + System.currentTimeMillis() + ".m4a");
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The recorder uses 16 kHz sampling and AAC at 32 kbit/s in an MPEG-4 container.
            mediaRecorder.setAudioSamplingRate(16000);
            mediaRecorder.setAudioEncodingBitRate(32000);
            mediaRecorder.setOutputFile(audioFile.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // On any setup failure, the recorder is released and set to null so the panel counts
            // as not recording, and the partial file is removed.
            Log.e(TAG, "cannot record", e);
            mediaRecorder.release();
            mediaRecorder = null;
            audioFile.delete();
            return;
        }
        // elapsedRealtime is used because it keeps counting steadily even when the wall clock is
        // changed.
        recordStartTime = SystemClock.elapsedRealtime();
        recordCanceling = false;
        audioButton.setText(R.string.conv_release_to_send);
        // The maximum length is set in seconds and converted to milliseconds here.
        handler.postDelayed(recordLimit, Config.DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND * 1000L);
    }

    /**
     * Ends the recording; with send the clip goes out when it lasted long enough.
     */
    private void stopRecord(boolean send) {
        // The callback is removed first so the limit cannot fire again after a manual stop.
        handler.removeCallbacks(recordLimit);
        audioButton.setText(R.string.conv_hold_to_talk);
        // The duration is measured before stop() and release run.
        long duration = SystemClock.elapsedRealtime() - recordStartTime;
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet
            stopped = false;
        }
        // The recorder is released whether or not stop succeeded.
        mediaRecorder.release();
        mediaRecorder = null;
        if (send && stopped && duration >= MIN_RECORD_MILLIS) {
            // For example, 1499 ms rounds to 1 s and 1500 ms to 2 s. Math.max keeps the result at
            // least 1.
            int seconds = (int) Math.max(1, Math.round(duration / 1000.0));
            // The hosting activity is passed as the IView for the upload.
            messageViewModel.sendAudioFile(conversation, Uri.fromFile(audioFile), seconds, (IView) fragment.requireActivity());
            return;
        }
        // Here the file is dropped. The too-short toast appears whenever sending was intended,
        // including when stop failed.
        audioFile.delete();
        if (send) {
            Toast.makeText(getContext(), R.string.conv_record_too_short, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- emoji

    private void setupEmotions() {
        List<String> emotions = new ArrayList<>();
        // the emoticons block of Unicode
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            // Character.toChars turns each of these 80 code points into a surrogate pair, so every
            // grid item is a two-char string.
            emotions.add(new String(Character.toChars(codePoint)));
        }
        GridView gridView = findViewById(R.id.emotionGridView);
        gridView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.conversation_emotion_item, emotions));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // A selection index of -1, meaning no cursor, is clamped to 0. min and max handle a
            // reversed selection, so the emoji replaces the selected text or is inserted at the
            // cursor.
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emotions.get(position));
        });
    }

    // ---------------------------------------------------------------- "more" panel

    private void onExtClick(ConversationExt ext) {
        // Only the first public method annotated with ExtContextMenuItem is called, with this
        // panel and the conversation as its arguments. getMethods has no fixed order, so an
        // extension should mark only one method.
        for (Method method : ext.getClass().getMethods()) {
            if (method.isAnnotationPresent(ExtContextMenuItem.class)) {
                try {
                    method.invoke(ext, this, conversation);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "ext " + ext.getClass().getSimpleName(), e);
                }
                return;
            }
        }
    }

    private class ExtPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Ceiling division: 9 extensions give (9 + 7) / 8 = 2 pages, and 0 extensions give no
            // pages.
            return (exts.size() + EXTS_PER_PAGE - 1) / EXTS_PER_PAGE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int page) {
            // For example, page 1 of 9 extensions covers indexes 8 up to, but not including, 9, so
            // it holds one extension.
            List<ConversationExt> pageExts = exts.subList(page * EXTS_PER_PAGE, Math.min(exts.size(), (page + 1) * EXTS_PER_PAGE));
            GridView gridView = new GridView(container.getContext());
            gridView.setNumColumns(EXTS_PER_PAGE / 2);
            gridView.setAdapter(new ExtAdapter(pageExts));
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                hidePanels();
                // The panel closes before the extension runs, so any screen the extension opens is
                // not covered by the panel.
                onExtClick(pageExts.get(position));
            });
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private static class ExtAdapter extends BaseAdapter {
        private final List<ConversationExt> exts;

        ExtAdapter(List<ConversationExt> exts) {
            this.exts = exts;
        }

        @Override
        public int getCount() {
            return exts.size();
        }

        @Override
        public ConversationExt getItem(int position) {
            return exts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row keeps its layout but is refilled with this position's icon and
                // title.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_ext_item, parent, false);
            }
            ConversationExt ext = getItem(position);
            ((ImageView) convertView.findViewById(R.id.extIconImageView)).setImageResource(ext.iconResId());
            ((TextView) convertView.findViewById(R.id.extTitleTextView)).setText(ext.title(parent.getContext()));
            return convertView;
        }
    }
}
