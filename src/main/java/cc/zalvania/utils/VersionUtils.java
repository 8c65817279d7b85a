package cc.zalvania.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class VersionUtils {

    /**
     * 当前安装的版本名
     */
    public static String getCurrVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private VersionUtils() {
    }
}
