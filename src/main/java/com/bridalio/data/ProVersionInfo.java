/*
 * Holds the details of a paid upgrade: expiry and purchase dates, how it was bought, extra
 * purchase info, an active device count and a customer type. It only stores values; filling and
 * interpreting them happen elsewhere.
 */
package com.bridalio.data;

public class ProVersionInfo {

	private String expiredDate, purchaseDate, purchaseMethod, purchaseInfo;

	private int activeDevice, customerType;

	/**
	 * Leaves every field null or 0 for setters to fill.
	 */
	public ProVersionInfo() {

	}

	/**
	 * customerType is not a parameter, so it stays 0 until setCustomerType is called.
	 */
	public ProVersionInfo(String expiredDate, String purchaseDate, String purchaseMethod, String purchaseInfo, int activeDevice) {
		this.expiredDate = expiredDate;
		this.purchaseDate = purchaseDate;
		this.purchaseMethod = purchaseMethod;
		this.purchaseInfo = purchaseInfo;
		this.activeDevice = activeDevice;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getPurchaseMethod() {
		return purchaseMethod;
	}

	public void setPurchaseMethod(String purchaseMethod) {
		this.purchaseMethod = purchaseMethod;
	}

	public String getPurchaseInfo() {
		return purchaseInfo;
	}

	public void setPurchaseInfo(String purchaseInfo) {
		this.purchaseInfo = purchaseInfo;
	}

	public int getActiveDevice() {
		return activeDevice;
	}

	public void setActiveDevice(int activeDevice) {
		this.activeDevice = activeDevice;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

}
