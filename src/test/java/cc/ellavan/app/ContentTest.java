package cc.ellavan.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.ellavan.app.yun.presenter.YunContentActivity;
import cc.ellavan.app.yun.presenter.YunMessageActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentTest extends AppTest {

    private String title(Activity page) {
        return ((TextView) page.findViewById(R.id.activity_content_title)).getText().toString();
    }

    @Test
    public void contentPagesOpenLoadRefreshAndHandTheirResultBack() throws Exception {
        logIn();
        String menu = server.url() + "/page/menu", user = server.url() + "/page/user";
        YunContentActivity page = start(YunContentActivity.class, menu);
        js(page).loadContent(user, "我的");
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(9, opened.requestCode);
        assertEquals(user, opened.intent.getStringExtra("url"));
        js(page).loadContent(user, "消息", "true");
        assertEquals(YunMessageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        js(page).load(user, "我的");
        assertEquals("我的", title(page));
        js(page).setTitle("个人");
        assertEquals("个人", title(page));
        js(page).load("javascript:x()");
        js(page).refresh();
        assertEquals(user, lastLoaded(page));
        loaded(page).clear();
        // the pull-to-refresh library calls its listener when the page is pulled down
        PullToRefreshWebView pull = (PullToRefreshWebView) page.findViewById(R.id.content_ptr_web);
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) listener.get(pull)).onRefresh(pull);
        assertEquals(user, lastLoaded(page));
        loaded(page).clear();
        page.findViewById(R.id.refresh).performClick();
        assertEquals(user, lastLoaded(page));

        YunContentActivity opener = page;
        YunContentActivity child = start(YunContentActivity.class, user);
        js(child).back("saved");
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        assertTrue(child.isFinishing());
        shadowOf(opener).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        assertTrue(lastLoaded(opener).contains("reFresh(\"saved\")"));
        opener.findViewById(R.id.close).performClick();
        assertTrue(opener.isFinishing());
    }

    @Test
    public void backGoesThroughTheHistorySkippingTheLoginPageAndClosesAtTheStart() throws Exception {
        logIn();
        String menu = server.url() + "/page/menu", user = server.url() + "/page/user", info = server.url() + "/page/info";
        YunContentActivity page = start(YunContentActivity.class, menu);
        ShadowWebView history = shadowOf(webView(page));
        for (String url : new String[]{menu, LOGIN, user, info}) {
            history.pushEntryToHistory(url);
        }
        js(page).doBack();
        assertEquals(user, webView(page).getUrl());
        js(page).doBack();
        assertEquals(menu, webView(page).getUrl());
        js(page).doBack();
        assertTrue(page.isFinishing());
    }

    @Test
    public void titleBarIconsOpenTheirItemOrAPopupListAndHide() throws Exception {
        logIn();
        String info = server.url() + "/page/info", day = server.url() + "/page/day";
        YunContentActivity page = start(YunContentActivity.class, server.url() + "/page/menu");
        View add = page.findViewById(R.id.add), list = page.findViewById(R.id.list);
        js(page).showIcon("add", "{\"title\":\"资料\",\"url\":\"" + info + "\"}");
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(info, lastLoaded(page));
        assertEquals("资料", title(page));

        js(page).showIcon("list", "[{\"title\":\"点名\",\"url\":\"" + day + "\",\"newActivity\":true},{\"title\":\"资料\"}]");
        list.performClick();
        PopupWindow pop = shadowOf(page.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView items = (ListView) pop.getContentView().findViewById(R.id.pop_listview);
        items.performItemClick(null, 0, 0);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(day, opened.getStringExtra("url"));
        assertTrue(!pop.isShowing());
        js(page).hideIcon("list");
        assertEquals(View.GONE, list.getVisibility());
    }
}
