package cc.ellavan.app;

import android.content.Intent;

import cc.ellavan.app.yun.presenter.YunLoginActivity;
import cc.ellavan.app.yun.presenter.YunMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void launcherShowsTheLoginPage() {
        YunLoginActivity activity = Robolectric.buildActivity(YunLoginActivity.class).setup().get();
        System.out.println("YunLoginActivity shows " + lastLoaded(activity));
        assertEquals("file:///android_asset/login.html", lastLoaded(activity));
    }

    @Test
    public void loginOkStoresTheUserAndOpensTheMainScreen() throws Exception {
        YunLoginActivity activity = Robolectric.buildActivity(YunLoginActivity.class).setup().get();
        String json = post("/login", "userName=alice&password=secret");
        assertTrue(json, json.startsWith("200 "));
        js(activity).loginOK(json.substring(4));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YunMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice", app.getSharedPreferences("config", 0).getString("username", null));
        assertEquals(server.url(), app.getSharedPreferences("config", 0).getString("server", null));
        assertTrue(activity.isFinishing());
    }
}
