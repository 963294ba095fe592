package sdk.core.internal.util;

import java.io.IOException;

/**
 * Stand-in for the client of the maker's config (licence) server, which can't be had: it always
 * refuses, so the config in use is the one the app shipped.
 */
public class ConfigRequester {

    public static String fetch(String appId) throws IOException {
        throw new IOException("config server refused the request for " + appId);
    }
}
