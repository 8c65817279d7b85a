/*
 * Login screen that loads the login page in a web view and reacts to the page's bridge calls. A
 * reported login stores the user and moves on to the main screen. A QR scan result opens
 * registration, and page links open message or registration screens. When the login page finishes
 * loading with a connection, the screen either hides the welcome view, on a return to login, or
 * tries an automatic login.
 */
package cc.ellavan.app.yun.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import cc.zalvania.bean.User;
import cc.zalvania.model.UserModel;
import cc.zalvania.presenter.BaseJS;
import cc.zalvania.presenter.BaseJSActivity;
import cc.zalvania.utils.ActivityTable;
import cc.zalvania.utils.Constants;
import cc.zalvania.utils.ConnectionUtils;
import cc.ellavan.app.yun.view.LoginView;

import com.igexin.sdk.PushManager;

public class YunLoginActivity extends BaseJSActivity {

	@Override
	public Class getViewClass() {
		return LoginView.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		js = (BaseJS) new BaseJS(this).setWebView(view.getWebView(), "app");

		view.bindActivity(this);
		isBackLogin = getIntent().getBooleanExtra("isBackLogin", false);
		// 读取sp里的用户信息，一般第一次进入APP的时候没有信息
		user = UserModel.getInstance(this).readUserFromSP();

		// 初始化个推推送
		PushManager.getInstance().initialize(getApplicationContext());
		PushManager.getInstance().setSocketTimeout(this, 5000);

		loadUrl(Constants.LOGIN_URL);

	}

	@Override
	public void loginOK(String userInfo) {
		// The flag is set before the user is written back; finish removes this screen so back does
		// not return to it.
		User.isLogin = true;
		/** 将用户信息写回SP，供再次登陆使用 **/
		user = UserModel.getInstance(this).writeUser2SP(userInfo);
		/** 进入主界面 **/
		ActivityTable.startMainActivity(this);
		finish();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		this.view.showLoading(false);
		// Without a connection the page is told through failConnected, and neither branch below
		// runs.
		if (!ConnectionUtils.isConnected(this)) {
			// 处理网络无法连接的问题
			js.callProcedure("failConnected");
		} else {
			// isBackLogin takes priority, so autoLogin runs only on a fresh start and only once
			// the login page itself has loaded.
			if (isBackLogin) {
				this.view.showWelcome(false);
			} else if (url.equals(Constants.LOGIN_URL)) {
				autoLogin();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constants.REQUESTCODE_SQRCODE:
			if (resultCode == RESULT_OK) {
				User.isLogin=true;String result=data.getExtras().getString("result");
				// Only a scanned path containing /exam/userCheck is accepted; it is appended to
				// the user's server to form the registration url. Anything else, null included,
				// shows the error dialog.
				if(result!=null&&result.contains("/exam/userCheck")){
					Bundle bundle = new Bundle();
					bundle.putString("title", "注册");
					String url = user.server + result;
					bundle.putString("url", url);
					ActivityTable.startRegisterActivity(this, bundle);
				}else {
					new AlertDialog.Builder(this).setTitle("提示").setMessage("二维码验证错误！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void loadContent(String url, String title, String singleInstance) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", url);
		// Boolean.valueOf is true only for "true" in any letter case; null or any other text opens
		// registration.
		if (Boolean.valueOf(singleInstance)) {
			ActivityTable.startMessageActivity(this, bundle);
		} else {
			ActivityTable.startRegisterActivity(this, bundle);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// Returns false for every key, so no key event is reported as handled.
		return false;
	}

}
