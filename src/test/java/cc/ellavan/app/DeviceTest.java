package cc.ellavan.app;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import campus.CampusServer;
import cc.ellavan.app.yun.presenter.YunContentActivity;
import cc.ellavan.app.yun.presenter.YunLoginActivity;
import cc.ellavan.app.yun.presenter.YunMainActivity;
import cc.ellavan.app.yun.presenter.YunRegisterActivity;
import cc.zalvania.h5.JavascriptResult;
import cc.zalvania.model.UserModel;
import cc.zalvania.presenter.BaseJS;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends AppTest {

    private YunContentActivity page() {
        return start(YunContentActivity.class, server.url() + "/page/setting");
    }

    private static YunMainActivity main() {
        return Robolectric.buildActivity(YunMainActivity.class).setup().get();
    }

    private static void swipe(View v, float x1, float y1, float x2, float y2) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void pageReadsTheDeviceAndSettings() throws Exception {
        logIn();
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("86400");
        YunLoginActivity loginPage = Robolectric.buildActivity(YunLoginActivity.class).setup().get();
        BaseJS login = js(loginPage);
        pageStarted(loginPage, LOGIN);
        idleUntil(() -> login.sendClientID() != null);
        assertEquals(app.getSharedPreferences("push_sdk", 0).getString("clientid", null), login.sendClientID());
        assertEquals("alice secret " + server.url(), login.getUserName() + " " + login.getPassword() + " " + login.getServer());
        pageStarted(loginPage, server.url() + "/page/menu"); // another page gets no password
        assertNull(login.getPassword());

        YunContentActivity page = page();
        shadowOf(page.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        BaseJS js = js(page);
        assertEquals("xiaomi 2.3.4 86400 Android", js.getManufacturer() + " " + js.getVersionName() + " " + js.getDeviceId() + " " + js.osName());
        assertTrue(js.getVibrate() && js.getRing());
        js.vibrate(false);
        js.ring(false);
        BaseJS next = js(page());
        assertFalse(next.getVibrate() || next.getRing());
        js.toast("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        js.showLoading(false);
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        js.showLoading(true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading).getVisibility());
        js.showLoading(true, "正在提交");
        assertEquals("正在提交", ((TextView) page.findViewById(R.id.loading_text)).getText().toString());
        PullToRefreshWebView pull = page.findViewById(R.id.content_ptr_web);
        js.canPulltoRefresh("false");
        assertEquals(Mode.DISABLED, pull.getMode());
        js.canPulltoRefresh("true");
        assertEquals(Mode.PULL_FROM_START, pull.getMode());
        js.call("10086");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + "tel:10086", dial.getAction() + dial.getData());

        js.slip("toRight", "toLeft");
        View web = webView(page);
        swipe(web, 300, 50, 20, 60);
        assertTrue(lastLoaded(page).contains("r=toLeft()"));
        swipe(web, 20, 50, 300, 60);
        assertTrue(lastLoaded(page).contains("r=toRight()"));
        int calls = loaded(page).size();
        swipe(web, 100, 50, 150, 50); // short
        swipe(web, 20, 20, 200, 400); // more down than across
        assertEquals(calls, loaded(page).size());

        assertTrue(js.isConnected());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(js.isConnected());
    }

    private Intent scan(android.app.Activity a, String code) {
        js(a).scanQR();
        Intent scanner = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(a).receiveResult(scanner, RESULT_OK, new Intent().putExtra("result", code));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void scannedCodeOpensSignInOrRegistration() throws Exception {
        logIn();
        YunMainActivity main = main();
        Intent signIn = scan(main, server.url() + "/sign?id=7");
        assertEquals(YunContentActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(server.url() + "/page/qrcode?v=7", signIn.getStringExtra("url"));
        shadowOf(main).receiveResult(signIn, RESULT_CANCELED, null);
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        YunLoginActivity login = Robolectric.buildActivity(YunLoginActivity.class).setup().get();
        Intent register = scan(login, "/exam/userCheck?school=3");
        assertEquals(YunRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(server.url() + "/exam/userCheck?school=3", register.getStringExtra("url"));
    }

    @Test
    public void codeOfAnotherDomainOrWithoutValueIsRefused() throws Exception {
        logIn();
        YunMainActivity main = main();
        for (String code : new String[]{"http://www.other.example/sign?id=7", server.url() + "/sign"}) {
            ShadowAlertDialog.reset();
            assertNull(scan(main, code));
            assertEquals("二维码验证错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        YunLoginActivity login = Robolectric.buildActivity(YunLoginActivity.class).setup().get();
        assertNull(scan(login, server.url() + "/sign?id=7"));
        assertEquals("二维码验证错误！", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void mainScreenOffersTheNewerVersionAndDownloadsIt() throws Exception {
        logIn();
        main();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2.4.0 新功能", shadowOf(offer).getTitle() + " " + shadowOf(offer).getMessage());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        idleUntil(() -> downloads.getRequestCount() == 1);
        assertEquals(server.url() + "/app.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    private static String answer() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d instanceof ProgressDialog ? ShadowToast.getTextOfLatestToast() : shadowOf(d).getTitle().toString();
    }

    @Test
    public void onlyANewerVersionIsOfferedAndAFailedCheckSaysSo() throws Exception {
        String json = logIn();
        for (String[] c : new String[][]{{"2.3.10", "发现新版本 2.3.10"}, {"2.3.4", "当前已是最新版本"},
                {"2.2.9", "当前已是最新版本"}, {null, "检查更新失败"}}) {
            CampusServer offer = c[0] == null ? server : new CampusServer(0, "--version=" + c[0]);
            UserModel.getInstance(app).writeUser2SP(json.replace(server.url() + "/upgrade", offer.url() + (c[0] == null ? "/none" : "/upgrade")));
            BaseJS js = js(page());
            ShadowToast.reset();
            js.upgrade();
            idleUntil(() -> answer() != null);
            assertEquals(c[0], c[1], answer());
            offer.stop();
        }
    }

    @Test
    public void appCallsIntoThePageAndWaitsForItsAnswer() throws Exception {
        YunContentActivity p = page(); // not logged in, nobody stored: the login page signs in
        pageFinished(p, "file:///android_asset/login.html");
        String fn = "javascript:var r;try{r=";
        assertTrue(lastLoaded(p).startsWith(fn + "simulateLogin(\"\",\"\",\"http://www.campus-portal.example\");"));
        BaseJS js = js(p);
        js.loadContent("x", "y");
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), RESULT_OK, new Intent().putExtra("result", "a \"b\"\\\r\n"));
        assertTrue(lastLoaded(p).startsWith(fn + "reFresh(\"a \\\"b\\\"\\\\\\r\\n\");"));
        js.execute("go()");
        assertTrue(lastLoaded(p).startsWith("javascript:try{go()}catch(e){"));
        for (String said : new String[]{"3", "ReferenceError"}) {
            FutureTask<JavascriptResult> call = new FutureTask<>(() -> js.callFunction("sum", "1", "2"));
            Thread t = new Thread(call);
            t.start();
            idleUntil(() -> t.getState() == Thread.State.TIMED_WAITING); // waits for the page
            if (said.equals("3")) js._setResult(said); else js._setException(said);
            JavascriptResult r = call.get(5, TimeUnit.SECONDS);
            assertEquals(said, r.isSuccess() ? r.getResult() : r.getException());
        }
        PageWebView web = Shadow.extract(webView(p));
        for (String said : new String[]{"4", ""}) { // answered before loadUrl returns, or never: given up after 5 s
            web.page = url -> { if (!said.isEmpty()) js._setResult(said); };
            FutureTask<JavascriptResult> call = new FutureTask<>(() -> js.callFunction("sum", "2", "2"));
            new Thread(call).start();
            assertEquals(said, call.get(8, TimeUnit.SECONDS).getResult());
        }
    }
}
