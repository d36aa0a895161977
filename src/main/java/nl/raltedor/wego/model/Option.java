/*
 * Carries a set of ids and codes as one serializable value, settable field by field. Each getter
 * and setter touches exactly one field with no checks, so an id and its code can disagree and any
 * combination may be stored.
 */
package nl.raltedor.wego.model;

import java.io.Serializable;

/**
 * Holds ids and codes for customer, contract, contract type, service, offer type, provider,
 * supplier and consumer. contractId and offerId have no matching code. There is no constructor,
 * so ids start at 0 and codes at null.
 */
public class Option implements Serializable {
	
	/**
	 * Ids take any int, including 0 and negatives, so 0 here cannot tell an unset id from a real
	 * id of 0.
	 */
	private int customerId;
	private int contractId;
	private int contractTypeId;
	private int serviceId;
	private int offerId;
	private int offerTypeId;
	private int providerId;
	private int supplierId;
	private int consumerId;
	/**
	 * Each code is set on its own; setting an id never updates the matching code, or the other way
	 * round.
	 */
	private String customerCode;
	private String contractTypeCode;
	private String serviceCode;
	private String offerTypeCode;
	private String providerCode;
	private String supplierCode;
	private String consumerCode;
	
	public final int getCustomerId() {
		return customerId;
	}
	/**
	 * Setters overwrite without comparing to the old value, so after repeated calls only the last
	 * value remains.
	 */
	public final void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
	public final int getContractId() {
		return contractId;
	}
	public final void setContractId(int contractId) {
		this.contractId = contractId;
	}
	public final int getContractTypeId() {
		return contractTypeId;
	}
	public final void setContractTypeId(int contractTypeId) {
		this.contractTypeId = contractTypeId;
	}
	public final int getServiceId() {
		return serviceId;
	}
	public final void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	public final int getOfferId() {
		return offerId;
	}
	public final void setOfferId(int offerId) {
		this.offerId = offerId;
	}
	public final int getOfferTypeId() {
		return offerTypeId;
	}
	public final void setOfferTypeId(int offerTypeId) {
		this.offerTypeId = offerTypeId;
	}
	public final String getCustomerCode() {
		return customerCode;
	}
	public final void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}
	public final String getContractTypeCode() {
		return contractTypeCode;
	}
	public final void setContractTypeCode(String contractTypeCode) {
		this.contractTypeCode = contractTypeCode;
	}
	public final String getServiceCode() {
		return serviceCode;
	}
	public final void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
	public final String getOfferTypeCode() {
		return offerTypeCode;
	}
	public final void setOfferTypeCode(String offerTypeCode) {
		this.offerTypeCode = offerTypeCode;
	}
	
	/**
	 * The provider and supplier accessors sit after the code accessors but work the same way: one
	 * field each, stored as given.
	 */
	public final int getProviderId() {
		return providerId;
	}
	public final void setProviderId(int providerId) {
		this.providerId = providerId;
	}
	public final int getSupplierId() {
		return supplierId;
	}
	public final void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}
	public final String getProviderCode() {
		return providerCode;
	}
	public final void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}
	public final String getSupplierCode() {
		return supplierCode;
	}
	public final void setSupplierCode(String supplierCode) {
		this.supplierCode = supplierCode;
	}
	public final int getConsumerId() {
		return consumerId;
	}
	public final void setConsumerId(int consumerId) {
		this.consumerId = consumerId;
	}
	public final String getConsumerCode() {
		return consumerCode;
	}
	public final void setConsumerCode(String consumerCode) {
		this.consumerCode = consumerCode;
	}
	@Override
	public String toString() {
		// Lists every id and code except consumerId and consumerCode, so two Options that differ
		// only in consumer values print the same.
		return "Option [customerId=" + customerId + ", contractId="
				+ contractId + ", contractTypeId=" + contractTypeId
				+ ", serviceId=" + serviceId + ", offerId=" + offerId
				+ ", offerTypeId=" + offerTypeId + ", providerId="
				+ providerId + ", supplierId=" + supplierId + ", customerCode="
				+ customerCode + ", contractTypeCode=" + contractTypeCode
				+ ", serviceCode=" + serviceCode + ", offerTypeCode="
				+ offerTypeCode + ", providerCode=" + providerCode
				+ ", supplierCode=" + supplierCode + "]";
	}
}
