package cc.zalvania.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Volley 请求队列上的 GET 和文件上传
 */
public final class HTTPUtils {
    private static RequestQueue queue;

    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    public static void get(Context context, String url, VolleyListener listener) {
        getQueue(context).add(new StringRequest(url, listener, listener));
    }

    public static void upLoad(Context context, String url, final MultipartRequestParams params, VolleyListener listener) {
        getQueue(context).add(new StringRequest(Request.Method.POST, url, listener, listener) {
            @Override
            public String getBodyContentType() {
                return params.getContentType();
            }

            @Override
            public byte[] getBody() {
                return params.getBody();
            }
        });
    }

    private HTTPUtils() {
    }
}
