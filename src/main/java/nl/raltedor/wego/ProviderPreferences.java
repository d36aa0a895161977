/*
 * Declares fixed application settings: an application code, a namespace, an acceptance host and a
 * production host, and an acceptance flag set to false.
 */
package nl.raltedor.wego;

public class ProviderPreferences {

    // APPLICATION SPECIFIC SETTINGS
    public static final String APPLICATION_CODE = "WeGo-Public";
    public static final String WEGO_NAME_SPACE = "Wego";

    public static final String BMU_ACCEPT_HOST_URI = "http://acceptance.example";
    public static final String BMU_HOST_URI = "https://api.example";

    public static final boolean IS_BMU_ACCEPT = false;
}
