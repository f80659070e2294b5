/*
 * Sets up an in-app browser screen and the optional buttons around it. initView reads the extras
 * into url and webViewTitle and configures the WebView. A client keeps http and https navigation
 * in place, and a chrome client drives the progress bar and the title. initView then shows or
 * hides the share bar and the asset buttons, and initData loads url into the WebView that initView
 * created. The address button asks the server for the currency's chains before opening its screen,
 * while the transfer button opens its screen at once; back, pause, resume and destroy are passed
 * on to the WebView.
 */
package com.valsalio.didi.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.me.assets.AddressActivity
import com.valsalio.didi.main.me.assets.CurrencyBean
import com.valsalio.didi.main.me.assets.TransferActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Shows a web page inside the app. Extras: "url" (the page), "webViewTitle" (toolbar title; the
 * page's own title when empty), "share" (offer to share the url, true unless false is passed),
 * and for an asset page "detailed" with "currency" and "type", which add a transfer button for
 * that currency and account type, and a button to the currency's withdrawal addresses.
 */
class MyWebViewActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var pbWeb: ProgressBar
    /**
     * Kept from the extras so initData can load it and shareUrl can fall back to it; when it is
     * empty nothing is loaded and no share button is shown.
     */
    private var url = ""
    /**
     * When this is empty, onReceivedTitle puts the page's own title in the toolbar.
     */
    private var webViewTitle = ""

    override fun getLayoutResId(): Int = R.layout.activity_my_web_view

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        url = intent.getStringExtra(EXTRA_URL) ?: ""
        webViewTitle = intent.getStringExtra(EXTRA_TITLE) ?: ""
        initToolbar(false, webViewTitle, R.drawable.ic_back)

        webView = findViewById<WebView>(R.id.web_view)!!
        pbWeb = findViewById<ProgressBar>(R.id.pb_web)!!
        // Script and DOM storage are turned on for pages that run scripts or keep data in local
        // storage; wide viewport with overview mode lays the page out by its viewport tag and
        // zooms out to fit the screen width.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // Links open in this screen rather than in a browser.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme
                // Returning false lets the WebView load http and https links itself; for any other
                // scheme it returns true, which stops the load, and nothing here opens that link
                // elsewhere.
                return !(scheme == "http" || scheme == "https")
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The bar shows from the start of each page load until it finishes, and this
                // includes links followed inside the page.
                pbWeb.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                pbWeb.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // newProgress runs from 0 to 100 as the page loads.
                pbWeb.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // A title given by the caller wins over the page's own.
                if (webViewTitle.isEmpty() && !title.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_title)?.let {
                        it.text = title
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }

        val tvShare = findViewById<TextView>(R.id.tv_web_share)!!
        // Sharing is on unless the caller passes false, and even then it needs a url to share.
        if (intent.getBooleanExtra(EXTRA_SHARE, true) && url.isNotEmpty()) {
            tvShare.visibility = View.VISIBLE
            tvShare.setOnClickListener { shareUrl() }
        } else {
            tvShare.visibility = View.GONE
        }

        val llDetailed = findViewById<View>(R.id.ll_web_detailed)!!
        val currency = intent.getStringExtra(EXTRA_CURRENCY) ?: ""
        // Both the detailed flag and a non-empty currency are needed; a missing type is passed on
        // as an empty string.
        if (intent.getBooleanExtra(EXTRA_DETAILED, false) && currency.isNotEmpty()) {
            llDetailed.visibility = View.VISIBLE
            val btnTransfer = findViewById<Button>(R.id.btn_web_transfer)!!
            btnTransfer.text = currency + getString(R.string.transfer)
            btnTransfer.setOnClickListener {
                val bundle = Bundle()
                bundle.putString(EXTRA_CURRENCY, currency)
                bundle.putString(EXTRA_TYPE, intent.getStringExtra(EXTRA_TYPE) ?: "")
                startActivity(TransferActivity::class.java, bundle)
            }
            val btnAddress = findViewById<Button>(R.id.btn_web_address)!!
            btnAddress.text = currency + getString(R.string.pickup_address)
            btnAddress.setOnClickListener { openAddressBook(currency) }
        } else {
            llDetailed.visibility = View.GONE
        }
    }

    override fun initData() {
        super.initData()
        if (url.isNotEmpty()) {
            // webView is lateinit, so this depends on initView having run first.
            webView.loadUrl(url)
        }
    }

    /** The address book needs the currency's chains: they are asked of the server first. */
    private fun openAddressBook(currency: String) {
        // The request runs on an io thread and its reply comes back on the main thread, where
        // onSuccess can start an activity.
        RetrofitClient.get().retrofit.create(ApiService::class.java)
            .getCurrencyInfo(currency)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<CurrencyBean>() {
                override fun onSuccess(data: CurrencyBean?) {
                    val bundle = Bundle()
                    bundle.putString(EXTRA_CURRENCY, currency)
                    // When data is null, the chain list is put in as null.
                    bundle.putStringArrayList("chainName", data?.chainName)
                    startActivity(AddressActivity::class.java, bundle)
                }
            })
    }

    private fun shareUrl() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // Shares the page now shown, which can differ from the starting url once links are
        // followed; the extra is used only while the WebView has no url.
        intent.putExtra(Intent.EXTRA_TEXT, webView.url ?: url)
        startActivity(Intent.createChooser(intent, getString(R.string.share)))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back walks the page history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            // Returning true tells the system that back was handled, so the screen stays open;
            // with no history the default handling runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        webView.stopLoading()
        // The load is stopped and the WebView destroyed before the activity goes, so webView must
        // not be used after this.
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        /**
         * The currency and type keys also name the values this screen puts in the bundles it sends
         * to the transfer and address screens.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "webViewTitle"
        const val EXTRA_SHARE = "share"
        const val EXTRA_CURRENCY = "currency"
        const val EXTRA_DETAILED = "detailed"
        const val EXTRA_TYPE = "type"
    }
}
