package cc.zalvania.utils;

import android.os.Environment;

public interface Constants {

	int REQUESTCODE_SQRCODE = 1;
	int REQUESTCODE_SQROK = 2;
	int REQUEST_CODE_CAPTURE_CAMERA = 3;
	int REQUEST_CODE_GET_IMAGE_2_RESIZE = 4;
	int REQUEST_CODE_SETTING = 7;
	int REQUEST_CODE_GET_IMAGE = 0x06;
	int RESULT_LOGOUT = 8;

	String ROLE_TEACHER = "[2]";
	String ROLE_STUDENT = "[7]";
	String ROLE_PARENTS = "[6]";

	int REQUEST_CODE_LOAD = 9;
	int REQUEST_CODE_PREVIEW_IMAGE = 10;
	int REQUEST_CODE_RESIZE_IMAGE = 6709;
	int BACK_LOGIN = 11;
	int REQUEST_CODE_CAPTURE_CAMERA_BASE64 = 12;
	int REQUEST_CODE_PREVIEW_IMAGE_BASE64 = 13;

	String FAIL_URL = "file:///android_asset/fail.html";
	String LOGIN_PAT_URL = "file:///android_asset/login-pat.html";
	String LOGIN_URL = "file:///android_asset/login.html";

	String SERVER = "http://www.campus-portal.example";

	String ACTION_INTENT_RECEIVER = "com.gc.broadcast.receiver";

	String RECORD_FILENAME = Environment.getExternalStorageDirectory()
			.toString() + "/testAAC.aac";

	String BASE_PATH = Environment.getExternalStorageDirectory() + "/yunmai";
	String BASE_IMG_PATH = BASE_PATH + "/images";
}
