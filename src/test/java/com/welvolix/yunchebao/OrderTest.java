/*
 * Drives the shop flow through real screens against a shared backend that is reset before each
 * test: cart, order form, checkout counter, payment results, the order list and details, and
 * receiving addresses. Tests set up state with signed backend calls (addAddress, order) where the
 * UI path is not what is being checked. They then open a screen and assert both what it shows and
 * what the backend now holds. Most tests log in a number of their own so data cannot leak between
 * them. 13800000001 is used where an existing address and an order awaiting receipt are needed.
 * setUp must run first because the backend and Const.map are static state.
 */
package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welvolix.yunchebao.config.Const;
import com.welvolix.yunchebao.ui.ActivityWeizPronvinceList;
import com.welvolix.yunchebao.ui.AddNewRecevingAddressActivity;
import com.welvolix.yunchebao.ui.CheckoutCounterActivity;
import com.welvolix.yunchebao.ui.MyOrderActivity;
import com.welvolix.yunchebao.ui.OrderActivity;
import com.welvolix.yunchebao.ui.OrderDetailActivity;
import com.welvolix.yunchebao.ui.RecevingAddressActivity;
import com.welvolix.yunchebao.ui.ShoppingCarActivity;
import com.welvolix.yunchebao.wxapi.WXPayEntryActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J51–J57: cart, order form, pay, my orders, order details, receiving addresses; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * JUnit builds a new OrderTest for each test method, so the user and stack set on this
	 * instance by one test never reach another.
	 */
	private final Driver d = new Driver();

	@Before
	public void setUp() {
		// Backend data outlives a test instance, so it is put back to its seed first; tests rely
		// on seed rows such as 13800000001's address and order.
		Driver.backend().reset();
		Const.map.clear(); // a picked area left by another test would fill the address form
	}

	/**
	 * Reads the check box of one list row by view id name; the address tests use it for the
	 * default-address tick.
	 */
	private boolean checked(String listId, int pos, String id) {
		return ((CheckBox) d.row(listId, pos).findViewById(Driver.id(id))).isChecked();
	}

	/**
	 * Intent for the address list with fromFlag set, used by every test here that opens the list
	 * directly.
	 */
	private static Intent addresses() {
		return new Intent(App.getContext(), RecevingAddressActivity.class).putExtra("fromFlag", true);
	}

	/**
	 * Adds an address through the backend, skipping the form's checks, with empty area ids and a
	 * street built from the name, so 周九 is stored as 周九路1号. Returns the new id from the reply
	 * data.
	 */
	private String addAddress(String name, String tel) {
		Map<String, Object> data = Driver.data(d.signedCall("accessories/setAddress", "name", name, "telphone", tel,
				"provinceId", "", "cityId", "", "countryId", "", "address", name + "路1号", "zipCode", "100000"));
		return (String) data.get("id");
	}

	/** An unpaid order as accessories/setOrder makes it; returns its reply data (checkout fields). */
	private Map<String, Object> order(String goodsId, String addressId) {
		// One unit of one goods goes in the cart and only that cart id is ordered, so the order
		// total is that goods' single price, e.g. 268.00 for goods 5 in j53.
		String cartId = (String) Driver.data(d.signedCall("accessories/setGoodsCart", "goodsId", goodsId)).get("id");
		return Driver.data(d.signedCall("accessories/setOrder", "cartIds", cartId, "addressId", addressId));
	}

	/** The checkout Intent as OrderActivity builds it from the setOrder reply. */
	private Intent checkout(Map<String, Object> o) {
		Intent i = new Intent(App.getContext(), CheckoutCounterActivity.class);
		// Only these six string fields are copied; a reply missing one leaves that extra null.
		for (String k : new String[] { "notify_url", "out_trade_no", "subject", "total_fee", "body", "orderId" })
			i.putExtra(k, (String) o.get(k));
		return i;
	}

	/**
	 * Returns null when the id is not listed.
	 */
	private String orderStatus(String orderId) {
		// Status "0" lists orders of every status: this helper finds unpaid "1", paid "2" and
		// cancelled "5" orders alike.
		for (Map<String, Object> o : d.listOf("accessories/getOrderList", "status", "0"))
			if (orderId.equals(o.get("id"))) return (String) o.get("status");
		return null;
	}

	// ---------------------------------------------------------------- one test per job

	@Test
	public void j51ManageCartAndCheckOut() {
		d.user = Driver.loginAs("13900000051");
		// Goods 2 costs 39 and goods 4 costs 59, so the full cart totals 39 + 59 = 98.
		d.signedCall("accessories/setGoodsCart", "goodsId", "2");
		d.signedCall("accessories/setGoodsCart", "goodsId", "4");
		d.start(ShoppingCarActivity.class);
		assertEquals(2, d.rows("listView_shoppingCar"));
		assertEquals("龟牌洗车液 2L", d.rowText("listView_shoppingCar", 0, "tv_shoppingCar_name"));
		assertEquals("￥39.00", d.rowText("listView_shoppingCar", 0, "tv_shoppingCar_account"));
		assertEquals("合计：￥98.00", d.text("tv_totalShoppingCarAccount1"));
		// Raising row 0 to 2 gives 2×39 + 59 = 137, and the checkout button counts units, 2 + 1 =
		// 3, not rows; the new count is also saved to the backend.
		d.clickIn("listView_shoppingCar", 0, "tv_shoppingCar_count_increase");
		assertEquals("2", d.rowText("listView_shoppingCar", 0, "tv_shoppingCar_count"));
		assertEquals("合计：￥137.00", d.text("tv_totalShoppingCarAccount1"));
		assertEquals("结算(3)", d.text("bt_shoppingCarBalance"));
		assertEquals("2", d.listOf("accessories/getGoodsCart").get(0).get("count"));
		// Unticking row 1 drops its 59: 137 − 59 = 78.
		d.clickIn("listView_shoppingCar", 1, "cb_shoppingCar_item");
		assertEquals("合计：￥78.00", d.text("tv_totalShoppingCarAccount1"));
		d.click("bt_shoppingCarBalance");
		// Only ticked rows are handed on through Const.listShoppingCar, so the order form shows
		// one item at 78.
		assertEquals(1, Const.listShoppingCar.size());
		assertTrue(d.follow() instanceof OrderActivity);
		assertEquals("龟牌洗车液 2L", d.rowText("listView_order", 0, "tv_shoppingCar_name"));
		assertEquals("￥78.00", d.text("tv_realPayment"));
	}

	@Test
	public void j52FillInAndSubmitOrder() {
		d.user = Driver.loginAs("13900000052");
		// The first address added is the default that the order form fills in.
		addAddress("张三", "13900000001");
		addAddress("李四", "13900000002");
		d.signedCall("accessories/setGoodsCart", "goodsId", "1");
		d.start(ShoppingCarActivity.class);
		d.click("bt_shoppingCarBalance");
		d.follow();
		assertEquals("张三", d.text("tv_orderCustomerName"));
		d.click("ll_orderCustomerInfo");
		assertTrue(d.follow() instanceof RecevingAddressActivity);
		// Picking row 1 and going back puts 李四 in the form in place of the default.
		d.clickRow("lv_recevingAddress", 1);
		d.returnBelow(true);
		assertEquals("李四", d.text("tv_orderCustomerName"));
		assertEquals("13900000002", d.text("tv_orderCustomerTel"));
		// Goods 1 costs 298, so two units give 596, and the real payment shows no added charge.
		d.clickIn("listView_order", 0, "tv_shoppingCar_count_increase");
		assertEquals("￥596.00", d.text("tv_goodsPayment"));
		assertEquals("￥596.00", d.text("tv_realPayment"));
		// Held before commit, because submitting finishes the form and the checkout counter
		// becomes the top screen.
		Activity form = d.top();
		d.click("bt_orderCommit");
		assertEquals("添加成功", Driver.toastSinceLastLook());
		assertTrue(form.isFinishing());
		assertTrue(d.follow() instanceof CheckoutCounterActivity);
		assertEquals("596.00元", d.text("tv_checkout_account"));
		// Status "1" lists unpaid orders; the new order is first, and its stored address is the
		// one picked, not the default.
		Map<String, Object> o = d.listOf("accessories/getOrderList", "status", "1").get(0);
		assertEquals("596.00", o.get("price"));
		assertEquals(0, d.listOf("accessories/getGoodsCart").size());
		@SuppressWarnings("unchecked")
		Map<String, Object> addr = (Map<String, Object>) Driver.data(d.signedCall("accessories/getOrderItem", "orderId", o.get("id"))).get("address");
		assertEquals("李四", addr.get("name"));
	}

	@Test
	public void j53PayWithAlipay() {
		d.user = Driver.loginAs("13900000053");
		// The order is made through the backend so that only the counter is driven through the UI.
		Map<String, Object> o = order("5", addAddress("王五", "13900000003"));
		d.start(CheckoutCounterActivity.class, checkout(o));
		assertEquals("268.00元", d.text("tv_checkout_account"));
		// The Alipay stub is set to answer "9000" before the click; the app then reports success,
		// opens my orders and the backend holds status "2".
		PayTask.setPayResultForTest("9000");
		d.click("ll_zhifubao");
		assertEquals("支付成功", Driver.toastSinceLastLook());
		assertTrue(d.follow() instanceof MyOrderActivity);
		assertEquals("待发货", d.rowText("listView_myOrder", 0, "tv_orderStatus"));
		assertEquals("2", orderStatus((String) o.get("orderId")));
	}

	@Test
	public void j54MyOrdersFilterAndPay() {
		d.user = Driver.loginAs("13800000001");
		// 13800000001 already has one order awaiting receipt, so with the new order there are two
		// rows, newest first.
		Map<String, Object> o = order("2", (String) d.listOf("accessories/getAddressList").get(0).get("id"));
		d.start(MyOrderActivity.class);
		assertEquals(2, d.rows("listView_myOrder"));
		assertEquals("未付款", d.rowText("listView_myOrder", 0, "tv_orderStatus"));
		assertEquals(o.get("out_trade_no"), d.rowText("listView_myOrder", 0, "tv_orderNo"));
		assertEquals("￥39.00", d.rowText("listView_myOrder", 0, "tv_price"));
		assertEquals("待收货", d.rowText("listView_myOrder", 1, "tv_orderStatus"));
		// The header's right icon opens a filter menu; 待收货 keeps only the seeded order.
		d.click("common_head_right_img_right").tap("待收货");
		assertEquals(1, d.rows("listView_myOrder"));
		assertEquals("待收货", d.rowText("listView_myOrder", 0, "tv_orderStatus"));
		d.click("common_head_right_img_right").tap("未付款");
		assertEquals(1, d.rows("listView_myOrder"));
		// Row 0 is the new unpaid order, whose pay button opens the checkout counter.
		d.clickIn("listView_myOrder", 0, "bt_payment");
		assertTrue(d.follow() instanceof CheckoutCounterActivity);
		assertEquals("39.00元", d.text("tv_checkout_account")); // price plus freight, as exact decimals
		// a session the server no longer knows: its error reply shows no orders
		App.saveUserPar("sign", "0");
		d.start(MyOrderActivity.class);
		assertEquals(0, d.rows("listView_myOrder"));
	}

	@Test
	public void j55OrderDetails() {
		d.user = Driver.loginAs("13800000001");
		d.start(MyOrderActivity.class);
		// Row 0 is the seeded order; the address, carrier, tracking number and total checked below
		// all come from the backend's seed.
		d.clickIn("listView_myOrder", 0, "ll_order");
		assertTrue(d.follow() instanceof OrderDetailActivity);
		assertEquals("王先生", d.text("tv_customerName"));
		assertEquals("北京北京市朝阳区建国路88号", d.text("tv_customerAddress"));
		assertEquals("待收货", d.text("tv_order_status"));
		assertEquals("顺丰速运", d.text("tv_express_name"));
		assertEquals("SF1000000001", d.text("tv_express_num"));
		assertEquals("￥298.00", d.text("tv_order_allAccount"));
		assertEquals("美孚1号全合成机油 5W-30 4L", d.rowText("order_detail_list", 0, "tv_shoppingCar_name"));
		// an order the server no longer has: its error reply shows "暂无数据"
		d.start(OrderDetailActivity.class, new Intent(App.getContext(), OrderDetailActivity.class).putExtra("id", "999"));
		// The detail screen reports the error reply only by toast.
		assertEquals("暂无数据", Driver.toastSinceLastLook());
	}

	@Test
	public void j56ReceivingAddressesDefaultAndDelete() {
		d.user = Driver.loginAs("13900000056");
		// Three addresses; the first added starts as default at row 0.
		addAddress("张三", "13900000001");
		String second = addAddress("李四", "13900000002");
		addAddress("赵六", "13900000006");
		d.start(RecevingAddressActivity.class, addresses());
		assertEquals(3, d.rows("lv_recevingAddress"));
		assertTrue(checked("lv_recevingAddress", 0, "cb_recevingAddress"));
		// Clicking a row makes it the default: the tick moves and the backend lists it first,
		// which is why its id is second.
		d.clickRow("lv_recevingAddress", 1);
		assertFalse(checked("lv_recevingAddress", 0, "cb_recevingAddress"));
		assertTrue(checked("lv_recevingAddress", 1, "cb_recevingAddress"));
		assertEquals(second, d.listOf("accessories/getAddressList").get(0).get("id"));
		// The screen's row order is not refreshed by the default click, so row 2 is still 赵六;
		// deleting it leaves 李四 at row 1 and two addresses on the backend.
		d.clickIn("lv_recevingAddress", 2, "bt_addressDelete");
		assertEquals(2, d.rows("lv_recevingAddress"));
		assertEquals("李四", d.rowText("lv_recevingAddress", 1, "tv_customerName"));
		assertEquals(2, d.listOf("accessories/getAddressList").size());
	}

	@Test
	public void j57AddAndEditAddress() {
		d.user = Driver.loginAs("13900000057");
		d.start(RecevingAddressActivity.class, addresses());
		d.click("bt_addNewAddress");
		assertTrue(d.follow() instanceof AddNewRecevingAddressActivity);
		// One form serves both add and edit; its title tells them apart, 新建 here and 编辑 later.
		assertEquals("新建", d.text("common_head_right_txt_title"));
		d.type("et_customerName", "孙七").type("et_customerTel", "13900000007");
		d.click("ll_area");
		assertTrue(d.follow() instanceof ActivityWeizPronvinceList);
		// Province and city are picked from two lists on one screen; the form joins them with a
		// dash while the backend stores them as separate fields.
		Driver.tap(Driver.findShownText(d.list("weiz_pronvice_list_pronvince"), "广东省"));
		Driver.tap(Driver.findShownText(d.list("weiz_pronvice_list_city"), "深圳市"));
		d.returnBelow(false);
		assertEquals("广东省-深圳市", d.text("tv_area"));
		d.type("et_customerAddress", "南山区科技园1号").type("et_postalCode", "518000");
		d.click("bt_addNewAddressCommit");
		assertEquals("添加成功", Driver.toastSinceLastLook());
		assertEquals("广东省", d.listOf("accessories/getAddressList").get(0).get("province"));
		assertEquals("深圳市", d.listOf("accessories/getAddressList").get(0).get("city"));
		// Returning with true brings the list back showing the new address.
		d.returnBelow(true);
		assertEquals("孙七", d.rowText("lv_recevingAddress", 0, "tv_customerName"));
		d.clickIn("lv_recevingAddress", 0, "bt_addressEdit");
		d.follow();
		// Editing starts from the stored values; only the name is changed, so the list still holds
		// one address with its area unchanged.
		assertEquals("编辑", d.text("common_head_right_txt_title"));
		assertEquals("13900000007", d.text("et_customerTel"));
		d.type("et_customerName", "孙八");
		d.click("bt_addNewAddressCommit");
		assertEquals("修改成功", Driver.toastSinceLastLook());
		d.returnBelow(true);
		assertEquals(1, d.rows("lv_recevingAddress"));
		assertEquals("孙八", d.rowText("lv_recevingAddress", 0, "tv_customerName"));
		assertEquals("孙八", d.listOf("accessories/getAddressList").get(0).get("name"));
		assertEquals("广东省深圳市", "" + d.listOf("accessories/getAddressList").get(0).get("province") + d.listOf("accessories/getAddressList").get(0).get("city"));
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	@Test
	public void addressFormChecksAndMessages() {
		d.user = Driver.loginAs("13900000060");
		d.start(RecevingAddressActivity.class, addresses());
		d.click("bt_addNewAddress");
		d.follow();
		// Steps run in order and each leaves its field filled, so every commit fails at the next
		// unmet rule: blank name, missing phone, a 10-digit phone, an 11-digit phone the form
		// still refuses, then no area.
		String[][] steps = { // field, value typed before commit, expected message
				{ "et_customerName", " ", "receving_name_not_null" },
				{ "et_customerName", "周九", "receving_tel_not_null" },
				{ "et_customerTel", "1390000000", "receving_tel_length_error" },
				{ "et_customerTel", "12345678901", "receving_tel_error" },
				{ "et_customerTel", "13900000009", "receving_area_not_null" } };
		for (String[] st : steps) {
			d.type(st[0], st[1]).click("bt_addNewAddressCommit");
			// The resource name doubles as the failure message; the expected text is read from
			// string resources so the test follows the app's wording.
			assertEquals(st[2], App.getContext().getString(resId(st[2])), Driver.toastSinceLastLook());
		}
		// No failed commit reached the backend.
		assertEquals(0, d.listOf("accessories/getAddressList").size());
		addAddress("周九", "13900000009");
		d.start(RecevingAddressActivity.class, addresses());
		d.clickIn("lv_recevingAddress", 0, "bt_addressEdit");
		d.follow();
		// On the edit form the area is already set, so blank street and then empty postcode are
		// the checks left; neither commit changes the stored street.
		d.type("et_customerAddress", "  ").click("bt_addNewAddressCommit");
		assertEquals(App.getContext().getString(resId("receving_address_not_null")), Driver.toastSinceLastLook());
		d.type("et_customerAddress", "新地址").type("et_postalCode", "").click("bt_addNewAddressCommit");
		assertEquals(App.getContext().getString(resId("receving_post_not_null")), Driver.toastSinceLastLook());
		assertEquals("周九路1号", d.listOf("accessories/getAddressList").get(0).get("address"));
	}

	/**
	 * Finds a string resource id by name; getIdentifier gives 0 for an unknown name, which
	 * getString then rejects with an exception.
	 */
	private static int resId(String name) {
		return App.getContext().getResources().getIdentifier(name, "string", App.getContext().getPackageName());
	}

	@Test
	public void cartTotalsAndCheckoutRefusals() {
		d.user = Driver.loginAs("13900000061");
		d.signedCall("accessories/setGoodsCart", "goodsId", "2");
		// Goods 4 added twice becomes one row with count 2: 39 + 2×59 = 157 over three units.
		d.signedCall("accessories/setGoodsCart", "goodsId", "4");
		d.signedCall("accessories/setGoodsCart", "goodsId", "4");
		d.start(ShoppingCarActivity.class);
		assertEquals("合计：￥157.00", d.text("tv_totalShoppingCarAccount1"));
		assertEquals("结算(3)", d.text("bt_shoppingCarBalance"));
		CheckBox all = (CheckBox) d.view("cb_chooseAllShoppingCar");
		assertTrue(all.isChecked());
		// Decrease stops at 1: row 0 stays at 1 and the total stays 157.
		d.clickIn("listView_shoppingCar", 0, "tv_shoppingCar_count_decrease");
		assertEquals("1", d.rowText("listView_shoppingCar", 0, "tv_shoppingCar_count"));
		// Row 1 goes from 2 to 1: 39 + 59 = 98, and the backend count follows.
		d.clickIn("listView_shoppingCar", 1, "tv_shoppingCar_count_decrease");
		assertEquals("合计：￥98.00", d.text("tv_totalShoppingCarAccount1"));
		assertEquals("1", d.listOf("accessories/getGoodsCart").get(1).get("count"));
		// Unticking one row also clears select-all, and ticking it again sets select-all.
		d.clickIn("listView_shoppingCar", 0, "cb_shoppingCar_item");
		assertFalse(all.isChecked());
		assertEquals("合计：￥59.00", d.text("tv_totalShoppingCarAccount1"));
		d.clickIn("listView_shoppingCar", 0, "cb_shoppingCar_item");
		assertTrue(all.isChecked());
		// Unticking select-all clears every row, giving 0.00 and 结算(0); checkout then refuses with
		// a toast and starts nothing.
		d.click("cb_chooseAllShoppingCar");
		assertEquals("合计：￥0.00", d.text("tv_totalShoppingCarAccount1"));
		assertEquals("结算(0)", d.text("bt_shoppingCarBalance"));
		d.click("bt_shoppingCarBalance");
		assertEquals("请选择要结算的商品", Driver.toastSinceLastLook());
		assertNull(shadowOf(d.top()).getNextStartedActivity());
		d.click("cb_chooseAllShoppingCar");
		assertEquals("合计：￥98.00", d.text("tv_totalShoppingCarAccount1"));
		d.click("bt_shoppingCarBalance");
		d.follow();
		// This account has no address, so the form shows the prompt and commit is refused without
		// creating any order.
		assertEquals("点击选择收货地址", d.text("tv_orderCustomerAddress"));
		d.click("bt_orderCommit");
		assertEquals("请选择收货地址", Driver.toastSinceLastLook());
		assertEquals(0, d.listOf("accessories/getOrderList", "status", "0").size());
	}

	@Test
	public void orderStateChanges() {
		d.user = Driver.loginAs("13800000001");
		String addr = (String) d.listOf("accessories/getAddressList").get(0).get("id");
		Map<String, Object> paid = order("3", addr);
		// Paid directly through the backend by order number, so this order is past unpaid before
		// the list loads.
		d.signedCall("accessories/setOrderPaySuccess", "orderSn", paid.get("out_trade_no"), "price", "", "payNo", "", "payType", "1", "orderSign", "");
		Map<String, Object> stale = order("4", addr);
		Map<String, Object> unpaid = order("2", addr);
		d.start(MyOrderActivity.class);
		// Four rows, newest first: unpaid, stale, paid, then the seeded order awaiting receipt.
		assertEquals(4, d.rows("listView_myOrder"));
		// unpaid → cancelled
		d.clickIn("listView_myOrder", 0, "bt_cancel");
		assertEquals("删除订单成功", Driver.toastSinceLastLook());
		assertEquals(3, d.rows("listView_myOrder"));
		assertEquals("5", orderStatus((String) unpaid.get("orderId")));
		// an order paid meanwhile can no longer be cancelled
		d.signedCall("accessories/setOrderPaySuccess", "orderSn", stale.get("out_trade_no"), "price", "", "payNo", "", "payType", "1", "orderSign", "");
		// Row 0 is now the stale order, still shown as unpaid; the backend refuses because it was
		// paid meanwhile, and the row stays.
		d.clickIn("listView_myOrder", 0, "bt_cancel");
		assertEquals("删除订单失败", Driver.toastSinceLastLook());
		assertEquals(3, d.rows("listView_myOrder"));
		// to ship: only a notice, no confirm
		d.clickIn("listView_myOrder", 1, "bt_orderSuccess");
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("商家还未填写物流信息，请您稍等", ((TextView) notice.findViewById(Driver.id("message"))).getText().toString());
		assertEquals(View.GONE, notice.findViewById(Driver.id("positiveButton")).getVisibility());
		notice.dismiss();
		// to receive → done
		d.clickIn("listView_myOrder", 2, "bt_orderSuccess");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("如您已收到货物，请确认收货", ((TextView) confirm.findViewById(Driver.id("message"))).getText().toString());
		confirm.findViewById(Driver.id("positiveButton")).performClick();
		// Lets the confirm reply arrive before the row is read.
		Driver.settle();
		assertEquals("交易完成", d.rowText("listView_myOrder", 2, "tv_orderStatus"));
		assertEquals("已收货", d.rowText("listView_myOrder", 2, "bt_cancel"));
		// Status "4" holds the one completed order.
		assertEquals(1, d.listOf("accessories/getOrderList", "status", "4").size());
		// The cancelled filter shows only the order cancelled above, its button reading 完成.
		d.click("common_head_right_img_right").tap("已取消订单");
		assertEquals(1, d.rows("listView_myOrder"));
		assertEquals("订单已取消", d.rowText("listView_myOrder", 0, "tv_orderStatus"));
		assertEquals("完成", d.rowText("listView_myOrder", 0, "bt_cancel"));
	}

	@Test
	public void payAnswersUnpaidUnlessPaid() {
		d.user = Driver.loginAs("13900000062");
		Map<String, Object> o = order("1", addAddress("吴十", "13900000010"));
		String id = (String) o.get("orderId");
		// The counter is kept so the test can check that nothing was started from it.
		Activity counter = d.start(CheckoutCounterActivity.class, checkout(o));
		// Alipay answers unpaid: the app says so and stays
		d.click("ll_zhifubao");
		assertEquals("支付失败", Driver.toastSinceLastLook());
		assertNull(shadowOf(counter).getNextStartedActivity());
		assertEquals("1", orderStatus(id));
		// WeChat answers unpaid: its result screen says so and opens my orders
		d.click("ll_weixin");
		assertTrue(d.follow() instanceof WXPayEntryActivity);
		assertEquals("支付失败", Driver.toastSinceLastLook());
		assertEquals(MyOrderActivity.class.getName(), d.started());
		// The result screen started my orders; removing the top of the stack puts the counter back
		// on top for the next click.
		d.stack.remove(d.stack.size() - 1);
		assertEquals("1", orderStatus(id));
		// WeChat answers paid (the test's own call): the order is paid
		WXAPIFactory.setPayResultForTest(0);
		d.click("ll_weixin");
		d.follow();
		assertEquals("支付成功", Driver.toastSinceLastLook());
		assertEquals(MyOrderActivity.class.getName(), d.started());
		d.stack.remove(d.stack.size() - 1);
		// The WeChat success reached the backend, which moved the order to "2".
		assertEquals("2", orderStatus(id));
		// paying it again is answered 103: the app opens the order
		PayTask.setPayResultForTest("9000");
		d.click("ll_zhifubao");
		assertEquals("订单已支付", Driver.toastSinceLastLook());
		assertTrue(d.follow() instanceof OrderDetailActivity);
		assertEquals("待发货", d.text("tv_order_status"));
	}
}
