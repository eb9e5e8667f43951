/*
 * Handles connectivity broadcasts for NetworkManager: logs each one and, on a connectivity change,
 * pushes the connected and Wi-Fi state into updateStatus while keeping the current paused flag.
 */
package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import flipboard.service.FlipboardManager;

final class ConnectivityReceiver extends BroadcastReceiver {
	final NetworkManager manager;

	ConnectivityReceiver(NetworkManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		FlipboardManager.instance.logEvent("Broadcast: " + action);

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// A missing no-connectivity extra defaults to false, so the broadcast counts as
			// connected.
			boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			FlipboardManager.instance.logEvent("Connected: " + connected);

			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
			// Falls back to the active network; null there means not on Wi-Fi.
			if (info == null) {
				info = this.manager.connectivityManager.getActiveNetworkInfo();
			}
			boolean onWifi = (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
			this.manager.updateStatus(connected, this.manager.paused, onWifi);
		}

		if (NetworkManager.log.isEnabled())
			this.manager.logState(action);
	}
}
