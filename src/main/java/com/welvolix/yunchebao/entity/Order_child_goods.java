/*
 * Holds one goods line of an order as OrderDetailAdapter shows it: name, price and count as
 * strings and a cover Icon, plus goodsId and an express string for the line. count is text, so the
 * adapter prints it as given after an X.
 */
package com.welvolix.yunchebao.entity;

/**
 * 订单中的商品
 */
public class Order_child_goods {

	private String goodsId;
	private String name;
	private String price;
	private String count;
	private String express;
	private Icon cover;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public Icon getCover() {
		return cover;
	}

	public void setCover(Icon cover) {
		this.cover = cover;
	}
}
