package cc.ellavan.app;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.*;

import cc.ellavan.app.yun.presenter.YunContentActivity;
import cc.zalvania.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PhotosTest extends AppTest {

    /** The device's media store: its pictures; it scans the camera's file. */
    public static class Media extends ContentProvider {
        String[] paths = {};
        String scanned;
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
            return out;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (String x : paths) c.addRow(new Object[]{x});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Media media;

    private YunContentActivity page() throws Exception {
        logIn();
        media = Robolectric.setupContentProvider(Media.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return start(YunContentActivity.class, server.url() + "/page/main");
    }

    private static byte[] picture(int size) {
        var out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static IntentForResult next(Activity page) {
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /** The camera: writes the picture where the page's request asked and answers OK. */
    private File shoot(Activity page) throws Exception {
        var camera = next(page);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        var photo = new File(media.scanned);
        assertEquals("yunmai", photo.getParentFile().getName());
        Files.write(photo.toPath(), picture(2000));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return photo;
    }

    /** Runs the activity the page started, taps button, hands its result to the page. */
    private Activity answer(Activity page, IntentForResult r, int button) throws Exception {
        var a = Robolectric.buildActivity((Class<Activity>) Class.forName(r.intent.getComponent().getClassName()), r.intent).setup().get();
        a.findViewById(button).performClick();
        idleUntil(a::isFinishing);
        shadowOf(page).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return a;
    }

    private static void assertCalled(String url, String fn, String... args) {
        assertTrue(url, url.startsWith("javascript:var r;try{r=" + fn + "(\"" + String.join("\",\"", args) + "\");"));
    }

    @Test
    public void captureUploadsThePhoto() throws Exception {
        var page = page();
        js(page).capture();
        var photo = shoot(page);
        var preview = next(page);
        int calls = loaded(page).size();
        answer(page, preview, R.id.image_cancel);
        assertEquals(calls, loaded(page).size());
        var a = answer(page, preview, R.id.image_ok);
        assertNotNull(((ImageView) a.findViewById(R.id.image_preview)).getDrawable());
        assertCalled(lastLoaded(page), "loadImg", "1", server.url() + "/files/1");
        var upload = server.uploads.get(0);
        assertEquals(photo.getName(), upload.fileName);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), upload.file);
    }

    @Test
    public void captureForBase64ResizesIt() throws Exception {
        var page = page();
        js(page).capture("x");
        shoot(page);
        var a = answer(page, next(page), R.id.image_ok);
        var saved = new File(shadowOf(a).getResultIntent().getData().getPath());
        assertEquals(Constants.BASE_IMG_PATH, saved.getParent());
        var jpeg = Files.readAllBytes(saved.toPath());
        assertEquals(1000, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertCalled(lastLoaded(page), "setImg", Base64.encodeToString(jpeg, Base64.NO_WRAP));
    }

    @Test
    public void myPhotoIsPickedAndCropped() throws Exception {
        var page = page();
        js(page).getMyPhoto();
        var pick = next(page);
        assertEquals("image/*", pick.intent.getType());
        var picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        var crop = next(page);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        var cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        var b64 = lastLoaded(page).split("\"")[1];
        assertCalled(lastLoaded(page), "setImg", b64);
        var png = Base64.decode(b64, 0);
        assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));
        assertEquals(100, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    }

    @Test
    public void albumHandsBackTickedPhotos() throws Exception {
        var page = page();
        var d = app.getFilesDir() + "/";
        media.paths = new String[]{d + "a", d + "b", d + "c"};
        for (int i = 0; i < 3; i++) Files.write(new File(media.paths[i]).toPath(), picture(i + 1));
        js(page).getPhotos();
        var album = next(page);
        int calls = loaded(page).size();
        var a = answer(page, album, R.id.bt);
        assertEquals(0, shadowOf(a).getResultIntent().getStringArrayListExtra("imagelists").size());
        assertEquals(calls, loaded(page).size());
        js(page).getPhotos();
        a = Robolectric.buildActivity(cn.pelmezo.photoalbum.photos.NewTestPicActivity.class, album.intent).setup().get();
        for (int i : new int[]{2, 0, 1, 0}) ((GridView) a.findViewById(R.id.gridview)).performItemClick(null, i, i);
        a.findViewById(R.id.bt).performClick();
        shadowOf(page).receiveResult(album.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        for (int i = 0; i < 2; i++) {
            var b64 = Base64.encodeToString(Files.readAllBytes(new File(media.paths[2 - i]).toPath()), Base64.NO_WRAP);
            assertCalled(loaded(page).get(calls + i), "setImg", b64, "" + (i + 1), "2");
        }
        assertEquals(calls + 2, loaded(page).size());
    }

    private File recording() {
        var rec = new File(Constants.RECORD_FILENAME);
        rec.getParentFile().mkdirs();
        rec.delete();
        return rec;
    }

    @Test
    public void recordingIsUploadedAndPlayed() throws Exception {
        MediaPlayer[] players = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, s) -> players[0] = p);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        var page = page();
        var rec = recording();
        js(page).startRecorder();
        Files.write(rec.toPath(), new byte[]{0, (byte) 0xff, '\r', '\n', '-', '-'});
        Thread.sleep(1100);
        js(page).startRecorder();
        idleUntil(() -> "录音结束".equals(ShadowToast.getTextOfLatestToast()));
        var url = server.url() + "/files/1";
        assertCalled(lastLoaded(page), "loadRecorder", "1", url);
        var upload = server.uploads.get(0);
        assertEquals("{limit=TABLE.INFORMATION.ATTACHMENT, logic=INFORMATION_RELEASE}", upload.fields.toString());
        assertEquals("testAAC.aac", upload.fileName);
        assertArrayEquals(Files.readAllBytes(rec.toPath()), upload.file);

        var player = players[0];
        js(page).playRecoder();
        idleUntil(player::isPlaying);
        assertEquals(DataSource.toDataSource(rec.getPath()), shadowOf(player).getDataSource());
        js(page).playRecoder();
        assertFalse(player.isPlaying());
        js(page).playRecoder(url);
        idleUntil(player::isPlaying);
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
    }

    /** Runs a page's call on a thread of its own, as the WebView's bridge does. */
    private static void fromPage(Runnable call) throws Exception {
        var task = new java.util.concurrent.FutureTask<>(call, null);
        new Thread(task).start();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recorderCalledFromThePageStartsThenUploadsOnce() throws Exception {
        var page = page();
        var rec = recording();
        fromPage(js(page)::recorder);
        Files.write(rec.toPath(), new byte[]{1, 2});
        Thread.sleep(1100);
        fromPage(js(page)::recorder);
        idleUntil(() -> "录音结束".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(300);
        assertEquals(1, server.uploads.size());
    }

    @Test
    public void flagFalseShowsInfoShortRecordingIsNotSent() throws Exception {
        var page = page();
        var rec = recording();
        js(page).startRecorder();
        Thread.sleep(1100);
        js(page).stopRecorder();
        idleUntil(() -> "没有上传文件".equals(ShadowToast.getTextOfLatestToast()));
        Files.write(rec.toPath(), new byte[]{1});
        js(page).startRecorder();
        js(page).stopRecorder();
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(server.uploads.isEmpty());
        assertFalse(String.valueOf(loaded(page)).contains("loadRecorder"));
    }
}
