package cc.ellavan.app;

import android.content.Intent;
import android.view.View;

import cc.ellavan.app.yun.presenter.YunContentActivity;
import cc.ellavan.app.yun.presenter.YunLoginActivity;
import cc.ellavan.app.yun.presenter.YunMainActivity;
import cc.zalvania.bean.User;
import cc.zalvania.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    private YunLoginActivity launch(Intent intent) {
        return Robolectric.buildActivity(YunLoginActivity.class, intent).setup().get();
    }

    @Test
    public void launcherShowsTheLoginPage() {
        YunLoginActivity activity = launch(null);
        System.out.println("YunLoginActivity shows " + lastLoaded(activity));
        assertEquals(LOGIN, lastLoaded(activity));
    }

    @Test
    public void loginOkStoresTheUserAndOpensTheMainScreen() throws Exception {
        YunLoginActivity activity = launch(null);
        String json = post("/login", "userName=alice&password=secret");
        assertTrue(json, json.startsWith("200 "));
        js(activity).loginOK(json.substring(4));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YunMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice", app.getSharedPreferences("config", 0).getString("username", null));
        assertEquals(server.url(), app.getSharedPreferences("config", 0).getString("server", null));
        assertTrue(activity.isFinishing());
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(UserModel.getInstance(app).readUserFromSP());
    }

    @Test
    public void aWrongPasswordIsRefusedAndABadUserJsonDoesNotCrash() throws Exception {
        assertEquals("403 用户名或密码错误", post("/login", "userName=alice&password=wrong"));
        YunLoginActivity activity = launch(null);
        js(activity).loginOK("{not json");
        js(activity).loginOK("");
        assertEquals(YunMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredUserAndPasswordLogInAgainOnTheLoginPage() throws Exception {
        logIn();
        User.isLogin = false;
        YunLoginActivity activity = launch(null);
        pageFinished(activity, server.url() + "/page/menu"); // only the login page logs in
        assertFalse(String.valueOf(loaded(activity)).contains("simulateLogin"));
        pageFinished(activity, LOGIN);
        assertTrue(lastLoaded(activity), lastLoaded(activity).contains("simulateLogin(\"alice\",\"secret\",\"" + server.url() + "\")"));
    }

    @Test
    public void noPasswordOrGoLoginHidesTheWelcomeAndDoesNotLogIn() throws Exception {
        logIn();
        app.getSharedPreferences("config", 0).edit().putString("password", null).commit();
        YunLoginActivity activity = launch(null);
        pageFinished(activity, LOGIN);
        assertEquals(View.GONE, activity.findViewById(R.id.login_welcome).getVisibility());
        assertEquals(LOGIN, lastLoaded(activity));

        logIn();
        YunContentActivity page = start(YunContentActivity.class, server.url() + "/page/user");
        js(page).goLogin();
        activity = launch(shadowOf(page).getNextStartedActivity());
        pageFinished(activity, LOGIN);
        assertEquals(View.GONE, activity.findViewById(R.id.login_welcome).getVisibility());
        assertFalse(lastLoaded(activity).contains("simulateLogin"));
    }
}
