/*
 * Full-screen activity that holds a single WebView and loads the page from the REDIRECT_URI string
 * extra; without that extra the view stays empty.
 */
package pl.zenteno.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page given as REDIRECT_URI; back closes it. */
public class InAppWebView extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Like a browser, links open here rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("REDIRECT_URI");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
