package cc.zalvania.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import cc.zalvania.utils.Constants;
import cc.zalvania.utils.GsonUtils;
import cc.ellavan.app.R;
import cc.ellavan.app.yun.presenter.YunMessageActivity;

public class PushReceiver extends BroadcastReceiver {

	public static StringBuilder payloadData = new StringBuilder();
	private long before_timeMillis;
	boolean vibrateAble;
	boolean ringAble;
	SharedPreferences config;
	int[] number = new int[100];

	@SuppressWarnings("deprecation")
	@TargetApi(16)
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Intent mIntent = new Intent(Constants.ACTION_INTENT_RECEIVER);

		// initSP
		getIsRingOrVibrate(context);

		switch (bundle.getInt("action")) {
		// 获取到消推的消息，解析push数据并发送的
		case 10001:

			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				String data = new String(payload);
				if (data.startsWith("{")) {
					try {
						pushNotification(context, data, intent);
					} catch (Exception e) {
						Log.e("pushException", "e :", e);
						break;
					}
				}

			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			SharedPreferences config = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = config.edit();
			editor.putString("clientID", cid);
			editor.apply();
			mIntent.putExtras(bundle);
			context.sendBroadcast(mIntent);
			break;

		default:
			break;
		}
	}

	class PushItem {

		public String getPushTypeLength() {
			return pushTypeLength;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getType() {
			return type;
		}

		public String getId() {
			return id;
		}

		public String getMapId() {
			return mapId;
		}

		public String getAccountIds() {
			return accountIds;
		}

		/**
		 * 类型
		 */
		private String type;

		/**
		 * 类型
		 */
		private String pushTypeLength;

		/**
		 * 通知id
		 */
		private String id;

		/**
		 * 标题
		 */
		private String title;

		/**
		 * 内容
		 */
		private String content;

		/**
		 * 映射id
		 */
		private String mapId;

		/**
		 * 用户id
		 */
		private String accountIds;

	}

	@SuppressWarnings("deprecation")
	@TargetApi(16)
	private void pushNotification(Context context, String data, Intent intent) {
		PushItem item = GsonUtils.parseJSON(data, PushItem.class);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// SharedPreferences
		config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String mailUrl = config.getString("mailUrl", null);
		int pushtype = Integer.parseInt(item.getType());
		long timeMillis = System.currentTimeMillis();
		getNotifyNumber(context, pushtype);
		saveNotfyNumber(context, pushtype);
		String url = null;

		if (number[pushtype - 1] > 1) {
			url = mailUrl + "?" + "type=" + item.getType();
		} else {
			url = mailUrl + "?" + "mapId=" + item.getMapId() + "&" + "type="
					+ item.getType();
		}
		Log.e("推送", "url : " + url);

		Intent i = new Intent(context, YunMessageActivity.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// 提示信息
		Bundle b = new Bundle();
		b.putInt("pushtype", pushtype);
		b.putString("title", null);
		b.putString("url", url);
		i.putExtras(b);

		Intent intent2 = new Intent(context, NotificationReciever.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pushtype", pushtype);
		intent2.putExtras(bundle);

		String numbercount = "";
		if (number[pushtype - 1] > 1)
			numbercount = "[" + number[pushtype - 1] + "条]";
		PendingIntent pi = PendingIntent.getActivity(
				context,
				item.getMapId() == null ? 0 : Integer.valueOf(item.getMapId()),
				i, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent del_pi = PendingIntent.getBroadcast(context,
				item.getMapId() == null ? 0 : Integer.valueOf(item.getMapId()),
				intent2, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n = new Notification.Builder(context)
				.setTicker(item.getTitle()).setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.notifiction_iv)
				.setContentText(numbercount + item.getContent())
				.setContentTitle(item.getTitle()).setContentIntent(pi)
				.setDeleteIntent(del_pi).setAutoCancel(true).build();
		SharedPreferences time = context.getSharedPreferences("time",
				Context.MODE_PRIVATE);
		this.before_timeMillis = time.getLong("before_timeMillis", 0);
		// only ring / vibrate when the previous push is more than 8 seconds ago
		if (timeMillis - before_timeMillis > 1000 * 8)
			setAlarmParams(n, context);
		timeSP(context, timeMillis);
		nm.notify(pushtype, n);
	}

	private void timeSP(Context context, long timeMillis) {
		SharedPreferences time = context.getSharedPreferences("time",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = time.edit();
		editor.putLong("before_timeMillis", timeMillis);
		editor.apply();
	}

	/**
	 * get notification number every type(get from SharedPreferences)
	 * 
	 * @param context
	 * @param pushtype
	 */
	private void getNotifyNumber(Context context, int pushtype) {
		// SharedPreferences
		Log.e("number[pushItemType-1]", pushtype + "");
		SharedPreferences notfy = context.getSharedPreferences("typeNumber"
				+ pushtype, Context.MODE_PRIVATE);

		number[pushtype - 1] = notfy.getInt("number" + pushtype, 0);
	}

	/**
	 * count notification
	 * 
	 * @param context
	 * @param pushtype
	 */
	private void saveNotfyNumber(Context context, int pushtype) {
		number[pushtype - 1] += 1;
		saveNotification(context, number[pushtype - 1], pushtype);
	}

	/**
	 * save every notification's type
	 * 
	 * @param context
	 * @param count
	 */
	private void saveNotification(Context context, int count, int type) {
		// SharedPreferences store the notification number
		SharedPreferences notfy = context.getSharedPreferences("typeNumber"
				+ type, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = notfy.edit();
		editor.putInt("number" + type, count);
		editor.apply();

	}

	private void getIsRingOrVibrate(Context context) {
		SharedPreferences vibrate = context.getSharedPreferences("vibrate",
				Context.MODE_PRIVATE);
		this.vibrateAble = vibrate.getBoolean("vibrateAble", true);
		// 振动开启否. true
		SharedPreferences ring = context.getSharedPreferences("ring",
				Context.MODE_PRIVATE);
		this.ringAble = ring.getBoolean("ringAble", true);
	}

	/**
	 * use vibrator and ring
	 * 
	 * @param notification
	 *            : notification object
	 * @param context
	 */
	private void setAlarmParams(Notification notification, Context context) {
		AudioManager vol = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		switch (vol.getRingerMode()) {
		// silent
		case AudioManager.RINGER_MODE_SILENT:
			notification.sound = null;
			notification.vibrate = null;
			break;
		// vibrate
		case AudioManager.RINGER_MODE_VIBRATE:
			notification.sound = null;
			if (vibrateAble)
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		// normal
		case AudioManager.RINGER_MODE_NORMAL:
			if (ringAble)
				notification.defaults |= Notification.DEFAULT_SOUND;

			if (!vibrateAble)
				notification.vibrate = null;
			else
				notification.defaults |= Notification.DEFAULT_VIBRATE;

			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			break;
		default:
			break;
		}
	}

}
