/*
 * Hosts a web page in a WebView and answers the page's bridge calls for login, navigation, titles,
 * dialogs, camera, voice recording and upgrade checks. Page loads go through checkLoginBeforeLoad,
 * which swaps in the login page while the shared User.isLogin flag is false. They then pass to
 * loadUrl, which works on the UI thread, falls back to the failure page when offline, and
 * remembers the last real page in url. onPageStarted arms a five-second timeout, and
 * onPageFinished sets loaded, which decides whether the back key goes to the page's script or
 * closes the activity. The view and js fields, neither assigned here, are used by most methods
 * without null checks.
 */
package cc.zalvania.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import cc.zalvania.bean.User;
import cc.zalvania.model.RecorderModel;
import cc.zalvania.model.UserModel;
import cc.zalvania.utils.ActivityTable;
import cc.zalvania.utils.ConnectionUtils;
import cc.zalvania.utils.Constants;
import cc.zalvania.utils.GsonUtils;
import cc.zalvania.utils.HTTPUtils;
import cc.zalvania.utils.MultipartRequestParams;
import cc.zalvania.utils.UpgradeUtils;
import cc.zalvania.utils.VolleyListener;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseJSActivity extends BaseActivity implements IActivity {
    protected static final String TAG = "BaseJSActivity";
    /**
     * Bridge into the page's script; callProcedure is given a script function name followed by
     * string arguments.
     */
    protected BaseJS js;
    /**
     * Target file of the last camera capture, kept in the saved instance state so the path
     * survives recreation while the camera app is in front.
     */
    protected File imgFile;
    /**
     * Last real page requested through loadUrl or setUrl; loadUrl never stores the login or
     * failure page here, so refresh and re-login return to this page.
     */
    protected String url;
    /**
     * Compared in goBack with user.mailUrl; when it starts with that prefix, back closes the
     * activity instead of walking history.
     */
    protected String firstUrl;
    /**
     * True only after a page other than the failure or login page finished; insideBack uses it to
     * choose between the page's back script and closing.
     */
    protected boolean loaded;
    /**
     * Url of the page most recently started, written in onPageStarted.
     */
    protected volatile String pageUrl;
    protected User user;

    protected boolean isBackLogin;

    /**
     * One player reused for every playback and released in onDestroy.
     */
    private final MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Time of the previous startRecorder call, used to ignore calls less than a second apart.
     */
    private long lastRecordTime;
    private final RecorderModel recorderModel = RecorderModel.getInstance(this);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("imgFile", imgFile);
        outState.putString("url", url);
        outState.putString("firstUrl", firstUrl);
        // The static login flag is saved with the page state so onRestoreInstanceState can set it
        // back before reloading.
        outState.putBoolean("isLogin", User.isLogin);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imgFile = (File) savedInstanceState.getSerializable("imgFile");
        url = savedInstanceState.getString("url");
        firstUrl = savedInstanceState.getString("firstUrl");
        User.isLogin = savedInstanceState.getBoolean("isLogin");
        // Reloads the saved page, or the login page if the restored flag is false.
        checkLoginBeforeLoad(url);
    }

    /**
     * 当登陆成功时
     */
    @Override
    public void loginOK(String userInfo) {
        User.isLogin = true;
        // Stores the returned user info and keeps the parsed User, whose credentials and urls
        // other methods read.
        user = UserModel.getInstance(this).writeUser2SP(userInfo);
        checkLoginBeforeLoad(url);//加载初始页
    }

    /**
     * 显示或隐藏欢迎页
     *
     * @param isLogin
     */
    @Override
    public void showWelcome(boolean isLogin) {
        view.showWelcome(isLogin);
    }

    /**
     * 页面加载完成后回调
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        // Turns automatic image loading back on if it was off when the page finished.
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        // For example, finishing the failure page leaves loaded false, so the back key then closes
        // the activity instead of calling the page's back script.
        loaded = !url.equals(Constants.FAIL_URL);
        if (url.equals(Constants.LOGIN_URL)) {
            // The login page also counts as not loaded, and its script is given the stored user
            // name, password and server.
            loaded = false;
            //在登陆页中模拟登陆
            js.callProcedure("simulateLogin", user.userName, user.password, user.server);
        } else {
            if (User.isLogin) {
                // The loading overlay is hidden only once logged in, so it stays up while the
                // simulated login on the login page runs.
                showLoading(false, null);
            }
            view.getPtrWebView().onRefreshComplete();
        }
    }


    /**
     * 如果已经登陆过，自动登陆
     */
    protected void autoLogin() {

        // Without a stored user name or a saved password the welcome screen is shown and no login
        // is attempted.
        if (TextUtils.isEmpty(user.userName)) {//userName不存在
            view.showWelcome(false);
            return;
        }
        SharedPreferences settings = getSharedPreferences("config", MODE_PRIVATE);
        String password = settings.getString("password", null);
        if (TextUtils.isEmpty(password)) {//password不存在
            view.showWelcome(false);
            return;
        }
        //密码和用户名都存在的情况下
        js.callProcedure("simulateLogin", user.userName, user.password, user.server);
    }

    @Override
    public User getCurrentUser() {
        return user;
    }

    /**
     * 加载新的webView窗口,使用栈结构
     *
     * @param url
     */
    @Override
    public void loadContent(String url, String title, String singleInstance) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        // Boolean.valueOf is true only for the text "true" in any case, so null or any other value
        // opens a content activity for result with REQUEST_CODE_LOAD.
        if (Boolean.valueOf(singleInstance)) {
            ActivityTable.startMessageActivity(this, bundle);
        } else {
            ActivityTable.startContentActivity4Re(this, bundle, Constants.REQUEST_CODE_LOAD);
        }
    }

    /**
     * 退出登陆，逐级关闭页面
     */
    @Override
    public void logout() {
        // The RESULT_LOGOUT code goes to whichever activity started this one.
        setResult(Constants.RESULT_LOGOUT);
        finish();
    }

    /**
     * 保护震动属性
     */
    @Override
    public void vibrate(boolean vibrateAble) {
        // Only stores the choice in its own preferences file; nothing here vibrates.
        SharedPreferences sp = getSharedPreferences("vibrate", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("vibrateAble", vibrateAble);
        edit.apply();
    }

    /**
     * 保护响铃属性
     */
    @Override
    public void ring(boolean ringAble) {
        // Only stores the choice in its own preferences file; nothing here rings.
        SharedPreferences sp = getSharedPreferences("ring", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("ringAble", ringAble);
        edit.apply();
    }

    @Override
    public void backLogin() {
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Putting null removes the saved password, so autoLogin shows the welcome screen instead
        // of logging in again.
        edit.putString("password", null);
        edit.apply();
        //关闭所有的activity，然后startActivity(LoginActivity)
        setResult(RESULT_OK);
        finish();
        ActivityTable.back2LoginActivity(this);
    }

    @Override
    public void goLogin() {

        //关闭所有的activity，然后startActivity(LoginActivity)
        ActivityTable.back2LoginActivity(this);
        // Unlike backLogin, the saved password is kept, so autoLogin can still log in later.
        finish();
    }

    /**
     * session过期，重新登陆
     */
    @Override
    public void sessionTimeout() {
        // Clearing the flag makes checkLoginBeforeLoad load the login page, while url still holds
        // the page to return to.
        User.isLogin = false;
        checkLoginBeforeLoad(url);
    }

    /**
     * 不管当前页面显示什么，直接访问新的url
     *
     * @param url
     */
    protected void loadUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Offline or with an empty url the failure page is shown; if it is already
                // showing, only the spinner is hidden so it is not reloaded over itself.
                if (!ConnectionUtils.isConnected(BaseJSActivity.this) || TextUtils.isEmpty(url)) {
                    if (view.getWebView().getUrl() != null && view.getWebView().getUrl().equals(Constants.FAIL_URL)) {
                        view.showLoading(false);
                        return;
                    }
                    view.getWebView().loadUrl(Constants.FAIL_URL);
                    return;
                }

                // javascript: urls run script in the current page, so they neither show the
                // spinner, clear loaded nor replace the remembered url.
                if (!url.startsWith("javascript")) {
                    view.showLoading(true);
                    loaded = false;
                    // Only real pages are remembered, so a refresh or re-login after the login or
                    // failure page goes back to the page that was wanted.
                    if (!url.equals(Constants.LOGIN_URL) && !url.equals(Constants.FAIL_URL)) {
                        BaseJSActivity.this.url = url;
                    }
                }
                view.getWebView().loadUrl(url);

            }
        });

    }

    /**
     * 判断是否登陆
     *
     * @param url
     */
    protected void checkLoginBeforeLoad(String url) {
        // For example, sessionTimeout passes url, the login page loads instead, and because
        // loadUrl never stores the login url the field still holds the page to reload after login.
        if (!User.isLogin) {
            url = Constants.LOGIN_URL;
        }
        loadUrl(url);
    }

    /**
     * 重新加载当前url
     */
    @Override
    public void refresh() {
        checkLoginBeforeLoad(url);
    }

    @Override
    public void setUnread(String tab, String unread) {

    }

    @Override
    public void setTabStr(String tab, String str) {


    }

    @Override
    public void showIcon(String uI, String url) {


    }

    @Override
    public void hideIcon(String icon) {
    }

    /**
     * 显示加载等待对话框
     *
     * @param isShow
     */
    @Override
    public void showLoading(final boolean isShow, final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null content falls back to the default loading text.
                if (view.getLoadingText() != null) view.getLoadingText().setText(content != null ? content : "加载中");
                view.showLoading(isShow);
            }
        });
    }

    /**
     * 设置是否具有下拉刷新功能
     *
     * @param pullAble 是否能下拉刷新
     */
    @Override
    public void canPulltoRefresh(final String pullAble) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the text "true", in any case, enables pull-down refresh from the top;
                // anything else, null included, disables it.
                if (Boolean.valueOf(pullAble)) {
                    view.getPtrWebView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    view.getPtrWebView().setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 显示提示框
     *
     * @param message
     * @param title
     */
    protected void info(String message, String title) {
        // Not cancelable, so only the OK button closes it.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).setCancelable(false).create().show();
    }


    @Override
    public void scanQR() {
        ActivityTable.startScanActivity(this);
    }

    /**
     * 检查更新
     */
    @Override
    public void upgrade() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog dialog = new ProgressDialog(BaseJSActivity.this);
                dialog.setTitle("更新");
                dialog.setMessage("正在检查更新");
                dialog.show();


                // The progress dialog is dismissed on both outcomes; a successful reply is handed
                // with the bridge to UpgradeUtils, which decides on the upgrade.
                HTTPUtils.get(BaseJSActivity.this, user.upgradeUrl, new VolleyListener() {

                    @Override
                    public void onResponse(String jsonData) {
                        dialog.dismiss();
                        UpgradeUtils.checkUpgrade(BaseJSActivity.this, jsonData, js);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        toast("检查更新失败", Toast.LENGTH_SHORT);
                    }
                });

            }
        });

    }

    /**
     * 监听左右滑动，调用对应的js方法
     *
     * @param right
     * @param left
     */
    @Override
    public void slip(final String right, final String left) {
        // Screen size is read once, when the listener is installed; a swipe must cover more than a
        // quarter of its width, e.g. over 270 pixels on a 1080-pixel-wide screen.
        final Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);

        // Replaces any earlier touch listener, so a later slip call swaps the script functions
        // used.
        view.getWebView().setOnTouchListener(new View.OnTouchListener() {
            public float x_tmp2;
            public float y_tmp2;
            public float x_tmp1;
            public float y_tmp1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                    //按下
                    case MotionEvent.ACTION_DOWN:
                        x_tmp1 = x;
                        y_tmp1 = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        x_tmp2 = x;
                        y_tmp2 = y;
                        //dow與up之間大於1/4螢幕即可判斷為滑動事件
                        Log.i("test", "滑动参值 x1=" + x_tmp1 + "; x2=" + x_tmp2);

                        //剔除上下滑动和单击事件
                        if (x_tmp1 != 0 && y_tmp1 != 0) {
                            // Reached only when the down point had nonzero x and y; the move must
                            // also be wider than it is tall, so vertical scrolls and taps call
                            // nothing.
                            if (Math.abs(x_tmp1 - x_tmp2) > Math.abs(y_tmp1 - y_tmp2)) {
                                //呼叫JS處理
                                if (x_tmp1 - x_tmp2 > (outSize.x / 4)) {
                                    js.callProcedure(left);

                                }
                                if (x_tmp2 - x_tmp1 > (outSize.x / 4)) {
                                    js.callProcedure(right);

                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch to the WebView, so scrolling and clicks still
                // work.
                return false;
            }
        });

    }

    /**
     * 回退到之前的页面,可回传参数
     *
     * @param result
     */
    @Override
    public void back(String result) {
        // With a null result no result code or extra is set here.
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
        }
        finishOrStartMain();
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 有回退页面，返回上一级页面。否则关闭当前页
     */
    @Override
    public void doBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // History inside this WebView is walked first, and the activity closes only when
                // none is left.
                if (view.getWebView().canGoBack()) {
                    goBack();
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Steps back one entry but jumps over a login or failure entry, so back never lands on either
     * page.
     */
    private void goBack() {

        //如果为主页，则关闭当前activity
        if (firstUrl.startsWith(user.mailUrl)) {
            finishOrStartMain();
            return;
        }

        // For example, with history A, login, B and B current, the previous entry is the login
        // page, so the WebView jumps two steps to A; if the login page were the first entry, the
        // activity closes instead.
        final WebBackForwardList copyBackForwardList = view.getWebView().copyBackForwardList();
        final int currentIndex = copyBackForwardList.getCurrentIndex();
        if (currentIndex - 1 >= 0) {
            if (copyBackForwardList.getItemAtIndex(currentIndex - 1).getUrl().equals(Constants.LOGIN_URL)) {
                if (currentIndex - 2 >= 0) {
                    view.getWebView().goBackOrForward(-2);
                } else {
                    finishOrStartMain();
                }
            } else if (copyBackForwardList.getItemAtIndex(currentIndex - 1).getUrl().equals(Constants.FAIL_URL)) {
                if (currentIndex - 2 >= 0) {
                    view.getWebView().goBackOrForward(-2);
                } else {
                    finishOrStartMain();
                }
            } else {
                view.getWebView().goBack();
            }
        } else {
            finishOrStartMain();
        }
    }

    /**
     * Starts the main activity first when none exists, so closing this one does not leave the app
     * without it.
     */
    protected void finishOrStartMain() {
        if (!User.hasMainActivity) {
            ActivityTable.startMainActivity(this);
        }
        finish();
    }

    @Override
    public void clearHistory() {
        view.getWebView().clearHistory();
    }

    @Override
    public void getMyPhoto() {
        ActivityTable.startPhoto2Resize(this);
    }

    /**
     * 设置Title
     *
     * @param titleStr
     */
    @Override
    public void setTitle(final String titleStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.getTitle().setText(titleStr);
            }
        });

    }

    /**
     * 从手机上选取照片
     */
    @Override
    public void getPhotos() {
        ActivityTable.startPhotos4More(this);
    }

    /**
     * 设置标题并加载url
     *
     * @param url
     */
    @Override
    public void load(String url, final String t) {

        if (t != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.getTitle().setText(t);
                }
            });
        }

        loadUrl(url);
    }

    /**
     * 请求回传
     */
    @Override
    public void ok() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 加载失败时重新加载url
     */
    @Override
    public void fail(String url) {

        loadUrl(url);
    }

    /**
     * 底部Toast
     *
     * @param str
     */
    @Override
    public void toast(String str, int timer) {
        // timer is passed as the Toast duration, so it is meant to be LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(this, str, timer).show();
    }

    @Override
    public void capture(String upLoadeMethod) {

        // 检查sd card存在，存在的话创建文件夹
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Photos go in a fixed folder on external storage; if it is missing and cannot be made
            // the call returns with no message.
            File dir = new File(Environment.getExternalStorageDirectory() + "/yunmai");
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }

            // Named by the current time to the second, via getDateStr.
            imgFile = new File(dir.getPath() + "/" + getDateStr() + ".jpg");
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            getImageByCamera.putExtra("orientation", 0);
            // A non-empty upload method selects the base64 request code, otherwise the plain
            // capture code, so the two results can be told apart.
            if (TextUtils.isEmpty(upLoadeMethod)) {
                startActivityForResult(getImageByCamera, Constants.REQUEST_CODE_CAPTURE_CAMERA);
            } else {
                startActivityForResult(getImageByCamera, Constants.REQUEST_CODE_CAPTURE_CAMERA_BASE64);
            }

        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    private String getDateStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    @Override
    public void recorder() {
        startRecorder();

    }

    private void uploadRecorder() {
        // A recording with a duration of 1000 or less is refused with a toast and not uploaded.
        if (recorderModel.getDuration() <= 1000) {
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }

        MultipartRequestParams mParams = new MultipartRequestParams();

        File mFile = new File(Constants.RECORD_FILENAME);
        mParams.put("uploadify", mFile);
        mParams.put("limit", "TABLE.INFORMATION.ATTACHMENT");
        mParams.put("logic", "INFORMATION_RELEASE");

        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        String baseUrl = sp.getString("server", null);
        // The server base saved under "server" in config is joined with the fixed upload path.
        String url = baseUrl + "/uploadify/uploadify/file?uploadifyId=uploadifyJava&procOpen=0";
        HTTPUtils.upLoad(this, url, mParams, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(BaseJSActivity.this, "录音上传失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String msg) {
                Result fromJson;

                try {
                    // A reply that does not parse counts as a failed upload.
                    fromJson = GsonUtils.parseJSON(msg, Result.class);
                } catch (Exception e) {
                    Toast.makeText(BaseJSActivity.this, "录音上传失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the page's loadRecorder script gets the upload id as text and the
                // temp file name; otherwise the server's info message is shown.
                if (fromJson.flag) {
                    js.callProcedure("loadRecorder", "" + fromJson.uploadifyId, fromJson.tempFile);
                    Toast.makeText(BaseJSActivity.this, "录音结束", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BaseJSActivity.this, fromJson.info, Toast.LENGTH_SHORT).show();
                }
            }

            // Gson target for the upload reply; field names must match the JSON keys.
            class Result {
                int uploadifyId;
                String tempFile;
                boolean flag;
                boolean succeed;
                String info;
            }
        });
    }

    @Override
    public void startRecorder() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same call toggles recording: one starts it and the next stops and uploads. A
                // call within one second of the previous one is ignored yet still resets the time,
                // so two calls 600 ms apart leave the recorder as it was.
                long temp = System.currentTimeMillis() - lastRecordTime;

                if (temp > 1000) {
                    if (!recorderModel.isRecording()) {
                        Toast.makeText(BaseJSActivity.this, "按住录音", Toast.LENGTH_SHORT).show();
                        recorderModel.start();
                    } else {
                        recorderModel.stop();
                        uploadRecorder();
                    }
                }
                lastRecordTime = System.currentTimeMillis();


            }
        });
    }

    @Override
    public void stopRecorder() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops and uploads only while recording, so a repeated stop does nothing.
                if (recorderModel.isRecording()) {
                    recorderModel.stop();
                    uploadRecorder();
                }
            }
        });
    }

    @Override
    public void playRecoder(String url) {
        // Null plays the local recording file, otherwise the given path or url.
        if (url == null) {
            playRec(Constants.RECORD_FILENAME);
        } else {
            playRec(url);
        }

    }

    /**
     * 播放录音
     */
    private void playRec(String localUrl) {

        // Acts as a toggle: while something plays the call only stops it; otherwise the player is
        // reset, given the source and prepared asynchronously, and the prepared listener starts
        // playback.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        } else {
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            try {
                // reset returns the player to idle, which setDataSource needs after an earlier
                // playback or stop.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(localUrl);
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                Toast.makeText(this, "文件读入错误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


    //拨打电话
    @Override
    public void call(String number) {
        ActivityTable.startCallActivity(this, number);
    }

    //下拉刷新
    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        checkLoginBeforeLoad(url);
    }

    /**
     * 5秒内未加载完成则显示错误页面
     */
    @Override
    public void onPageStarted(final WebView webView, String url, Bitmap favicon) {
        pageUrl = url;

        // Each page start gets its own timer; after 5000 ms, if progress is still under 100,
        // loading stops and the failure page loads, which arms a fresh timer. Either way the timer
        // is cancelled so its thread ends.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (webView.getProgress() < 100) {
                            webView.stopLoading();
                            webView.loadUrl(Constants.FAIL_URL);
                            timer.cancel();
                            timer.purge();
                        } else {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                });

            }
        };
        timer.schedule(timerTask, 5000);

    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Goes through the login check, so a logged-out user sees the login page instead; loadUrl
        // does not store the failure url.
        checkLoginBeforeLoad(Constants.FAIL_URL);
    }


    @Override
    protected void onDestroy() {
        // Releases the player before the activity is destroyed; it cannot be used afterwards.
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is routed through insideBack so the page can handle it.
                insideBack();
                break;
            default:
                break;
        }
        return false;
    }

    protected void insideBack() {

        // Once a page has loaded, back is handed to the page's back script; before that, or on the
        // failure or login page, the activity closes.
        if (loaded) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    js.callProcedure("back");
                }
            });
        } else {
            finishOrStartMain();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = null;
        // Urls carrying the bracketed marker are served from the app's assets; any other url, or
        // an asset that fails to open, returns null so the WebView loads it normally.
        if (url.contains("[yunmai]")) {//[yunmai]
            // The pattern removes everything from the leading http through the closing bracket
            // after the marker, so a url ending in the marker followed by js/app.js yields
            // js/app.js.
            String localPath = url.replaceFirst("^http.*[yunmai]\\]", "");
            System.out.println("LocalPath::" + localPath);
            try {
                InputStream is = getApplicationContext().getAssets().open(localPath);
                // Every intercepted asset is labelled as UTF-8 JavaScript whatever its file type.
                webResourceResponse = new WebResourceResponse("text/javascript", "UTF-8", is);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return webResourceResponse;
    }
}
