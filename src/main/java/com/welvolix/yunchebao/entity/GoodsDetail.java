/*
 * Holds one goods detail: ids, name, brand, sale and shop prices, discount, two description texts,
 * a list of picture Icons and a list of name/value parameter rows in the nested Info class. Lists
 * are stored and returned as given, so a caller that changes a returned list changes this object's
 * list.
 */
package com.welvolix.yunchebao.entity;

import java.util.List;

/**
 * 商品详情 (Gson: data of accessories/getAccessoriesItem)
 */
public class GoodsDetail {

	private String id;
	private String shopId;
	private String name;
	private String brandName;
	private String priceSale;
	private String priceShop;
	private String discount;
	private String description;
	private String brandDescription;
	/**
	 * A List<Icon>, the type RepaireGalleryAdapter takes; that adapter shows nothing when the list
	 * is null.
	 */
	private List<Icon> pics;
	/**
	 * Each Info is one parameter row, kept in list order.
	 */
	private List<Info> info;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBrandDescription() {
		return brandDescription;
	}

	public void setBrandDescription(String brandDescription) {
		this.brandDescription = brandDescription;
	}

	public List<Icon> getPics() {
		return pics;
	}

	public void setPics(List<Icon> pics) {
		this.pics = pics;
	}

	public List<Info> getInfo() {
		return info;
	}

	public void setInfo(List<Info> info) {
		this.info = info;
	}

	/**
	 * 产品参数 {name, value}
	 */
	public static class Info {
		/**
		 * Both parts are plain strings with no format checked here.
		 */
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
