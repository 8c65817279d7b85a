/*
 * Loads icon images into ImageViews through a process-wide singleton backed by a Volley
 * ImageLoader and an in-memory LRU bitmap cache. setBitmap fetches a single image. setSelector
 * either maps one of four fixed labels to a bundled selector drawable or downloads an active and a
 * normal icon and combines them into a state list. Each download reports back through a callback,
 * and all decoded bitmaps pass through the shared BitmapCache.
 */
package cc.zalvania.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import cc.ellavan.app.R;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

public class IconModel {
    private static IconModel iconModel;
    private final ImageLoader imageLoader;
    private final ImageLoader.ImageCache imageCache;
    private static Context context;
    /**
     * Order matters: indexes 0 to 3 match the four label cases in loadSelector.
     */
    private final int []tIcons = {R.drawable.home_selector,R.drawable.day_selector,R.drawable.class_selector,R.drawable.message_selector};

    public static IconModel getInstance(Context context){
        // Created lazily on first use; the context from that first call is kept, and later
        // contexts are ignored.
        if(iconModel == null)iconModel = new IconModel(context);
        return iconModel;
    }

    private  IconModel(Context context){
        this.context = context;
        imageCache = new BitmapCache();
        imageLoader =  new ImageLoader(Volley.newRequestQueue(context),imageCache);
    }

    public void setSelector(ImageView imageView,String activeIconUrl,String iconUrl){
        loadSelector(imageView,activeIconUrl,iconUrl);
    }

    public void setBitmap(final ImageView imageView,String url){
        // An empty or null URL hides the view entirely instead of leaving an old image in place.
        if (TextUtils.isEmpty(url)){
            imageView.setVisibility(View.GONE);
            return;
        }
        switch (url){
            // These two labels skip loading, so the view keeps whatever image it already has.
            case "二维码扫描":
            case "设置":
                break;
            default:
                imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        imageView.setImageBitmap(imageContainer.getBitmap());

                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
                break;
        }
    }

    private void loadSelector(ImageView imageView,String activeIconUrl,String iconUrl){
        // activeIconUrl must not be null, because switching on a null String throws
        // NullPointerException.
        switch (activeIconUrl){
            case "首页":
                imageView.setImageDrawable(context.getResources().getDrawable(tIcons[0]));
                break;
            case "点名":
                imageView.setImageDrawable(context.getResources().getDrawable(tIcons[1]));
                break;
            case "班级":
                imageView.setImageDrawable(context.getResources().getDrawable(tIcons[2]));
                break;
            case "消息":
                imageView.setImageDrawable(context.getResources().getDrawable(tIcons[3]));
                break;
            default:
                // Any other value is treated as a URL, and the normal icon is downloaded alongside
                // it.
                downLoadSelector(imageView,activeIconUrl,iconUrl);
                break;
        }
    }


    private void downLoadSelector(final ImageView imageView, final String activeIconUrl, final String iconUrl){
        // Both callbacks share this map, keyed by URL, so the state list is built by whichever
        // download finishes second, whatever the arrival order. If both URLs are equal the map
        // only ever holds one entry and no drawable is set.
        final HashMap<String,Bitmap> map = new HashMap<>();
        imageLoader.get(activeIconUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                map.put(activeIconUrl,imageContainer.getBitmap());
                if (map.size() >= 2) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    // StateListDrawable picks the first matching entry, so the pressed and
                    // selected entries must come before the empty catch-all state that shows the
                    // normal icon.
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(map.get(activeIconUrl)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(map.get(activeIconUrl)));
                    stateListDrawable.addState(new int[]{}, new BitmapDrawable(map.get(iconUrl)));
                    imageView.setImageDrawable(stateListDrawable);
                }
            }
            // Errors are swallowed; if either download fails, the view keeps its previous image.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        imageLoader.get(iconUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                map.put(iconUrl,imageContainer.getBitmap());
                if (map.size() >= 2) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(map.get(activeIconUrl)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(map.get(activeIconUrl)));
                    stateListDrawable.addState(new int[]{}, new BitmapDrawable(map.get(iconUrl)));
                    imageView.setImageDrawable(stateListDrawable);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }



    class BitmapCache implements ImageLoader.ImageCache {
        private final LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            // Budget in bytes: 10 * 1024 * 1024 = 10,485,760.
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entries are weighed by pixel bytes, so a 100 by 100 ARGB_8888 bitmap costs
                    // 400 * 100 = 40,000 bytes and about 262 of them fit before the least recently
                    // used is evicted.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }
}
