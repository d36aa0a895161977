package nl.raltedor.wego.model;

/**
 * The details of a place found through the place service.
 */
public class GooglePlace {

	private Location location;

	public GooglePlace(Location location) {
		this.location = location;
	}

	public final Location getLocation() {
		return location;
	}
}
