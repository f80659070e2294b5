package com.valsalio.didi.main.me.assets

import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView

import com.valsalio.didi.R
import com.valsalio.didi.base.BaseActivity

/**
 * Lists the account names passed under "list" and returns the one tapped: result RESULT_CODE with
 * "name" and its position in the list, "index".
 */
class AccountChooseActivity : BaseActivity() {
    companion object {
        const val RESULT_CODE = 666
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_account_choose
    }

    @Suppress("UNCHECKED_CAST")
    override fun initView() {
        initToolbar(false, R.string.me_choose_account, R.drawable.ic_back)
        val list = intent.getSerializableExtra("list") as? ArrayList<String> ?: ArrayList()
        val lvAccount = findViewById<ListView>(R.id.lv_account)
        lvAccount.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        lvAccount.setOnItemClickListener { _, _, position, _ ->
            val data = Intent()
            data.putExtra("name", list[position])
            data.putExtra("index", position)
            setResult(RESULT_CODE, data)
            finish()
        }
    }
}
