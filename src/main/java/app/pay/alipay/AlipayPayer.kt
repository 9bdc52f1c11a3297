/*
 * Starts an Alipay payment on a new background thread, where the SDK's payV2 call waits for the
 * payment to finish, and logs the result string it returns.
 */
package app.pay.alipay

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.PayTask

class AlipayPayer {

    // 支付宝支付 客户端
    companion object {
        val instance = AlipayPayer()

        private fun payAndLogResult(activity: Activity, payParam: String?) {
            val alipay = PayTask(activity)
            val result = alipay.payV2(payParam, true)
            Log.e("GMPAY", "支付宝SDK同步返回: " + result)
        }
    }

    // 开子线程来支付，避免堵塞UI
    fun payAsync(activity: Activity, payParam: String?) {
        // Each call starts its own thread; the caller gets no result or callback, so the outcome
        // shows up only in the log.
        object : Thread() {
            override fun run() {
                payAndLogResult(activity, payParam)
            }
        }.start()
    }

}
