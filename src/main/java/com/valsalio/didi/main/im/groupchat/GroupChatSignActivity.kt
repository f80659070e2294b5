/*
 * Displays a group sign passed in the "content" extra in a scrollable TextView; a missing or empty
 * extra keeps the layout's own text.
 */
package com.valsalio.didi.main.im.groupchat

import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.widget.TextView

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity

class GroupChatSignActivity :BaseActivity(){
    override fun getLayoutResId(): Int {
      return R.layout.activity_change_group_sign
    }

    override fun initView() {
        initToolbar(false,R.string.group_to_sign,R.drawable.ic_back)
        var groupSign = intent.getStringExtra("content")
        if(!(TextUtils.isEmpty(groupSign))) {
            findViewById<TextView>(R.id.tv_group_sign).text = groupSign
        }
        // Needed so text longer than the view's height can be scrolled inside it.
        findViewById<TextView>(R.id.tv_group_sign).movementMethod =
            ScrollingMovementMethod.getInstance(); //滚动
    }
}
