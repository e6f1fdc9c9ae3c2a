/*
 * Receives the events of a WebView: load progress, URL override, resource loads, page completion
 * and load errors, each with its WebView.
 */
package com.lormetro.bear.callback;

import android.webkit.WebView;

public interface WebPageCallback {
    void onProgressChanged(WebView view, int newProgress);
    void shouldOverrideUrlLoading(WebView view, String url);
    void onLoadResource(WebView view, String url);
    void onPageFinished(WebView view, String url);
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
