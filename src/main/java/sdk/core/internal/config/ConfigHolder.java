package sdk.core.internal.config;

import com.qn.device.out.QNConfig;

/**
 * The app's current QNConfig, one for the whole SDK: the API sets it and the scan reads it. It
 * starts with the defaults.
 */
public class ConfigHolder {

    /**
     * volatile makes a newly set config visible to the scanning thread. setConfig stores the
     * object itself, so later changes to it are seen too.
     */
    private volatile QNConfig config = new QNConfig();

    private static class SingletonHolder {
        private static final ConfigHolder INSTANCE = new ConfigHolder();
    }

    public static ConfigHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public QNConfig getConfig() {
        return config;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }
}
