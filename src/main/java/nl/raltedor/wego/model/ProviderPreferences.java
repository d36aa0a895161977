/*
 * Holds one provider's branding and configuration values as a serializable bean: image names,
 * font, project and application codes, phone number, host URI, version and two flags. Nearly every
 * member is a plain getter or setter. The only logic links the type-of-use list and its relevance
 * flag. addTypeOfUse fills the list and switches the flag on, and getTypeOfUse may add default
 * entries on read, so reading can change the object.
 */
package nl.raltedor.wego.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.raltedor.wego.util.CollectionUtils;
import nl.raltedor.wego.util.StringUtils;

public class ProviderPreferences implements Serializable {
	private String name;
	private String providerId;
	private String logoSmall;
	private String logoLarge;
	private String logoNavigationBar;
	private String background;
	private String backgroundLogin;
	private String splashScreen;
	private String fontnameBold;
	private String gaProjectId;
	private String namespaceBmu;
	private String applicationCodeBmu;
	private String imageUrl;
	private String servicePhoneNumber;
	private int version;
	private boolean isUsingWeGoDirect;
	/**
	 * Set directly by setTypeOfUseRelevant or switched on by addTypeOfUse; getTypeOfUse reads it
	 * to decide whether to add defaults.
	 */
	private boolean isTypeOfUseRelevant;
	private String hostUri;
	/**
	 * Stays null until the first accepted addTypeOfUse call, including the ones getTypeOfUse makes
	 * itself.
	 */
	private List<String> typeOfUse;
	private String urlInstructionMovie;
	private String urlSubscribe;

	public final String getUrlSubscribe() {
		return urlSubscribe;
	}

	public final void setUrlSubscribe(String urlSubscribeUrl) {
		this.urlSubscribe = urlSubscribeUrl;
	}

	public final String getUrlInstructionMovie() {
		return urlInstructionMovie;
	}

	public final void setUrlInstructionMovie(String urlInstructionMovie) {
		this.urlInstructionMovie = urlInstructionMovie;
	}

	public final String getProviderId() {
		return providerId;
	}

	public final void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final String getBackground() {
		return background;
	}

	public final void setBackground(String background) {
		this.background = background;
	}

	public final String getBackgroundLogin() {
		return backgroundLogin;
	}

	public final void setBackgroundLogin(String backgroundLogin) {
		this.backgroundLogin = backgroundLogin;
	}

	public final String getSplashScreen() {
		return splashScreen;
	}

	public final void setSplashScreen(String splashScreen) {
		this.splashScreen = splashScreen;
	}

	public final String getFontnameBold() {
		return fontnameBold;
	}

	public final void setFontnameBold(String fontName) {
		this.fontnameBold = fontName;
	}

	public final String getGaProjectId() {
		return gaProjectId;
	}

	public final void setGaProjectId(String projectId) {
		this.gaProjectId = projectId;
	}

	/**
	 * @return the namespaceBmu
	 */
	public final String getNamespaceBmu() {
		return namespaceBmu;
	}

	/**
	 * @param namespaceBmu
	 *            the namespaceBmu to set
	 */
	public final void setNamespaceBmu(String namespaceBmu) {
		this.namespaceBmu = namespaceBmu;
	}

	/**
	 * @return the applicationCodeBmu
	 */
	public final String getApplicationCodeBmu() {
		return applicationCodeBmu;
	}

	/**
	 * @param applicationCodeBmu
	 *            the applicationCodeBmu to set
	 */
	public final void setApplicationCodeBmu(String applicationCodeBmu) {
		this.applicationCodeBmu = applicationCodeBmu;
	}

	public final String getLogoLarge() {
		return logoLarge;
	}

	public final void setLogoLarge(String logoLarge) {
		this.logoLarge = logoLarge;
	}

	public final String getLogoSmall() {
		return logoSmall;
	}

	public final void setLogoSmall(String logoSmall) {
		this.logoSmall = logoSmall;
	}

	public final String getLogoNavigationBar() {
		return logoNavigationBar;
	}

	public final void setLogoNavigationBar(String logoNavigationBar) {
		this.logoNavigationBar = logoNavigationBar;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getVersion() {
		return version;
	}

	public final void setVersion(int version) {
		this.version = version;
	}

	public final boolean isTypeOfUseRelevant() {
		return isTypeOfUseRelevant;
	}

	/**
	 * Turning the flag off leaves any stored entries in place. Turning it on while the list is
	 * empty makes the next getTypeOfUse add the two defaults.
	 */
	public final void setTypeOfUseRelevant(boolean isTypeOfUseRelevant) {
		this.isTypeOfUseRelevant = isTypeOfUseRelevant;
	}

	public final void addTypeOfUse(String tou) {
		// Entries that StringUtils.hasText rejects are dropped without notice, and the flag is
		// left as it was.
		if (StringUtils.hasText(tou)) {
			if (typeOfUse == null) {
				typeOfUse = new ArrayList<String>();
			}
			// Nothing checks for duplicates, so adding "Private" twice keeps both copies.
			typeOfUse.add(tou);
			// Any accepted entry turns the flag on, even after setTypeOfUseRelevant(false).
			isTypeOfUseRelevant = true;
		}
	}

	/**
	 * @return the typeOfUse
	 */
	public final List<String> getTypeOfUse() {
		// Example: the flag is true and the list is null. The first call adds "Private" and
		// "Business", giving two entries, and the flag stays true. A second call then sees a
		// filled list and adds nothing. With the flag false and no entries, the result is null.
		if (isTypeOfUseRelevant && !CollectionUtils.isFilled(typeOfUse)) {
			addTypeOfUse("Private");
			addTypeOfUse("Business");
		}
		// Returns the stored list itself, so changes a caller makes to it change this object.
		return typeOfUse;
	}

	public final String getServicePhoneNumber() {
		return servicePhoneNumber;
	}

	public final void setServicePhoneNumber(String servicePhoneNumber) {
		this.servicePhoneNumber = servicePhoneNumber;
	}

	public final String getHostUri() {
		return hostUri;
	}

	public final void setHostUri(String hostUri) {
		this.hostUri = hostUri;
	}

	public final boolean isUsingWeGoDirect() {
		return isUsingWeGoDirect;
	}

	public final void setUsingWeGoDirect(boolean isUsingWeGoDirect) {
		this.isUsingWeGoDirect = isUsingWeGoDirect;
	}

}
