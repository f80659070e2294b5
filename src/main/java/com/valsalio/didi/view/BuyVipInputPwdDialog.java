/*
 * Centered VIP payment confirmation dialog: it shows the level and days, the amount, currency and
 * pay type, and collects a password through PwdEditText. The confirm button hands this dialog and
 * the trimmed password to OnBtnConfirmListener, which decides what happens next, while the close
 * button is the only dismissal done here. The confirm button is turned on by PwdEditText's
 * input-finished callback and turned off by any text edit.
 */
package com.valsalio.didi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valsalio.didi.R;

public class BuyVipInputPwdDialog extends Dialog {
    private Context mContext;
    private OnBtnConfirmListener onBtnConfirmListener;

    /**
     * These defaults are replaced by the constructor arguments before initView reads them.
     */
    private int level = 1;
    private String currency = "";
    private String amount = "";
    private String levelId = "";
    private String days = "";
    private String payType = "";


    public BuyVipInputPwdDialog(Context context, int level, String days, String amount, String currency, String payType, OnBtnConfirmListener onBtnConfirmListener) {
        super(context, R.style.Dialog_normal);
        mContext = context;
        this.level = level;
        this.days = days;
        this.amount = amount;
        this.currency = currency;
        this.payType = payType;
        this.onBtnConfirmListener = onBtnConfirmListener;
        initView();
    }

    private void setWindowShow() {
        Window window = this.getWindow();
        if(window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            Display d = window.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
            Point point = new Point();
            d.getSize(point);
            // 90% of the display width, e.g. 1080px gives 972px; the height wraps the content.
            lp.width = (int) (point.x * 0.9F);    //宽度为屏幕0.9
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private void initView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_buy_vip_input_fund_pwd, null);
        setContentView(inflate);
        setWindowShow();
        // Taps outside the dialog do not cancel it, so a half-typed password is not lost by a
        // stray touch.
        setCanceledOnTouchOutside(false);
        TextView tvOpenDayType = findViewById(R.id.tv_open_day_type);
        // The level number fills the open_vip format, followed by "/" and the days with the
        // localized day word, e.g. days "30" yields "…/30" plus that word.
        tvOpenDayType.setText(String.format(mContext.getString(R.string.open_vip), level) + "/" + days + mContext.getString(R.string.day));
        TextView tvNumber = findViewById(R.id.tv_buy_number);
        tvNumber.setText(amount);
        TextView tvCurrency = findViewById(R.id.tv_buy_currency);
        tvCurrency.setText(currency);
        TextView tvPayType = findViewById(R.id.tv_pay_type);
        tvPayType.setText(payType);

        PwdEditText pwdEditText = findViewById(R.id.pet_pwd);
        inflate.findViewById(R.id.img_btn_close).setOnClickListener(v -> dismiss());
        Button btnConfirmPay = findViewById(R.id.btn_confirm_pay);
        // The dialog itself is passed so the listener can dismiss it or keep it open after
        // checking the password; surrounding whitespace is trimmed before handing it over.
        btnConfirmPay.setOnClickListener(v -> onBtnConfirmListener.onBtnConfirm(this, pwdEditText.getText().toString().trim()));

        pwdEditText.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinish(String pwd) {
                // The confirm button is enabled once input finishes and is disabled again whenever
                // the text changes.
                btnConfirmPay.setEnabled(true);
            }
        });
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Disabling happens on every edit, including deletions, so a completed password
                // that is then shortened leaves confirm off until input finishes again.
                btnConfirmPay.setEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Implementers receive the dialog and the entered password and are responsible for dismissing
     * the dialog, because confirming does not close it.
     */
    public interface OnBtnConfirmListener {
        void onBtnConfirm(Dialog dialog, String userPwd);
    }
}
