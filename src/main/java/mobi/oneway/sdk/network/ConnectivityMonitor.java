/*
 * Registers one broadcast receiver for connectivity changes when the first listener is added, and
 * unregisters it when the last listener is removed or stopAll runs. On each broadcast it reads the
 * active network once and calls onConnected or onDisconnected on every listener. Both registering
 * and unregistering use ContextHolder's context, so that context must be set first.
 */
package mobi.oneway.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.oneway.sdk.common.ContextHolder;

/** Tells its listeners of each change of the network connection while it has any. */
public class ConnectivityMonitor {
    /**
     * Copy-on-write lets onReceive iterate over the list while listeners are added or removed on
     * other threads.
     */
    private static final List<ConnectivityListener> listeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;

    public static synchronized void addListener(ConnectivityListener listener) {
        listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // With no active network, info is null and every listener hears
                    // onDisconnected.
                    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    for (ConnectivityListener each : listeners) {
                        if (info != null && info.isConnected()) {
                            each.onConnected();
                        } else {
                            each.onDisconnected();
                        }
                    }
                }
            };
            ContextHolder.get().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
        // Removing the last listener also drops the receiver; a later addListener registers a new
        // one.
        if (listeners.isEmpty()) {
            stopAll();
        }
    }

    public static synchronized void stopAll() {
        listeners.clear();
        if (receiver != null) {
            ContextHolder.get().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
