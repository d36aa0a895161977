package nl.raltedor.wego.provider;

/**
 * The WeGo provider: its id at BMU and the web pages the browser opens for it.
 */
public final class Provider {

	/**
	 * The id PreferencesUtil.isWeGo and saveDefaults use.
	 */
	private static final int PROVIDER_ID = 1;

	private static final String URL_SITE = "https://www.wego.example";

	public static int providerId() {
		return PROVIDER_ID;
	}

	public static String urlRegister() {
		return URL_SITE + "/aanmelden";
	}

	public static String urlPasswordForgotten() {
		return URL_SITE + "/wachtwoord-vergeten";
	}

	public static String urlRegisterDriver() {
		return URL_SITE + "/huurders";
	}

	public static String urlRegisterOwner() {
		return URL_SITE + "/verhuurders";
	}
}
