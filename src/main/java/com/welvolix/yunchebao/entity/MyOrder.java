/*
 * Holds one order: id, status, order number, price, express, update time, the texts body,
 * notify_url and subject, and its goods list. subject, body, price, notify_url and orderSn match
 * by name the arguments that AliPay.Pay and WeiXinPay.pay take.
 */
package com.welvolix.yunchebao.entity;

import java.util.List;

/**
 * 订单 (accessories/getOrderList 的一行; listShoppingCar 来自 goods)
 */
public class MyOrder {

	private String id;
	private String status;
	private String orderSn;
	private String price;
	/**
	 * A single string here, not an Express object.
	 */
	private String express;
	private String updateTime;
	private String body;
	private String notify_url;
	private String subject;
	/**
	 * Holds Order_child_goods, the type OrderDetailAdapter lists; the getter returns this stored
	 * list itself.
	 */
	private List<Order_child_goods> listShoppingCar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<Order_child_goods> getListShoppingCar() {
		return listShoppingCar;
	}

	public void setListShoppingCar(List<Order_child_goods> listShoppingCar) {
		this.listShoppingCar = listShoppingCar;
	}
}
