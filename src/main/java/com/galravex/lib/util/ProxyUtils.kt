/*
 * Looks up a string resource id by name in the context's own package; getIdentifier returns 0 when
 * nothing matches.
 */
package com.galravex.lib.util

import android.content.Context

object ProxyUtils {
    /**
     * 按名称取 context 包内的 string 资源 id
     */
    fun getString(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "string", context.packageName)
    }
}
