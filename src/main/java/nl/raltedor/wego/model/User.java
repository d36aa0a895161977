/*
 * Holds the credentials given at construction and six role strings filled in later by setters. A
 * role counts as held when its string is not null. Only the driver and owner roles feed the
 * boolean checks; the other four are just stored and returned.
 */
package nl.raltedor.wego.model;

/**
 * The logged-in user: credentials, the BMU roles it holds (null when it lacks one), e-mail address
 * and home location.
 */
public class User {

	private String username;
	private String password;

	private String personRole;
	private String consumerRole;
	private String customerRole;
	private String driverRole;
	private String ownerRole;
	private String supplierRole;

	private String emailAddress;
	private Location location;
	private boolean isActive;

	/**
	 * Only the credentials are set here. Every role starts as null, so a new user is neither
	 * driver nor owner until the setters run.
	 */
	public User(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public final String getUsername() {
		return username;
	}

	public final String getPassword() {
		return password;
	}

	public final boolean isDriver() {
		return driverRole != null;
	}

	public final boolean isOwner() {
		return ownerRole != null;
	}

	/**
	 * Example: a user with driver and person roles but no owner role gives false, whatever else it
	 * holds.
	 */
	public final boolean hasMultipleRoles() {
		return isDriver() && isOwner();
	}

	public final String getPersonRole() {
		return personRole;
	}

	public final void setPersonRole(String personRole) {
		this.personRole = personRole;
	}

	public final String getConsumerRole() {
		return consumerRole;
	}

	public final void setConsumerRole(String consumerRole) {
		this.consumerRole = consumerRole;
	}

	public final String getCustomerRole() {
		return customerRole;
	}

	public final void setCustomerRole(String customerRole) {
		this.customerRole = customerRole;
	}

	public final String getDriverRole() {
		return driverRole;
	}

	public final void setDriverRole(String driverRole) {
		this.driverRole = driverRole;
	}

	public final String getOwnerRole() {
		return ownerRole;
	}

	public final void setOwnerRole(String ownerRole) {
		this.ownerRole = ownerRole;
	}

	public final String getSupplierRole() {
		return supplierRole;
	}

	public final void setSupplierRole(String supplierRole) {
		this.supplierRole = supplierRole;
	}

	public final String getEmailAddress() {
		return emailAddress;
	}

	public final void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public final Location getLocation() {
		return location;
	}

	public final void setLocation(Location location) {
		this.location = location;
	}

	public final void setActive(boolean isActive) {
		this.isActive = isActive;
	}
}
