package com.zalrodor.zalrodor.constants;

import android.content.res.Resources;

import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;

/**
 * Server addresses and accounts of this build. The values are settings in res/values/config.xml
 * and are read from the resources on every call.
 */
public final class PartnerConfig {

    private static final PartnerConfig _pc = new PartnerConfig();

    private PartnerConfig() {
    }

    public static PartnerConfig getInstance() {
        return _pc;
    }

    private static Resources resources() {
        return PartnerApplication.getContext().getResources();
    }

    /**
     * Base of the v3 API, without a trailing slash; every path appended to it starts with "/".
     */
    public String getBaseURLv3() {
        return resources().getString(R.string.config_base_url_v3);
    }

    /**
     * Root of the OAuth provider (for /o/token/), without a trailing slash.
     */
    public String getURL() {
        return resources().getString(R.string.config_url);
    }

    public String getClientId() {
        return resources().getString(R.string.config_client_id);
    }

    public String getClientSecret() {
        return resources().getString(R.string.config_client_secret);
    }

    /**
     * Base of the complex analytics service, without a trailing slash.
     */
    public String getBaseComplexAnalyticsURL() {
        return resources().getString(R.string.config_complex_analytics_url);
    }

    public String getComplexAnalyticsUsername() {
        return resources().getString(R.string.config_complex_analytics_username);
    }

    public String getComplexAnalyticsPassword() {
        return resources().getString(R.string.config_complex_analytics_password);
    }

    public boolean isStagingEnabled() {
        return resources().getBoolean(R.bool.config_staging_enabled);
    }

    public static boolean isInvalidSSLCertificateAllowed() {
        return resources().getBoolean(R.bool.config_invalid_ssl_certificate_allowed);
    }

    /**
     * The station played for users with no recent tracks.
     */
    public static int getWelcomePlaylistId() {
        return resources().getInteger(R.integer.config_welcome_playlist_id);
    }

    /**
     * The billing public key. This build carries none, so null is returned.
     */
    public static String getIabLicenseKey() {
        return null;
    }
}
