/*
 * Full-screen activity that shows a long text from the "content" extra so it can be selected and
 * copied, closing on a short tap. showText starts it with slide animations, and onCreate removes
 * the title and status bar, finds the text view and fills it. A touch listener on the text view
 * times each press: a release under 800 ms either clears an active selection by resetting the text
 * or closes the activity. Touches that reach onTouchEvent use flag to alternate between clearing a
 * selection and closing.
 */
package com.valsalio.didi.main.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsalio.didi.R;

public class CopyBigTextActivity extends Activity {

    private TextView mTvBigText;
    /**
     * Only onTouchEvent reads it: 0 means the next down or up may close the activity, and any
     * other value means the previous event cleared a selection.
     */
    int flag = 0; //为单击操作，使用标记的方式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must be called before setContentView, or Android throws.
        setContentView(R.layout.copy_big_text_activity);
        //去除顶部通知栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
        initData();

    }


    public void initView() {
        mTvBigText = (TextView) findViewById(R.id.tv_big_text);
        mTvBigText.setOnTouchListener(new View.OnTouchListener() {
            // Holds the time of the latest ACTION_DOWN for this listener only.
            private long mDownTime; //控制单击事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: down at 1000 ms and up at 1500 ms gives 500, a tap; up at 2000
                        // ms gives 1000, a long press, which does nothing here so the selection
                        // stays.
                        if(System.currentTimeMillis()-mDownTime < 800){ //单击处理
                            if (mTvBigText.hasSelection()){ //拥有文本选择项的焦点
                                // Setting the same text again as a plain String drops the current
                                // selection.
                                mTvBigText.setText(mTvBigText.getText().toString());
                            }else { //没有文本选择项的焦点
                                closeByAni();
                            }
                        }
                        break;
                }
                // Returning false lets the TextView still handle the touch itself, so long-press
                // selection keeps working.
                return false;
            }
        });
    }

    public void initData() {
        // An absent extra gives null, which leaves the text view empty.
        String bigText = getIntent().getStringExtra("content");
        mTvBigText.setText(bigText);
    }

    @Override
    protected void onStart() {
        overridePendingTransition(R.anim.activity_push_left_in, R.anim.acitivty_push_right_out);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    //触屏模式下有效
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       //有文本选择事件或单击事件
        if(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP){
            // Moves and other actions are consumed without closing or changing flag.
            return true;
        }
        // Example: a down with a selection clears it and sets flag to 1, the following up resets
        // flag to 0, and the next down with no selection closes the activity.
        if(mTvBigText.hasSelection() && flag ==0){ //拥有文本选择项的焦点
            mTvBigText.setText(mTvBigText.getText().toString());
            flag++;
        }else if(flag != 0){ //操作结束本次事件且置位
            flag = 0;
        }else{ //直接关闭
            finish();
        }
        return true;
    }

    /**
     * Starts the activity from the caller and applies the enter slide animation to the caller's
     * transition.
     */
    public static void showText(Activity activity, String bigText, String text_open, String text_close){
        Intent intent = new Intent(activity, CopyBigTextActivity.class);
        intent.putExtra("content",bigText);
        intent.putExtra("content_top",text_open);
        intent.putExtra("content_bottom",text_close);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_push_right_in, R.anim.activity_push_left_out);
    }

    void closeByAni(){
        finish();
        // Called right after finish, so the slide is used for this exit.
        overridePendingTransition(R.anim.activity_push_right_in, R.anim.activity_push_left_out);
    }

    @Override
    public void onBackPressed() {
        // Back closes with the same animation as a short tap.
        closeByAni();
    }
}
