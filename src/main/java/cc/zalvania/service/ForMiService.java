package cc.zalvania.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cc.zalvania.receiver.ForMiReceiver;

import com.igexin.sdk.PushManager;

public class ForMiService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PushManager.getInstance().initialize(this.getApplicationContext());
		PushManager.getInstance().setSocketTimeout(this, 5000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ask the receiver to start the service again
		Intent intent = new Intent(this, ForMiReceiver.class);
		sendBroadcast(intent);
	}

}
