/*
 * Loads every navigated URL in the same WebView; returning true stops the system opening another
 * app.
 */
package water.reading.app.Libraries.Others;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
