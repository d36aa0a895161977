/*
 * A plain holder of a name, an address and a position. setLocation builds a new
 * android.location.Location on each call, with this class's simple name as its provider.
 * getLocation returns null until setLocation is first called.
 */
package nl.raltedor.wego.model;

import android.location.Location;

/**
 * A fuel station or charging pole shown on the gas-station map.
 */
public class GazStation {

	private String name;
	private String address;
	private Location location;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final Location getLocation() {
		return location;
	}

	public final void setLocation(double latitude, double longitude) {
		location = new Location(getClass().getSimpleName());
		location.setLatitude(latitude);
		location.setLongitude(longitude);
	}
}
