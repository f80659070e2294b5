/*
 * Hosts SingleConversationInfoFragment in containerFrameLayout of its own layout, and shows a
 * short toast and closes if the factory returns null.
 */
package com.valsalio.didi.main.im;

import android.widget.Toast;

import com.valsalio.didi.R;
import com.valsalio.didi.base.BaseActivity;
import com.valsalio.didi.main.im.fragments.SingleConversationInfoFragment;

public class ConversationInfoActivity extends BaseActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void initView() {
        SingleConversationInfoFragment fragment = SingleConversationInfoFragment.newInstance();
        // If the factory returns null, the toast reports an invalid conversation type and the
        // activity finishes before any transaction.
        if (fragment == null) {
            Toast.makeText(this, "无效的会话类型", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // replace removes whatever fragment is already in the container, so running this again
        // does not stack copies.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerFrameLayout, fragment).commit();

    }

    @Override
    public int getLayoutResId() {
        return R.layout.conversation_info_activity;
    }
}
