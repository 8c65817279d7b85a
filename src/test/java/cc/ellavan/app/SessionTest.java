package cc.ellavan.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.ellavan.app.yun.presenter.YunContentActivity;
import cc.ellavan.app.yun.presenter.YunLoginActivity;
import cc.ellavan.app.yun.presenter.YunMainActivity;
import cc.ellavan.app.yun.presenter.YunRegisterActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTest {

    @Test
    public void aPageNotLoggedInLogsInFirstThenLoadsItsUrl() throws Exception {
        String json = post("/login", "userName=alice&password=secret").substring(4);
        String url = server.url() + "/page/menu";
        YunContentActivity page = start(YunContentActivity.class, url);
        assertEquals(LOGIN, lastLoaded(page));
        js(page).loginOK(json);
        assertEquals(url, lastLoaded(page));
        js(page).sessionTimeout();
        assertEquals(LOGIN, lastLoaded(page));
    }

    @Test
    public void logoutClosesThePageAndBackLoginForgetsThePassword() throws Exception {
        logIn();
        YunContentActivity page = start(YunContentActivity.class, server.url() + "/page/user");
        js(page).logout();
        assertEquals(8, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());

        page = start(YunContentActivity.class, server.url() + "/page/user");
        js(page).backLogin();
        assertNull(app.getSharedPreferences("config", 0).getString("password", null));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(YunLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isBackLogin", false));
    }

    @Test
    public void offlineErrorsAndSlowPagesShowTheFailPage() throws Exception {
        logIn();
        String url = server.url() + "/page/menu";
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        YunContentActivity page = start(YunContentActivity.class, url);
        assertEquals(FAIL, lastLoaded(page));
        shadowOf(cm).setActiveNetworkInfo(online);
        js(page).fail(url);
        assertEquals(url, lastLoaded(page));

        WebView webView = webView(page);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, -2, "host lookup", url);
        assertEquals(FAIL, lastLoaded(page));
        WebResourceResponse asset = client.shouldInterceptRequest(webView, server.url() + "/js/[yunmai]fail.html");
        assertTrue(new String(asset.getData().readAllBytes(), "UTF-8").contains("app.refresh()"));

        client.onPageStarted(webView, url, null);
        js(page).load(url);
        Thread.sleep(5300);
        idleUntil(() -> FAIL.equals(lastLoaded(page)));
    }

    @Test
    public void registrationLoadsWithoutLoginAndItsLoginOpensTheMainScreen() throws Exception {
        String url = server.url() + "/exam/userCheck?id=1";
        YunRegisterActivity page = start(YunRegisterActivity.class, url);
        assertEquals(url, lastLoaded(page));
        js(page).loginOK(post("/login", "userName=alice&password=secret").substring(4));
        assertEquals(YunMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
