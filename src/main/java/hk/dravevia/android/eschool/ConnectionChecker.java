/*
 * Asks the system ConnectivityManager for the active network; isNetworkAvailable runs the same
 * check under a second name.
 */
package hk.dravevia.android.eschool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has an active, connected network.
 */
public class ConnectionChecker {

	private Context context;

	public ConnectionChecker(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; a network that is still
		// connecting already counts as connected.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public boolean isNetworkAvailable() {
		return isConnected();
	}
}
