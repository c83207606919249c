/*
 * Holds one mall or accessory category: id, name, an Icon and a total. total is a string, so a
 * count must be parsed before use.
 */
package com.welvolix.yunchebao.entity;

/**
 * 商城/配件分类 (Gson: id, name, icon{url}, total)
 */
public class Mall {

	private String id;
	private String name;
	private Icon icon;
	private String total;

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

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
