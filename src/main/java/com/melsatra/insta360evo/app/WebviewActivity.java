/*
 * Shows a URL in a WebView with JavaScript enabled under a header bar. The launch overloads all
 * end in the four-argument one, which stores the URL, title and share flag as extras;
 * onCreateByFrameworks reads them back. The share button sends the launch URL as plain text
 * through a chooser. Back moves through the WebView's history before it closes the screen.
 */
package com.melsatra.insta360evo.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360evo.R;

/**
 * Shows a web page inside the app, under a title bar whose button can share the page's address.
 */
public class WebviewActivity extends FrameworksActivity {

    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SHOW_SHARE = "show_share";

    private WebView mWebView;

    public static void launch(Context context, String url) {
        launch(context, url, null);
    }

    /**
     * Defaults to showing the share button.
     */
    public static void launch(Context context, String url, String title) {
        launch(context, url, title, true);
    }

    public static void launch(Context context, String url, String title, boolean showShare) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_SHOW_SHARE, showShare);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String url = getIntent().getStringExtra(KEY_URL);
        HeaderBar headerBar = findViewById(R.id.headerBar);
        String title = getIntent().getStringExtra(KEY_TITLE);
        // A null or empty title leaves the bar blank.
        headerBar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        // The default of true matches what the shorter launch overloads pass.
        if (getIntent().getBooleanExtra(KEY_SHOW_SHARE, true)) {
            headerBar.setBtnExtraVisibility(true);
            headerBar.setExtraBtnText(getString(R.string.webview_share));
            // The shared text is the URL the screen was launched with, not the page the user
            // navigated to later.
            headerBar.setOnClickTextExtraListener(v -> startActivity(Intent.createChooser(
                    new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url), null)));
        }
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page; only on the first page does it close the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
