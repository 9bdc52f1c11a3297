/*
 * Drives WechatPayWebActivity from intents carrying URL and referer extras, then checks what the
 * shadow WebView loaded, the latest toast, any started activity and whether the page is finishing.
 * Navigations are replayed through the page's own WebViewClient, whose true result means the page
 * consumed the URL.
 */
package com.galravex.pay.wechat

import android.content.Intent
import android.content.pm.PackageInfo
import com.galravex.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WechatPayWebActivityTest {
    private val cashier = "https://pay.example.com/cashier?order=1"

    /**
     * setup runs onCreate, so the extras are already validated and the URL loaded or the page
     * finished before the test looks.
     */
    private fun start(url: String?, referer: String? = null): WechatPayWebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WechatPayWebActivity::class.java)
            .putExtra("URL", url).putExtra("referer", referer)
        return Robolectric.buildActivity(WechatPayWebActivity::class.java, intent).setup().get()
    }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Hands a URL to the client installed on the page's WebView, as if the page navigated there,
     * and returns its decision.
     */
    private fun navigate(page: WechatPayWebActivity, url: String) =
        shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, url)

    @Test
    fun loadsHttpsUrlWithRefererOrigin() {
        val web = shadowOf(start(cashier, "https://shop.example.com/order/1?x=2").webView)
        assertEquals(cashier, web.lastLoadedUrl)
        assertEquals(mapOf("Referer" to "https://shop.example.com"), web.lastAdditionalHttpHeaders)

        val plain = shadowOf(start(cashier).webView)
        assertEquals(cashier, plain.lastLoadedUrl)
        assertNull(plain.lastAdditionalHttpHeaders)
    }

    @Test
    fun refusesNonHttpsUrlAndRefererWithoutHost() {
        for ((url, referer) in listOf("http://pay.example.com/cashier" to null, cashier to "file:///order")) {
            ShadowToast.reset()
            val page = start(url, referer)
            assertEquals(text(R.string.xqhy_pay_fail), ShadowToast.getTextOfLatestToast())
            assertTrue(page.isFinishing)
            assertNull(shadowOf(page.webView).lastLoadedUrl)
        }
    }

    @Test
    fun opensWechatOnlyWhenInstalled() {
        val url = "weixin://wap/pay?prepayid=1"
        val missing = start(cashier)
        // With the package absent the URL is consumed, a not-installed toast shows and the page
        // closes.
        assertTrue(navigate(missing, url))
        assertEquals(text(R.string.xqhy_pay_wechat_not_installed), ShadowToast.getTextOfLatestToast())
        assertTrue(missing.isFinishing)

        val page = start(cashier)
        shadowOf(page.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        navigate(page, url)
        val started = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)
        assertTrue(page.isFinishing)
    }

    @Test
    fun loadsOnlyHttpsNavigationsInWebView() {
        val page = start(cashier)
        navigate(page, "https://pay.example.com/next")
        assertEquals("https://pay.example.com/next", shadowOf(page.webView).lastLoadedUrl)
        // Non-https schemes are consumed without loading, so the last loaded URL stays the https
        // page and the page stays open.
        assertTrue(navigate(page, "intent://pay.example.com/x"))
        assertEquals("https://pay.example.com/next", shadowOf(page.webView).lastLoadedUrl)
        assertFalse(page.isFinishing)
    }

    @Test
    fun alipayCashierIsInterceptedAndFinishesOnCallback() {
        val page = start(cashier)
        navigate(page, "https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=auth" +
            "&alipay_exterface_invoke_assign_sign=1")
        // The cashier link never reaches the WebView; the page finishes later, so the loop idles
        // the main looper until it does or 10 seconds pass.
        assertEquals(cashier, shadowOf(page.webView).lastLoadedUrl)
        val end = System.currentTimeMillis() + 10_000
        while (!page.isFinishing && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(page.isFinishing)
    }

    @Test
    fun backGoesBackInWebViewThenFinishes() {
        val page = start(cashier)
        val web = shadowOf(page.webView)
        web.pushEntryToHistory(cashier)
        web.pushEntryToHistory("https://pay.example.com/next")
        // With two history entries the first back goes back inside the WebView; the second
        // finishes the page.
        page.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
