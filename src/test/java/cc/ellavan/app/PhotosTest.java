package cc.ellavan.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ImageView;

import campus.CampusServer;
import cc.ellavan.app.yun.presenter.YunContentActivity;
import cc.zalvania.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PhotosTest extends AppTest {

    /** The device's media store: its pictures, and the files it scans for the camera. */
    public static class Media extends ContentProvider {
        String[] paths = {};
        String scanned;
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (String path : paths) c.addRow(new Object[]{path});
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
        Intent i = new Intent(app, YunContentActivity.class).putExtra("url", server.url() + "/page/main").putExtra("title", "t");
        return Robolectric.buildActivity(YunContentActivity.class, i).setup().get();
    }

    private static byte[] picture(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The camera: writes the picture where the page's request asked and answers OK. */
    private File shoot(Activity page) throws Exception {
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(media.scanned);
        assertEquals("yunmai", photo.getParentFile().getName());
        Files.write(photo.toPath(), picture(2000));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return photo;
    }

    /** Runs the activity the page started, taps button and hands its result back to the page. */
    @SuppressWarnings("unchecked")
    private Activity answer(Activity page, IntentForResult r, int button) throws Exception {
        Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(r.intent.getComponent().getClassName()), r.intent).setup().get();
        a.findViewById(button).performClick();
        idleUntil(a::isFinishing);
        shadowOf(page).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return a;
    }

    private static void assertCalled(Activity page, String fn, String... args) {
        String call = "javascript:var r;try{r=" + fn + "(\"" + String.join("\",\"", args) + "\");";
        assertTrue(lastLoaded(page), lastLoaded(page).startsWith(call));
    }

    @Test
    public void capturedPhotoIsUploadedAndReachesThePage() throws Exception {
        YunContentActivity page = page();
        js(page).capture();
        File photo = shoot(page);
        IntentForResult preview = shadowOf(page).getNextStartedActivityForResult();
        int calls = loaded(page).size();
        answer(page, preview, R.id.image_cancel);
        assertEquals(calls, loaded(page).size());
        Activity a = answer(page, preview, R.id.image_ok);
        assertNotNull(((ImageView) a.findViewById(R.id.image_preview)).getDrawable());
        assertCalled(page, "loadImg", "1", server.url() + "/files/1");
        CampusServer.Upload upload = server.uploads.get(0);
        assertEquals(photo.getName(), upload.fileName);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), upload.file);
    }

    @Test
    public void capturedPhotoForBase64IsResizedAndReachesThePage() throws Exception {
        YunContentActivity page = page();
        js(page).capture("x");
        shoot(page);
        Activity a = answer(page, shadowOf(page).getNextStartedActivityForResult(), R.id.image_ok);
        File saved = new File(shadowOf(a).getResultIntent().getData().getPath());
        assertEquals(Constants.BASE_IMG_PATH, saved.getParent());
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        assertEquals(1000, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertCalled(page, "setImg", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void pickedPhotoIsCroppedAndReachesThePage() throws Exception {
        YunContentActivity page = page();
        js(page).getMyPhoto();
        IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        String b64 = lastLoaded(page).split("\"")[1];
        assertCalled(page, "setImg", b64);
        byte[] png = Base64.decode(b64, 0);
        assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));
        assertEquals(100, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    }

    @Test
    public void photosTickedInTheAlbumReachThePage() throws Exception {
        YunContentActivity page = page();
        File dir = app.getFilesDir();
        media.paths = new String[]{dir + "/a.png", dir + "/b.png", dir + "/c.png"};
        for (int i = 0; i < 3; i++) Files.write(new File(media.paths[i]).toPath(), picture(i + 1));
        js(page).getPhotos();
        IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        int calls = loaded(page).size();
        Activity a = answer(page, album, R.id.bt);
        assertEquals(0, shadowOf(a).getResultIntent().getStringArrayListExtra("imagelists").size());
        assertEquals(calls, loaded(page).size());
        js(page).getPhotos();
        a = Robolectric.buildActivity(cn.pelmezo.photoalbum.photos.NewTestPicActivity.class, album.intent).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        for (int i : new int[]{2, 0, 1, 0}) grid.performItemClick(null, i, i);
        a.findViewById(R.id.bt).performClick();
        shadowOf(page).receiveResult(album.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        List<String> urls = loaded(page);
        for (int i = 0; i < 2; i++) {
            String b64 = Base64.encodeToString(Files.readAllBytes(new File(media.paths[2 - i]).toPath()), Base64.NO_WRAP);
            assertTrue(urls.get(calls + i).startsWith("javascript:var r;try{r=setImg(\"" + b64 + "\",\"" + (i + 1) + "\",\"2\");"));
        }
        assertEquals(calls + 2, urls.size());
    }

    private File recording() {
        File rec = new File(Constants.RECORD_FILENAME);
        rec.getParentFile().mkdirs();
        rec.delete();
        return rec;
    }

    @Test
    public void recordingIsUploadedAndPlayed() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        YunContentActivity page = page();
        File rec = recording();
        js(page).startRecorder();
        Files.write(rec.toPath(), new byte[]{0, (byte) 0xff, '\r', '\n', '-', '-'});
        Thread.sleep(1100);
        js(page).startRecorder();
        idleUntil(() -> "录音结束".equals(ShadowToast.getTextOfLatestToast()));
        assertCalled(page, "loadRecorder", "1", server.url() + "/files/1");
        CampusServer.Upload upload = server.uploads.get(0);
        assertEquals("{limit=TABLE.INFORMATION.ATTACHMENT, logic=INFORMATION_RELEASE}", upload.fields.toString());
        assertEquals("testAAC.aac", upload.fileName);
        assertArrayEquals(Files.readAllBytes(rec.toPath()), upload.file);

        MediaPlayer player = players.get(0);
        js(page).playRecoder();
        idleUntil(player::isPlaying);
        assertEquals(DataSource.toDataSource(rec.getPath()), shadowOf(player).getDataSource());
        js(page).playRecoder();
        assertFalse(player.isPlaying());
        String url = server.url() + "/files/1";
        js(page).playRecoder(url);
        idleUntil(player::isPlaying);
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
    }

    @Test
    public void flagFalseAnswerShowsItsInfoAndShortRecordingIsNotSent() throws Exception {
        YunContentActivity page = page();
        File rec = recording();
        js(page).startRecorder();
        Thread.sleep(1100);
        js(page).stopRecorder();
        idleUntil(() -> "没有上传文件".equals(ShadowToast.getTextOfLatestToast()));
        Files.write(rec.toPath(), new byte[]{1});
        js(page).startRecorder();
        js(page).stopRecorder();
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.uploads.isEmpty());
        assertFalse(String.valueOf(loaded(page)).contains("loadRecorder"));
    }
}
