/*
 * Builds a WebView in code as the whole content view, with no layout file, and loads a page
 * bundled in the app's assets into it.
 */
package com.gardatix.chocolate.oneshop;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The offline page: assets/error.html in a WebView.
 */
public class ErrorWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/error.html");
    }
}
