package cc.ellavan.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import cc.ellavan.app.yun.presenter.YunContentActivity;
import cc.ellavan.app.yun.presenter.YunMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    private static TextView text(TabWidget tabs, int tab, int id) {
        return (TextView) tabs.getChildTabViewAt(tab).findViewById(id);
    }

    @Test
    public void theMainScreenShowsTheUsersTabsTopBarAndPage() throws Exception {
        logIn();
        YunMainActivity main = Robolectric.buildActivity(YunMainActivity.class).setup().get();
        assertEquals(server.url() + "/page/main", loaded(main).get(0));
        assertEquals("校园门户", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        TabWidget tabs = (TabWidget) main.findViewById(R.id.tabWidget);
        assertEquals(5, tabs.getTabCount());
        assertEquals("点名", text(tabs, 1, R.id.tab_txt).getText().toString());
        ImageView day = (ImageView) tabs.getChildTabViewAt(1).findViewById(R.id.tab_img);
        assertEquals(R.drawable.day_selector, shadowOf(day.getDrawable()).getCreatedFromResId());
        ImageView downloaded = (ImageView) tabs.getChildTabViewAt(4).findViewById(R.id.tab_img);
        idleUntil(() -> downloaded.getDrawable() != null);

        tabs.getChildTabViewAt(2).performClick();
        ShadowActivity.IntentForResult tab = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, tab.requestCode);
        assertEquals(server.url() + "/page/class", tab.intent.getStringExtra("url"));
        tabs.getChildTabViewAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        main.findViewById(R.id.setting).performClick();
        ShadowActivity.IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(YunContentActivity.class.getName(), setting.intent.getComponent().getClassName());
        assertEquals(server.url() + "/page/setting", setting.intent.getStringExtra("url"));
        assertEquals(7, setting.requestCode);
        shadowOf(main).receiveResult(setting.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadBadgesAndTabTexts() throws Exception {
        logIn();
        YunMainActivity main = Robolectric.buildActivity(YunMainActivity.class).setup().get();
        TabWidget tabs = (TabWidget) main.findViewById(R.id.tabWidget);
        TextView unread = text(tabs, 3, R.id.unread);
        js(main).setUnread("3", "99");
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("99", unread.getText().toString());
        js(main).setUnread("3", "100");
        assertEquals("99+", unread.getText().toString());
        js(main).setUnread("3", "0");
        assertEquals(View.GONE, unread.getVisibility());
        js(main).setTabStr("2", "课表");
        assertEquals("课表", text(tabs, 2, R.id.tab_txt).getText().toString());
    }

    @Test
    public void backTwiceExits() throws Exception {
        logIn();
        YunMainActivity main = Robolectric.buildActivity(YunMainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }
}
