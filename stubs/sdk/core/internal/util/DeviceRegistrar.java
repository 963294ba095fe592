package sdk.core.internal.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's device registration server, which can't be had. It keeps what is
 * registered in this process: a Wi-Fi scale belongs to one app, so a second app's request for the
 * same scale is refused, and a repeat by the same app is accepted.
 */
public class DeviceRegistrar {

    private static final Map<String, String> APP_BY_MAC = new HashMap<>();

    public static synchronized void register(String appId, String mac, String modelId) throws IOException {
        if (appId == null || appId.isEmpty() || mac == null || modelId == null || modelId.isEmpty()) {
            throw new IOException("registration refused: app " + appId + ", scale " + mac + ", model " + modelId);
        }
        String owner = APP_BY_MAC.get(mac.toUpperCase());
        if (owner != null && !owner.equals(appId)) {
            throw new IOException("scale " + mac + " is registered to another app");
        }
        APP_BY_MAC.put(mac.toUpperCase(), appId);
    }
}
