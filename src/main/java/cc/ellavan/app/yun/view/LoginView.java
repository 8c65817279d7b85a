/*
 * Builds the login layout, which has a loading indicator, a welcome view and a plain WebView. It
 * then runs the shared web view setup. Any click this view receives is forwarded unchanged to the
 * activity.
 */
package cc.ellavan.app.yun.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cc.zalvania.view.BaseView;
import cc.ellavan.app.R;

public class LoginView extends BaseView implements View.OnClickListener {

    @Override
    public View create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_login_yun, parent);
        loading = view.findViewById(R.id.loading);
        welcome = view.findViewById(R.id.login_welcome);
        webView = (WebView) view.findViewById(R.id.webView);
        initWebView();
        return view;
    }

    @Override
    public void onClick(View v) {
        activity.onClick(v);
    }
}
