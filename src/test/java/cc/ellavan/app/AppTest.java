package cc.ellavan.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import campus.CampusServer;
import cc.zalvania.bean.User;
import cc.zalvania.model.UserModel;
import cc.zalvania.presenter.BaseJS;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in campus server for each test and gives the page's side of the app object. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PageWebView.class)
public abstract class AppTest {
    protected CampusServer server;
    protected Context app;

    /** Keeps every URL that the app loads into a WebView, javascript: calls included. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        public final List<String> loaded = new ArrayList<>();
        /** The page's side: sees each URL as it is loaded. */
        public Consumer<String> page = url -> { };

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            page.accept(url);
            super.loadUrl(url, headers);
        }
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's singletons outlive one test's Application here (on a device the process does)
        for (String name : new String[]{"cc.zalvania.model.UserModel:userModel", "cc.zalvania.model.IconModel:iconModel",
                "cc.zalvania.model.RecorderModel:ourInstance", "cc.zalvania.utils.HTTPUtils:queue"}) {
            Field field = Class.forName(name.split(":")[0]).getDeclaredField(name.split(":")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        User.isLogin = false;
        User.hasMainActivity = false;
        server = new CampusServer(0, "alice:secret", "--version=2.4.0", "--feature=新功能");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the server's /login answers. */
    protected String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return c.getResponseCode() + " " + bytes.toString(StandardCharsets.UTF_8);
    }

    /** Logs alice in as the login page does, and returns the user JSON the server sent. */
    protected String logIn() throws Exception {
        String json = post("/login", "userName=alice&password=secret").substring(4);
        UserModel.getInstance(app).writeUser2SP(json);
        User.isLogin = true;
        return json;
    }

    protected static final String LOGIN = "file:///android_asset/login.html", FAIL = "file:///android_asset/fail.html";

    /** Starts an activity of the app's content pages at url, as ActivityTable does. */
    protected <T extends Activity> T start(Class<T> type, String url) {
        Intent intent = new Intent(app, type).putExtra("url", url).putExtra("title", "标题");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static WebView webView(Activity activity) {
        for (int id : new int[]{R.id.webView, R.id.main_wv, R.id.content_ptr_web}) {
            Object v = activity.findViewById(id);
            if (v instanceof WebView) return (WebView) v;
            if (v instanceof PullToRefreshWebView) return ((PullToRefreshWebView) v).getRefreshableView();
        }
        throw new AssertionError("no WebView");
    }

    /** The page's app object. */
    protected static BaseJS js(Activity activity) {
        return (BaseJS) shadowOf(webView(activity)).getJavascriptInterface("app");
    }

    /** Every URL the app loaded into the activity's page, in order. */
    protected static List<String> loaded(Activity activity) {
        return ((PageWebView) Shadow.extract(webView(activity))).loaded;
    }

    protected static String lastLoaded(Activity activity) {
        List<String> urls = loaded(activity);
        return urls.isEmpty() ? null : urls.get(urls.size() - 1);
    }

    /** The host calling the page's WebViewClient when a page has finished. */
    protected static void pageFinished(Activity activity, String url) {
        WebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** The host calling the page's WebViewClient when a page starts. */
    protected static void pageStarted(Activity activity, String url) {
        WebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there). */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
