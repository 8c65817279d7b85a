package cc.zalvania.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import cc.zalvania.presenter.BaseJS;

import com.android.volley.VolleyError;

/**
 * 检查更新：比较服务器上的版本和已安装的版本，新版本提示更新并下载
 */
public final class UpgradeUtils {

    public static void checkUpgrade(final Activity activity, String upgradeUrl) {
        HTTPUtils.get(activity, upgradeUrl, new VolleyListener() {
            @Override
            public void onResponse(String jsonData) {
                checkUpgrade(activity, jsonData, null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param js 页面调用时不为 null：没有新版本时也告诉用户
     */
    public static void checkUpgrade(final Activity activity, String json, BaseJS js) {
        final Upgrade upgrade;
        try {
            upgrade = GsonUtils.parseJSON(json, Upgrade.class);
        } catch (Exception e) {
            Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (compareVersion(upgrade.version, VersionUtils.getCurrVersionName(activity)) > 0) {
            new AlertDialog.Builder(activity).setTitle("发现新版本 " + upgrade.version).setMessage(upgrade.feature)
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(activity, upgrade);
                        }
                    }).setNegativeButton("以后再说", null).show();
        } else if (js != null) {
            Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按点分的数字比较版本名，缺的位按 0
     */
    static int compareVersion(String version, String current) {
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void download(Activity activity, Upgrade upgrade) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upgrade.appurl));
        request.setTitle("更新 " + upgrade.version);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    private UpgradeUtils() {
    }
}
