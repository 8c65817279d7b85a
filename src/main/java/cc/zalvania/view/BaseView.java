/*
 * Base for screens built around a web view. It holds the bound activity and the widgets a subclass
 * sets, and forwards web view callbacks, clicks and pull-to-refresh events to that activity.
 * bindActivity must run before a page loads, because the web view callbacks call the activity
 * without a null check. Click and refresh forwarding are simply skipped when no activity is bound.
 */
package cc.zalvania.view;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabWidget;
import android.widget.TextView;

import cc.zalvania.h5.WebChromeDialogClient;
import cc.zalvania.presenter.IActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public abstract class BaseView implements IView, View.OnClickListener, PullToRefreshBase.OnRefreshListener {

	protected IActivity activity;
	protected PullToRefreshWebView prtWeb;
	protected WebView webView;
	protected View loading;
	protected View welcome;

	public BaseView() {

	}

	@Override
	public void bindActivity(IActivity activity) {
		this.activity = activity;

	}

	/**
	 * Needs webView to be assigned by the subclass first. It turns on JavaScript, turns off the
	 * app cache, and routes page start, page finish, errors and request interception to the
	 * activity.
	 */
	protected void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebChromeClient(new WebChromeDialogClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				activity.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				activity.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				activity.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return activity.shouldInterceptRequest(view, url);
			}
		});

	}

	@Override
	public void showLoading(boolean show) {
		// Views without a loading or welcome overlay leave these fields null, which turns the
		// calls into no-ops.
		if (loading != null) {
			if (show) {
				loading.setVisibility(View.VISIBLE);
			} else {
				loading.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showWelcome(boolean show) {
		if (welcome != null) {
			if (show) {
				welcome.setVisibility(View.VISIBLE);
			} else {
				welcome.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	/**
	 * These defaults return null; subclasses that have such widgets override them, so callers must
	 * allow for null.
	 */
	@Override
	public TabWidget getTabWidget() {
		return null;
	}

	@Override
	public ViewPager getViewPager() {
		return null;
	}

	@Override
	public PullToRefreshWebView getPtrWebView() {
		return prtWeb;
	}

	@Override
	public void onClick(View v) {
		if (activity != null) {
			activity.onClick(v);
		}
	}

	@Override
	public TextView getTitle() {
		return null;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (activity != null) {
			activity.onRefresh(refreshView);
		}

	}

	@Override
	public TextView getLoadingText() {
		return null;
	}
}
