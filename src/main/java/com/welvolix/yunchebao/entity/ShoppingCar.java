/*
 * Holds one cart entry: id, name, a numeric sale price and count, a cover Icon and a selection
 * flag.
 */
package com.welvolix.yunchebao.entity;

/**
 * 购物车条目 (Gson: id, name, priceSale, count, cover{url})
 */
public class ShoppingCar {

	private String id;
	private String name;
	/**
	 * A float, unlike the string prices of the other entities, so totals built from it carry float
	 * rounding.
	 */
	private float priceSale;
	private int count;
	/**
	 * Starts true, so a new entry counts as selected until it is cleared.
	 */
	private boolean chooseFlag = true;
	private Icon cover;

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

	public float getPriceSale() {
		return priceSale;
	}

	public void setPriceSale(float priceSale) {
		this.priceSale = priceSale;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isChooseFlag() {
		return chooseFlag;
	}

	public void setChooseFlag(boolean chooseFlag) {
		this.chooseFlag = chooseFlag;
	}

	public Icon getCover() {
		return cover;
	}

	public void setCover(Icon cover) {
		this.cover = cover;
	}
}
