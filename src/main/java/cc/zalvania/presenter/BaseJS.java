/*
 * Exposes a bridge object whose @JavascriptInterface methods let a page in a WebView read device
 * and account data and drive the hosting screen. Most methods forward straight to the IActivity
 * given to the constructor. Overloads that leave out an optional argument pass null in its place,
 * so load(url) and load(url, notice) reach the same activity method. A few getters instead read
 * system services or the "config" shared preferences through that same object cast to Activity.
 * Page calls arrive on a WebView background thread, not the UI thread, so the forwarded methods
 * run there.
 */
package cc.zalvania.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cc.zalvania.h5.JavascriptInteraction;
import cc.zalvania.utils.ConnectionUtils;
import cc.zalvania.utils.Constants;
import cc.zalvania.utils.VersionUtils;

public class BaseJS extends JavascriptInteraction {
    /**
     * Besides implementing IActivity, this object must be an Activity, and for getPassword a
     * BaseJSActivity, or the casts below throw ClassCastException.
     */
    private final IActivity activity;

    public BaseJS(IActivity activity){
        this.activity = activity;
    }

    @JavascriptInterface
    public String getManufacturer() { //厂商
        // Lower-cases the manufacturer name and strips every space, so a value like "Foo Bar"
        // reaches the page as "foobar".
        return Build.MANUFACTURER.toLowerCase().replaceAll(" ","");
    }

    @JavascriptInterface
    public String getVersionName() { //版本名
        return VersionUtils.getCurrVersionName((Activity) activity);
    }

    @JavascriptInterface
    public String getDeviceId() { //设备ID
        // TelephonyManager.getDeviceId needs the phone-state permission; its result, including
        // null, is returned to the page as is.
        TelephonyManager telephonyManager = (TelephonyManager)((Activity)activity).getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    @JavascriptInterface
    public String osName() { //系统名
        return "Android";
    }

    @JavascriptInterface
    public boolean isConnected() { //是否连接网络
        return ConnectionUtils.isConnected((Activity)activity);
    }

    @JavascriptInterface
    public void loginOK(String userInfo) { //登录成功 用户信息
        activity.loginOK(userInfo);
    }
    @JavascriptInterface
    public void showWelcome(boolean isShow) { //是否显示欢迎页
        activity.showWelcome(isShow);
    }
    @JavascriptInterface
    public String sendClientID() { //客户端ID
        // Reads the "clientID" key from the private "config" preferences and yields null if it was
        // never stored.
        return ((Activity)activity).getSharedPreferences("config", Context.MODE_PRIVATE).getString("clientID", null);
    }

    @JavascriptInterface
    public String getUserName() { //用户名
        // getCurrentUser() must not return null here or in the other user getters, or a
        // NullPointerException is thrown on the bridge thread.
        return activity.getCurrentUser().userName;
    }

    @JavascriptInterface
    public String getPassword() { //密码，只给登录页
        // The password is returned only while pageUrl equals Constants.LOGIN_URL exactly; any
        // other page, or a null pageUrl, gets null.
        if (!Constants.LOGIN_URL.equals(((BaseJSActivity) activity).pageUrl)) return null;
        return ((Activity)activity).getSharedPreferences("config", Context.MODE_PRIVATE).getString("password", null);
    }

    @JavascriptInterface
    public String getServer() { //服务器
        return activity.getCurrentUser().server;
    }

    @JavascriptInterface
    public boolean getVibrate() { //是否震动
        return activity.getCurrentUser().vibrateAble;
    }

    @JavascriptInterface
    public boolean getRing() { //是否有声音
        return activity.getCurrentUser().ringAble;
    }

    @JavascriptInterface
    public void loadContent(String url, String title) { //加载内容并设置标题
        // Passes null as singleInstance, so this equals the three-argument form with that option
        // left out.
        activity.loadContent(url, title, null);
    }

    @JavascriptInterface
    public void loadContent(String url, String title, String singleInstance) { //加载内容并设置标题
        activity.loadContent(url, title, singleInstance);
    }

    @JavascriptInterface
    public void logout() { //注销
        activity.logout();
    }

    @JavascriptInterface
    public void vibrate(boolean isChecked) { //震动设定
        activity.vibrate(isChecked);
    }
    @JavascriptInterface
    public void ring(boolean isChecked) { //声音设定
        activity.ring(isChecked);
    }
    @JavascriptInterface
    public void backLogin() { //返回登录
        activity.backLogin();
    }
    @JavascriptInterface
    public void goLogin() { //进入登录
        activity.goLogin();
    }
    @JavascriptInterface
    public void sessionTimeout() { //超时
        activity.sessionTimeout();
    }
    @JavascriptInterface
    public void refresh() { //刷新
        activity.refresh();
    }
    @JavascriptInterface
    public void setTabStr(String index, String text) { //设置 Tab 文字
        activity.setTabStr(index, text);
    }
    @JavascriptInterface
    public void setUnread(String index, String nums) { //显示 unread
        activity.setUnread(index, nums);
    }
    @JavascriptInterface
    public void showLoading(boolean isShow) { //加载
        activity.showLoading(isShow, null);
    }
    @JavascriptInterface
    public void showLoading(boolean isShow, String msg) { //加载 有文字
        activity.showLoading(isShow, msg);
    }
    @JavascriptInterface
    public void canPulltoRefresh(String isChecked) { //是否可刷新
        activity.canPulltoRefresh(isChecked);
    }

    @JavascriptInterface
    public void scanQR() { //扫描二维码
        activity.scanQR();
    }

    @JavascriptInterface
    public void upgrade() { //升级
        activity.upgrade();
    }

    @JavascriptInterface
    public void slip(String right, String left) { //侧滑
        activity.slip(right, left);
    }

    @JavascriptInterface
    public void back() { //返回
        activity.back(null);
    }

    @JavascriptInterface
    public void back(String result) { //返回 有结果
        activity.back(result);
    }

    @JavascriptInterface
    public void setUrl(String url) { //设置url
        activity.setUrl(url);
    }

    @JavascriptInterface
    public void setInsideBackAble(boolean backAble) { //不做处理
    }

    @JavascriptInterface
    public void doBack() { //返回
        activity.doBack();
    }

    @JavascriptInterface
    public void clearHistory() { //清除history
        activity.clearHistory();
    }

    @JavascriptInterface
    public void getMyPhoto() { //我的照片
        activity.getMyPhoto();
    }

    @JavascriptInterface
    public void setTitle(String title) { //设置标题
        activity.setTitle(title);
    }

    @JavascriptInterface
    public void getPhotos() { //得到相册图片
        activity.getPhotos();
    }

    @JavascriptInterface
    public void load(String url) { //加载url
        activity.load(url, null);
    }

    @JavascriptInterface
    public void load(String url, String showProgressNotice) { //加载url
        activity.load(url, showProgressNotice);
    }

    @JavascriptInterface
    public void ok() { //成功
        activity.ok();
    }

    @JavascriptInterface
    public void fail(String text) { //失败
        activity.fail(text);
    }

    @JavascriptInterface
    public void toast(String text) { //toast
        // Always uses Toast.LENGTH_SHORT; the other overload forwards the page's integer
        // unchanged, where LENGTH_SHORT is 0 and LENGTH_LONG is 1.
        activity.toast(text, Toast.LENGTH_SHORT);
    }

    @JavascriptInterface
    public void toast(String text, int length) { //toast with duration
        activity.toast(text, length);
    }

    @JavascriptInterface
    public void capture() { //照相
        activity.capture(null);
    }

    @JavascriptInterface
    public void capture(String uploadMethod) { //照相
        activity.capture(uploadMethod);
    }

    @JavascriptInterface
    public void recorder() { //录音
        activity.recorder();
    }

    @JavascriptInterface
    public void startRecorder() { //开始录音
        activity.startRecorder();
    }

    @JavascriptInterface
    public void stopRecorder() { //结束录音
        activity.stopRecorder();
    }

    @JavascriptInterface
    public void playRecoder() { //播放声音
        activity.playRecoder(null);
    }

    @JavascriptInterface
    public void playRecoder(String api) { //播放声音
        activity.playRecoder(api);
    }

    @JavascriptInterface
    public void call(String number) { //call
        // The number is forwarded unchecked; any formatting or dialing is left to the IActivity
        // implementation.
        activity.call(number);
    }

    @JavascriptInterface
    public void showIcon(String iconTitle, String url) { //显示图标
        activity.showIcon(iconTitle, url);
    }

    @JavascriptInterface
    public void hideIcon(String iconTitle){
        activity.hideIcon(iconTitle);
    }

    @JavascriptInterface
    public void showIcon(String iconTitle){
        // Same as showIcon(iconTitle, url) with a null url.
        activity.showIcon(iconTitle,null);
    }
}
