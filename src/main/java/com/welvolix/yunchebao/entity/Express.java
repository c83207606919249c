/*
 * Plain holder of an order's delivery name, price and number, each kept as a string exactly as
 * set; no field is checked or converted.
 */
package com.welvolix.yunchebao.entity;

/**
 * 订单物流信息
 */
public class Express {

	private String name;
	private String price;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
