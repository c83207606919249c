/*
 * Plain bean for one cached car used in violation lookups. Every value is kept as text, except the
 * int id, which is the server's own car id. Because the key is the server id rather than one
 * generated locally, one server car maps to one key. The field names mirror the server's keys, so
 * a car map from the server lines up field by field.
 */
package com.welvolix.yunchebao.po;

/**
 * 违章查询车辆缓存 (DbUtils 表, 主键 id 为服务器车辆 id, 按原值保存).
 * 字段名与服务器车辆数据的键相同.
 */
public class WeizCarPO {

	/**
	 * Server car id kept unchanged as the table key, so it must already be unique among the cached
	 * cars.
	 */
	private int id;
	private String brandId;
	private String modelId;
	private String styleId;
	private String countryId;
	private String engineNum;
	private String carNum;
	private String modelName;
	/**
	 * score, money and total are stored as the text received, so anything that adds or compares
	 * them has to parse them first.
	 */
	private String score;
	private String money;
	private String total;
	private String brandName;
	private String url;
	/**
	 * The purchase date and the yearJieZhi, baoXian and longKm values are also kept as raw
	 * strings, with no format check in this class.
	 */
	private String buyCarDate;
	private String yearJieZhi;
	private String baoXian;
	private String longKm;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setEngineNum(String engineNum) {
		this.engineNum = engineNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBuyCarDate() {
		return buyCarDate;
	}

	public void setBuyCarDate(String buyCarDate) {
		this.buyCarDate = buyCarDate;
	}

	public String getYearJieZhi() {
		return yearJieZhi;
	}

	public void setYearJieZhi(String yearJieZhi) {
		this.yearJieZhi = yearJieZhi;
	}

	public String getBaoXian() {
		return baoXian;
	}

	public void setBaoXian(String baoXian) {
		this.baoXian = baoXian;
	}

	public String getLongKm() {
		return longKm;
	}

	public void setLongKm(String longKm) {
		this.longKm = longKm;
	}

}
