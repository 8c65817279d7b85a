package cc.zalvania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cc.zalvania.activity.ImageActivity;
import cc.ellavan.app.yun.presenter.YunContentActivity;
import cc.ellavan.app.yun.presenter.YunLoginActivity;
import cc.ellavan.app.yun.presenter.YunMainActivity;
import cc.ellavan.app.yun.presenter.YunMessageActivity;
import cc.ellavan.app.yun.presenter.YunRegisterActivity;

import cn.pelmezo.photoalbum.photos.NewBimp;
import cn.pelmezo.photoalbum.photos.NewTestPicActivity;

import com.zbar.lib.CaptureActivity;

public final class ActivityTable {
	private ActivityTable() {
	}

	public static void startMainActivity(Context context) {
		Intent intent = new Intent(context, YunMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startMessageActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, YunMessageActivity.class);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent,
				Constants.REQUEST_CODE_LOAD);
	}

	public static void startContentActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, YunContentActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void back2LoginActivity(Context context) {
		Intent intent = new Intent(context, YunLoginActivity.class);
		intent.putExtra("isBackLogin", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startScanActivity(Context context) {
		Intent openCameraIntent = new Intent(context, CaptureActivity.class);
		((Activity) context).startActivityForResult(openCameraIntent,
				Constants.REQUESTCODE_SQRCODE);
	}

	public static void startContentActivity4Re(Context context, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(context, YunContentActivity.class);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * pick one pic from local photos
	 * 
	 * @param context
	 */
	public static void startPhoto2Resize(Context context) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Activity) context).startActivityForResult(intent,
				Constants.REQUEST_CODE_GET_IMAGE_2_RESIZE);
	}

	public static void startPhotos4More(Context context) {
		Intent openAblumIntent = new Intent(context, NewTestPicActivity.class);
		((Activity) context).startActivityForResult(openAblumIntent,
				Constants.REQUEST_CODE_GET_IMAGE);
		NewBimp.bmp.clear();
		NewBimp.drr.clear();
	}

	public static void startCallActivity(Context context, String num) {
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + num));
		context.startActivity(intent);
	}

	public static void startResizeActivity(Context context, Uri uri) {
		Intent intent = new Intent(context, ImageActivity.class);
		intent.setData(uri);
		((Activity) context).startActivityForResult(intent,
				Constants.REQUEST_CODE_PREVIEW_IMAGE);
	}

	public static void startResizeActivity(Context context, Uri uri,
			boolean upload) {
		Intent intent = new Intent(context, ImageActivity.class);
		intent.setData(uri);
		intent.putExtra("upload", false);
		((Activity) context).startActivityForResult(intent,
				Constants.REQUEST_CODE_PREVIEW_IMAGE_BASE64);
	}
	
	public static void startRegisterActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, YunRegisterActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
