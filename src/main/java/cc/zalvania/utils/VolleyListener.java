package cc.zalvania.utils;

import com.android.volley.Response;

/**
 * 一次网络请求的回调：onResponse(String) 成功，onErrorResponse(VolleyError) 失败
 */
public interface VolleyListener extends Response.Listener<String>, Response.ErrorListener {
}
