package nl.raltedor.wego.model;

import java.io.Serializable;

import nl.raltedor.wego.util.StringUtils;

/**
 * Serializable base for bookable items. The id is fixed by the only constructor and has no setter.
 * Every other field starts null, false or 0.
 */
public abstract class Resource implements Serializable {

	private String alias;

	private String locationText;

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
	 * Defaults to 0 until setHourRate is called.
	 */
	private float hourRate;

	private String notes;

	private Location location;

	private Location actualLocation;

	private boolean isActive;

	private boolean isAvailable;

	private int id;

	private String primaryPicture;

	private String thumbnail;

	private Person owner;

	public Resource(int id) {
		this.id = id;
	}

	/**
	 * @return the id
	 */
	public final int getId() {
		return id;
	}

	/**
	 * @return the location
	 */
	public final Location getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public final void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * @return the isActive
	 */
	public final boolean isActive() {
		return isActive;
	}

	/**
	 * @param isActive
	 *            - the state to set
	 */
	public final void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * @return the alias
	 */
	public final String getName() {
		return alias;
	}

	/**
	 * @param name
	 *            the alias to set
	 */
	public final void setName(String name) {
		// getName and setName read and write the alias field. toString prints the same value under
		// the label alias.
		this.alias = name;
	}

	public final float getHourRate() {
		return hourRate;
	}

	public final void setHourRate(float hourRate) {
		this.hourRate = hourRate;
	}

	/**
	 * @return the notes
	 */
	public final String getNotes() {
		return notes;
	}

	/**
	 * @param notes
	 *            - the notes to set
	 */
	public final void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return the actualLocation
	 */
	public final Location getActualLocation() {
		return actualLocation;
	}

	/**
	 * @param actualLocation
	 *            - the actual location to set
	 */
	public final void setActualLocation(Location actualLocation) {
		this.actualLocation = actualLocation;
	}

	/**
	 * @return the isAvailable
	 */
	public final boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * @param isAvailable
	 *            - the state to set
	 */
	public final void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	/**
	 * @return the thumbnail
	 */
	public final String getThumbnail() {
		// When thumbnail is blank, this falls back to the primary picture. It can still return
		// null when neither is set. setThumbnail never changes the primary picture.
		String retval = thumbnail;
		if (!StringUtils.hasText(retval)) {
			retval = getPrimaryPicture();
		}
		return retval;
	}

	/**
	 * @param thumbnail
	 *            the thumbnail to set
	 */
	public final void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @return the primaryPicture
	 */
	public final String getPrimaryPicture() {
		return primaryPicture;
	}

	/**
	 * @param primaryPicture
	 *            the primaryPicture to set
	 */
	public final void setPrimaryPicture(String primaryPicture) {
		this.primaryPicture = primaryPicture;
	}

	/**
	 * @return the owner
	 */
	public final Person getOwner() {
		return owner;
	}

	/**
	 * @param owner
	 *            the owner to set
	 */
	public final void setOwner(Person owner) {
		this.owner = owner;
	}

	@Override
	public String toString() {
		// Leaves out actualLocation, isAvailable, the pictures and owner.
		return "Resource [id=" + id + ", locationText=" + locationText
				+ ", alias=" + alias + ", notes=" + notes + ", location="
				+ location + ", isActive=" + isActive + ", hourRate="
				+ hourRate + "]";
	}

}
