package pay.alipay.intercept.result

/**
 * 支付宝 SDK 拦截 H5 支付链接后回调的结果
 */
typealias AlipayInterceptResult = com.alipay.sdk.util.H5PayResultModel
