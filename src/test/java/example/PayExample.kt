/*
 * Steps run in order, each only when its system property is set, and each prints its outcome
 * through say so one run shows the page's reaction end to end.
 */
package example

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import app.pay.alipay.AlipayPayer
import com.galravex.lib.constant.SDKConstant
import com.galravex.pay.wechat.WechatPayWebActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Plays the host app's part: starts the pay page with -Durl and -Dreferer, hands it the navigation
 * -Dnav (after installing the apps named in -Dinstalled) and pays -Dorder with AlipayPayer, printing
 * what each step did. Run by name: mvn -q test -Dtest=PayExample -Durl=...
 */
@RunWith(RobolectricTestRunner::class)
class PayExample {
    private fun say(line: String) = println("PayExample: $line")

    /**
     * Polls every 50 ms, idling the main looper so posted work runs, until done is true or the
     * deadline passes; waitFor(10) allows 10,000 ms and returns silently on timeout.
     */
    private fun waitFor(seconds: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun report(page: WechatPayWebActivity) {
        val web = shadowOf(page.webView)
        say("loaded=${web.lastLoadedUrl} headers=${web.lastAdditionalHttpHeaders}" +
            " toast=${ShadowToast.getTextOfLatestToast()} finishing=${page.isFinishing}")
    }

    @Test
    fun run() {
        // Sends Log output to standard output so the page's and payer's logs appear among the say
        // lines.
        ShadowLog.stream = System.out
        say("version=${SDKConstant.VERSION_NAME} testing=${SDKConstant.isTesting()}")
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, WechatPayWebActivity::class.java)
            .putExtra("URL", System.getProperty("url")).putExtra("referer", System.getProperty("referer"))
        val page = Robolectric.buildActivity(WechatPayWebActivity::class.java, intent).setup().get()
        report(page)

        // Without nav this step is skipped; installed, read only here, is split on commas, so
        // "a,b" installs two packages.
        System.getProperty("nav")?.let { nav ->
            System.getProperty("installed")?.split(",")?.forEach { name ->
                shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })
            }
            say("navigate $nav")
            shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, nav)
            // Only alipay host navigations finish the page later, so only they are waited for.
            if (nav.contains("mclient.alipay.com")) waitFor(10) { page.isFinishing }
            report(page)
            // Prints null when the navigation started no activity.
            say("started=${shadowOf(page).nextStartedActivity}")
        }

        System.getProperty("order")?.let { order ->
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
            AlipayPayer.instance.payAsync(host, order)
            // Waits up to 20 seconds for the first GMPAY line; firstOrNull prints null if none
            // arrived.
            waitFor(20) { ShadowLog.getLogsForTag("GMPAY").isNotEmpty() }
            say("alipay: ${ShadowLog.getLogsForTag("GMPAY").firstOrNull()?.msg}")
        }
    }
}
