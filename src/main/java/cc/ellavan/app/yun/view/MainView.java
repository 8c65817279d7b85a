/*
 * Builds the main-screen layout with a pull-to-refresh web view, a title, a tab widget, and scan
 * and settings icons. The icons are public so YunMainActivity can attach its click listener and
 * load their images. The activity fills the tab widget, and this view only supplies it.
 */
package cc.ellavan.app.yun.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import cc.zalvania.view.BaseView;
import cc.ellavan.app.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class MainView extends BaseView implements PullToRefreshBase.OnRefreshListener {

    /**
     * Public so the activity can attach listeners and set icon images from user data.
     */
    public ImageView scan;
    public ImageView setting;
    private TextView title;
    private TabWidget mTabWidget;

    @Override
    public View create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_main_yun, parent);
        mTabWidget = (TabWidget) view.findViewById(R.id.tabWidget);
        prtWeb = (PullToRefreshWebView) view.findViewById(R.id.main_wv);
        webView = prtWeb.getRefreshableView();
        loading = view.findViewById(R.id.loading);
        setting = (ImageView) view.findViewById(R.id.setting);
        title = (TextView) view.findViewById(R.id.main_title);
        scan = (ImageView) view.findViewById(R.id.scan);
        // Pull gestures are delivered to this view.
        prtWeb.setOnRefreshListener(this);
        initWebView();
        return view;
    }

    @Override
    public TextView getTitle() {
        return title;
    }

    @Override
    public TabWidget getTabWidget() {
        return mTabWidget;
    }

}
