package cc.zalvania.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {

	/**
	 * <p>
	 * Check the network status is whether wifi
	 * </p>
	 * 
	 * @param context
	 * @return ; currently use wifi return true,else return false
	 */
	public static boolean isWIFI(Context context) {
		ConnectivityManager connectivityManager;
		NetworkInfo activeNetInfo;

		if (isConnected(context)) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			activeNetInfo = connectivityManager.getActiveNetworkInfo();

			int type = activeNetInfo.getType();
			if (ConnectivityManager.TYPE_WIFI == type) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMobile(Context context) {
		ConnectivityManager connectivityManager;
		NetworkInfo activeNetInfo;
		if (isConnected(context)) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
	
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
	
			int type = activeNetInfo.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}

	public static boolean isConnected(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		return null == activeNetInfo ? false : activeNetInfo.isAvailable();

	}

}
