/*
 * Holds one delivery address: id, name, phone, address, zip code, province, city and a default
 * flag. It is Serializable, so it can be passed whole, for example as an Intent extra or in a
 * Bundle.
 */
package com.welvolix.yunchebao.entity;

import java.io.Serializable;

/**
 * 收货地址 (Gson)
 */
public class RecevingAddress implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable while the fields keep matching.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String telphone;
	private String address;
	private String zipCode;
	private String province;
	private String city;
	/**
	 * An int flag rather than a boolean, so callers compare it as a number.
	 */
	private int isDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
