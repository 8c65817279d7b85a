/*
 * Builds the layout for content screens: a pull-to-refresh web view, a title, a loading indicator
 * with text, and back, close, refresh, add and list buttons. Button clicks go to this view's
 * inherited click handler. A pull gesture calls the activity's onRefresh with a null argument. The
 * add and list buttons are exposed through getters so activities can change them.
 */
package cc.ellavan.app.yun.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zalvania.view.BaseView;
import cc.ellavan.app.R;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class ContentView extends BaseView implements SwipeRefreshLayout.OnRefreshListener {

    private TextView title;
    private View add, list;
    private TextView loadingText;

    @Override
    public View create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_content, parent);
        prtWeb = (PullToRefreshWebView) view.findViewById(R.id.content_ptr_web);
        prtWeb.setOnRefreshListener(this);
        // The inner WebView of the pull-to-refresh wrapper is the one the base view works with.
        webView = prtWeb.getRefreshableView();
        title = (TextView) view.findViewById(R.id.activity_content_title);
        loading = view.findViewById(R.id.loading);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        View close = view.findViewById(R.id.close);
        add = view.findViewById(R.id.add);
        list = view.findViewById(R.id.list);
        prtWeb.setOnRefreshListener(this);
        // Called after webView and loading are assigned.
        initWebView();
        View refresh = view.findViewById(R.id.refresh);
        final View back = view.findViewById(R.id.back);
        // All five buttons share this view as their listener.
        list.setOnClickListener(this);
        add.setOnClickListener(this);
        refresh.setOnClickListener(this);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        return view;
    }

    @Override
    public TextView getTitle() {
        return title;
    }

    @Override
    public TextView getLoadingText() {
        return loadingText;
    }

    public View getAdd() {
        return add;
    }

    public View getList() {
        return list;
    }

    @Override
    public void onRefresh() {
        // The null argument means no view triggered the refresh; it came from the pull gesture.
        activity.onRefresh(null);
    }
}
