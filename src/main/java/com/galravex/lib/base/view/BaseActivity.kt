/*
 * Every subclass's onCreate fills GMToastUtils.context with the application context, so toasts can
 * show once such a page exists.
 */
package com.galravex.lib.base.view

import android.app.Activity
import android.os.Bundle
import com.galravex.lib.util.GMToastUtils

/**
 * SDK页面基类: 把应用 context 交给 GMToastUtils
 */
open class BaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GMToastUtils.context = applicationContext
    }
}
