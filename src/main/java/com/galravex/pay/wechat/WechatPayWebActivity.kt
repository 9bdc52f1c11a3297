package com.galravex.pay.wechat

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView

import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

import java.net.URL
import java.util.Collections

import pay.wechat.web.WechatPayWebViewClient

class WechatPayWebActivity : BaseActivity() {

    /**
     * Exposed as a plain Java field; it is null before onCreate and after onDestroy.
     */
    @JvmField
    var webView: WebView? = null

    /**
     * Back walks the WebView history first, so the activity closes only when the page cannot go
     * back.
     */
    override fun onBackPressed() {
        val w = webView
        if (w != null && w.canGoBack()) {
            w.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val w = GMPayWebView(this).also {
            webView = it
        }
        with(w) {
            setBackgroundColor(Color.TRANSPARENT)
            with(settings) {
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                allowFileAccess = false
                allowContentAccess = false
                domStorageEnabled = true
                loadsImagesAutomatically = true
                javaScriptEnabled = true
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                // Wrapped so a Throwable from these setters does not stop the rest of the WebView
                // setup.
                try {
                    allowFileAccessFromFileURLs = false
                    allowUniversalAccessFromFileURLs = false
                } catch (_: Throwable) {
                }
            }
            webViewClient = WechatPayWebViewClient(this@WechatPayWebActivity)
        }
        setContentView(w)

        val url = intent.getStringExtra("URL")
        // A null, empty or non-https URL shows the pay-failure toast and closes without loading
        // anything.
        if (!isHttpsUrl(url)) {
            GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_fail")))
            finish()
        } else {
            val referer = intent.getStringExtra("referer")
            if (TextUtils.isEmpty(referer)) {
                // url is non-null here because isHttpsUrl returned true.
                w.loadUrl(url!!)
            } else {
                val refererOrigin = try {
                    val u = URL(referer)
                    val host = u.host
                    if (TextUtils.isEmpty(host)) null else u.protocol + "://" + host
                } catch (e: Exception) {
                    Log.e(TAG, "invalid referer", e)
                    null
                }

                // A malformed referer, or one without a host, fails the payment rather than
                // loading without a Referer.
                if (refererOrigin == null) {
                    GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_fail")))
                    finish()
                } else {
                    w.loadUrl(url!!, Collections.singletonMap("Referer", refererOrigin))
                }
            }
        }
    }

    override fun onDestroy() {
        // The page is stopped and the client detached before destroy, so the WebView no longer
        // holds the client that references this activity.
        webView?.apply {
            stopLoading()
            webViewClient = null
            removeAllViews()
            destroy()
        }
        webView = null
        super.onDestroy()
    }

    fun sanitizeUrl(raw: String?): String {
        if (raw.isNullOrEmpty()) {
            return ""
        }
        return try {
            val uri = Uri.parse(raw)
            val scheme = uri.scheme
            val host = uri.host
            val path = uri.path
            if (TextUtils.isEmpty(scheme) && TextUtils.isEmpty(host)) {
                val i = raw.indexOf('?')
                if (i >= 0) raw.substring(0, i) else raw
            } else {
                (if (scheme != null) "$scheme://" else "") + (host ?: "") + (path ?: "")
            }
        } catch (_: Exception) {
            val i = raw.indexOf('?')
            if (i >= 0) raw.substring(0, i) else raw
        }
    }

    /**
     * Checks that the package is installed, then opens url with ACTION_VIEW and finishes on
     * success. A missing app or a throwing startActivity shows the toast for errorMsgKey and
     * finishes.
     */
    fun openExternalApp(url: String, packageName: String, errorMsgKey: String) {
        var installed = false
        try {
            packageManager.getPackageInfo(packageName, 0)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }
        if (installed) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            var started = true
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "startActivity failed uri=${sanitizeUrl(uri.toString())}", e)
                started = false
            }
            if (started) {
                // Called both before and after finish, so no transition animation is requested on
                // either side.
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
                finish()
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
                return
            }
        }
        GMToastUtils.show(getString(ProxyUtils.getString(this, errorMsgKey)))
        finish()
    }

    /**
     * Returns false only for URLs outside mclient.alipay.com, letting the caller try other
     * handlers. For those URLs it always returns true, and reloads the URL only if the SDK did not
     * intercept it and it is https.
     */
    fun interceptAlipayUrl(view: WebView, url: String): Boolean {
        if (!url.startsWith("http://mclient.alipay.com") && !url.startsWith("https://mclient.alipay.com")) {
            return false
        }
        val payTask = PayTask(this)
        val intercepted = payTask.payInterceptorWithUrl(url, true) { result ->
            onAlipayInterceptResult(result)
        }
        if (!intercepted && isHttpsUrl(url)) {
            view.loadUrl(url)
        }
        return true
    }

    /**
     * The result is not examined; any outcome closes the activity.
     */
    private fun onAlipayInterceptResult(result: H5PayResultModel) {
        finish()
    }

    fun isHttpsUrl(url: String?): Boolean {
        return !TextUtils.isEmpty(url) && url!!.startsWith("https://")
    }

    companion object {
        private const val TAG = "WechatPayWebActivity"

        /**
         * 处理 WebView 中的跳转: 支付宝收银台、微信/支付宝客户端, 其余仅放行 https
         */
        @JvmStatic
        fun handleUrlOverride(activity: WechatPayWebActivity, view: WebView, url: String?): Boolean {
            Log.d(TAG, "override url=" + activity.sanitizeUrl(url))
            // Null or empty URLs skip every branch. The branches below see only URLs that
            // interceptAlipayUrl declined.
            if (!TextUtils.isEmpty(url) && !activity.interceptAlipayUrl(view, url!!)) {
                if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://dl/business/?")) {
                    activity.openExternalApp(url, "com.tencent.mm", "xqhy_pay_wechat_not_installed")
                } else if (url.startsWith("alipays:")) {
                    activity.openExternalApp(url, "com.eg.android.AlipayGphone", "xqhy_pay_alipay_not_installed")
                } else if (activity.isHttpsUrl(url)) {
                    view.loadUrl(url)
                } else {
                    Log.d(TAG, "blocked=" + activity.sanitizeUrl(url))
                }
            }
            // Always true, so the WebView never navigates on its own; every permitted load is
            // issued explicitly with loadUrl.
            return true
        }
    }
}
