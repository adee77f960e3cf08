/*
 * Receives each connectivity change that ConnectivityMonitor reports to its listeners.
 */
package mobi.oneway.sdk.network;

public interface ConnectivityListener {
    void onConnected();

    void onDisconnected();
}
