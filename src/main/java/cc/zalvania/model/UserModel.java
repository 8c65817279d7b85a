/*
 * Saves and restores User objects in the private "config" shared preferences through a singleton.
 * The String overload stores the raw JSON under "user", parses it, and also writes fourteen
 * selected fields under their own keys. readUserFromSP reads that raw JSON back and parses it with
 * the same fallback.
 */
package cc.zalvania.model;

import android.content.Context;
import android.content.SharedPreferences;

import cc.zalvania.bean.User;
import cc.zalvania.utils.GsonUtils;

public class UserModel {
    private final Context context;

    private static UserModel userModel;

    public static UserModel getInstance(Context context){
        if (userModel == null)userModel = new UserModel(context);
        return userModel;
    }

    private UserModel(Context context){
        this.context = context;
    }

    public void writeUser2SP(User user){
        // Only these fourteen fields get individual keys; the remaining fields survive only inside
        // the raw JSON. The user name key is lowercase "username".
        SharedPreferences.Editor editor = context.getSharedPreferences("config",Context.MODE_PRIVATE).edit();
        editor.putString("server", user.server);
        editor.putString("username", user.userName);
        editor.putString("password", user.password);
        editor.putString("mainUrl", user.mainUrl);
        editor.putString("mailUrl", user.mailUrl);
        editor.putString("menuUrl", user.menuUrl);
        editor.putString("userUrl", user.userUrl);
        editor.putString("qrCodeUrl", user.qrCodeUrl);
        editor.putString("msgDetailUrl", user.msgDetailUrl);
        editor.putString("upgradeUrl", user.upgradeUrl);
        editor.putString("circleUrl", user.circleUrl);
        editor.putString("attendanceUrl", user.attendanceUrl);
        editor.putString("informationUrl",user.informationUrl);
        editor.putString("attendanceTitle",user.attendanceTitle);
        editor.apply();
    }

    public User writeUser2SP(String str){
        // The raw JSON is stored before parsing, so it is kept even when parsing falls back to an
        // empty User.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user", str).apply();
        User user = json2User(str);
        writeUser2SP(user);
        return user;
    }

    public User json2User(String usrJson){
        User user = null;
        try {
            user = GsonUtils.parseJSON(usrJson, User.class);
        } catch (Exception e) {
            user = new User();
        }
        return user;
    }

    public User readUserFromSP(){
        String jsonStr = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("user", null);
        return json2User(jsonStr);
    }
}
