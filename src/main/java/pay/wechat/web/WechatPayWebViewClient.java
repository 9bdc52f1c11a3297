/*
 * Sends each URL the WebView tries to load, from either callback signature, to the activity's
 * static handleUrlOverride and returns true, so the WebView never navigates by itself.
 */
package pay.wechat.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galravex.pay.wechat.WechatPayWebActivity;

/** WebViewClient for wechat pay activity. */
public class WechatPayWebViewClient extends WebViewClient {
  public final WechatPayWebActivity activity;

  public WechatPayWebViewClient(WechatPayWebActivity activity) {
    this.activity = activity;
  }

  /**
   * This String overload is the one older Android versions call.
   */
  @SuppressWarnings("deprecation")
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    WechatPayWebActivity.handleUrlOverride(activity, view, url);
    return true;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // Newer versions pass a request, so its URL is converted to a string for the same handler.
    WechatPayWebActivity.handleUrlOverride(activity, view, request.getUrl().toString());
    return true;
  }
}
