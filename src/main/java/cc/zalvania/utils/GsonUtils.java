package cc.zalvania.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 提供 gson JSON 的转换通用方法
 */
public final class GsonUtils {

    /**
     * 提供 JSON to T.class 转换的通用方法
     *
     * @param jsonStr   JSON 字符串
     * @param valueType T 的类型参数
     * @return <T> 类型
     */
    public static <T> T parseJSON(String jsonStr, Class<T> valueType) {
        if (TextUtils.isEmpty(jsonStr)) {
            throw new NullPointerException();
        }
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, valueType);
    }

    public static <T> T parseJSONArray(String jsonArr, Type type) {
        Gson gson = new Gson();

        return gson.fromJson(jsonArr, type);
    }

    private GsonUtils() {
    }

}
