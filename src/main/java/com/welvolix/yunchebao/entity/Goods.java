/*
 * Plain holder for one goods list entry: string ids, name, brand, sale and shop prices, discount,
 * two Icon images (cover and picUrl) and an update time. Prices and discount are strings, so any
 * arithmetic needs the caller to parse them.
 */
package com.welvolix.yunchebao.entity;

/**
 * 商品列表项 (Gson)
 */
public class Goods {

	private String id;
	/**
	 * itemId is stored apart from id; this class never relates the two.
	 */
	private String itemId;
	private String name;
	private String brandName;
	private String priceSale;
	private String priceShop;
	private String discount;
	/**
	 * cover and picUrl are separate Icon objects, and either stays null when it is not set.
	 */
	private Icon cover;
	private Icon picUrl;
	private String updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getPriceSale() {
		return priceSale;
	}

	public void setPriceSale(String priceSale) {
		this.priceSale = priceSale;
	}

	public String getPriceShop() {
		return priceShop;
	}

	public void setPriceShop(String priceShop) {
		this.priceShop = priceShop;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public Icon getCover() {
		return cover;
	}

	public void setCover(Icon cover) {
		this.cover = cover;
	}

	public Icon getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(Icon picUrl) {
		this.picUrl = picUrl;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
