package cc.zalvania.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cc.zalvania.utils.Constants;
import cc.zalvania.utils.GsonUtils;
import cc.zalvania.utils.HTTPUtils;
import cc.zalvania.utils.MultipartRequestParams;
import cc.zalvania.utils.VolleyListener;
import cc.ellavan.app.R;

import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示拍好的照片：确定后上传（回传 id、url），或 upload 为 false 时缩小保存（回传图片 Uri）
 */
public class ImageActivity extends Activity implements View.OnClickListener {
    private static final int MAX_SIZE = 1024;
    private Uri uri;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        uri = getIntent().getData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        ((ImageView) findViewById(R.id.image_preview)).setImageBitmap(bitmap);
        findViewById(R.id.image_ok).setOnClickListener(this);
        findViewById(R.id.image_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.image_ok) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (getIntent().getBooleanExtra("upload", true)) {
            upload();
        } else {
            resize();
        }
    }

    private void resize() {
        File dir = new File(Constants.BASE_IMG_PATH);
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("mkdirs " + dir);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    private void upload() {
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("uploadify", new File(uri.getPath()));
        String server = getSharedPreferences("config", MODE_PRIVATE).getString("server", null);
        HTTPUtils.upLoad(this, server + "/uploadify/uploadify/file", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ImageActivity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String msg) {
                Result result;
                try {
                    result = GsonUtils.parseJSON(msg, Result.class);
                } catch (Exception e) {
                    onErrorResponse(null);
                    return;
                }
                if (result.flag) {
                    Intent data = new Intent();
                    data.putExtra("id", "" + result.uploadifyId);
                    data.putExtra("url", result.tempFile);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(ImageActivity.this, result.info, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    static class Result {
        int uploadifyId;
        String tempFile;
        boolean flag;
        String info;
    }
}
