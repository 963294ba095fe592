/*
 * A lazily created singleton over one private SharedPreferences file that holds long values by
 * key. Writes go through apply, so they return before the value reaches disk.
 */
package sdk.core.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persistent settings, such as the time of the last config request per appId.
 */
public class PreferenceStore {

    /**
     * The field is volatile so the unlocked first check in getInstance never sees a partly built
     * instance.
     */
    private static volatile PreferenceStore instance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences("qn_sdk_settings", Context.MODE_PRIVATE);
    }

    /**
     * The context matters only on the first call; later calls return the same instance.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
