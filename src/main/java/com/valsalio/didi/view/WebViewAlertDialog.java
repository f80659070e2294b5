/*
 * Shows a web page full-screen inside an AlertDialog, adding the app's language to the URL as a
 * query parameter. The page loads hidden while a progress bar fills, and the web view appears once
 * progress reaches 100. Navigations stay inside the same view, certificate errors cancel the load,
 * and the page can close the dialog by posting a JSON message with bridge name closeModal to the
 * nativeBridge object.
 */
package com.valsalio.didi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valsalio.didi.R;
import com.valsalio.didi.model.HtmlReturnBean;
import com.valsalio.didi.utils.AppLanguageUtils;
import com.google.gson.Gson;

import java.util.Objects;

public class WebViewAlertDialog extends AlertDialog {
    private String htmlUrl = "";
    private WebView webView;
    private ProgressBar progressBar;
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("onJsAlert", "---" + message);
            result.confirm();
            return true;

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("webDialog", "网页标题:" + title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (htmlUrl.contains("http")) {
                Log.d("webvi1ew", "shouldOverrideUrlLoading--" + htmlUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            handler.cancel();// 拒绝无效证书
        }
    };

    /**
     * The language is appended after "?", e.g. a base URL ending in "guide" becomes
     * "guide?language=" followed by the header language.
     */
    public WebViewAlertDialog(Context context, String htmlUrl) {
        super(context);
        this.htmlUrl = htmlUrl + "?language=" + AppLanguageUtils.getHttpHeardLanguage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_guide_agreement);
        initView();
    }

    private void initView() {
        webView = findViewById(R.id.webview_agreement);
        // Exposes the dialog to page scripts under the name "android"; only methods marked
        // @JavascriptInterface are reachable from the page.
        webView.addJavascriptInterface(this, "android");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUserAgentString("android");

        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDisplayZoomControls(false);
        // Mixed content mode exists from API 21; compatibility mode lets a secure page load some
        // insecure resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        Objects.requireNonNull(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Object htmlObject = getHtmlObject();
        webView.addJavascriptInterface(htmlObject, "nativeBridge");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        Log.d("paramd", "param loadUrl " + htmlUrl);
        webView.loadUrl(htmlUrl);
        // Stays hidden until onProgressChanged reports 100.
        webView.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Builds the object bound as nativeBridge: the page calls postMessage with JSON parsed into
     * HtmlReturnBean, and the bridge name closeModal dismisses the dialog if it is showing. Other
     * names are ignored, and the script gets null back.
     */
    private Object getHtmlObject() {
        Object insertObj = new Object() {
            @JavascriptInterface
            public String postMessage(String json) {
                Log.d("paramd", "param String " + json);
                HtmlReturnBean htmlReturnBean = new Gson().fromJson(json, HtmlReturnBean.class);
                switch (htmlReturnBean.getBridgeName()) {
                    case "closeModal":
                        if (WebViewAlertDialog.this.isShowing()) {
                            WebViewAlertDialog.this.dismiss();
                        }
                        break;
                }
                return null;
            }
        };
        return insertObj;
    }

    @Override
    public void show() {
        // Window attributes are applied after super.show, stretching the dialog to fill the screen
        // with no decor padding and a transparent background.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
