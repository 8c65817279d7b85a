package cn.pelmezo.photoalbum.photos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.pelmezo.photoalbum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出手机里的图片，可多选，完成后回传 imagelists（选中的路径）
 */
public class NewTestPicActivity extends Activity implements AdapterView.OnItemClickListener {
    private final List<String> paths = new ArrayList<>();
    private final ImageAdapter adapter = new ImageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_image_grid);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        findViewById(R.id.bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("imagelists", new ArrayList<>(NewBimp.drr));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        int index = NewBimp.drr.indexOf(path);
        if (index >= 0) {
            NewBimp.drr.remove(index);
            NewBimp.bmp.remove(index);
        } else {
            NewBimp.drr.add(path);
            NewBimp.bmp.add(thumbnail(path));
        }
        adapter.notifyDataSetChanged();
    }

    private static Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(path, options);
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.new_item_image_grid, parent, false);
            }
            String path = paths.get(position);
            ((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(thumbnail(path));
            convertView.findViewById(R.id.isselected).setVisibility(NewBimp.drr.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
