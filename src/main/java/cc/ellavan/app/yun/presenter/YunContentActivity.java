/*
 * Shows a web page on a titled screen and acts as the native helper for that page through the js
 * bridge named "app". The page asks for title-bar icons through showIcon. Results from the camera,
 * gallery, crop, preview and load screens come back through onActivityResult and are handed to
 * js.callProcedure, either as Base64 image strings or as plain arguments. An icon opens one of two
 * things: a drop-down built from a JSON array, or a single item built from a JSON object. Both
 * paths end in openItem, which loads the item's url in place or on a new screen, and they share
 * state through clickItems, pop, popAdapter and clickItem.
 */
package cc.ellavan.app.yun.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.zalvania.model.UserModel;
import cc.zalvania.presenter.BaseJS;
import cc.zalvania.presenter.BaseJSActivity;
import cc.zalvania.utils.ActivityTable;
import cc.zalvania.utils.Constants;
import cc.zalvania.utils.Base64Utils;
import cc.zalvania.utils.GsonUtils;
import cc.ellavan.app.R;
import cc.ellavan.app.yun.view.ContentView;

import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 云公共内容界面
 */
public class YunContentActivity extends BaseJSActivity implements AdapterView.OnItemClickListener {
	/**
	 * One menu entry, filled by Gson from the page's JSON; newActivity decides between loading on
	 * a new screen and loading in place.
	 */
	class ClickItem {
		String title, url;
		boolean newActivity;

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public boolean isNewActivity() {
			return newActivity;
		}
	}

	/**
	 * Replaced as a whole when the page sends a new JSON array. MyAdapter reads this field on
	 * every call, so it sees the replacement after notifyDataSetChanged.
	 */
	protected ArrayList<ClickItem> clickItems = new ArrayList<>();
	/**
	 * Null until a JSON array arrives; once it is set, icon clicks open this drop-down instead of
	 * clickItem.
	 */
	protected PopupWindow pop;
	protected MyAdapter popAdapter;
	protected ClickItem clickItem;

	@Override
	public Class getViewClass() {

		return ContentView.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binds the bridge to the view's web view under the name "app"; every callProcedure in
		// this class goes through it.
		js = (BaseJS) new BaseJS(this).setWebView(view.getWebView(), "app");

		// Bound before checkLoginBeforeLoad below starts any page load.
		view.bindActivity(this);
		user = UserModel.getInstance(this).readUserFromSP();
		// Both flags default to true when the preference has never been written.
		user.vibrateAble = this.getSharedPreferences("vibrate", MODE_PRIVATE).getBoolean("vibrateAble", true);
		user.ringAble = this.getSharedPreferences("ring", MODE_PRIVATE).getBoolean("ringAble", true);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The title falls back to an empty string; the url has no default.
		String titleStr = bundle.getString("title", "");
		// firstUrl keeps the url this screen was opened with, and url starts out with the same
		// value.
		firstUrl = url = bundle.getString("url");

		view.getTitle().setText(titleStr);
		checkLoginBeforeLoad(url);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constants.REQUEST_CODE_CAPTURE_CAMERA:
			if (resultCode == RESULT_OK) {
				// The photo written to imgFile goes on to the resize screen; the BASE64 camera
				// case below passes false instead.
				ActivityTable.startResizeActivity(this, Uri.fromFile(imgFile));
			}
			break;
		case Constants.REQUEST_CODE_GET_IMAGE_2_RESIZE:
			if (data != null) {
				// A gallery pick for cropping uses the system crop, whose bitmap comes back under
				// REQUEST_CODE_RESIZE_IMAGE.
				resizePhoto(data.getData(), true);
			}
			break;
		case Constants.REQUEST_CODE_GET_IMAGE:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					ArrayList<String> mArrayList = extras.getStringArrayList("imagelists");
					// A missing list counts as zero, so nothing is sent.
					int size = mArrayList != null ? mArrayList.size() : 0;
					for (int i = 0; i < size; i++) {
						// Each path is sent with its 1-based index and the total, e.g. three
						// images give setImg(..., "1", "3") through setImg(..., "3", "3").
						String str = Base64Utils.encodeBase64File(mArrayList.get(i));
						js.callProcedure("setImg", str, Integer.toString(i + 1), Integer.toString(size));
					}
				}
			}
			break;
		case Constants.REQUEST_CODE_PREVIEW_IMAGE:
			if (resultCode == RESULT_OK) {
				getImg(data);
			}
			break;
		case Constants.REQUEST_CODE_RESIZE_IMAGE:
			if (resultCode == RESULT_OK) {
				getImg((Bitmap) data.getParcelableExtra("data"));
			}
			break;
		case Constants.REQUEST_CODE_CAPTURE_CAMERA_BASE64:
			if (resultCode == RESULT_OK) {
				ActivityTable.startResizeActivity(this, Uri.fromFile(imgFile), false);
			}
			break;
		case Constants.REQUEST_CODE_PREVIEW_IMAGE_BASE64:
			if (resultCode == RESULT_OK) {
				getImg(data.getData());
			}
			break;
		case Constants.REQUEST_CODE_LOAD:
			if (resultCode == RESULT_OK) {
				// The page's reFresh receives the result string when that screen succeeded, and no
				// argument otherwise.
				js.callProcedure("reFresh", data.getStringExtra("result"));
			} else {
				js.callProcedure("reFresh");
			}
			break;
		default:
		}
	}

	/**
	 * Forwards the id and url extras from the preview screen to the page's loadImg.
	 */
	protected void getImg(Intent data) {
		String id = data.getStringExtra("id");
		String url = data.getStringExtra("url");
		js.callProcedure("loadImg", id, url);
	}

	protected void getImg(Bitmap photo) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; NO_WRAP keeps the Base64 text
		// on one line for the JS call.
		photo.compress(Bitmap.CompressFormat.PNG, 100, baos);

		byte[] buffer = baos.toByteArray();
		String str = Base64.encodeToString(buffer, Base64.NO_WRAP);
		js.callProcedure("setImg", str);
	}

	/**
	 * 读取Uri对应的文件，转为Base64后交给页面
	 */
	protected void getImg(Uri uri) {
		byte[] buffer = null;
		FileInputStream is = null;
		// The buffer is sized from available() and filled in a single read; the stream is closed
		// in finally whether or not reading failed.
		try {
			is = new FileInputStream(uri.getPath());
			buffer = new byte[is.available()];
			Log.e("size", is.available() + "");
			is.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		assert buffer != null;
		String str = Base64.encodeToString(buffer, Base64.NO_WRAP);
		js.callProcedure("setImg", str);
	}

	/**
	 * 裁剪图片：system为true时使用系统裁剪，否则使用Crop库
	 */
	protected void resizePhoto(Uri uri, boolean system) {

		if (system) {
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("return-data", false);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 100);
			intent.putExtra("outputY", 100);
			// return-data is put twice, and this later true replaces the earlier false, so the
			// 100x100 square crop comes back as a bitmap in the "data" extra.
			intent.putExtra("return-data", true);
			this.startActivityForResult(intent, Constants.REQUEST_CODE_RESIZE_IMAGE);
		} else {
			// The Crop library gets the same uri as source and output, so the cropped image
			// replaces the picked file.
			Crop.of(uri, uri).start(YunContentActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			insideBack();
			break;
		// add and list share one handler; whether pop or clickItem opens depends on what the page
		// last sent, not on which icon was tapped.
		case R.id.add:
			titleIconClick(v);
			break;
		case R.id.close:
			finish();
			break;
		case R.id.list:
			titleIconClick(v);
			break;
		case R.id.refresh:
			// Reloads the page now shown, which can differ from firstUrl after navigation inside
			// the page.
			loadUrl(view.getWebView().getUrl());
			break;
		default:
			break;
		}
	}

	/**
	 * The drop-down wins when both exist; with neither, the click does nothing.
	 */
	protected void titleIconClick(View v) {
		if (pop != null) {
			pop.showAsDropDown(v);
			return;
		}
		if (clickItem != null) {
			openItem(clickItem);
		}
	}

	protected void openItem(ClickItem clickItem) {
		// New-screen items go through loadContent with no singleInstance value; other items load
		// in this web view and replace the title.
		if (clickItem.isNewActivity()) {
			loadContent(clickItem.getUrl(), clickItem.getTitle(), null);
		} else {
			loadUrl(clickItem.getUrl());
			view.getTitle().setText(clickItem.getTitle());
		}
	}

	@Override
	public void showIcon(String icon, String data) {
		// The icon is shown even when data is null or starts with neither bracket; in that case no
		// action is attached to it.
		showTitlebarIcon(icon, true);
		if (data != null) {
			if (data.startsWith("[")) {
				// Every array builds a fresh popup and adapter, replacing the earlier ones.
				iniPop();
				Type type = new TypeToken<ArrayList<ClickItem>>() {
				}.getType();

				clickItems = GsonUtils.parseJSONArray(data, type);
				popAdapter.notifyDataSetChanged();
			} else if (data.startsWith("{")) {
				clickItem = GsonUtils.parseJSON(data, ClickItem.class);
			}
		}

	}

	protected void iniPop() {
		View popView = this.getLayoutInflater().inflate(R.layout.default_pop_tip, null);
		ListView listView = (ListView) popView.findViewById(R.id.pop_listview);
		popAdapter = new MyAdapter();
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(this);
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		// Focusable lets the popup take key events such as back; together with the background
		// drawable, this lets outside touches dismiss it.
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());        //点击外围消失
	}

	protected void showTitlebarIcon(final String icon, boolean isShow) {
		final int visibility = isShow ? View.VISIBLE : View.GONE;
		// Visibility changes are posted to the UI thread so showIcon and hideIcon can run from any
		// thread; icon names other than add and list are ignored.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (icon) {
				case "add":
					((ContentView) view).getAdd().setVisibility(visibility);
					break;
				case "list":
					((ContentView) view).getList().setVisibility(visibility);
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Lists the clickItems titles; onItemClick indexes clickItems by position directly rather than
	 * going through getItem.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clickItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyViewHolder holder;
			// A row is inflated only when none is recycled, and its holder caches the TextView in
			// the view's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.pop_item, parent, false);
				holder = new MyViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.pop_text);
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}
			holder.textView.setText(clickItems.get(position).getTitle());

			return convertView;
		}

		class MyViewHolder {
			TextView textView;
		}
	}

	@Override
	public void hideIcon(String icon) {
		showTitlebarIcon(icon, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed before opening, so the list does not stay over the new page or screen.
		pop.dismiss();
		openItem(clickItems.get(position));
	}
}
