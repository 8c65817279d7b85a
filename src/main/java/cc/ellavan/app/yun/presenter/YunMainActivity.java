/*
 * Hosts the main screen: a web page in a pull-to-refresh WebView, with a bottom tab strip and a
 * top bar holding scan and settings icons, all configured from the User read from shared
 * preferences. onCreate binds the script bridge and view before reading the user, and initTab and
 * initTop need that user. Tab 0 stands for the page already shown. Other tabs and the settings
 * icon open content screens for a result, and onActivityResult then refreshes the page, finishes,
 * or continues the QR scan flow. Script callbacks post their widget changes through runOnUiThread.
 */
package cc.ellavan.app.yun.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zalvania.bean.User;
import cc.zalvania.model.IconModel;
import cc.zalvania.model.UserModel;
import cc.zalvania.presenter.BaseJS;
import cc.zalvania.presenter.BaseJSActivity;
import cc.zalvania.utils.ActivityTable;
import cc.zalvania.utils.Constants;
import cc.zalvania.utils.UpgradeUtils;
import cc.ellavan.app.R;
import cc.ellavan.app.yun.view.MainView;

import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;

public class YunMainActivity extends BaseJSActivity implements View.OnClickListener {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long exitTime;
    /**
     * Unread badges in tab order, so index n is the badge of the tab whose tag is n.
     */
    private final ArrayList<TextView> unreads = new ArrayList<>();

    @Override
    public Class getViewClass() {
        return MainView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static flag raised for the lifetime of this screen and cleared again in onDestroy.
        User.hasMainActivity = true;
        // Exposes the bridge to page scripts under the name "app".
        js = (BaseJS) new BaseJS(this).setWebView(view.getWebView(), "app");
        view.bindActivity(this);
        user = UserModel.getInstance(this).readUserFromSP();
        url = user.mainUrl;
        loadUrl(user.mainUrl);
        initTab();
        initTop();
        UpgradeUtils.checkUpgrade(this, user.upgradeUrl);
    }

    @Override
    protected void onDestroy() {
        User.hasMainActivity = false;
        super.onDestroy();
    }

    /**
     * Expects at least three topData entries: index 0 gives the scan icon, 1 the title and 2 the
     * settings icon. Any exception, such as a shorter list, is swallowed, so steps before the
     * failing one stay applied and the rest keep their layout defaults.
     */
    private void initTop() {
        ((MainView) view).scan.setOnClickListener(this);
        ((MainView) view).setting.setOnClickListener(this);
        try {
            IconModel.getInstance(this).setBitmap(((MainView) view).scan, user.topData.get(0).icon);
            view.getTitle().setText(user.topData.get(1).title);
            IconModel.getInstance(this).setBitmap(((MainView) view).setting, user.topData.get(2).icon);
        } catch (Exception e) {
        }
    }

    /**
     * Inflates one tab item per buttonData entry and tags it with its index. For three buttons the
     * tags are 0, 1 and 2, and these same numbers index unreads and are passed to changeTab on
     * click.
     */
    private void initTab() {
        int i = 0;
        for (User.ButtonData it : user.buttonData) {
            View inflate = getLayoutInflater().inflate(R.layout.main_tab_item, null);
            inflate.setTag(i++);
            ImageView tImg = (ImageView) inflate.findViewById(R.id.tab_img);
            IconModel.getInstance(this).setSelector(tImg, it.activeIcon, it.icon);
            TextView txt = (TextView) inflate.findViewById(R.id.tab_txt);
            TextView unread = (TextView) inflate.findViewById(R.id.unread);
            unreads.add(unread);
            txt.setText(it.title);
            view.getTabWidget().addView(inflate);
            inflate.setOnClickListener(this);
        }
        // Selects the first tab, which represents the already loaded main page.
        view.getTabWidget().setCurrentTab(0);
    }

    @Override
    public void onClick(View v) {
        // Tab items are matched by R.id.tab_ll, so the root of main_tab_item must carry that id
        // for its Integer tag to reach changeTab.
        switch (v.getId()) {
            case R.id.scan:
                ActivityTable.startScanActivity(this);
                break;
            case R.id.setting:
                Bundle bundle = new Bundle();
                // If topData has no third entry, the screen opens with a fixed title and
                // user.userUrl instead.
                try {
                    bundle.putString("title", user.topData.get(2).title);
                    bundle.putString("url", user.topData.get(2).url);
                } catch (Exception e) {
                    bundle.putString("title", "设置");
                    bundle.putString("url", user.userUrl);
                }
                // A RESULT_OK from this screen finishes the main activity, as handled in
                // onActivityResult.
                ActivityTable.startContentActivity4Re(this, bundle, Constants.REQUEST_CODE_SETTING);
                break;
            case R.id.tab_ll:
                Integer tag = (Integer) v.getTag();
                changeTab(tag);
                break;
        }
    }

    /**
     * Position 0 does nothing because the main page already is that tab. Any other position opens
     * its button's title and URL, and the return under REQUEST_CODE_LOAD makes the page refresh.
     */
    private void changeTab(int position) {
        switch (position) {
            case 0:
                break;
            default:
                Bundle bundle = new Bundle();
                bundle.putString("title", user.buttonData.get(position).title);
                bundle.putString("url", user.buttonData.get(position).url);
                ActivityTable.startContentActivity4Re(this, bundle, Constants.REQUEST_CODE_LOAD);
                break;
        }
    }

    @Override
    public void setUnread(String position, String nums) {
        // Both arguments must parse as integers, otherwise NumberFormatException is thrown before
        // anything is posted.
        int i = Integer.valueOf(nums);
        final int visibility = i > 0 ? View.VISIBLE : View.GONE;
        final Integer p = Integer.valueOf(position);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only positions from 1 to size minus 1 are updated. For example, nums "150" shows
                // the badge with "99+", and "0" hides it.
                if (p < unreads.size() && p > 0) {
                    TextView tv = unreads.get(p);
                    tv.setVisibility(visibility);
                    tv.setText(i < 100 ? nums : "99+");
                }
            }
        });
    }

    @Override
    public void setTabStr(String position, final String str) {
        final int p = Integer.valueOf(position);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Positions outside 0 to tabCount minus 1 are ignored.
                if (p < view.getTabWidget().getTabCount() && p >= 0) {
                    ((TextView) view.getTabWidget().getChildTabViewAt(p).findViewById(R.id.tab_txt)).setText(str);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQUESTCODE_SQRCODE:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String result = extras.getString("result");
                    if (result == null)
                        return;
                    // The scan is accepted only if it contains '=' and the text after its first
                    // '.' starts with the server's text after its first '.'. For server "s.host"
                    // and result "p.host/q?k=7", both compare as "host…", so it passes. With no
                    // '.' in the server, subServer is empty and only the '=' check applies.
                    int i = result.indexOf("=");
                    int j = result.indexOf(".");
                    int k = user.server.indexOf(".");
                    String subResult = "";
                    String subServer = "";
                    if (j > 0) {
                        subResult = result.substring(j + 1);
                    }
                    if (k > 0) {
                        subServer = user.server.substring(k + 1);
                    }
                    if (i < 0 || !subResult.startsWith(subServer)) {
                        info("二维码验证错误", "提示");
                        break;
                    }
                    // This keeps the '=' itself, so in the example value becomes qrCodeUrl +
                    // "?v=7".
                    String substring = result.substring(i, result.length());
                    extras.putString("title", "二维码验证成功");
                    String value = user.qrCodeUrl + "?v" + substring;
                    extras.putString("url", value);
                    Intent intent = new Intent(this, YunContentActivity.class);
                    intent.putExtras(extras);
                    startActivityForResult(intent, Constants.REQUESTCODE_SQROK);
                }
                break;
            // If the confirmation screen does not return RESULT_OK, the scanner is reopened so the
            // user can scan again.
            case Constants.REQUESTCODE_SQROK:
                if (resultCode != RESULT_OK) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), Constants.REQUESTCODE_SQRCODE);
                }
                break;
            case Constants.REQUEST_CODE_SETTING:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            // The page is refreshed whatever the result code of the tab screen was.
            case Constants.REQUEST_CODE_LOAD:
                js.callProcedure("reFresh");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitBy2Click();
                break;
        }
        return false;
    }

    /**
     * Example: a press at 10000 ms with exitTime 0 shows the toast and stores 10000. A press at
     * 11500 is within 2000 ms and finishes. A later press at 14000 would show the toast again.
     */
    private void exitBy2Click() {
        long curTime = System.currentTimeMillis();
        if (curTime - exitTime > 2000L) {
            Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
            exitTime = curTime;
        } else {
            finish();
        }
    }
}
