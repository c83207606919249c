/*
 * Holds a seller's name, phone, logo Icon and address, stored as set.
 */
package com.welvolix.yunchebao.entity;

/**
 * 商家 (Gson: data.shop of accessories/getShopGoodsList)
 */
public class Shop {

	private String name;
	private String telphone;
	private Icon logo;
	private String address;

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

	public Icon getLogo() {
		return logo;
	}

	public void setLogo(Icon logo) {
		this.logo = logo;
	}

	/**
	 * Callers read the address through getAddresds; there is no getAddress.
	 */
	public String getAddresds() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
