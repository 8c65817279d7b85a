/*
 * Content screen used during registration. It loads its URL without a login check, finishes
 * instead of going to the main screen, and opens further links either as another registration
 * screen or as the message screen. When the page reports a successful login, it stores the user,
 * opens the main screen and closes itself.
 */
package cc.ellavan.app.yun.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cc.zalvania.bean.User;
import cc.zalvania.model.UserModel;
import cc.zalvania.presenter.BaseJS;
import cc.zalvania.utils.ActivityTable;

public class YunRegisterActivity extends YunContentActivity {
    
    @Override
    protected void finishOrStartMain() {
        finish();
    }

    /**
     * Only a singleInstance of "true", in any case, opens the message screen. Any other value,
     * null included, stacks another registration screen.
     */
    @Override
    public void loadContent(String url, String title, String singleInstance) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        if(Boolean.valueOf(singleInstance)) {
            ActivityTable.startMessageActivity(this, bundle);
        } else {
            ActivityTable.startRegisterActivity(this, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        js = (BaseJS) new BaseJS(this).setWebView(view.getWebView(),"app");
        view.bindActivity(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String titleStr = bundle.getString("title", "");
        // firstUrl and url both start as the URL passed in the extras.
        firstUrl=url = bundle.getString("url");
        view.getTitle().setText(titleStr);
        checkLoginBeforeLoad(url);
    }

    /**
     * Overridden to load directly, because a user who is registering has no login yet.
     */
    @Override
    protected void checkLoginBeforeLoad(String url) {
        loadUrl(url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        loaded=true;
        showLoading(false, null);
    }

    @Override
    public void loginOK(String userInfo) {
        User.isLogin = true;
        user = UserModel.getInstance(this).writeUser2SP(userInfo);
        ActivityTable.startMainActivity(this);
        finish();
    }
}
