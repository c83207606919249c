/*
 * Plain holder of an order's payment name, type, pay time and number, all strings stored as set
 * with no checking or parsing.
 */
package com.welvolix.yunchebao.entity;

/**
 * 订单支付信息
 */
public class Pay {

	private String name;
	private String type;
	private String payTime;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
