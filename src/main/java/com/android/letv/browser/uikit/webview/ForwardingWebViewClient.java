/*
 * Wraps another WebViewClient and forwards each callback it overrides to that client, so a WebView
 * can use one client that adds its own page-lifecycle steps. Before forwarding, onPageStarted and
 * onPageFinished call into the group held by the LeWebView, so every view passed in must be a
 * LeWebView with a group set. When the delegate is null, methods that return a value give false or
 * null and most void callbacks do nothing. The four callbacks that carry a handler, request or
 * messages fall back to the base class instead, so the pending request still gets an answer.
 */
package com.android.letv.browser.uikit.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ForwardingWebViewClient extends WebViewClient{
    /**
     * Set once by the constructor; null is allowed and selects the fallback path in each callback.
     */
    private WebViewClient delegate = null;

    public ForwardingWebViewClient(WebViewClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself when no client is wrapped.
        if (null == delegate) {
            return false;
        }
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The group is called before the delegate check, so it runs even when no client is wrapped;
     * the cast fails for any view that is not a LeWebView.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ((LeWebView) view).getLeWebViewGroup().reloadCurrent();

        if (null == delegate) {
            return;
        }
        delegate.onPageStarted(view, url, favicon);
    }

    /**
     * As in onPageStarted, the group step comes first and does not depend on the delegate.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        ((LeWebView)view).getLeWebViewGroup().syncTabState();

        if (null == delegate) {
            return;
        }
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (null == delegate) {
            return;
        }
        delegate.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (null == delegate) {
            return;
        }
        delegate.onPageCommitVisible(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null result tells the WebView to fetch the resource normally.
        if (null == delegate) {
            return null;
        }
        return delegate.shouldInterceptRequest(view, url);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // With no delegate, the base implementation answers the messages; otherwise only the
        // delegate gets them, so each message is sent at most once.
        if (null == delegate) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else{
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (null == delegate) {
            return;
        }
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (null == delegate) {
            return;
        }
        delegate.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (null == delegate) {
            return;
        }
        delegate.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * Falling back to super rather than returning means the SSL handler is not left without an
     * answer; with a delegate, answering it is the delegate's job.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (null == delegate) {
            super.onReceivedSslError(view, handler, error);
        } else{
            delegate.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Same rule as the SSL case: with no delegate, the base class answers the certificate request.
     */
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (null == delegate) {
            super.onReceivedClientCertRequest(view, request);
        } else{
            delegate.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (null == delegate) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else{
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // False means the WebView handles the key itself.
        if (null == delegate) {
            return false;
        }
        return delegate.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (null == delegate) {
            return;
        }
        delegate.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (null == delegate) {
            return;
        }
        delegate.onReceivedLoginRequest(view, realm, account, args);
    }
}
