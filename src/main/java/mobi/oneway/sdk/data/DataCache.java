package mobi.oneway.sdk.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** In-memory data of the ads in progress, such as the app's tag of each placement being shown. */
public class DataCache {
    private static final Map<String, Object> data = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        data.put(key, value);
    }

    public static Object get(String key) {
        return data.get(key);
    }

    public static void clear() {
        data.clear();
    }
}
