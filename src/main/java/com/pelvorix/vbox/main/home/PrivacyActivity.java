/*
 * Shows the privacy statement in a WebView, choosing the page by the device's default language:
 * "zh" and "ru" get their own pages and every other language gets the English one. A loading view
 * is shown when a page starts loading and hidden when it finishes.
 */
package com.pelvorix.vbox.main.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;

import java.util.Locale;

public class PrivacyActivity extends EsActivity {

    private CommonLoadingView privacyLoadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.title_back).setOnClickListener(view -> finish());
        TextView title = (TextView) findViewById(R.id.title_content);
        title.setText(R.string.privacy_statement);
        privacyLoadingView = (CommonLoadingView) findViewById(R.id.loading_view);
        WebView webView = (WebView) findViewById(R.id.webview);
        // Removes these three named JavaScript bridges from the WebView.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        WebSettings webSettings = webView.getSettings();
        // JavaScript is off. The cache mode LOAD_NO_CACHE makes every load fetch from the network,
        // whatever the app-cache setting.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setSavePassword(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading view appears and animates on each page start, including redirects,
                // until onPageFinished hides it.
                privacyLoadingView.setVisibility(View.VISIBLE);
                privacyLoadingView.startAnim();
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                privacyLoadingView.setVisibility(View.GONE);
                privacyLoadingView.stopAnim();
            }
        });
        // Only the language code is compared, so any regional variant of Chinese or Russian gets
        // the same page.
        String locale = Locale.getDefault().getLanguage().toLowerCase();
        String url = "http://www.vendor.example/privacyStatement/en/index.htm";
        if (TextUtils.equals(locale, "zh")) {
            url = "http://www.vendor.example/privacyStatement/cn/index.htm";
        } else if (TextUtils.equals(locale, "ru")) {
            url = "http://www.vendor.example/privacyStatement/ru/index.htm";
        }
        webView.loadUrl(url);
    }
}
