package cc.zalvania.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.zalvania.service.ForMiService;

public class ForMiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent newIntent = new Intent(context, ForMiService.class);
		context.startService(newIntent);
		Log.e("ForMiReceiver", "onReceive");
	}

}
