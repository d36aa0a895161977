/*
 * Pairs a Calendar timestamp with a Location. Both are fixed at construction, since there are no
 * setters, and the getters return the stored objects themselves.
 */
package nl.raltedor.wego.model;

import java.io.Serializable;
import java.util.Calendar;

public class UserLocation implements Serializable {
	private Calendar timestamp;
	private Location location;

	public UserLocation(Calendar timestamp, Location location) {
		this.timestamp = timestamp;
		this.location = location;
	}

	/**
	 * @return the timestamp
	 */
	public final Calendar getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the location
	 */
	public final Location getLocation() {
		return location;
	}

}
