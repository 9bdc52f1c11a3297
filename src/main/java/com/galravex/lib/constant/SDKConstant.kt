/*
 * Holds process-wide SDK settings in one object: fixed tag, version and environment strings, plus
 * mutable flags and values that any caller can read or overwrite. These include the
 * module-initialised flags, sandbox value, app IDs, user agent and access app info.
 */
package com.galravex.lib.constant

import com.galravex.lib.bean.AccessAppInfo

/**
 * 包描述 SDK配置参数
 */
object SDKConstant {
    /**
     * sdk标签
     */
    const val SDK_TAG = "SDKConfigure"
    /**
     * SDK版本号
     */
    const val VERSION_NAME = "1.4.5.3"

    /**
     * 构建环境配置
     */
    val BUILD_ENVIRONMENT = "product"

    /**
     * 是否为测试环境
     */
    fun isTesting(): Boolean {
        // BUILD_ENVIRONMENT is fixed at "product", so as written this returns false. It is true
        // only for "check".
        return "check" == BUILD_ENVIRONMENT
    }

    /**
     * 是否调试环境
     */
    var isDebug = false

    /**
     * 是否开启日志
     */
    var isOpenLog = false

    /**
     * 是否已经初始化支付模块
     * true：已经初始化
     * false：未初始化
     */
    var IS_INIT_PAY = false

    /**
     * 是否已经初始化第三方模块
     */
    var IS_INIT_TRIPARTITE = false

    /**
     * 是否已经初始化登录模块
     */
    var IS_INIT_LOGIN = false

    /**
     * 是否已经初始化统计模块
     */
    var IS_INIT_STATISTICS = false

    /**
     * 支付沙盒值设置
     */
    var PAY_SANDBOX = 0

    /**
     * TopicId Key
     */
    const val TOPIC_ID: String = "topic_id"

    var gameCustomerServiceCurrentPortrait = false

    var MAIN_APP_ID = ""

    var DEFAULT_APP_ID = ""

    /**
     * 接入APP信息
     */
    var accessAppInfo: AccessAppInfo? = null

    var USER_AGENT = ""


    const val PLATFORM_TENCENT = "tencent"
    const val PLATFORM_ALIYUN = "aliyun"
    
    /**
     * Starts empty and is a var, so readers must handle the empty value.
     */
    var OAID_ERROR: String = "";
}
