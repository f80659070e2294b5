package com.valsalio.didi.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.valsalio.didi.R;

/**
 * Asks for the 6-digit Google Authenticator code. OK is enabled once six digits are in and hands
 * the code to BtnSureOnClick; the dialog stays open until the caller's check succeeds and calls
 * setOnDismiss.
 */
public class GoogleVerAlertDialog extends Dialog {

    private static final int CODE_LENGTH = 6;

    public interface BtnSureOnClick {
        void sure(String googleValidCode);
    }

    private final EditText etCode;

    public GoogleVerAlertDialog(Context context, BtnSureOnClick btnSureOnClick) {
        super(context, R.style.DialogStyleTransparent);
        setContentView(R.layout.dialog_views_google_ver);
        etCode = findViewById(R.id.et_views_google_code);
        Button btnSure = findViewById(R.id.btn_views_google_sure);
        findViewById(R.id.btn_views_google_cancel).setOnClickListener(v -> setOnDismiss());
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                btnSure.setEnabled(s.length() == CODE_LENGTH);
            }
        });
        btnSure.setOnClickListener(v -> {
            if (btnSureOnClick != null) {
                btnSureOnClick.sure(etCode.getText().toString());
            }
        });
    }

    /**
     * Clears the code and closes the dialog.
     */
    public void setOnDismiss() {
        etCode.setText("");
        dismiss();
    }
}
