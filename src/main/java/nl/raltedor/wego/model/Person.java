package nl.raltedor.wego.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serializable holder of a person's details. Every field except contracts starts null, or 0 for
 * id. contracts starts as an empty list and has no setter, so getContracts never returns null.
 */
public class Person implements Serializable {

	private String forname;
	private String surname;
	private String preposition;
	private String telephone1;
	private String telephone2;
	private String emailAddress;
	private String driverLicense;
	private List<Contract> contracts = new ArrayList<Contract>();
	private Calendar dateOfBirth;

	/**
	 * Stays 0 until setId is called.
	 */
	private int id;

	/**
	 * @return the emailAddress
	 */
	public final String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @param emailAddress
	 *            the emailAddress to set
	 */
	public final void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * @return the forname
	 */
	public final String getForname() {
		return forname;
	}

	/**
	 * @param forname
	 *            the forname to set
	 */
	public final void setForname(String forname) {
		this.forname = forname;
	}

	/**
	 * @return the surname
	 */
	public final String getSurname() {
		return surname;
	}

	/**
	 * @param surname
	 *            the surname to set
	 */
	public final void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * @return the preposition
	 */
	public final String getPreposition() {
		return preposition;
	}

	/**
	 * @param preposition
	 *            the preposition to set
	 */
	public final void setPreposition(String preposition) {
		this.preposition = preposition;
	}

	/**
	 * @return the telephone1
	 */
	public final String getTelephone1() {
		return telephone1;
	}

	/**
	 * @param telephone1
	 *            the telephone1 to set
	 */
	public final void setTelephone1(String telephone1) {
		this.telephone1 = telephone1;
	}

	/**
	 * @return the telephone2
	 */
	public final String getTelephone2() {
		return telephone2;
	}

	/**
	 * @param telephone2
	 *            the telephone2 to set
	 */
	public final void setTelephone2(String telephone2) {
		this.telephone2 = telephone2;
	}

	public Calendar getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Calendar dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the live list, not a copy. Adding to or removing from it changes this person
	 * directly.
	 */
	public final List<Contract> getContracts() {
		return contracts;
	}

	/**
	 * Appends as is, with no null or duplicate check.
	 */
	public final void add(Contract contract) {
		contracts.add(contract);
	}

	public final String getDriverLicense() {
		return driverLicense;
	}

	public final void setDriverLicense(String driverLicense) {
		this.driverLicense = driverLicense;
	}

	@Override
	public String toString() {
		// Prints contracts through each Contract's toString and dateOfBirth through
		// Calendar.toString, so the output can get long.
		return "Person [forname=" + forname + ", surname=" + surname
				+ ", preposition=" + preposition + ", telephone1=" + telephone1
				+ ", telephone2=" + telephone2 + ", emailAddress="
				+ emailAddress + ", driverLicense=" + driverLicense
				+ ", dateOfBirth=" + dateOfBirth + ", id=" + id
				+ ", contracts=" + contracts + "]";
	}

}
