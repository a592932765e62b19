package com.elnetro.osmitalia.utils;

import com.vimeo.networking.Configuration;

/**
 * Entry point to the Vimeo API client of com.vimeo.networking. Its certificate pinning is turned
 * off: the library pins through OkHttpClient.Builder.sslSocketFactory(SSLSocketFactory), from
 * which the OkHttp in use cannot extract a trust manager, so initialize would throw; the platform's
 * trusted certificates check the API host instead.
 */
public class VimeoClient {

    public static void initialize(Configuration configuration) {
        configuration.certPinningEnabled = false;
        com.vimeo.networking.VimeoClient.initialize(configuration);
    }

    public static com.vimeo.networking.VimeoClient getInstance() {
        return com.vimeo.networking.VimeoClient.getInstance();
    }
}
