package mobi.oneway.sdk.core;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.oneway.sdk.OnewaySdkError;
import mobi.oneway.sdk.base.AdMonitor;
import mobi.oneway.sdk.common.ad.AdType;
import mobi.oneway.sdk.common.util.ThreadUtils;

/** The app's monitor of each placement; the placement states and the placement of each ad type as the web app reports them. */
public class PlacementManager {
    private static final Map<String, AdMonitor> monitors = new ConcurrentHashMap<>();
    private static final Map<String, String> states = new ConcurrentHashMap<>();
    private static final Map<AdType, String> placements = new ConcurrentHashMap<>();

    public static void setMonitor(String placementId, AdMonitor monitor) {
        monitors.put(placementId, monitor);
    }

    public static AdMonitor getMonitor(String placementId) {
        return placementId == null ? null : monitors.get(placementId);
    }

    public static void setPlacementState(String placementId, String state) {
        states.put(placementId, state);
    }

    public static boolean isPlacementReady(String placementId) {
        return "READY".equals(states.get(placementId));
    }

    public static void setPlacementId(AdType type, String placementId) {
        placements.put(type, placementId);
    }

    public static String getPlacementId(AdType type) {
        return placements.get(type);
    }

    /** Tells every registered monitor, once each, on the UI thread. */
    public static void notifyError(final OnewaySdkError error, final String message) {
        for (final AdMonitor monitor : new HashSet<>(monitors.values())) {
            ThreadUtils.runOnUiThread(() -> monitor.onSdkError(error, message));
        }
    }

    /** Forgets what the web app reported; the app's monitors stay. */
    public static void clear() {
        states.clear();
        placements.clear();
    }
}
