/*
 * Holds one contract's terms as a serializable bean: ids, a driver limit, a status, text fields
 * and a bookings fee. Each accessor reads or writes one field with no checks.
 */
package nl.raltedor.wego.model;

import java.io.Serializable;

/**
 * No constructor is declared, so a new Contract has 0 for the ints and the fee, and null for the
 * status and strings.
 */
public class Contract implements Serializable {
	
	private int id;
	private int typeId;
	private int maxDrivers;
	private ContractStatus contractStatus;
	
	/**
	 * deposit is kept as text, unlike bookingsFee, so no arithmetic is done on it here.
	 */
	private String deposit;
	private String bankAccount;
	private String description;
	private String name;
	
	private float bookingsFee;

	/**
	 * maxDrivers is not checked, so 0 or a negative value is kept as set.
	 */
	public final int getMaxDrivers() {
		return maxDrivers;
	}

	public final void setMaxDrivers(int maxDrivers) {
		this.maxDrivers = maxDrivers;
	}

	public final ContractStatus getContractStatus() {
		return contractStatus;
	}

	public final void setContractStatus(ContractStatus contractStatus) {
		this.contractStatus = contractStatus;
	}

	public final String getDeposit() {
		return deposit;
	}

	public final void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public final String getBankAccount() {
		return bankAccount;
	}

	public final void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final float getBookingsFee() {
		return bookingsFee;
	}

	public final void setBookingsFee(float bookingsFee) {
		this.bookingsFee = bookingsFee;
	}

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final int getTypeId() {
		return typeId;
	}

	public final void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	@Override
	public String toString() {
		// Prints all nine fields, bankAccount included.
		return "Contract [id=" + id + ", typeId=" + typeId + ", maxDrivers="
				+ maxDrivers + ", contractStatus=" + contractStatus
				+ ", deposit=" + deposit + ", bankAccount=" + bankAccount
				+ ", description=" + description + ", name=" + name
				+ ", bookingsFee=" + bookingsFee + "]";
	}
}
