/*
 * Declares the calls that the web page's bridge and the WebView callbacks make into the hosting
 * activity: navigation and login, page lifecycle, titles and loading state, dialogs and toasts,
 * camera, phone calls, voice recording and stored settings. BaseJSActivity implements every
 * method, some with empty bodies. Several flags arrive as text rather than booleans.
 */
package cc.zalvania.presenter;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cc.zalvania.bean.User;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public interface IActivity {

    void ring(boolean ring);

    void vibrate(boolean vibrate);

    void refresh();

    void logout();

    void getPhotos();

    void showWelcome(boolean isLogin);

    void getMyPhoto();

    /**
     * singleInstance is text; BaseJSActivity treats only "true", in any case, as true.
     */
    void loadContent(String url, String title, String singleInstance);

    void call(String number);

    void slip(String right, String left);

    void load(String url, String title);

    void capture(String method_upload);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void backLogin();

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void fail(String url);

    void toast(String str, int timer);

    void sessionTimeout();

    void ok();


    void setTabStr(String tabId, String str);

    void doBack();

    void setUnread(String num, String tabId);

    void back(String result);

    void onPageFinished(WebView webView, String url);

    User getCurrentUser();

    void loginOK(String userInfo);

    void upgrade();

    void scanQR();

    void hideIcon(String icon);

    void showIcon(String icon, String url);

    void clearHistory();

    void setUrl(String url);

    void goLogin();

    /**
     * pullable is text; only "true", in any case, turns pull-down refresh on in BaseJSActivity.
     */
    void canPulltoRefresh(String pullable);

    void onRefresh(PullToRefreshBase pullToRefreshBase);

    void showLoading(boolean isShow, String content);

    void setTitle(String title);

    void recorder();

    void onClick(View v);

    void startRecorder();

    void stopRecorder();

    void playRecoder(String localUrl);

}
