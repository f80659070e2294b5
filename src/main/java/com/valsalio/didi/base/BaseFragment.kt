/*
 * Shared fragment base: caches its inflated root view and calls the subclass's initView and then
 * initData on every onCreateView. After that, onViewCreated calls initCustomView. The attached
 * context is kept for the loading dialog and activity launches. The loading dialog is built once
 * and shown only while the fragment is neither being removed nor detached.
 */
package com.valsalio.didi.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valsalio.didi.R
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context
        protected set

    var isLazyLoad = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both onAttach overloads record the context, so mContext is set on every API level before
        // onCreateView runs.
        this.mContext = context
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.mContext = activity
    }

    private var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is inflated only once. When the view is recreated, such as on return from
        // the back stack, the same view is returned, but initView and initData run again each
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false)
        }
        initView(rootView!!, savedInstanceState)
        Log.d("BaseFragment", "${this.javaClass.simpleName}:onCreateView")
        initData()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCustomView(view)
    }

    /**
     * 在 view 创建之后调用
     */
    protected open fun initCustomView(view: View) { }

    /**
     * 初始化视图
     */
    abstract fun initView(rootView: View, savedInstanceState: Bundle?)

    /**
     * 初始化数据
     */
    abstract fun initData()

    abstract fun getLayoutResId(): Int

    open fun startActivity(cls: Class<*>?) {
        startActivity(cls, null)
    }

    /**
     * 跳转界面
     * @param cls
     * @param bundle
     */
    open fun startActivity(cls: Class<*>?, bundle: Bundle?) {
        // cls must not be null, because the !! below throws otherwise. requireContext throws if
        // the fragment is not attached.
        val intent = android.content.Intent()
        intent.setClass(requireContext()!!, cls!!)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    private lateinit var loadingDialog: QMUITipDialog

    open fun showLoadingDialog() {
        // The tip is always R.string.loading. The dialog uses mContext, so the fragment must have
        // been attached.
        if(!::loadingDialog.isInitialized){
            loadingDialog = QMUITipDialog.Builder(mContext)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.loading))
                    .create()
        }
        if(!isRemoving && !isDetached){
            loadingDialog?.show()
        }
    }

    open fun dismissLoadingDialog() {
        if(::loadingDialog.isInitialized){
            if (loadingDialog!!.isShowing){
                loadingDialog!!.dismiss()
            }
        }
    }

    open fun startActivityForResult(cls: Class<*>?, requestCode: Int) {
        startActivityForResult(cls, null, requestCode)
    }

    /**
     * 带参数跳转 For Result
     * @param cls
     * @param bundle
     * @param requestCode
     */
    open fun startActivityForResult(
        cls: Class<*>?, bundle: Bundle?,
        requestCode: Int
    ) {
        val intent = Intent()
        // CLEAR_TOP plus SINGLE_TOP reuses an existing instance of the target activity and closes
        // the activities above it. The result is delivered to this fragment through the fragment's
        // startActivityForResult.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.setClass(mContext!!, cls!!)
        if (null != bundle) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }
}
