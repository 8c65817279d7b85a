/*
 * Contract between an activity and its screen: create inflates the layout, bindActivity links the
 * activity that receives events, and the getters expose widgets, which an implementation may
 * return as null.
 */
package cc.zalvania.view;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import cc.zalvania.presenter.IActivity;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public interface IView {

	View create(LayoutInflater inflater, ViewGroup container);

	void bindActivity(IActivity activity);

	void showLoading(boolean show);

	void showWelcome(boolean show);

	WebView getWebView();

	TabWidget getTabWidget();

	ViewPager getViewPager();

	PullToRefreshWebView getPtrWebView();

	TextView getTitle();

	TextView getLoadingText();

}
