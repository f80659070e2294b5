/*
 * Shared base classes for screens: subclasses supply a layout and init hooks, and the base runs
 * them in a fixed order. At attach time the activity applies the language stored in SpUtil. In
 * onCreate it sets the content view, binds views, installs the toolbar, then calls the status bar,
 * view and data hooks. It registers itself with ActivityUtil and unregisters in onDestroy. It also
 * offers helpers to launch activities and check permissions, and a lazily built loading dialog.
 */
package com.valsalio.didi.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import butterknife.ButterKnife
import com.valsalio.didi.R
import com.valsalio.didi.utils.ActivityUtil
import com.valsalio.didi.utils.AppLanguageUtils
import com.valsalio.didi.utils.SpUtil
import com.jaeger.library.StatusBarUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 *  Activity 基类
 *
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set to this activity in onCreate; reading it before then throws, so the loading dialog and
     * getResourcesString must not run earlier.
     */
    lateinit var mContext: Context
        protected set

    /**
     * Looked up by R.id.toolbar after the content view is set; it stays null when the layout has
     * no such view.
     */
    protected var toolbar: Toolbar? = null

    override fun attachBaseContext(newBase: Context) {
        // The stored language is applied to the base context before any resources are loaded, so
        // every string this activity resolves uses that locale.
        val language = SpUtil.getAppLanguage()
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, language))
    }

    /**
     * The override is first overwritten with the wrapped base context's configuration, which
     * carries the chosen locale, and then its own uiMode is restored. Night mode still comes from
     * the override, but the locale is no longer replaced by the system default.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.let {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is applied again here, after super.onCreate and before the layout is
        // inflated.
        AppLanguageUtils.changeAppLanguage(this, SpUtil.getAppLanguage())
        window.setFormat(PixelFormat.TRANSLUCENT)
        // When a subclass uses data binding, it sets the content view itself, so the base skips
        // setContentView.
        if (!openDataBinding()) {
            setContentView(getLayoutResId())
        }
        // Binding must follow setContentView, because ButterKnife resolves views from the inflated
        // layout.
        if (openButterKnifeInject()) {
            ButterKnife.bind(this)
        }
        mContext = this

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The home-as-up arrow and the ic_back icon are applied only when an action bar exists;
        // the home click is handled in onOptionsItemSelected.
        if (showHomeMenuItem() && supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            toolbar?.let {
                it.setNavigationIcon(R.drawable.ic_back)
            }
        }

        // The hooks run in a fixed order: status bar, then views, then data. Each runs after the
        // toolbar is installed, so it can call initToolbar.
        initStatusBar()
        initView()
        initData()
        ActivityUtil.getInstance().addActivity(this)
    }

    /**
     * 初始化状态栏
     * 需要自定义状态栏可以复写
     */
    open fun initStatusBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_theme_color))
    }

    /**
     * A menu() of 0 means no menu resource, so nothing is inflated, but afterMenus still runs in
     * either case.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu() != 0) {
            menuInflater.inflate(menu(), menu)
        }
        afterMenus(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes the keyboard first and then behaves like the back key.
        if (item.itemId == android.R.id.home) {
            hideInputMethod()
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 隐藏软键盘
     */
    protected fun hideInputMethod() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A null token from a missing focus is passed through unchanged.
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0);
    }

    open fun afterMenus(menu: Menu?) {


    }

    /**
     * 初始化 Toolbar
     * @param displayShowActionBarTitle
     * @param title
     * @param icResId
     */
    open fun initToolbar(
        displayShowActionBarTitle: Boolean,
        title: Int,
        icResId: Int
    ){
        if (supportActionBar != null){
            supportActionBar!!.setDisplayShowTitleEnabled(displayShowActionBarTitle)
        }

        // A title of 0 means no title: the tv_title view is hidden and left unset. Any other id is
        // resolved through getString.
        if (title != 0) {
            findViewById<TextView>(R.id.tv_title)?.text = getString(title)
        }
        findViewById<TextView>(R.id.tv_title)?.visibility = if (title == 0) View.GONE else View.VISIBLE

        toolbar?.setNavigationIcon(icResId)
    }

    /**
     * 初始化 Toolbar
     * @param displayShowActionBarTitle
     * @param title
     * @param icResId
     */
    open fun initToolbar(
        displayShowActionBarTitle: Boolean,
        title: String,
        icResId: Int
    ){
        if (supportActionBar != null){
            supportActionBar!!.setDisplayShowTitleEnabled(displayShowActionBarTitle)
        }

        // An empty string hides tv_title. Any other string is shown as given.
        findViewById<TextView>(R.id.tv_title)?.text = title
        findViewById<TextView>(R.id.tv_title)?.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE

        toolbar?.setNavigationIcon(icResId)
    }

    /**
     * Returns a menu resource id; 0 means no menu is inflated.
     */
    protected open fun menu(): Int {
        return 0
    }

    open fun showHomeMenuItem(): Boolean {
        return true
    }

    /**
     * 初始化视图
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    open fun initData() {

    }

    /**
     * 是否使用 ButterKnife
     */
    open fun openButterKnifeInject(): Boolean {
        return false
    }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * 是否使用 DataBinding
     */
    open fun openDataBinding(): Boolean {
        return false
    }

    /**
     * 跳转界面
     * @param cls
     */
    open fun startActivity(cls: Class<*>?) {
        startActivity(cls, null)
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
        // CLEAR_TOP plus SINGLE_TOP means that if the target is already in the task, the
        // activities above it are closed and the existing instance is reused.
        val intent: Intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.setClass(this, cls!!)
        if (null != bundle) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * 跳转界面
     * @param cls
     * @param bundle
     */
    open fun startActivity(cls: Class<*>?, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(this, cls!!)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * Built on the first show call and reused after that.
     */
    private lateinit var loadingDialog: QMUITipDialog

    /**
     * 默认显示的 loading
     */
    open fun showLoadingDialog() {
        // Built with mContext, so this needs onCreate to have run. The dialog is shown only while
        // the activity is not finishing or destroyed.
        if(!::loadingDialog.isInitialized){
            loadingDialog = QMUITipDialog.Builder(mContext)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("")
                    .create()
        }
        if(!isFinishing and !isDestroyed){
            loadingDialog?.show()
        }
    }

    /**
     * 根据文案显示 loading
     */
    open fun showLoadingDialog(string:String) {
        // The tip word is set only when the dialog is first built. If either overload built it
        // earlier, this call reuses that dialog and ignores string.
        if(!::loadingDialog.isInitialized){
            loadingDialog = QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(string)
                .create()
        }
        if(!isFinishing and !isDestroyed){
            loadingDialog?.show()
        }
    }

    open fun dismissLoadingDialog() {
        // Does nothing if no loading dialog was ever built or it is not showing.
        if(::loadingDialog.isInitialized){
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity is torn down, and the activity is removed
        // from ActivityUtil before super.onDestroy.
        dismissLoadingDialog()
        ActivityUtil.getInstance().removeActivity(this)
        super.onDestroy()
    }

    open fun getResourcesString(resources:Int):String{
        return mContext!!.resources.getString(resources)
    }

    /**
     * 检查权限
     *
     * @param permissions 需要检查的权限数组
     * @return 是否拥有权限
     */
    open fun checkPermission(permissions: Array<String>): Boolean {
        // Returns true below Android M, where permissions are granted at install time, and also
        // for an empty array. Otherwise it stops at the first permission that is not granted and
        // returns false.
        var result = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                val perm = checkSelfPermission(permission)
                result = perm == PackageManager.PERMISSION_GRANTED
                if (!result) {
                    break
                }
            }
        }
        return result;
    }
}
