/*
 * Binds a ConversationInputPanel's view fields and event handlers to views found under a source
 * view, and undoes that binding in unbind. The constructor looks up each required view by id,
 * casts it and stores it in the target's field. Clickable views get a debouncing click listener
 * that forwards to a target method, and the edit text gets a TextWatcher forwarding two of its
 * callbacks. The binding keeps its own reference to each view that got a listener, plus the
 * watcher, so unbind can detach them after clearing the target's fields. unbind works only once,
 * because the first call clears target and any later call throws.
 */
package com.valsalio.didi.main.im;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;
import com.valsalio.didi.view.KeyboardHeightFrameLayout;
import com.lqr.imagepicker.view.ViewPagerFixed;

public class ConversationInputPanel_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses a null value here to detect that
   * the bindings were already cleared.
   */
  private ConversationInputPanel target;

  /**
   * Kept alongside the target's field because unbind nulls that field before it removes the click
   * listener.
   */
  private View audioImageViewRef;

  private View editTextRef;

  /**
   * Held because removeTextChangedListener needs the exact instance that was added.
   */
  private TextWatcher editTextWatcher;

  private View emotionImageViewRef;

  private View extImageViewRef;

  private View sendButtonRef;

  private View tvNewDynamicRef;

  private View tvBusinessCooperationRef;

  private View tvHelpCenterRef;

  public ConversationInputPanel_ViewBinding(ConversationInputPanel target) {
    // Searches the panel itself, so the panel must already contain every id looked up below.
    this(target, target);
  }

  public ConversationInputPanel_ViewBinding(final ConversationInputPanel target, View source) {
    this.target = target;

    View view;
    // Utils fails with an exception naming this field if the id is absent or the view is of
    // another type, so each view in this constructor is mandatory in the layout.
    target.inputContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.inputContainerLinearLayout, "field 'inputContainerLinearLayout'", LinearLayout.class);
    target.disableInputTipTextView = Utils.findRequiredViewAsType(source, R.id.disableInputTipTextView, "field 'disableInputTipTextView'", TextView.class);
    // Found as a plain View first and cast separately, so the same reference can carry the click
    // listener; the text names both the field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.audioImageView, "field 'audioImageView' and method 'showRecordPanel'");
    target.audioImageView = Utils.castView(view, R.id.audioImageView, "field 'audioImageView'", ImageView.class);
    audioImageViewRef = view;
    // The debouncing listener drops a click that arrives before an earlier click's re-enable has
    // run on the main thread, so a fast double tap calls showRecordPanel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRecordPanel();
      }
    });
    target.audioButton = Utils.findRequiredViewAsType(source, R.id.audioButton, "field 'audioButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.editText, "field 'editText', method 'onInputTextChanged', and method 'afterInputTextChanged'");
    target.editText = Utils.castView(view, R.id.editText, "field 'editText'", EditText.class);
    editTextRef = view;
    // beforeTextChanged stays empty because the panel handles only onTextChanged and
    // afterTextChanged; all four arguments are passed through unchanged.
    editTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onInputTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterInputTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(editTextWatcher);
    view = Utils.findRequiredView(source, R.id.emotionImageView, "field 'emotionImageView' and method 'onEmotionImageViewClick'");
    target.emotionImageView = Utils.castView(view, R.id.emotionImageView, "field 'emotionImageView'", ImageView.class);
    emotionImageViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmotionImageViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.extImageView, "field 'extImageView' and method 'onExtImageViewClick'");
    target.extImageView = Utils.castView(view, R.id.extImageView, "field 'extImageView'", ImageView.class);
    extImageViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExtImageViewClick();
      }
    });
    // Clicks are debounced here too, which keeps a double tap from calling sendMessage twice in
    // quick succession.
    view = Utils.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'sendMessage'");
    target.sendButton = Utils.castView(view, R.id.sendButton, "field 'sendButton'", Button.class);
    sendButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage();
      }
    });
    target.emotionContainerFrameLayout = Utils.findRequiredViewAsType(source, R.id.emotionContainerFrameLayout, "field 'emotionContainerFrameLayout'", KeyboardHeightFrameLayout.class);
    target.extContainerFrameLayout = Utils.findRequiredViewAsType(source, R.id.extContainerContainerLayout, "field 'extContainerFrameLayout'", KeyboardHeightFrameLayout.class);
    target.extViewPager = Utils.findRequiredViewAsType(source, R.id.conversationExtViewPager, "field 'extViewPager'", ViewPagerFixed.class);
    target.adminTab = Utils.findRequiredViewAsType(source, R.id.admin_tab, "field 'adminTab'", LinearLayout.class);
    // tvNewDynamic, tvBusinessCooperation and tvHelpCenter share one handler, which gets the
    // clicked view so it can tell the three apart.
    view = Utils.findRequiredView(source, R.id.tv_new_dynamic, "field 'tvNewDynamic' and method 'onViewClicked'");
    target.tvNewDynamic = Utils.castView(view, R.id.tv_new_dynamic, "field 'tvNewDynamic'", TextView.class);
    tvNewDynamicRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_business_cooperation, "field 'tvBusinessCooperation' and method 'onViewClicked'");
    target.tvBusinessCooperation = Utils.castView(view, R.id.tv_business_cooperation, "field 'tvBusinessCooperation'", TextView.class);
    tvBusinessCooperationRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_help_center, "field 'tvHelpCenter' and method 'onViewClicked'");
    target.tvHelpCenter = Utils.castView(view, R.id.tv_help_center, "field 'tvHelpCenter'", TextView.class);
    tvHelpCenterRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConversationInputPanel target = this.target;
    // A second unbind call lands here, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so even if a later step fails, a repeat call still reports that bindings are
    // cleared.
    this.target = null;

    // Nulling the panel's fields drops its references to views it no longer owns.
    target.inputContainerLinearLayout = null;
    target.disableInputTipTextView = null;
    target.audioImageView = null;
    target.audioButton = null;
    target.editText = null;
    target.emotionImageView = null;
    target.extImageView = null;
    target.sendButton = null;
    target.emotionContainerFrameLayout = null;
    target.extContainerFrameLayout = null;
    target.extViewPager = null;
    target.adminTab = null;
    target.tvNewDynamic = null;
    target.tvBusinessCooperation = null;
    target.tvHelpCenter = null;

    // Listeners are removed through the binding's own references, because the target's fields were
    // already nulled above.
    audioImageViewRef.setOnClickListener(null);
    audioImageViewRef = null;
    ((TextView) editTextRef).removeTextChangedListener(editTextWatcher);
    // The watcher was removed from editTextRef before either reference is nulled; nulling first
    // would leave the watcher attached.
    editTextWatcher = null;
    editTextRef = null;
    emotionImageViewRef.setOnClickListener(null);
    emotionImageViewRef = null;
    extImageViewRef.setOnClickListener(null);
    extImageViewRef = null;
    sendButtonRef.setOnClickListener(null);
    sendButtonRef = null;
    tvNewDynamicRef.setOnClickListener(null);
    tvNewDynamicRef = null;
    tvBusinessCooperationRef.setOnClickListener(null);
    tvBusinessCooperationRef = null;
    tvHelpCenterRef.setOnClickListener(null);
    tvHelpCenterRef = null;
  }
}
