// Stand-in for the backend methods of http://carservice.example/index.php?m=api&c=v2 (server-api.md):
// a dispatch on the envelope's "method", accounts and user state in memory, catalogue from data.json.
// Replies are {result, message, data} with every scalar as a string; result "0" is success.
package server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Api extends ApiMall {

	/**
	 * reset() runs right after the superclass is built, so a new instance already holds the data
	 * file's accounts, cars, addresses and orders.
	 */
	Api(Backend backend) {
		super(backend);
		reset();
	}

	// ---------------------------------------------------------------- envelope and dispatch

	Map<String, Object> call(String body) {
		// Reads the body as a JSON envelope: method is "" when absent, and the parameters object
		// becomes a flat map of strings. A JSON null becomes "", a primitive becomes its trimmed
		// text, and an object or array becomes its JSON text. For example, {"a":" 5
		// ","b":null,"c":[1]} gives a="5", b="" and c="[1]". Any RuntimeException while reading
		// the envelope answers result "1" with empty data.
		String method;
		Map<String, String> p = new HashMap<String, String>();
		try {
			JsonObject req = backend.parse(body);
			method = req.has("method") ? req.get("method").getAsString() : "";
			JsonElement params = req.get("parameters");
			if (params != null && params.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : params.getAsJsonObject().entrySet()) {
					JsonElement v = e.getValue();
					p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString().trim() : v.toString());
				}
			}
		} catch (RuntimeException e) {
			return reply("1", "请求格式错误", m());
		}
		// A handler reports a refusal by throwing Fail, and the Fail is turned into a reply here
		// with its own code and message. Other exceptions are not caught at this point.
		try {
			return dispatch(method, p);
		} catch (Fail f) {
			return reply(f.code, f.getMessage(), m());
		}
	}

	/**
	 * Each method name has exactly one case. An unknown name throws Fail "1"; this includes ""
	 * from an envelope without a method. Some names share a handler and differ only by an
	 * argument: the two getAreaList names change only the field names, getGoodsList passes "1" and
	 * getAccessoriesList passes "0". The coupon, oil card and knowledge category lists are
	 * answered straight from the data.
	 */
	private Map<String, Object> dispatch(String method, Map<String, String> p) throws Fail {
		switch (method) {
		case "member/accountLogin": return accountLogin(p);
		case "member/accountRegister": return accountRegister(p);
		case "member/findPassword": return findPassword(p);
		case "member/accountBindLogin": return accountBindLogin(p);
		case "member/setLoginBind": return setLoginBind(p);
		case "member/getBindList": return getBindList(p);
		case "member/deleteLoginBind": return deleteLoginBind(p);
		case "member/setUpdateMemberInfo": return setUpdateMemberInfo(p);
		case "member/setUpdatePassword": return setUpdatePassword(p);
		case "member/setUpdateMemberMobile": return setUpdateMemberMobile(p);
		case "member/setSuggest": return setSuggest(p);
		case "member/setUnMemberCar": return setUnMemberCar(p);
		case "member/setMemberCar": return setMemberCar(p);
		case "public/getMobileCode": return getMobileCode(p);
		case "public/getProtocol": return getProtocol(p);
		case "public/checkUpdate": return checkUpdate(p);
		case "public/getGeocode": return getGeocode(p);
		case "public/getAreaList": return getAreaList(p, false);
		case "public/getCarBrand": return getCarBrand();
		case "public/getCarModel": return getCarModel(p);
		case "public/getCarStyle": return getCarStyle(p);
		case "card/getOilPrice": return getOilPrice(p);
		case "link/getADList": return getADList(p);
		case "link/getLinkDataList": return getLinkDataList(p);
		case "link/getCouponList": return ok("获取成功", items("coupons", "icon"));
		case "link/getLimitLineInfo": return getLimitLineInfo(p);
		case "link/getOilCardList": return ok("获取成功", items("oilCards", null));
		case "accessories/getGoodsCategory": return getGoodsCategory();
		case "accessories/getAccessoriesCategory": return getAccessoriesCategory(p);
		case "accessories/getGoodsList": return getGoodsList(p, "1");
		case "accessories/getAccessoriesList": return getGoodsList(p, "0");
		case "accessories/getAccessoriesItem": return getAccessoriesItem(p);
		case "accessories/getShopGoodsList": return getShopGoodsList(p);
		case "accessories/setGoodsCart": return setGoodsCart(p);
		case "accessories/getGoodsCart": return getGoodsCart(p);
		case "accessories/setGoodsCartCount": return setGoodsCartCount(p);
		case "accessories/getAddressList": return getAddressList(p);
		case "accessories/setAddress": return saveAddress(p, false);
		case "accessories/updateAddress": return saveAddress(p, true);
		case "accessories/deleteAddress": return deleteAddress(p);
		case "accessories/setAddressDefalut": return setAddressDefault(p);
		case "accessories/setOrder": return setOrder(p);
		case "accessories/getOrderList": return getOrderList(p);
		case "accessories/getOrderItem": return getOrderItem(p);
		case "accessories/deleteOrder": return deleteOrder(p);
		case "accessories/setOrderSuccess": return setOrderSuccess(p);
		case "accessories/setOrderPaySuccess": return setOrderPaySuccess(p);
		case "shop/getFavouriteTotalList": return getFavouriteTotalList(p);
		case "shop/getFavouriteList": return getFavouriteList(p);
		case "shop/getFavouriteStatus": return getFavouriteStatus(p);
		case "shop/setFavourite": return setFavourite(p);
		case "shop/deleteFavourite": return deleteFavourite(p);
		case "signin/setSignIn": return setSignIn(p);
		case "signin/getSignInItem": return getSignInItem(p);
		case "signin/getMemberSignInItem": return getMemberSignInItem(p);
		case "lottery/getLotteryList": return getLotteryList(p);
		case "lottery/getLotteryItem": return getLotteryItem(p);
		case "lottery/getLotteryLogList": return getLotteryLogList(p);
		case "violation/getViolationList": return getViolationList(p);
		case "violation/getViolationAreaList": return getViolationAreaList(p);
		case "violation/getViolationInfoList": return getViolationInfoList(p);
		case "violation/deleteCity": return deleteCity(p);
		case "violation/setCity": return setCity(p);
		case "violation/getAreaList": return getAreaList(p, true);
		case "mycar/getGuideList": return getGuideList(p);
		case "mycar/getCarCostList": return getCarCostList(p);
		case "mycar/setCarCost": return setCarCost(p);
		case "mycar/getDashboardList": return getDashboardList(p);
		case "mycar/getDashboardItem": return getDashboardItem(p);
		// Top-level manual entries have parentId "0" and are filtered by the brandId parameter.
		// When that parameter is absent, p.get gives null and getCarBook applies no brand filter.
		// Child entries are looked up by parent id and are never brand-filtered.
		case "mycar/getCarBookList": return getCarBook("0", p.get("brandId"));
		case "mycar/getCarBookChildList": return getCarBook(str(p.get("id")), null);
		case "mycar/getKnowledgeCategory": return ok("获取成功", rows(data.get("knowledgeCategories"), "id", "name"));
		case "mycar/getKnowledgeList": return getKnowledgeList(p);
		case "repair/getRepairList": return getRepairList(p);
		default:
			throw new Fail("1", "接口不存在");
		}
	}

	// ---------------------------------------------------------------- state

	/** Clears all user state and loads the data file's accounts (with their cars, addresses, orders). */
	void reset() {
		// Every collection is cleared before the reload, so calling reset again does not duplicate
		// the data file's accounts or their rows.
		seq = 0;
		lastCode.clear();
		users.clear();
		signs.clear();
		codes.clear();
		binds.clear();
		addresses.clear();
		carts.clear();
		orders.clear();
		favourites.clear();
		cars.clear();
		carCities.clear();
		costs.clear();
		lotteryLogs.clear();
		feedback.clear();
		// Each data user becomes an account through newUser. The optional fields are copied as
		// strings only when the data row has them, so an absent field keeps whatever newUser set.
		for (Map<String, Object> u : list(data.get("users"))) {
			Map<String, Object> user = newUser(str(u.get("mobile")), str(u.get("password")), str(u.get("nickName")), "");
			for (String k : new String[] { "email", "sex", "birthday", "provinceId", "cityId", "avatar", "score", "chance" }) {
				if (u.containsKey(k)) {
					user.put(k, str(u.get(k)));
				}
			}
			String uid = str(user.get("uid"));
			// Data cars go through the same saveCar path as a client's new car (empty id), so the
			// same checks apply: a plate is required, a plate must not repeat for the user, and
			// city ids must exist. A Fail is rethrown as IllegalStateException, so bad data stops
			// construction instead of producing a reply.
			for (Map<String, Object> c : list(u.get("cars"))) {
				try {
					saveCar(uid, "", str(c.get("carNum")), str(c.get("engineNum")), str(c.get("frameNum")), str(c.get("brandId")),
							str(c.get("modelId")), str(c.get("styleId")), str(c.get("modelName")), str(c.get("logo")), str(c.get("cityIds")));
				} catch (Fail f) {
					throw new IllegalStateException("data.json car: " + f.getMessage());
				}
			}
			for (Map<String, Object> a : list(u.get("addresses"))) {
				// Data addresses get a fresh id, isDefault "0" and empty area ids.
				// fixDefaultAddress is called only after all of the user's addresses are added.
				Map<String, Object> row = m("id", newId(), "uid", uid, "isDefault", "0", "provinceId", "", "cityId", "", "countryId", "");
				for (String k : new String[] { "name", "telphone", "province", "city", "address", "zipCode" }) {
					row.put(k, str(a.get(k)));
				}
				addresses.add(row);
			}
			fixDefaultAddress(uid);
			for (Map<String, Object> o : list(u.get("orders"))) {
				List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> g : list(o.get("goods"))) {
					lines.add(m("goodsId", str(g.get("goodsId")), "count", str(g.get("count"))));
				}
				// Every data order is placed against the user's first address. A data user with
				// orders must therefore have at least one address, or get(0) throws.
				Map<String, Object> order = makeOrder(uid, lines, userAddresses(uid).get(0));
				// An order whose data status is not "1" is paid first through payOrder. The data's
				// status and express number then overwrite what makeOrder and payOrder left, so a
				// status "1" order stays unpaid.
				if (!"1".equals(str(o.get("status")))) {
					payOrder(order, "1", "");
				}
				order.put("status", str(o.get("status")));
				map(order.get("expressInfo")).put("number", str(o.get("expressNumber")));
			}
		}
	}

	// ---------------------------------------------------------------- member/

	private Map<String, Object> accountLogin(Map<String, String> p) throws Fail {
		// An unknown mobile and a wrong password give the same failure. The password must match
		// the stored text exactly. Only a successful login stores the request's deviceToken.
		Map<String, Object> u = userByMobile(str(p.get("mobile")));
		if (u == null || !str(p.get("password")).equals(u.get("password"))) {
			throw new Fail("1", "账号或密码错误");
		}
		u.put("deviceToken", str(p.get("deviceToken")));
		return ok("登录成功", loginData(u));
	}

	/**
	 * The checks run in order: mobile format, password length, not yet registered, then the
	 * verification code. The code is used up only when the earlier checks pass, so a request
	 * rejected earlier leaves it usable.
	 */
	private Map<String, Object> accountRegister(Map<String, String> p) throws Fail {
		String mobile = mobile(p.get("mobile"));
		String password = password(p.get("password"));
		if (userByMobile(mobile) != null) {
			throw new Fail("1", "该手机号已注册");
		}
		useCode(p, mobile, "1");
		// A registered account starts with its mobile number as the nickname and an empty avatar.
		Map<String, Object> u = newUser(mobile, password, mobile, "");
		u.put("email", str(p.get("email")));
		u.put("deviceToken", str(p.get("deviceToken")));
		return ok("注册成功", m());
	}

	private Map<String, Object> findPassword(Map<String, String> p) throws Fail {
		String mobile = mobile(p.get("mobile"));
		String password = password(p.get("newPassword"));
		Map<String, Object> u = userByMobile(mobile);
		if (u == null) {
			throw new Fail("1", "该手机号未注册");
		}
		// The code must have been issued with type "2" for this mobile. It is checked only after
		// the number is known to be registered.
		useCode(p, mobile, "2");
		u.put("password", password);
		return ok("密码已重置", m());
	}

	private Map<String, Object> accountBindLogin(Map<String, String> p) throws Fail {
		String type = str(p.get("type"));
		String memberId = str(p.get("memberId"));
		if (memberId.length() == 0) {
			throw new Fail("1", "授权信息不完整，请重新授权");
		}
		Map<String, Object> bind = bindOf(type, memberId);
		Map<String, Object> u;
		// The type is not validated. A type/memberId pair seen for the first time creates a new
		// account with no mobile or password, and the nickname defaults to the fixed text when
		// none is sent. Later logins with the same pair reach that same account.
		if (bind == null) {
			String nick = str(p.get("nickName"));
			u = newUser("", "", nick.length() > 0 ? nick : "云车宝用户", str(p.get("avatar")));
			binds.add(m("id", newId(), "uid", u.get("uid"), "type", type, "memberId", memberId, "nickName", nick, "avatar", str(p.get("avatar"))));
		} else {
			u = users.get(str(bind.get("uid")));
		}
		u.put("deviceToken", str(p.get("deviceToken")));
		return ok("登录成功", loginData(u));
	}

	/**
	 * Linear scan of the bindings; the first row matching both type and memberId wins.
	 */
	private Map<String, Object> bindOf(String type, String memberId) {
		for (Map<String, Object> b : binds) {
			if (type.equals(b.get("type")) && memberId.equals(b.get("memberId"))) {
				return b;
			}
		}
		return null;
	}

	private Map<String, Object> setLoginBind(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		String type = str(p.get("type"));
		String memberId = str(p.get("memberId"));
		if (memberId.length() == 0) {
			throw new Fail("1", "授权信息不完整，请重新授权");
		}
		Map<String, Object> b = bindOf(type, memberId);
		// A pair already bound to another account is refused. A pair already bound to this account
		// skips the block below and returns the existing binding's id unchanged.
		if (b != null && !u.get("uid").equals(b.get("uid"))) {
			throw new Fail("1", "该账号已绑定其他用户");
		}
		if (b == null) {
			// Before a new binding is added, this account's existing bindings of the same type are
			// removed, so one call leaves at most one binding of that type. The loop walks
			// backwards so that removing a row does not skip the next one.
			for (int i = binds.size() - 1; i >= 0; i--) {
				if (u.get("uid").equals(binds.get(i).get("uid")) && type.equals(binds.get(i).get("type"))) {
					binds.remove(i);
				}
			}
			// The nickname is read from "nickName", or from "nickname" when that key is absent.
			String nick = p.containsKey("nickName") ? str(p.get("nickName")) : str(p.get("nickname"));
			b = m("id", newId(), "uid", u.get("uid"), "type", type, "memberId", memberId, "nickName", nick, "avatar", str(p.get("avatar")));
			binds.add(b);
		}
		return ok("绑定成功", m("id", b.get("id")));
	}

	private Map<String, Object> getBindList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : binds) {
			if (u.get("uid").equals(b.get("uid"))) {
				// Only type and id go back to the client; memberId, nickname and avatar stay on
				// the server.
				out.add(m("type", b.get("type"), "id", b.get("id")));
			}
		}
		return ok("获取成功", m("list", out));
	}

	private Map<String, Object> deleteLoginBind(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		// The binding is looked up by id through find together with the caller. An id that find
		// does not match gets the same failure as an unknown one.
		Map<String, Object> b = find(binds, "id", str(p.get("id")), u);
		if (b == null) {
			throw new Fail("1", "绑定不存在");
		}
		binds.remove(b);
		return ok("解除绑定成功", m());
	}

	private Map<String, Object> setUpdateMemberInfo(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		// Each pair maps a request key to the stored key; the client's "nickname" is stored as
		// "nickName". An empty value leaves its field unchanged, so this call cannot clear a
		// field.
		String[][] fields = { { "nickname", "nickName" }, { "email", "email" }, { "avatar", "avatar" }, { "sex", "sex" }, { "birthday", "birthday" } };
		for (String[] f : fields) {
			if (str(p.get(f[0])).length() > 0) {
				u.put(f[1], str(p.get(f[0])));
			}
		}
		String provinceId = str(p.get("provinceId"));
		String cityId = str(p.get("cityId"));
		// The area changes only when provinceId or cityId is sent. provinceId must be a known
		// area, and a non-empty cityId must have that province as its parentId. Both are then
		// stored, so province "11" with an empty city stores city "".
		if (provinceId.length() > 0 || cityId.length() > 0) {
			if (!areas.containsKey(provinceId) || (cityId.length() > 0 && !provinceId.equals(map(areas.get(cityId)).get("parentId")))) {
				throw new Fail("1", "地区不存在");
			}
			u.put("provinceId", provinceId);
			u.put("cityId", cityId);
		}
		return ok("修改成功", m());
	}

	private Map<String, Object> setUpdatePassword(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		// The new password is length-checked before it is compared with confirmPassword. The
		// current password is not asked for.
		String pw = password(p.get("newPassword"));
		if (!pw.equals(str(p.get("confirmPassword")))) {
			throw new Fail("1", "输入的密码不一致");
		}
		u.put("password", pw);
		return ok("密码修改成功", m());
	}

	private Map<String, Object> setUpdateMemberMobile(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		String mobile = mobile(p.get("mobile"));
		// The order is mobile format, current password, then whether another account uses the
		// number. Re-entering the caller's own number passes that check. The type "3" code is
		// consumed last.
		if (!str(p.get("password")).equals(u.get("password"))) {
			throw new Fail("1", "密码错误");
		}
		Map<String, Object> other = userByMobile(mobile);
		if (other != null && other != u) {
			throw new Fail("1", "该手机号已被使用");
		}
		useCode(p, mobile, "3");
		u.put("mobile", mobile);
		return ok("手机号码修改成功", m());
	}

	private Map<String, Object> setSuggest(Map<String, String> p) throws Fail {
		String content = str(p.get("content"));
		if (content.length() == 0) {
			throw new Fail("1", "请输入意见内容");
		}
		// No login is needed; uid is stored exactly as sent, or as "" when absent.
		feedback.add(m("id", newId(), "uid", str(p.get("uid")), "content", content, "clientVer", str(p.get("clientVer")),
				"osVer", str(p.get("osVer")), "createdTime", now()));
		return ok("感谢您的反馈", m());
	}

	private static String mobile(String s) throws Fail {
		s = str(s);
		if (s.length() == 0) {
			throw new Fail("1", "请输入手机号码");
		}
		// Accepts exactly 11 digits with a leading 1, so "12345678901" passes while "2345678901"
		// and "1234567890a" fail.
		if (!s.matches("1\\d{10}")) {
			throw new Fail("1", "请输入正确的手机号码");
		}
		return s;
	}

	private static String password(String s) throws Fail {
		s = str(s);
		// Length is counted on the text already trimmed in call(); 6 to 16 characters, both ends
		// inclusive.
		if (s.length() < 6 || s.length() > 16) {
			throw new Fail("1", "请输入6-16位的密码");
		}
		return s;
	}

	// ---------------------------------------------------------------- public/

	private Map<String, Object> getMobileCode(Map<String, String> p) throws Fail {
		String mobile = mobile(p.get("mobile"));
		String type = str(p.get("type"));
		Map<String, Object> u = userByMobile(mobile);
		// Type "1" (registration) needs an unregistered number, "2" (password reset) a registered
		// one, and "3" (mobile change) a number no account uses. Any other type reaches the last
		// branch and fails.
		if ("1".equals(type) && u != null) {
			throw new Fail("1", "该手机号已注册");
		} else if ("2".equals(type) && u == null) {
			throw new Fail("1", "该手机号未注册");
		} else if ("3".equals(type) && u != null) {
			throw new Fail("1", "该手机号已被使用");
		} else if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
			throw new Fail("1", "验证码类型错误");
		}
		// Six digits, zero-padded; a draw of 4071 gives "004071".
		String code = String.format("%06d", random.nextInt(1000000));
		String codeId = newId();
		// Each request adds a new record and leaves earlier ones in place, so an older code stays
		// valid until it is used or expires. The code itself is returned in the reply.
		codes.add(m("codeId", codeId, "mobile", mobile, "code", code, "type", type, "time", System.currentTimeMillis(), "used", "0"));
		lastCode.put(mobile, code);
		return ok("验证码已发送", m("code", code, "codeId", codeId));
	}

	/** Checks mobileCode/codeId against a code issued for this mobile and type, and uses it up. */
	private void useCode(Map<String, String> p, String mobile, String type) throws Fail {
		for (Map<String, Object> c : codes) {
			// All six conditions must hold on one record: same codeId, mobile, type and code, not
			// yet used, and issued less than CODE_LIFE_MS ago. "time" is read back as the Long
			// stored by getMobileCode.
			if (c.get("codeId").equals(str(p.get("codeId"))) && c.get("mobile").equals(mobile) && c.get("type").equals(type)
					&& c.get("code").equals(str(p.get("mobileCode"))) && "0".equals(c.get("used"))
					&& System.currentTimeMillis() - (Long) c.get("time") < CODE_LIFE_MS) {
				// Marking the record used makes each code good for one successful call only.
				c.put("used", "1");
				return;
			}
		}
		throw new Fail("1", "验证码错误或已过期");
	}

	private Map<String, Object> getProtocol(Map<String, String> p) throws Fail {
		// The protocol text is keyed by the id parameter; an unknown id or empty text fails.
		String content = str(map(data.get("protocols")).get(str(p.get("id"))));
		if (content.length() == 0) {
			throw new Fail("1", "暂无内容");
		}
		return ok("获取成功", m("content", content));
	}

	private Map<String, Object> checkUpdate(Map<String, String> p) {
		Map<String, Object> v = map(data.get("version"));
		// Versions are compared numerically, part by part, and a missing part counts as 0. Latest
		// "2.1.3" against client "2.1" goes 2=2, 1=1, 3>0, so an update is offered. "2.10" beats
		// "2.9" because 10 > 9.
		String[] have = str(p.get("version")).split("\\.");
		String[] latest = str(v.get("version")).split("\\.");
		int cmp = 0;
		for (int i = 0; cmp == 0 && i < Math.max(have.length, latest.length); i++) {
			cmp = Integer.compare(i < latest.length ? toInt(latest[i]) : 0, i < have.length ? toInt(have[i]) : 0);
		}
		if (cmp > 0) {
			return ok(str(v.get("message")), m("downloadUrl", str(v.get("downloadUrl")), "version", str(v.get("version"))));
		}
		// An equal or newer client version gets an empty downloadUrl but still the latest version
		// string.
		return ok("已是最新版本", m("downloadUrl", "", "version", str(v.get("version"))));
	}

	/** The data's nearest city (optionally only cities with weather), as id, title, provinceId, provinceTitle. */
	Map<String, Object> nearestCity(double lat, double lng, boolean withWeather) {
		Map<String, Object> best = null;
		double bestD = Double.MAX_VALUE;
		// Areas without a latitude are skipped. With withWeather set, areas whose id has no
		// weather entry are skipped too.
		for (Map<String, Object> a : areas.values()) {
			if (str(a.get("lat")).length() == 0 || (withWeather && !map(data.get("weather")).containsKey(str(a.get("id"))))) {
				continue;
			}
			double d = distance(lat, lng, toDouble(a.get("lat")), toDouble(a.get("lng")));
			// The strict comparison keeps the first of equally near areas in the map's iteration
			// order.
			if (d < bestD) {
				bestD = d;
				best = a;
			}
		}
		if (best == null) {
			return null;
		}
		Map<String, Object> prov = areas.get(str(best.get("parentId")));
		return m("id", best.get("id"), "title", best.get("title"), "provinceId", prov.get("id"), "provinceTitle", prov.get("title"));
	}

	private Map<String, Object> getGeocode(Map<String, String> p) throws Fail {
		// Latitude and longitude that are missing or not numbers fail before any lookup.
		double lat, lng;
		try {
			lat = Double.parseDouble(str(p.get("lat")));
			lng = Double.parseDouble(str(p.get("lng")));
		} catch (NumberFormatException e) {
			throw new Fail("1", "位置信息有误");
		}
		// No weather filter here: any area with coordinates can be the answer.
		Map<String, Object> c = nearestCity(lat, lng, false);
		return ok("获取成功", m("list", m("province", m("id", c.get("provinceId"), "name", c.get("provinceTitle")),
				"city", m("id", c.get("id"), "name", c.get("title")))));
	}

	/** Provinces (parentId "0") or the cities of one; public/ and violation/ name the fields differently. */
	private Map<String, Object> getAreaList(Map<String, String> p, boolean violation) {
		String parentId = str(p.get("parentId"));
		// An empty parentId is read as "0", which lists the top level. Rows come back in the areas
		// map's iteration order.
		if (parentId.length() == 0) {
			parentId = "0";
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : areas.values()) {
			if (!parentId.equals(a.get("parentId"))) {
				continue;
			}
			// A province is an area whose own parentId is "0". The violation form then sends
			// classno "1" in place of the stored one, and the public form sends isParent as the
			// string "true".
			boolean province = "0".equals(a.get("parentId"));
			if (violation) {
				out.add(m("id", a.get("id"), "name", a.get("title"), "short_name", a.get("ab"), "classno", province ? "1" : a.get("classno")));
			} else {
				out.add(m("id", a.get("id"), "title", a.get("title"), "ab", a.get("ab"), "isParent", province ? "true" : "false"));
			}
		}
		return ok("获取成功", m("list", out));
	}

	private Map<String, Object> getCarBrand() {
		// The TreeMap sorts the groups by their letter string. Within a letter, brands keep data
		// order. Copying into a LinkedHashMap keeps that sorted order, so the list comes out as an
		// object such as {"A":[...],"B":[...]}.
		TreeMap<String, List<Map<String, Object>>> byLetter = new TreeMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> b : list(data.get("brands"))) {
			String letter = str(b.get("letter"));
			if (!byLetter.containsKey(letter)) {
				byLetter.put(letter, new ArrayList<Map<String, Object>>());
			}
			byLetter.get(letter).add(m("id", b.get("id"), "name", b.get("name"), "logo", img(b.get("logo"))));
		}
		return ok("获取成功", m("list", new LinkedHashMap<String, Object>(byLetter)));
	}

	private Map<String, Object> getCarModel(Map<String, String> p) {
		// Only models whose brandId equals the id parameter are kept. They are grouped by series
		// in order of first appearance and returned as {name, model} pairs.
		LinkedHashMap<String, List<Map<String, Object>>> bySeries = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> mo : list(data.get("models"))) {
			if (!str(p.get("id")).equals(mo.get("brandId"))) {
				continue;
			}
			String series = str(mo.get("series"));
			if (!bySeries.containsKey(series)) {
				bySeries.put(series, new ArrayList<Map<String, Object>>());
			}
			bySeries.get(series).add(m("id", mo.get("id"), "name", mo.get("name"), "logo", img(mo.get("logo")), "parent", mo.get("parent")));
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> e : bySeries.entrySet()) {
			out.add(m("name", e.getKey(), "model", e.getValue()));
		}
		return ok("获取成功", m("list", out));
	}

	private Map<String, Object> getCarStyle(Map<String, String> p) {
		// Styles of the model in the id parameter are grouped by title in order of first
		// appearance and returned as {title, child} pairs.
		LinkedHashMap<String, List<Map<String, Object>>> byTitle = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> s : list(data.get("styles"))) {
			if (!str(p.get("id")).equals(s.get("modelId"))) {
				continue;
			}
			String title = str(s.get("title"));
			if (!byTitle.containsKey(title)) {
				byTitle.put(title, new ArrayList<Map<String, Object>>());
			}
			byTitle.get(title).add(m("id", s.get("id"), "name", s.get("name"), "gearbox", s.get("gearbox")));
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> e : byTitle.entrySet()) {
			out.add(m("title", e.getKey(), "child", e.getValue()));
		}
		return ok("获取成功", m("list", out));
	}

	private Map<String, Object> brand(String id) {
		return byId(data.get("brands"), id);
	}

	// ---------------------------------------------------------------- card/ and link/

	private Map<String, Object> getOilPrice(Map<String, String> p) {
		Map<String, Object> prices = map(data.get("oilPrices"));
		String id = str(p.get("provinceId"));
		// A province id with no price row, including an empty one, falls back to the row under
		// "0".
		Map<String, Object> row = map(prices.containsKey(id) ? prices.get(id) : prices.get("0"));
		return ok("获取成功", m("o90", row.get("o90"), "o93", row.get("o93"), "o97", row.get("o97"), "o0", row.get("o0")));
	}

	private Map<String, Object> getADList(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : list(data.get("ads"))) {
			if (str(p.get("modelId")).equals(a.get("modelId"))) {
				out.add(m("id", a.get("id"), "name", a.get("name"), "link", a.get("link"), "icon", img(a.get("icon"))));
			}
		}
		// Unlike most lists here, the reply data is the bare array, not an object with a list
		// field.
		return ok("获取成功", out);
	}

	private Map<String, Object> getLinkDataList(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : list(data.get("linkData"))) {
			if (str(p.get("modelId")).equals(l.get("modelId"))) {
				out.add(m("id", l.get("id"), "name", l.get("name"), "link", l.get("link"), "isBrowse", l.get("isBrowse"),
						"onlyShow", l.get("onlyShow"), "description", l.get("description"), "icon", img(l.get("icon"))));
			}
		}
		return ok("获取成功", m("list", out));
	}

	/** A whole data list with its string fields, the named image field as {url}. */
	private List<Map<String, Object>> items(String key, String imageField) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> it : list(data.get(key))) {
			// The copy means that dropping "content" and swapping the image field leave the data
			// rows as they are. Only the top level is copied.
			Map<String, Object> row = new LinkedHashMap<String, Object>(it);
			row.remove("content");
			if (imageField != null) {
				row.put(imageField, img(it.get(imageField)));
			}
			out.add(row);
		}
		return out;
	}

	private Map<String, Object> getLimitLineInfo(Map<String, String> p) {
		Map<String, Object> rules = map(data.get("limitRules"));
		String city = str(p.get("cityName"));
		// The city name is tried as sent, then with the city suffix added. The seven entries are
		// W1 to W7, and an empty or missing one becomes the "no restriction" text.
		Map<String, Object> r = map(rules.containsKey(city) ? rules.get(city) : rules.get(city + "市"));
		Map<String, Object> out = m();
		for (int i = 1; i <= 7; i++) {
			String v = str(r.get("W" + i));
			out.put("W" + i, v.length() > 0 ? v : "不限行");
		}
		return ok("获取成功", out);
	}

	// ---------------------------------------------------------------- signin/ and lottery/

	@SuppressWarnings("unchecked")
	private static List<String> signins(Map<String, Object> u) {
		// Each user's sign-in days are kept as a list of "yyyy-MM-dd" strings under "signins".
		return (List<String>) u.get("signins");
	}

	/** Consecutive sign-in days ending today (or yesterday, when today is not signed yet). */
	private static int runningDays(Map<String, Object> u) {
		// Dates use the device's default calendar and time zone. With today, yesterday and three
		// days ago signed, the count is 2. If only yesterday and the day before are signed, the
		// count is also 2, because an unsigned today does not break the streak yet.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		if (!signins(u).contains(f.format(c.getTime()))) {
			c.add(Calendar.DATE, -1);
		}
		int n = 0;
		while (signins(u).contains(f.format(c.getTime()))) {
			n++;
			c.add(Calendar.DATE, -1);
		}
		return n;
	}

	private Map<String, Object> setSignIn(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Only one sign-in is allowed per calendar day. Today's date is added before runningDays
		// is called, so the new day counts toward the streak.
		if (signins(u).contains(today)) {
			throw new Fail("1", "今天已签到");
		}
		signins(u).add(today);
		Map<String, Object> rule = map(data.get("signIn"));
		int score = toInt(rule.get("score"));
		u.put("score", String.valueOf(toInt(u.get("score")) + score));
		int running = runningDays(u);
		String message = "签到成功，获得" + score + "积分";
		// A chance is added when the streak is a multiple of chanceEvery. With chanceEvery 3, that
		// happens on days 3, 6, 9 and so on. A chanceEvery below 1 counts as 1, which then gives a
		// chance on every sign-in.
		if (running % Math.max(1, toInt(rule.get("chanceEvery"))) == 0) {
			u.put("chance", String.valueOf(toInt(u.get("chance")) + 1));
			message += "和1次抽奖机会";
		}
		return ok(message, m("runningDay", String.valueOf(running), "score", u.get("score"), "chance", u.get("chance")));
	}

	/** The sign-in days of month createdTime ("2015-3"; empty = this month). */
	private Map<String, Object> getSignInItem(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// A valid "year-month" such as "2015-3" is normalised to "2015-03". Anything else keeps
		// the current month.
		String[] ym = str(p.get("createdTime")).split("-");
		if (ym.length >= 2 && toInt(ym[0]) > 0 && toInt(ym[1]) >= 1 && toInt(ym[1]) <= 12) {
			month = String.format("%04d-%02d", toInt(ym[0]), toInt(ym[1]));
		}
		List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
		for (String d : signins(u)) {
			if (d.startsWith(month + "-")) {
				// Stored days are "yyyy-MM-dd", so substring(8) is the two-digit day, e.g. "07".
				days.add(m("day", d.substring(8)));
			}
		}
		return ok("获取成功", m("totalDay", String.valueOf(days.size()), "runningDay", String.valueOf(runningDays(u)), "list", days));
	}

	private Map<String, Object> getMemberSignInItem(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		return ok("获取成功", m("runningDay", String.valueOf(runningDays(u)), "chance", u.get("chance"), "score", u.get("score")));
	}

	private int prizeCount(Map<String, Object> u) {
		// Log rows are written only for prizes whose win is not "0", so this counts wins, not
		// draws.
		int n = 0;
		for (Map<String, Object> l : lotteryLogs) {
			if (u.get("uid").equals(l.get("uid"))) {
				n++;
			}
		}
		return n;
	}

	private Map<String, Object> getLotteryList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		List<Map<String, Object>> prizes = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> pr : list(map(data.get("lottery")).get("prizes"))) {
			prizes.add(m("name", pr.get("name"), "percent", pr.get("percent")));
		}
		return ok("获取成功", m("score", u.get("score"), "prizeCount", String.valueOf(prizeCount(u)), "list", prizes));
	}

	/** One draw: costs the data's points, picks a prize by percent, credits prize points, logs wins. */
	private Map<String, Object> getLotteryItem(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> lottery = map(data.get("lottery"));
		int cost = toInt(lottery.get("cost"));
		int score = toInt(u.get("score"));
		if (score < cost) {
			throw new Fail("1", "积分不足");
		}
		List<Map<String, Object>> prizes = list(lottery.get("prizes"));
		// The percents act as weights; they need not add up to 100.
		int sum = 0;
		for (Map<String, Object> pr : prizes) {
			sum += toInt(pr.get("percent"));
		}
		// For a weighted pick with percents 10, 30 and 60, a draw of r=35 goes 35-10=25, then
		// 25-30=-5, so the second prize is chosen. Math.max keeps nextInt's bound at 1 when the
		// sum is 0.
		int r = random.nextInt(Math.max(1, sum));
		// The last prize is the default. If no subtraction drops r below 0, as when all percents
		// are 0, the draw lands there.
		Map<String, Object> prize = prizes.get(prizes.size() - 1);
		for (Map<String, Object> pr : prizes) {
			r -= toInt(pr.get("percent"));
			if (r < 0) {
				prize = pr;
				break;
			}
		}
		int points = toInt(prize.get("points"));
		// The cost is always charged, and the prize's points are added back in the same step.
		u.put("score", String.valueOf(score - cost + points));
		// A won prize is logged with status "1" when it carries points, otherwise "0".
		if (!"0".equals(prize.get("win"))) {
			lotteryLogs.add(m("id", newId(), "uid", u.get("uid"), "name", prize.get("name"), "createdTime", uniqueTime(lotteryLogs, "createdTime"),
					"status", points > 0 ? "1" : "0"));
		}
		return ok(str(prize.get("name")), m("score", u.get("score"), "prizeCount", String.valueOf(prizeCount(u)), "name", prize.get("name")));
	}

	private Map<String, Object> getLotteryLogList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : lotteryLogs) {
			if (u.get("uid").equals(l.get("uid"))) {
				mine.add(l);
			}
		}
		// A count of 0 or less, including an absent count, pages 20 rows at a time.
		int count = toInt(p.get("count"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// The caller's wins are paged on createdTime, starting from the client's updateTime and
		// moving in the given direction.
		for (Map<String, Object> l : cursorPage(mine, "createdTime", str(p.get("updateTime")), str(p.get("direction")), count > 0 ? count : 20)) {
			out.add(m("id", l.get("id"), "name", l.get("name"), "createdTime", l.get("createdTime"), "status", l.get("status")));
		}
		return ok("获取成功", m("list", out));
	}

	// ---------------------------------------------------------------- violation/ and the user's cars

	private List<Map<String, Object>> cityEntries(Object carId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : carCities) {
			// Entries are compared with equals on the car id object, and the result is a new list.
			// Callers can therefore remove from carCities while they loop over it.
			if (carId.equals(e.get("carId"))) {
				out.add(e);
			}
		}
		return out;
	}

	/** The data's violation records of a plate in a city. */
	private List<Map<String, Object>> violations(Map<String, Object> car, Object cityId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : list(data.get("violations"))) {
			// Plates match ignoring case. The data record's cityId must equal the entry's city id.
			if (str(v.get("carNum")).equalsIgnoreCase(str(car.get("carNum"))) && v.get("cityId").equals(cityId)) {
				out.add(v);
			}
		}
		return out;
	}

	/** total, money, score of records put into row. */
	private static Map<String, Object> sums(Map<String, Object> row, List<Map<String, Object>> records) {
		int money = 0, score = 0;
		for (Map<String, Object> v : records) {
			money += toInt(v.get("money"));
			score += toInt(v.get("score"));
		}
		// All three sums are stored as strings. Money and score are added as whole numbers through
		// toInt.
		row.put("total", String.valueOf(records.size()));
		row.put("money", String.valueOf(money));
		row.put("score", String.valueOf(score));
		return row;
	}

	private Map<String, Object> carRow(Map<String, Object> car) {
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		List<String> cityIds = new ArrayList<String>();
		// The car's violations are summed across all of its query cities.
		for (Map<String, Object> e : cityEntries(car.get("id"))) {
			records.addAll(violations(car, e.get("cityId")));
			cityIds.add(str(e.get("cityId")));
		}
		Map<String, Object> b = map(brand(str(car.get("brandId"))));
		String logo = str(car.get("logo"));
		// The list's text "[11, 12]" becomes "11,12", and the first city, or "", is sent as
		// countryId.
		String cities = cityIds.toString().replace("[", "").replace("]", "").replace(" ", "");
		// The car's own logo, when set, is sent as {url}; otherwise the brand's logo goes through
		// img.
		return sums(m("id", car.get("id"), "carNum", car.get("carNum"), "brandId", car.get("brandId"), "modelId", car.get("modelId"),
				"styleId", car.get("styleId"), "countryId", cityIds.isEmpty() ? "" : cityIds.get(0), "engineNum", car.get("engineNum"),
				"frameNum", car.get("frameNum"), "modelName", car.get("modelName"), "brandName", str(b.get("name")),
				"picUrl", logo.length() > 0 ? m("url", logo) : img(b.get("logo")), "cityIds", cities), records);
	}

	private Map<String, Object> getViolationList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// Lists all of the caller's cars, each with totals over all its query cities.
		for (Map<String, Object> c : cars) {
			if (u.get("uid").equals(c.get("uid"))) {
				out.add(carRow(c));
			}
		}
		return ok("获取成功", m("list", out));
	}

	private Map<String, Object> getViolationAreaList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> car = find(cars, "id", str(p.get("carId")), u);
		if (car == null) {
			throw new Fail("1", "车辆不存在");
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// One row per query city of the car, each with that city's totals.
		for (Map<String, Object> e : cityEntries(car.get("id"))) {
			out.add(sums(m("id", e.get("id"), "cityId", e.get("cityId"), "cityName", str(map(areas.get(str(e.get("cityId")))).get("title"))),
					violations(car, e.get("cityId"))));
		}
		return ok("查询成功", m("list", out));
	}

	/** The city entry (of one of the user's cars) with id, or a failure. */
	private Map<String, Object> entryOf(Map<String, Object> u, String id) throws Fail {
		for (Map<String, Object> e : carCities) {
			// An entry counts only if its car belongs to the caller. Someone else's entry gets the
			// same failure as an unknown id.
			if (id.equals(e.get("id")) && find(cars, "id", str(e.get("carId")), u) != null) {
				return e;
			}
		}
		throw new Fail("1", "查询城市不存在");
	}

	private Map<String, Object> getViolationInfoList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> e = entryOf(u, str(p.get("id")));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : violations(find(cars, "id", str(e.get("carId")), u), e.get("cityId"))) {
			out.add(m("createdTime", v.get("createdTime"), "address", v.get("address"), "remark", v.get("remark"), "officer", v.get("officer"),
					"score", v.get("score"), "money", v.get("money")));
		}
		// The result is a success even with no records; only the message changes.
		return ok(out.isEmpty() ? "暂无违章记录" : "查询成功", m("list", out));
	}

	private Map<String, Object> deleteCity(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		// entryOf throws when there is no match, so this line removes only a real entry the caller
		// owns.
		carCities.remove(entryOf(u, str(p.get("id"))));
		return ok("删除成功", m());
	}

	/** violation/setCity (no present caller; for the car editor): carId, cityId (an area id). Reply data {id} of the query-city entry. */
	private Map<String, Object> setCity(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> car = find(cars, "id", str(p.get("carId")), u);
		if (car == null) {
			throw new Fail("1", "车辆不存在");
		}
		String cityId = str(p.get("cityId"));
		// The city must be a known area id, and a car cannot have the same city twice.
		if (!areas.containsKey(cityId)) {
			throw new Fail("1", "查询城市不存在");
		}
		for (Map<String, Object> e : cityEntries(car.get("id"))) {
			if (cityId.equals(e.get("cityId"))) {
				throw new Fail("1", "该城市已添加");
			}
		}
		Map<String, Object> e = m("id", newId(), "carId", car.get("id"), "cityId", cityId);
		carCities.add(e);
		return ok("添加成功", m("id", e.get("id")));
	}

	/**
	 * member/setMemberCar (no present caller; for the car editor): id ("" = new car), carNumber,
	 * carEngine, carFrame, brandId, modelId, styleId, carName, logo (image URL), cityIds
	 * (comma-separated area ids; when given they become the car's query cities). Reply data {id}.
	 */
	private Map<String, Object> setMemberCar(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		// The message depends on whether an id was sent: an empty id adds a car, a non-empty one
		// edits that car.
		String id = saveCar(str(u.get("uid")), str(p.get("id")), str(p.get("carNumber")), str(p.get("carEngine")), str(p.get("carFrame")),
				str(p.get("brandId")), str(p.get("modelId")), str(p.get("styleId")), str(p.get("carName")), str(p.get("logo")), str(p.get("cityIds")));
		return ok(str(p.get("id")).length() == 0 ? "添加成功" : "修改成功", m("id", id));
	}

	private String saveCar(String uid, String id, String carNum, String engine, String frame, String brandId, String modelId,
			String styleId, String name, String logo, String cityIds) throws Fail {
		Map<String, Object> u = users.get(uid);
		// The plate is upper-cased before the checks, so "ab123" and "AB123" count as the same
		// plate.
		carNum = carNum.toUpperCase();
		if (carNum.length() == 0) {
			throw new Fail("1", "请输入车牌号");
		}
		Map<String, Object> car;
		// A given id must be a car that find matches for this user. An empty id starts a new row,
		// which is pushed with isPush "1" by default.
		if (id.length() > 0) {
			car = find(cars, "id", id, u);
			if (car == null) {
				throw new Fail("1", "车辆不存在");
			}
		} else {
			car = m("id", newId(), "uid", uid, "isPush", "1");
		}
		// Plates must be unique only among the same user's cars; another user may have the same
		// plate. An edited car is skipped so that keeping its plate is allowed.
		for (Map<String, Object> c : cars) {
			if (c != car && uid.equals(c.get("uid")) && carNum.equals(c.get("carNum"))) {
				throw new Fail("1", "该车辆已添加");
			}
		}
		List<String> cities = new ArrayList<String>();
		// City ids are split on commas and trimmed, and repeats are dropped. Every one must be a
		// known area. All checks finish before the first write, so a failure leaves the car and
		// its cities untouched.
		for (String c : cityIds.split(",")) {
			if (c.trim().length() > 0 && !cities.contains(c.trim())) {
				if (!areas.containsKey(c.trim())) {
					throw new Fail("1", "查询城市不存在");
				}
				cities.add(c.trim());
			}
		}
		car.put("carNum", carNum);
		car.put("engineNum", engine);
		car.put("frameNum", frame);
		car.put("brandId", brandId);
		car.put("modelId", modelId);
		car.put("styleId", styleId);
		car.put("modelName", name);
		car.put("logo", logo);
		// A new car is added to the list only after every check has passed.
		if (id.length() == 0) {
			cars.add(car);
		}
		// An empty cityIds leaves the car's query cities as they are. Otherwise entries still
		// wanted are kept with their ids, the rest are removed, and only the leftover ids are
		// added. Existing {A,B} with "B,C" drops A, keeps B and adds C.
		if (!cities.isEmpty()) {
			for (Map<String, Object> e : cityEntries(car.get("id"))) {
				if (!cities.remove(str(e.get("cityId")))) {
					carCities.remove(e);
				}
			}
			for (String c : cities) {
				carCities.add(m("id", newId(), "carId", car.get("id"), "cityId", c));
			}
		}
		return str(car.get("id"));
	}

	private Map<String, Object> setUnMemberCar(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		Map<String, Object> car = find(cars, "id", str(p.get("id")), u);
		if (car == null) {
			throw new Fail("1", "车辆不存在");
		}
		cars.remove(car);
		// The car's query-city entries are removed along with the car.
		carCities.removeAll(cityEntries(car.get("id")));
		return ok("删除成功", m());
	}

	// ---------------------------------------------------------------- mycar/ and repair/

	/** The next three services (every interval km) after the mileage, with the items due at each. */
	private Map<String, Object> getGuideList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		// As a side effect, a non-empty isPush is stored on the caller's car. An unknown carId is
		// ignored without failing.
		if (str(p.get("carId")).length() > 0) {
			Map<String, Object> car = find(cars, "id", str(p.get("carId")), u);
			if (car != null && str(p.get("isPush")).length() > 0) {
				car.put("isPush", str(p.get("isPush")));
			}
		}
		Map<String, Object> plan = map(data.get("maintenance"));
		int interval = Math.max(1, toInt(plan.get("interval")));
		// The count of services already passed is the mileage divided by the interval. Interval
		// 5000 with mileage 12000 gives 2, so the services listed are 2, 3 and 4, due at 15000,
		// 20000 and 25000 km. A negative mileage counts as 0.
		int done = Math.max(0, toInt(p.get("mileage"))) / interval;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int num = done; num < done + 3; num++) {
			List<Map<String, Object>> due = new ArrayList<Map<String, Object>>();
			StringBuilder content = new StringBuilder();
			for (Map<String, Object> it : list(plan.get("items"))) {
				// An item with every 2 is due when (num+1) is even. In the example above, that is
				// only num 3, due at 20000 km.
				if ((num + 1) % Math.max(1, toInt(it.get("every"))) == 0) {
					due.add(m("name", it.get("name"), "price", it.get("price")));
					content.append(content.length() > 0 ? "、" : "").append(str(it.get("name")));
				}
			}
			out.add(m("num", String.valueOf(num), "max", String.valueOf((num + 1) * interval), "checkContent", content.toString(), "checkItem", due));
		}
		return ok("获取成功", m("list", out));
	}

	private Map<String, Object> getCarCostList(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		String day = str(p.get("costDateTime"));
		// The month is the first seven characters of costDateTime, e.g. "2015-03-14" gives
		// "2015-03". A shorter value means the current month.
		String month = day.length() >= 7 ? day.substring(0, 7) : new SimpleDateFormat("yyyy-MM").format(new Date());
		BigDecimal total = BigDecimal.ZERO;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : costs) {
			if (u.get("uid").equals(c.get("uid")) && str(c.get("createdTime")).startsWith(month)) {
				// BigDecimal keeps the monthly total exact; a double could drift, as in 0.1+0.2.
				total = total.add(new BigDecimal(str(c.get("cost"))));
				out.add(m("id", c.get("id"), "cost", c.get("cost"), "type", c.get("type"), "createdTime", c.get("createdTime")));
			}
		}
		return ok("获取成功", m("total", plain(total), "list", out));
	}

	private Map<String, Object> setCarCost(Map<String, String> p) throws Fail {
		Map<String, Object> u = auth(p);
		BigDecimal cost;
		try {
			// An empty or non-numeric cost throws NumberFormatException in the BigDecimal
			// constructor and fails here.
			cost = new BigDecimal(str(p.get("cost")));
		} catch (NumberFormatException e) {
			throw new Fail("1", "请输入正确的费用");
		}
		int type = toInt(p.get("type"));
		// The amount must be above zero, and the type must be 1 to 8.
		if (cost.signum() <= 0) {
			throw new Fail("1", "请输入正确的费用");
		}
		if (type < 1 || type > 8) {
			throw new Fail("1", "请选择费用模块");
		}
		String day = str(p.get("createdTime"));
		// Only the shape of the date is checked. A value not shaped like yyyy-MM-dd becomes today,
		// while "2015-13-40" is kept as sent.
		if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {
			day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		costs.add(m("id", newId(), "uid", u.get("uid"), "cost", plain(cost), "type", String.valueOf(type), "createdTime", day));
		return ok("添加成功", m());
	}

	private static boolean forBrand(Map<String, Object> item, String brandId) {
		// An item with no brandId applies to every brand.
		return str(item.get("brandId")).length() == 0 || str(item.get("brandId")).equals(str(brandId));
	}

	private Map<String, Object> getDashboardList(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : list(data.get("dashboard"))) {
			// Dashboard entries come in data order, limited to those that apply to the brand.
			if (forBrand(d, p.get("brandId"))) {
				out.add(m("id", d.get("id"), "title", d.get("title"), "cover", img(d.get("cover"))));
			}
		}
		return ok("获取成功", m("list", out));
	}

	private Map<String, Object> getDashboardItem(Map<String, String> p) throws Fail {
		// An unknown id fails with result "1".
		Map<String, Object> d = byId(data.get("dashboard"), str(p.get("id")));
		if (d == null) {
			throw new Fail("1", "暂无数据");
		}
		return ok("获取成功", m("id", d.get("id"), "title", d.get("title"), "content", d.get("content"), "cover", img(d.get("cover"))));
	}

	/** Car manual entries under parentId ("0" = chapters, filtered by brand). */
	private Map<String, Object> getCarBook(String parentId, String brandId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : list(data.get("carBook"))) {
			if (parentId.equals(b.get("parentId")) && (brandId == null || forBrand(b, brandId))) {
				out.add(m("id", b.get("id"), "title", b.get("title"), "itemUrl", b.get("itemUrl"), "isParent", b.get("isParent")));
			}
		}
		return ok("获取成功", m("list", out));
	}

	private Map<String, Object> getKnowledgeList(Map<String, String> p) {
		List<Map<String, Object>> cats = list(data.get("knowledgeCategories"));
		String cat = str(p.get("categoryId"));
		// An empty categoryId or "-1" means the first category, if there is one.
		if ((cat.length() == 0 || "-1".equals(cat)) && !cats.isEmpty()) {
			cat = str(cats.get(0).get("id"));
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> k : list(data.get("knowledge"))) {
			if (cat.equals(k.get("categoryId"))) {
				all.add(k);
			}
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// The page is taken on updateTime from the client's updateTime in the given direction,
		// PAGE rows at a time.
		for (Map<String, Object> k : cursorPage(all, "updateTime", str(p.get("updateTime")), str(p.get("direction")), PAGE)) {
			out.add(m("id", k.get("id"), "title", k.get("title"), "itemUrl", k.get("itemUrl"), "updateTime", k.get("updateTime")));
		}
		return ok("获取成功", m("list", out));
	}

	/** Dealers of the brand (and province), nearest first, page/count. */
	private Map<String, Object> getRepairList(Map<String, String> p) {
		final double lat = toDouble(p.get("lat"));
		final double lng = toDouble(p.get("lng"));
		// A trailing province, city or region suffix is stripped, so a full province name matches
		// shops whose province starts with the short form.
		String province = str(p.get("provinceName")).replaceAll("(省|市|自治区)$", "");
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : list(data.get("repairShops"))) {
			// An empty brandId or province leaves that filter off.
			if ((str(p.get("brandId")).length() == 0 || str(p.get("brandId")).equals(r.get("brandId")))
					&& (province.length() == 0 || str(r.get("province")).startsWith(province))) {
				Map<String, Object> row = m("id", r.get("id"), "name", r.get("name"), "address", r.get("address"), "telphone", r.get("telphone"),
						"distance", String.valueOf(Math.round(distance(lat, lng, toDouble(r.get("lat")), toDouble(r.get("lng"))))),
						"cover", img(r.get("cover")), "star", r.get("star"), "lat", r.get("lat"), "lng", r.get("lng"));
				all.add(row);
			}
		}
		Collections.sort(all, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// Distances were rounded and stored as strings, so they are parsed back here to
				// sort nearest first.
				return Long.compare(Long.parseLong(str(a.get("distance"))), Long.parseLong(str(b.get("distance"))));
			}
		});
		int count = toInt(p.get("count")) > 0 ? toInt(p.get("count")) : 20;
		// Pages start at 1, and a page of 0 or less is read as page 1. Page 3 with count 10 gives
		// rows 20 to 29. A page past the end gives an empty list.
		int from = Math.max(0, toInt(p.get("page")) - 1) * count;
		List<Map<String, Object>> out = from < all.size() ? all.subList(from, Math.min(all.size(), from + count)) : new ArrayList<Map<String, Object>>();
		// The subList is copied, so the reply does not hold a view of the sorted list.
		return ok("获取成功", m("list", new ArrayList<Map<String, Object>>(out)));
	}

}
