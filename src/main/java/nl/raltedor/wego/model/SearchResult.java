package nl.raltedor.wego.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable holder for one search hit. It wraps a Resource plus supplier data, distance, match
 * flags and options. The flags start false and the numbers start at 0.
 */
public class SearchResult implements Serializable {

	private Resource resource;

	private String resourceInfo;
	private String resourceCode;
	private String resourceType;
	private String supplierCode;
	private String locationText;
	private String resourceAddress;
	private int supplierId;
	private float distance;

	private boolean matchFull;
	private boolean matchConfig;
	private boolean matchSchedule;
	private boolean matchCalendar;

	/**
	 * Null until the first addOption. getOptions returns this list.
	 */
	private List<Option> options;

	/**
	 * @return the resource
	 */
	public final Resource getResource() {
		return resource;
	}

	/**
	 * @param resource
	 *            the resource to set
	 */
	public final void setResource(Resource resource) {
		this.resource = resource;
	}

	/**
	 * @return the resourceInfo
	 */
	public final String getResourceInfo() {
		return resourceInfo;
	}

	/**
	 * @param resourceInfo
	 *            the resourceInfo to set
	 */
	public final void setResourceInfo(String resourceInfo) {
		this.resourceInfo = resourceInfo;
	}

	/**
	 * @return the resourceCode
	 */
	public final String getResourceCode() {
		return resourceCode;
	}

	/**
	 * @param resourceCode
	 *            the resourceCode to set
	 */
	public final void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	/**
	 * @return the resourceType
	 */
	public final String getResourceType() {
		return resourceType;
	}

	/**
	 * @param resourceType
	 *            the resourceType to set
	 */
	public final void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * @return the supplierCode
	 */
	public final String getSupplierCode() {
		return supplierCode;
	}

	/**
	 * @param supplierCode
	 *            the supplierCode to set
	 */
	public final void setSupplierCode(String supplierCode) {
		this.supplierCode = supplierCode;
	}

	/**
	 * @return the locationText
	 */
	public final String getLocationText() {
		return locationText;
	}

	/**
	 * @param locationText
	 *            the locationText to set
	 */
	public final void setLocationText(String locationText) {
		this.locationText = locationText;
	}

	/**
	 * @return the resourceAddress
	 */
	public final String getResourceAddress() {
		return resourceAddress;
	}

	/**
	 * @param resourceAddress
	 *            the resourceAddress to set
	 */
	public final void setResourceAddress(String resourceAddress) {
		this.resourceAddress = resourceAddress;
	}

	/**
	 * @return the supplierId
	 */
	public final int getSupplierId() {
		return supplierId;
	}

	/**
	 * @param supplierId
	 *            the supplierId to set
	 */
	public final void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

	/**
	 * @return the location
	 */
	public final Location getLocation() {
		// Has no field of its own and reads the location from the resource. It throws
		// NullPointerException when setResource was never called or was given null.
		return resource.getLocation();
	}

	/**
	 * @return the distance
	 */
	public final float getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public final void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * @return the matchFull
	 */
	public final boolean isMatchFull() {
		return matchFull;
	}

	/**
	 * @param matchFull
	 *            the matchFull to set
	 */
	public final void setMatchFull(boolean matchFull) {
		this.matchFull = matchFull;
	}

	/**
	 * @return the matchConfig
	 */
	public final boolean isMatchConfig() {
		return matchConfig;
	}

	/**
	 * @param matchConfig
	 *            the matchConfig to set
	 */
	public final void setMatchConfig(boolean matchConfig) {
		this.matchConfig = matchConfig;
	}

	/**
	 * @return the matchSchedule
	 */
	public final boolean isMatchSchedule() {
		return matchSchedule;
	}

	/**
	 * @param matchSchedule
	 *            the matchSchedule to set
	 */
	public final void setMatchSchedule(boolean matchSchedule) {
		this.matchSchedule = matchSchedule;
	}

	/**
	 * @return the matchCalendar
	 */
	public final boolean isMatchCalendar() {
		return matchCalendar;
	}

	/**
	 * @param matchCalendar
	 *            the matchCalendar to set
	 */
	public final void setMatchCalendar(boolean matchCalendar) {
		this.matchCalendar = matchCalendar;
	}

	/**
	 * Creates the list on first use and appends without null or duplicate checks.
	 */
	public final void addOption(Option option) {
		if (options == null) {
			options = new ArrayList<Option>();
		}
		options.add(option);
	}

	/**
	 * @return the options
	 */
	public final List<Option> getOptions() {
		// It is null when no option was added, otherwise the live list.
		return options;
	}

	@Override
	public String toString() {
		// Embeds the resource's own toString. That output leaves out the resource's owner and
		// pictures.
		return "SearchResult [resource=" + resource + ", resourceInfo="
				+ resourceInfo + ", resourceCode=" + resourceCode
				+ ", resourceType=" + resourceType + ", supplierCode="
				+ supplierCode + ", locationText=" + locationText
				+ ", resourceAddress=" + resourceAddress + ", supplierId="
				+ supplierId + ", distance=" + distance + ", matchFull="
				+ matchFull + ", matchConfig=" + matchConfig
				+ ", matchSchedule=" + matchSchedule + ", matchCalendar="
				+ matchCalendar + ", options=" + options + "]";
	}

}
