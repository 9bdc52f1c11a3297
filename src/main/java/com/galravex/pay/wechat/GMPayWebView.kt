/*
 * A WebView subclass that adds nothing beyond the constructor.
 */
package com.galravex.pay.wechat

import android.content.Context
import android.webkit.WebView

class GMPayWebView(context: Context) : WebView(context)
