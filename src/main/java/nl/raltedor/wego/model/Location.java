/*
 * A mutable, serializable latitude and longitude with an optional provider name. The coordinate
 * constructor leaves the provider null. The provider constructor leaves both coordinates at 0.0
 * until the setters are called.
 */
package nl.raltedor.wego.model;

import java.io.Serializable;

/**
 * A serializable point in decimal degrees, named after the source that gave it.
 */
public class Location implements Serializable {

	private String provider;
	private double latitude;
	private double longitude;

	public Location(String provider) {
		this.provider = provider;
	}

	public Location(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public final String getProvider() {
		return provider;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
