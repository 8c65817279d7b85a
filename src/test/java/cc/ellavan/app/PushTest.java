package cc.ellavan.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import cc.ellavan.app.yun.presenter.YunLoginActivity;
import cc.ellavan.app.yun.presenter.YunMessageActivity;
import cc.zalvania.service.ForMiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The receiver reads the host's clock, so that the 8 s quiet time passes with the looper's. */
@Config(instrumentedPackages = "cc.zalvania.receiver")
public class PushTest extends AppTest {
    /** The push service's payload broadcast, s seconds after the last; the notification of that type. */
    private Notification push(String json, int type, int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
        app.sendBroadcast(new Intent("com.igexin.sdk.action.cc.ellavan.app").setPackage("cc.ellavan.app")
                .putExtra("action", 10001).putExtra("payload", json.replace('\'', '"').getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(type);
    }

    private Notification push(int type, int mapId) {
        return push("{'type':'" + type + "','mapId':'" + mapId + "','title':'T','content':'C'}", type, 9);
    }

    private int count(int type) {
        return app.getSharedPreferences("typeNumber" + type, 0).getInt("number" + type, -1);
    }

    private static String tap(Notification n) {
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        return shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url");
    }

    @Test
    public void payloadNotifiesTheTapOpensMessagesDismissingResets() throws Exception {
        logIn();
        String mail = server.url() + "/page/mail?";
        assertEquals(mail + "mapId=7&type=2", tap(push(2, 7)));
        Notification n = push(2, 8);
        assertEquals("T", shadowOf(n).getContentTitle());
        assertEquals("[2条]C", shadowOf(n).getContentText());
        assertEquals(mail + "type=2", tap(n));
        ActivityController<YunMessageActivity> c = Robolectric.buildActivity(YunMessageActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup();
        assertEquals(mail + "type=2", lastLoaded(c.get()));
        assertEquals(0, count(2));
        n = push(2, 9);
        c.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(mail + "mapId=9&type=2", lastLoaded(c.get()));
        n = push(2, 10);
        assertTrue(shadowOf(n.deleteIntent).isBroadcastIntent());
        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(2));
    }

    @Test
    public void bootStartsTheServiceItStartsPushAndIsStartedAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ForMiService.class.getName(),
                shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
        ServiceController<ForMiService> s = Robolectric.buildService(ForMiService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        String id = app.getSharedPreferences("config", 0).getString("clientID", null);
        assertTrue(shadowOf((Application) app).getBroadcastIntents().stream().anyMatch(i ->
                "com.gc.broadcast.receiver".equals(i.getAction()) && id.equals(i.getStringExtra("clientid"))));
        s.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ForMiService.class.getName(),
                shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
        app.getSharedPreferences("config", 0).edit().clear().commit();
        YunLoginActivity login = Robolectric.buildActivity(YunLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, js(login).sendClientID());
    }

    @Test
    public void countsPerTypeRingVibrateTableQuietTimeBadPayloads() {
        push(1, 1);
        assertTrue(tap(push(1, 2)).endsWith("?type=1"));
        Notification n = push(3, 3);
        assertTrue(tap(n).endsWith("?mapId=3&type=3"));
        assertEquals("C", shadowOf(n).getContentText());
        AudioManager am = (AudioManager) app.getSystemService("audio");
        // ringer mode, ring, vibrate -> defaults, lights
        int[][] table = {{2, 0, 0, 0, 1}, {2, 1, 0, 1, 1}, {1, 1, 1, 2, 0}, {1, 1, 0, 0, 0}, {0, 1, 1, 0, 0}, {2, 1, 1, 3, 1}};
        for (int[] r : table) {
            am.setRingerMode(r[0]);
            app.getSharedPreferences("ring", 0).edit().putBoolean("ringAble", r[1] == 1).commit();
            app.getSharedPreferences("vibrate", 0).edit().putBoolean("vibrateAble", r[2] == 1).commit();
            n = push(4, 4);
            assertEquals(r[3], n.defaults);
            assertEquals(r[4], n.flags & Notification.FLAG_SHOW_LIGHTS);
        }
        n = push("{'type':'4','mapId':'5','title':'T','content':'C'}", 4, 7); // normal, both allowed: quiet
        assertEquals(0, n.defaults | n.flags & Notification.FLAG_SHOW_LIGHTS);
        for (String bad : new String[]{"hi", "['type','5']", "{'type':'5'"}) assertNull(push(bad, 5, 9));
    }
}
