/*
 * Opens the web address passed as the video_url extra in a full-screen WebView with scripts
 * enabled, and destroys the WebView when the screen goes.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sohu.kuaizhan.wrapper.activity.BaseActivity;

/**
 * Plays the web video at the "video_url" extra in a WebView.
 */
public class PlayWebVideoActivity extends BaseActivity {

    public static final String KEY_VIDEO_URL = "video_url";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        // WebView runs no JavaScript unless this is turned on.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows load in this WebView instead of being
        // handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra(KEY_VIDEO_URL));
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before super.onDestroy releases its resources; mWebView is always
        // set, because onCreate assigns it.
        mWebView.destroy();
        super.onDestroy();
    }
}
