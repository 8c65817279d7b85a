package cc.zalvania.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotificationReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// clear notification
        intent.getExtras();
        int pushtype = 0;
        saveNotification(context, pushtype);
	}
	
	/**
     * when the notification is dismissed, reset the notification number
     * of every type in SharedPreferences
     * @param context
     * @param pushtype
     */
    private void saveNotification(Context context, int pushtype) {
        // SharedPreferences store the notification number
        for (int i = 1; i < 6; i++) {
            SharedPreferences notfy = context.getSharedPreferences("typeNumber" + i, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = notfy.edit();
            editor.putInt("number" + i, pushtype);
            editor.apply();
        }
        
    }
}
