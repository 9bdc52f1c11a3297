/*
 * Shows short toasts through one shared context; show throws if called before context is assigned,
 * because the field is lateinit.
 */
package com.galravex.lib.util

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast

/**
 * Toast 工具, context 由 BaseActivity 设置
 */
object GMToastUtils {
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context

    fun show(text: CharSequence) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
