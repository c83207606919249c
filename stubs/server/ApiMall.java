// Stand-in for the mall part of the backend (see Api): accessories/ (catalogue, cart, addresses,
// orders and payment reports) and shop/ (favourites), over the state kept in ApiBase.
package server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

abstract class ApiMall extends ApiBase {

	ApiMall(Backend backend) {
		super(backend);
	}

	// ---------------------------------------------------------------- accessories/: catalogue

	Map<String, Object> goods(String id) {
		return byId(data.get("goods"), id);
	}

	/** Parts fit when they name no brand/model or the asked one. */
	static boolean fits(Map<String, Object> g, String brandId, String modelId) {
		return (str(g.get("brandId")).length() == 0 || str(brandId).length() == 0 || str(brandId).equals(g.get("brandId")))
				&& (str(g.get("modelId")).length() == 0 || str(modelId).length() == 0 || str(modelId).equals(g.get("modelId")));
	}

	Map<String, Object> goodsRow(Map<String, Object> g, String id) {
		return m("id", id, "itemId", g.get("id"), "name", g.get("name"), "brandName", g.get("brandName"), "priceSale", g.get("priceSale"),
				"priceShop", g.get("priceShop"), "discount", g.get("discount"), "cover", img(g.get("cover")), "picUrl", img(g.get("cover")),
				"updateTime", g.get("updateTime"));
	}

	Map<String, Object> getGoodsCategory() {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : list(data.get("goodsCategories"))) {
			int total = 0;
			for (Map<String, Object> g : list(data.get("goods"))) {
				if ("1".equals(g.get("kind")) && c.get("id").equals(g.get("categoryId"))) {
					total++;
				}
			}
			out.add(m("id", c.get("id"), "name", c.get("name"), "icon", img(c.get("icon")), "total", String.valueOf(total)));
		}
		return ok("获取成功", m("list", out));
	}

	Map<String, Object> getAccessoriesCategory(Map<String, String> p) {
		String type = str(p.get("type")).length() == 0 ? "0" : str(p.get("type"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : list(data.get("accessoryCategories"))) {
			if (!type.equals(c.get("type"))) {
				continue;
			}
			int total = 0;
			for (Map<String, Object> g : list(data.get("goods"))) {
				if ("0".equals(g.get("kind")) && c.get("id").equals(g.get("categoryId")) && fits(g, p.get("brandId"), p.get("modelId"))) {
					total++;
				}
			}
			out.add(m("id", c.get("id"), "name", c.get("name"), "icon", img(c.get("icon")), "total", String.valueOf(total)));
		}
		return ok("获取成功", m("list", out));
	}

	/** Goods (kind "1") or parts (kind "0") of a category, newest first, paged by updateTime. */
	Map<String, Object> getGoodsList(Map<String, String> p, String kind) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : list(data.get("goods"))) {
			if (kind.equals(g.get("kind")) && (str(p.get("categoryId")).length() == 0 || str(p.get("categoryId")).equals(g.get("categoryId")))
					&& ("1".equals(kind) || fits(g, p.get("brandId"), p.get("modelId")))) {
				all.add(g);
			}
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : cursorPage(all, "updateTime", str(p.get("updateTime")), str(p.get("direction")), PAGE)) {
			out.add(goodsRow(g, str(g.get("id"))));
		}
		return ok("获取成功", m("list", out));
	}

	Map<String, Object> getAccessoriesItem(Map<String, String> p) throws Fail {
		Map<String, Object> g = goods(str(p.get("id")));
		if (g == null) {
			throw new Fail("1", "商品不存在");
		}
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		for (Object pic : (List<?>) g.get("pics")) {
			pics.add(img(pic, "400", "300"));
		}
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> i : list(g.get("info"))) {
			info.add(m("name", i.get("name"), "value", i.get("value")));
		}
		return ok("获取成功", m("id", g.get("id"), "name", g.get("name"), "brandName", g.get("brandName"), "priceSale", g.get("priceSale"),
				"priceShop", g.get("priceShop"), "discount", g.get("discount"), "description", g.get("description"),
				"brandDescription", g.get("brandDescription"), "pics", pics, "info", info, "shopId", g.get("shopId"),
				"cover", img(g.get("cover"))));
	}

	Map<String, Object> getShopGoodsList(Map<String, String> p) throws Fail {
		Map<String, Object> s = byId(data.get("shops"), str(p.get("shopId")));
		if (s == null) {
			throw new Fail("1", "商家不存在");
		}
		String type = str(p.get("type"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : sortedDesc(list(data.get("goods")), "updateTime")) {
			if (s.get("id").equals(g.get("shopId")) && (type.length() == 0 || type.equals(g.get("kind")))) {
				out.add(goodsRow(g, str(g.get("id"))));
			}
		}
		Map<String, Object> shop = m("id", s.get("id"), "name", s.get("name"), "logo", img(s.get("logo")), "address", s.get("address"),
				"addresds", s.get("address"), "telphone", s.get("telphone"));
		return ok("获取成功", m("shop", shop, "list", out));
	}

	// ---------------------------------------------------------------- accessories/: cart

	Map<String, Object> setGoodsCart(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> g = goods(str(p.get("goodsId")));
		if (g == null) {
			throw new Fail("1", "商品不存在");
		}
		for (Map<String, Object> c : carts) {
			if (u.get("uid").equals(c.get("uid")) && g.get("id").equals(c.get("goodsId"))) {
				c.put("count", String.valueOf(toInt(c.get("count")) + 1));
				return ok("已加入购物车", m("id", c.get("id")));
			}
		}
		Map<String, Object> c = m("id", newId(), "uid", u.get("uid"), "goodsId", g.get("id"), "count", "1");
		carts.add(c);
		return ok("已加入购物车", m("id", c.get("id")));
	}

	/**
	 * accessories/getGoodsCart (no present caller; for the cart screen): uid, sign. Reply data
	 * {list:[{id (cart id), goodsId, name, priceSale, priceShop, count, cover{url}}]}, the
	 * entity.ShoppingCar keys.
	 */
	Map<String, Object> getGoodsCart(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : carts) {
			Map<String, Object> g = goods(str(c.get("goodsId")));
			if (u.get("uid").equals(c.get("uid")) && g != null) {
				out.add(m("id", c.get("id"), "goodsId", g.get("id"), "name", g.get("name"), "priceSale", g.get("priceSale"),
						"priceShop", g.get("priceShop"), "count", c.get("count"), "cover", img(g.get("cover"))));
			}
		}
		return ok("获取成功", m("list", out));
	}

	Map<String, Object> setGoodsCartCount(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> c = find(carts, "id", str(p.get("cartId")), u);
		int count = toInt(p.get("count"));
		if (c == null) {
			throw new Fail("1", "购物车商品不存在");
		}
		if (count < 1) {
			throw new Fail("1", "数量不能小于1");
		}
		c.put("count", String.valueOf(count));
		return ok("修改成功", m());
	}

	// ---------------------------------------------------------------- accessories/: addresses

	List<Map<String, Object>> userAddresses(String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : addresses) {
			if (uid.equals(a.get("uid"))) {
				out.add(a);
			}
		}
		return out;
	}

	/** Keeps exactly one default address when the user has any (the first one if none is). */
	void fixDefaultAddress(String uid) {
		List<Map<String, Object>> mine = userAddresses(uid);
		for (Map<String, Object> a : mine) {
			if ("1".equals(a.get("isDefault"))) {
				return;
			}
		}
		if (mine.size() > 0) {
			mine.get(0).put("isDefault", "1");
		}
	}

	Map<String, Object> getAddressList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : userAddresses(str(u.get("uid")))) {
			Map<String, Object> row = m("id", a.get("id"), "name", a.get("name"), "telphone", a.get("telphone"), "address", a.get("address"),
					"zipCode", a.get("zipCode"), "province", a.get("province"), "city", a.get("city"), "isDefault", a.get("isDefault"));
			if ("1".equals(a.get("isDefault"))) {
				out.add(0, row);
			} else {
				out.add(row);
			}
		}
		return ok("获取成功", m("list", out));
	}

	Map<String, Object> saveAddress(Map<String, String> p, boolean update) throws Fail {
		Map<String, Object> u = auth(p);
		String uid = str(u.get("uid"));
		Map<String, Object> a;
		if (update) {
			a = find(addresses, "id", str(p.get("addressId")), u);
			if (a == null) {
				throw new Fail("1", "收货地址不存在");
			}
		} else {
			a = m("id", newId(), "uid", uid, "isDefault", "0");
		}
		for (String k : new String[] { "name", "telphone", "address" }) {
			if (str(p.get(k)).length() == 0) {
				throw new Fail("1", "请填写完整的收货信息");
			}
		}
		for (String k : new String[] { "name", "telphone", "address", "zipCode" }) {
			a.put(k, str(p.get(k)));
		}
		// an edit that names no area keeps the stored one (the app sends ids only after its area picker ran)
		if (!update || str(p.get("provinceId")).length() > 0 || str(p.get("cityId")).length() > 0) {
			for (String k : new String[] { "provinceId", "cityId", "countryId" }) {
				a.put(k, str(p.get(k)));
			}
			a.put("province", str(map(areas.get(str(p.get("provinceId")))).get("title")));
			a.put("city", str(map(areas.get(str(p.get("cityId")))).get("title")));
		}
		if (!update) {
			addresses.add(a);
			fixDefaultAddress(uid);
		}
		return ok(update ? "修改成功" : "添加成功", m("id", a.get("id")));
	}

	Map<String, Object> deleteAddress(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> a = find(addresses, "id", str(p.get("addressId")), u);
		if (a == null) {
			throw new Fail("1", "收货地址不存在");
		}
		addresses.remove(a);
		fixDefaultAddress(str(u.get("uid")));
		return ok("删除成功", m());
	}

	Map<String, Object> setAddressDefault(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> a = find(addresses, "id", str(p.get("addressId")), u);
		if (a == null) {
			throw new Fail("1", "收货地址不存在");
		}
		for (Map<String, Object> x : userAddresses(str(u.get("uid")))) {
			x.put("isDefault", x == a ? "1" : "0");
		}
		return ok("设置成功", m());
	}

	// ---------------------------------------------------------------- accessories/: orders

	/** A new unpaid order of goods lines {goodsId, count} to an address snapshot. */
	Map<String, Object> makeOrder(String uid, List<Map<String, Object>> lines, Map<String, Object> address) {
		BigDecimal total = BigDecimal.ZERO;
		List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
		List<String> names = new ArrayList<String>();
		String expressFee = money(new BigDecimal(str(data.get("expressFee"))));
		for (Map<String, Object> l : lines) {
			Map<String, Object> g = goods(str(l.get("goodsId")));
			int count = toInt(l.get("count"));
			total = total.add(new BigDecimal(str(g.get("priceSale"))).multiply(new BigDecimal(count)));
			names.add(str(g.get("name")));
			goods.add(m("goodsId", g.get("id"), "name", g.get("name"), "price", g.get("priceSale"), "count", String.valueOf(count),
					"express", "0.00", "cover", img(g.get("cover"), "200", "200")));
		}
		String id = newId();
		String subject = names.get(0) + (names.size() > 1 ? "等" + names.size() + "件商品" : "");
		StringBuilder body = new StringBuilder();
		for (String n : names) {
			body.append(body.length() > 0 ? "," : "").append(n);
		}
		String full = str(address.get("province")) + str(address.get("city")) + str(address.get("address"));
		Map<String, Object> order = m("id", id, "uid", uid, "orderSn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id,
				"status", "1", "price", money(total), "express", expressFee, "updateTime", now(), "subject", subject, "body", body.toString(),
				"notify_url", "http://" + Backend.API_HOST + "/index.php?m=api&c=notify", "goods", goods,
				"address", m("name", address.get("name"), "telphone", address.get("telphone"), "zipCode", address.get("zipCode"), "address", full),
				"pay", m("name", "", "type", "", "payTime", "", "number", ""),
				"expressInfo", m("name", str(map(data.get("express")).get("name")), "price", expressFee, "number", ""));
		orders.add(order);
		return order;
	}

	void payOrder(Map<String, Object> order, String payType, String payNo) {
		order.put("status", "2");
		order.put("updateTime", now());
		order.put("pay", m("name", "2".equals(payType) ? "微信支付" : "支付宝", "type", payType, "payTime", now(),
				"number", payNo.length() > 0 ? payNo : "P" + order.get("orderSn")));
	}

	Map<String, Object> setOrder(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> address = find(addresses, "id", str(p.get("addressId")), u);
		if (address == null) {
			throw new Fail("1", "请选择收货地址");
		}
		List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
		for (String id : str(p.get("cartIds")).split(",")) {
			Map<String, Object> c = find(carts, "id", id.trim(), u);
			if (c == null || goods(str(c.get("goodsId"))) == null) {
				throw new Fail("1", "购物车商品不存在");
			}
			if (!lines.contains(c)) {
				lines.add(c);
			}
		}
		Map<String, Object> order = makeOrder(str(u.get("uid")), lines, address);
		carts.removeAll(lines);
		String fee = money(new BigDecimal(str(order.get("price"))).add(new BigDecimal(str(order.get("express")))));
		return ok("下单成功", m("orderId", order.get("id"), "out_trade_no", order.get("orderSn"), "subject", order.get("subject"),
				"body", order.get("body"), "total_fee", fee, "notify_url", order.get("notify_url")));
	}

	Map<String, Object> getOrderList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		String status = str(p.get("status"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Map<String, Object> o = orders.get(i);
			if (u.get("uid").equals(o.get("uid")) && (status.length() == 0 || "0".equals(status) || status.equals(o.get("status")))) {
				out.add(m("id", o.get("id"), "status", o.get("status"), "orderSn", o.get("orderSn"), "price", o.get("price"),
						"express", o.get("express"), "updateTime", o.get("updateTime"), "body", o.get("body"), "notify_url", o.get("notify_url"),
						"subject", o.get("subject"), "goods", o.get("goods")));
			}
		}
		return ok("获取成功", m("list", out));
	}

	Map<String, Object> getOrderItem(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> o = find(orders, "id", str(p.get("orderId")), u);
		if (o == null) {
			throw new Fail("1", "订单不存在");
		}
		return ok("获取成功", m("id", o.get("id"), "orderSn", o.get("orderSn"), "price", o.get("price"), "status", o.get("status"),
				"updateTime", o.get("updateTime"), "goods", o.get("goods"), "address", o.get("address"), "pay", o.get("pay"),
				"express", o.get("expressInfo")));
	}

	Map<String, Object> deleteOrder(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> o = find(orders, "id", str(p.get("orderId")), u);
		if (o == null || !"1".equals(o.get("status"))) {
			throw new Fail("1", "删除订单失败");
		}
		o.put("status", "5");
		o.put("updateTime", now());
		return ok("删除订单成功", m());
	}

	Map<String, Object> setOrderSuccess(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> o = find(orders, "orderSn", str(p.get("orderSn")), u);
		if (o == null || !("2".equals(o.get("status")) || "3".equals(o.get("status")))) {
			throw new Fail("1", "确认收货失败");
		}
		o.put("status", "4");
		o.put("updateTime", now());
		return ok("确认收货成功", m());
	}

	/** Marks an unpaid order paid; "103" when it already was (the client then opens the order). */
	Map<String, Object> setOrderPaySuccess(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> o = find(orders, "orderSn", str(p.get("orderSn")), u);
		if (o == null) {
			throw new Fail("1", "订单不存在");
		}
		if ("5".equals(o.get("status"))) {
			throw new Fail("1", "订单已取消");
		}
		if (!"1".equals(o.get("status"))) {
			return reply("103", "订单已支付", m("orderId", o.get("id")));
		}
		BigDecimal fee = new BigDecimal(str(o.get("price"))).add(new BigDecimal(str(o.get("express"))));
		try {
			if (str(p.get("price")).length() > 0 && fee.compareTo(new BigDecimal(str(p.get("price")))) != 0) {
				throw new Fail("1", "支付金额不符");
			}
		} catch (NumberFormatException e) {
			throw new Fail("1", "支付金额不符");
		}
		payOrder(o, str(p.get("payType")), str(p.get("payNo")));
		return ok("支付成功", m("orderId", o.get("id")));
	}

	// ---------------------------------------------------------------- shop/ (favourites)

	static final String[] MODULES = { "1", "3", "4", "5", "6" };

	static boolean goodsModule(Object moduleId) {
		return "4".equals(moduleId) || "6".equals(moduleId);
	}

	Map<String, Object> getFavouriteTotalList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String module : MODULES) {
			int total = 0;
			for (Map<String, Object> f : favourites) {
				if (u.get("uid").equals(f.get("uid")) && module.equals(f.get("moduleId"))) {
					total++;
				}
			}
			out.add(m("moduleId", module, "total", String.valueOf(total)));
		}
		return ok("获取成功", m("list", out));
	}

	Map<String, Object> getFavouriteList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		String module = str(p.get("moduleId"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = favourites.size() - 1; i >= 0; i--) {
			Map<String, Object> f = favourites.get(i);
			if (!u.get("uid").equals(f.get("uid")) || !module.equals(f.get("moduleId"))) {
				continue;
			}
			Map<String, Object> g = goodsModule(module) ? goods(str(f.get("itemId"))) : null;
			if (g != null) {
				out.add(goodsRow(g, str(f.get("id"))));
			} else {
				String star = "0";
				for (Map<String, Object> r : list(data.get("repairShops"))) {
					if (r.get("name").equals(f.get("name"))) {
						star = str(r.get("star"));
					}
				}
				out.add(m("id", f.get("id"), "name", f.get("name"), "address", f.get("address"), "telphone", f.get("telphone"),
						"picUrl", m("url", f.get("picUrl")), "cover", m("url", f.get("picUrl")), "star", star, "lat", f.get("lat"),
						"lng", f.get("lng"), "itemId", f.get("itemId")));
			}
		}
		return ok("获取成功", m("list", out));
	}

	Map<String, Object> favouriteOf(Map<String, Object> u, String moduleId, String name) {
		for (Map<String, Object> f : favourites) {
			if (u.get("uid").equals(f.get("uid")) && moduleId.equals(f.get("moduleId")) && name.equals(f.get("name"))) {
				return f;
			}
		}
		return null;
	}

	Map<String, Object> getFavouriteStatus(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> f = favouriteOf(u, str(p.get("moduleId")), str(p.get("name")));
		return ok("获取成功", f == null ? m("id", "", "status", "0") : m("id", f.get("id"), "status", "1"));
	}

	Map<String, Object> setFavourite(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		String module = str(p.get("moduleId"));
		String name = str(p.get("name"));
		if (java.util.Arrays.asList(MODULES).indexOf(module) < 0) {
			throw new Fail("1", "收藏类型错误");
		}
		Map<String, Object> g = goodsModule(module) ? goods(str(p.get("itemId"))) : null;
		if (name.length() == 0 && g != null) {
			name = str(g.get("name"));
		}
		if (name.length() == 0) {
			throw new Fail("1", "收藏失败");
		}
		Map<String, Object> f = favouriteOf(u, module, name);
		if (f == null) {
			f = m("id", newId(), "uid", u.get("uid"), "moduleId", module, "name", name, "itemId", str(p.get("itemId")),
					"address", str(p.get("address")), "telphone", str(p.get("telphone")),
					"picUrl", g != null ? str(img(g.get("cover")).get("url")) : str(p.get("picUrl")), "lat", str(p.get("lat")), "lng", str(p.get("lng")));
			favourites.add(f);
		}
		return ok("收藏成功", m("id", f.get("id")));
	}

	Map<String, Object> deleteFavourite(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		String id = str(p.get("id"));
		String module = str(p.get("moduleId"));
		for (Map<String, Object> f : favourites) {
			if (u.get("uid").equals(f.get("uid")) && (id.equals(f.get("id"))
					|| (goodsModule(module) && module.equals(f.get("moduleId")) && id.equals(f.get("itemId"))))) {
				favourites.remove(f);
				return ok("已取消收藏", m());
			}
		}
		throw new Fail("1", "收藏不存在");
	}

}
