/*
 * Checks that AlipayPayer.payAsync, given a host activity and an order string, eventually writes
 * exactly one GMPAY log line containing resultStatus=.
 */
package app.pay.alipay

import android.app.Activity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AlipayPayerTest {
    @Test
    fun payAsyncLogsTheSdkResult() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        AlipayPayer.instance.payAsync(activity, "app_id=1&biz_content=%7B%7D&sign=x")
        val end = System.currentTimeMillis() + 20_000
        // The result is awaited by polling the GMPAY log every 50 ms for up to 20 seconds;
        // single() then fails on zero or several lines.
        while (ShadowLog.getLogsForTag("GMPAY").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
        val line = ShadowLog.getLogsForTag("GMPAY").single().msg
        assertTrue(line, line.contains("resultStatus="))
    }
}
