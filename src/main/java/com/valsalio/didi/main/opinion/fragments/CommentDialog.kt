/*
 * Shows a full-width comment box at the bottom of the screen that either holds a draft or, in
 * reply mode, shows the replied-to name as a hint. Typed text reaches the opener only through the
 * listener: onConfirm on send with trimmed, non-empty text, and onCancel on close with the trimmed
 * draft. The listener must be set before a button is tapped; with none set, both buttons just
 * close the dialog.
 */
package com.valsalio.didi.main.opinion.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.valsalio.didi.R
import com.valsalio.didi.utils.MyToast
import com.qmuiteam.qmui.util.QMUIKeyboardHelper

import kotlinx.android.synthetic.main.layout_comment_input_2.view.*

class CommentDialog(content: String? = null, reply: Boolean = false, replyName: String = "") : DialogFragment() {
    // The constructor values are kept only in fields, not in the fragment arguments.
    private var _reply = reply
    private var commentContent: String? = content
    private var _replyName = replyName
    private var onClickListener: OnDialogClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.loadingDialog)
    }

    override fun onStart() {
        super.onStart()
        // The width and bottom gravity are applied to the dialog window here in onStart, when the
        // dialog and its window exist.
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With a null parent the layout root's own layout params are dropped; onStart sets the
        // width instead.
        return inflater.inflate(R.layout.layout_comment_input_2, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restored by the system, the dialog has lost what its opener handed it, so it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        if (_reply) {
            // Reply mode leaves the field empty and puts the replied name after the R.string.at
            // text in the hint.
            view!!.et_comment_content.hint = getString(R.string.at) + _replyName
        } else {
            view!!.et_comment_content.setText(commentContent)
            // The cursor goes to the end of the draft, so typing continues after it.
            view!!.et_comment_content.setSelection(view!!.et_comment_content.length())
        }
        // Opens the soft keyboard on the field after a 200 ms delay.
        QMUIKeyboardHelper.showKeyboard(view!!.et_comment_content, 200)
        view!!.et_comment_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Send is disabled only while the field is empty; whitespace-only text keeps it
                // enabled. The state changes only after the first edit.
                view!!.iv_comment_send.isEnabled = s == null || s.isNotEmpty()
            }
        })
        view!!.iv_comment_send.setOnClickListener {
            val comment = view!!.et_comment_content.text.toString().trim()
            // Whitespace-only input reaches this branch because it trims to empty, so the user
            // gets a toast and the dialog stays open.
            if (comment.isEmpty()) {
                MyToast.showToast(R.string.please_input_comment)
            } else {
                dismissAllowingStateLoss()
                onClickListener?.onConfirm(comment)
            }
        }
        view!!.iv_comment_close.setOnClickListener {
            // The text is read before the field is cleared, so onCancel receives the draft.
            val comment = view!!.et_comment_content.text.toString().trim()
            view!!.et_comment_content.setText("")
            dismissAllowingStateLoss()
            onClickListener?.onCancel(comment)
        }
    }

    fun setOnDialogClickListener(listener: OnDialogClickListener?) {
        onClickListener = listener
    }

    interface OnDialogClickListener {
        fun onConfirm(value: String)

        fun onCancel(value: String)
    }
}
