/*
 * Robolectric tests of the app's mall screens, run against the test backend, which is reset before
 * each test so favourites and cart start empty. Each job test walks the screens through one
 * Driver: it starts activities, clicks list rows and follows the screen each click starts. It then
 * checks shown texts and toasts, and what the backend stored, through signedCall and listOf. Tests
 * that need a member log in with loginAs first. Some make the backend answer one method with a
 * canned reply through replyOnce, to check how a screen handles it.
 */
package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolix.yunchebao.po.WeizCarPO;
import com.welvolix.yunchebao.ui.ActivityAiCShopDetail;
import com.welvolix.yunchebao.ui.ActivityHideList;
import com.welvolix.yunchebao.ui.ActivityMineHide;
import com.welvolix.yunchebao.ui.GoodsActivity;
import com.welvolix.yunchebao.ui.GoodsDetailActivity;
import com.welvolix.yunchebao.ui.LoginActivity;
import com.welvolix.yunchebao.ui.MallActivity;
import com.welvolix.yunchebao.ui.MallOwnerActivity;
import com.welvolix.yunchebao.ui.OriginalAccessoriesActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs J46–J50 and J58: mall categories and goods, goods detail, cart button, shops, parts for my car, favourites. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	/**
	 * JUnit makes a new instance for each test, so the driver's stack, user and forResult start
	 * empty every time.
	 */
	private final Driver d = new Driver();

	@Before
	public void setUp() {
		// reset drops data stored by earlier tests, and backend() also clears any member the app
		// still holds.
		Driver.backend().reset();
	}

	/** Mall → category → goods row → goods detail, as J46 reaches it. */
	private void openGoods(int category, int goods) {
		d.start(MallActivity.class);
		d.clickRow("listView_mall", category);
		// Each follow opens the screen the preceding row click started; category and goods are row
		// positions in those lists.
		d.follow();
		d.clickRow("listView_goods", goods);
		d.follow();
	}

	// ---------------------------------------------------------------- one test per job

	@Test
	public void j46BrowseMallCategoriesAndGoods() {
		d.start(MallActivity.class);
		assertEquals("商城", d.text("common_head_right_txt_title"));
		assertEquals("车载电器", d.rowText("listView_mall", 1, "tv_mallName"));
		d.clickRow("listView_mall", 1);
		assertTrue(d.follow() instanceof GoodsActivity);
		assertEquals(2, d.rows("listView_goods"));
		assertEquals("360行车记录仪 高清夜视", d.rowText("listView_goods", 0, "tv_goodsName_item"));
		assertEquals("￥299.00", d.rowText("listView_goods", 0, "tv_goodsNowPayment_item"));
		TextView orig = (TextView) d.row("listView_goods", 0).findViewById(Driver.id("tv_goodsOrigionalPayment_item"));
		assertEquals("￥399.00", orig.getText().toString());
		// The original price is drawn with the strike-through paint flag.
		assertTrue((orig.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// Agrees with the two prices: 299 / 399 ≈ 0.749, shown to one decimal as 7.5.
		assertEquals("7.5折", d.rowText("listView_goods", 0, "tv_goodsDiscount_item"));
		d.clickRow("listView_goods", 1);
		assertTrue(d.follow() instanceof GoodsDetailActivity);
		assertEquals("车载充电器 双USB", d.text("tv_goodsName"));
		// an error reply without data: the mall says there is nothing and stays
		Driver.backend().replyOnce("accessories/getGoodsCategory", "{\"result\":\"1\",\"message\":\"系统繁忙\"}");
		// A second MallActivity is pushed on top of the stack, and it must show an empty list.
		d.start(MallActivity.class);
		assertEquals("暂无数据", Driver.toastSinceLastLook());
		assertEquals(0, d.rows("listView_mall"));
	}

	/** The detail of a goods item the catalogue no longer has (e.g. an old favourite or order). */
	private void openGoneGoods() {
		// Category 99 matches no item in the backend's data.
		d.start(GoodsDetailActivity.class, new Intent(App.getContext(), GoodsDetailActivity.class).putExtra("categoryId", "99"));
		assertEquals("商品不存在", Driver.toastSinceLastLook());
	}

	@Test
	public void j47GoodsDetailAndFavourite() {
		d.user = Driver.loginAs("13900000047");
		openGoods(0, 0);
		assertEquals("美孚1号全合成机油 5W-30 4L", d.text("tv_goodsName"));
		assertEquals("美孚", d.text("tv_goodsBrand"));
		assertEquals("￥298.00", d.text("tv_goodsNowPayment"));
		assertEquals("￥358.00", d.text("tv_goodsOrigionalPayment"));
		// Agrees with the prices: 298 / 358 ≈ 0.832, shown as 8.3.
		assertEquals("8.3折", d.text("tv_goodsDiscount"));
		// The checkbox is clicked without settle; the sections switch at once.
		d.view("cb_goodsBrandDescription").performClick();
		assertEquals(View.VISIBLE, d.view("ll_goodsBrandDescription").getVisibility());
		assertEquals(View.GONE, d.view("ll_goodsProductInfo").getVisibility());
		d.click("bt_favourite");
		assertEquals("收藏成功", Driver.toastSinceLastLook());
		assertEquals("取消收藏", d.text("bt_favourite"));
		// A goods favourite is stored under moduleId 6, with the goods id as its itemId.
		assertEquals("1", d.listOf("shop/getFavouriteList", "moduleId", "6").get(0).get("itemId"));
		d.click("bt_favourite");
		assertEquals("已取消收藏", Driver.toastSinceLastLook());
		assertEquals("收藏", d.text("bt_favourite"));
		assertEquals(0, d.listOf("shop/getFavouriteList", "moduleId", "6").size());
		// no detail: the favourite button sends nothing
		openGoneGoods();
		d.click("bt_favourite");
		assertEquals(0, d.listOf("shop/getFavouriteList", "moduleId", "6").size());
		// a success reply without data closes the screen
		Driver.backend().replyOnce("accessories/getAccessoriesItem", "{\"result\":\"0\",\"message\":\"获取成功\"}");
		// isFinishing is read right after start, because the screen finishes itself on this
		// data-less reply.
		assertTrue(d.start(GoodsDetailActivity.class, new Intent(App.getContext(), GoodsDetailActivity.class).putExtra("categoryId", "1")).isFinishing());
	}

	@Test
	public void j48AddToCart() {
		d.user = Driver.loginAs("13900000048");
		openGoods(1, 0);
		d.click("bt_addShoppingCar");
		assertEquals("已加入购物车", Driver.toastSinceLastLook());
		d.click("bt_addShoppingCar");
		// Two clicks on the same goods give one cart row with count 2, not two rows.
		List<Map<String, Object>> cart = d.listOf("accessories/getGoodsCart");
		assertEquals(1, cart.size());
		assertEquals("3", cart.get(0).get("goodsId"));
		assertEquals("2", cart.get(0).get("count"));
		// no detail: add-to-cart sends nothing
		openGoneGoods();
		d.click("bt_addShoppingCar");
		assertEquals(1, d.listOf("accessories/getGoodsCart").size());
	}

	@Test
	public void j49MerchantShop() {
		// No member is logged in: the shop screen opens without one.
		openGoods(0, 0);
		d.click("common_head_right_txt_right");
		assertTrue(d.follow() instanceof MallOwnerActivity);
		assertEquals("云车宝自营店", d.text("tv_mallOwnerName"));
		assertEquals("北京市朝阳区酒仙桥路10号", d.text("tv_mallOwner_location"));
		// The list holds one row more than the three goods, and row 3 holds the last of them.
		assertEquals(3, d.rows("listView_goods") - 1);
		assertEquals("360行车记录仪 高清夜视", d.rowText("listView_goods", 3, "tv_goodsName_item"));
		d.click("img_mallOwner_call");
		// The call button starts ACTION_CALL, which is read from the shadow rather than followed.
		// Reading consumes it, so the next follow opens the row's detail.
		Intent call = shadowOf(d.top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01064000001", call.getDataString());
		d.clickRow("listView_goods", 3);
		d.follow();
		assertEquals("360行车记录仪 高清夜视", d.text("tv_goodsName"));
		// no detail: the shop button opens nothing
		openGoneGoods();
		d.click("common_head_right_txt_right");
		assertNull(shadowOf(d.top()).getNextStartedActivity());
		// a shop that is gone: its error reply shows nothing
		d.start(MallOwnerActivity.class, new Intent(App.getContext(), MallOwnerActivity.class).putExtra("categoryId", "99"));
		assertEquals("暂无数据", Driver.toastSinceLastLook());
	}

	@Test
	public void j50AccessoriesForMyCar() throws Exception {
		// The saved car gives the screen a brand and model to ask parts for; its brand and model
		// names appear joined in aic_type_no1.
		WeizCarPO car = new WeizCarPO();
		car.setId(1);
		car.setBrandId("3");
		car.setModelId("31");
		car.setBrandName("大众");
		car.setModelName("朗逸");
		App.getDbUtils().save(car);
		final List<String> lifecycle = new ArrayList<String>(); // what the framework hears of the screen's resume
		// The callbacks are registered on the application, so the check sees every resume and
		// pause the start produces: exactly one resume and no pause.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) { lifecycle.add("resumed"); }
			public void onActivityPaused(Activity a) { lifecycle.add("paused"); }
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		d.start(OriginalAccessoriesActivity.class);
		assertEquals("[resumed]", lifecycle.toString());
		assertEquals("原装配件", d.text("common_head_right_txt_title"));
		assertEquals("大众朗逸", d.text("aic_type_no1"));
		assertEquals("获取成功", Driver.toastSinceLastLook());
		// view() does not lay the list out again, so this counts the children of the activity's
		// own layout: all three rows must fit on screen.
		assertEquals(3, ((ListView) d.view("listView_origional_accessories")).getChildCount()); // all rows show
		assertEquals(3, d.rows("listView_origional_accessories"));
		assertEquals("制动系统", d.rowText("listView_origional_accessories", 0, "tv_mallName"));
		assertEquals("1", d.rowText("listView_origional_accessories", 0, "tv_mallCount"));
		d.clickRow("listView_origional_accessories", 0);
		d.follow();
		assertEquals("朗逸前刹车片", d.rowText("listView_goods", 0, "tv_goodsName_item"));
		// back pops the goods list, which leaves the parts screen on top.
		d.back();
		// The head's right button switches the same screen to the second list, without starting a
		// new one.
		d.click("common_head_right_txt_right");
		assertEquals("二手配件", d.text("common_head_right_txt_title"));
		assertEquals(2, d.rows("listView_origional_accessories"));
		assertEquals("二手轮毂", d.rowText("listView_origional_accessories", 0, "tv_mallName"));
		d.clickRow("listView_origional_accessories", 0);
		d.follow();
		assertEquals("二手大众16寸原厂轮毂", d.rowText("listView_goods", 0, "tv_goodsName_item"));
		d.clickRow("listView_goods", 0);
		d.follow();
		assertEquals("￥400.00", d.text("tv_goodsNowPayment"));
	}

	@Test
	public void j58FavouriteProductsAndShops() {
		d.user = Driver.loginAs("13900000058");
		d.signedCall("shop/setFavourite", "name", "车载充电器 双USB", "itemId", "4", "moduleId", "6");
		d.signedCall("shop/setFavourite", "name", "快修店", "moduleId", "1", "address", "建国路1号", "telphone", "01000000001",
				"picUrl", "http://img.carservice.example/shop_1.png", "lat", "39.9", "lng", "116.4");
		d.start(ActivityMineHide.class);
		assertEquals("收藏的商户信息 1", d.text("setting_email1111"));
		assertEquals("收藏的商户信息 0", d.text("setting_email111"));
		d.click("activity_hide_1111");
		assertEquals("该分类没有收藏商家", Driver.toastSinceLastLook());
		d.click("activity_hide_11111");
		assertTrue(d.follow() instanceof GoodsActivity);
		assertEquals("车载充电器 双USB", d.rowText("listView_goods", 0, "tv_goodsName_item"));
		Driver.pullUp(d.view("listView_goods")); // the whole list again, not appended
		// Still one row after the pull, so the next page replaced the list.
		assertEquals(1, d.rows("listView_goods"));
		d.clickRow("listView_goods", 0);
		d.follow();
		assertEquals("车载充电器 双USB", d.text("tv_goodsName"));
		assertEquals("取消收藏", d.text("bt_favourite"));
		// Two backs leave the detail and the goods list and return to ActivityMineHide.
		d.back().back();
		d.click("activity_hide_1");
		assertTrue(d.follow() instanceof ActivityHideList);
		// later(1) runs the messages delayed up to one second, which this list needs before its
		// rows show.
		Driver.later(1);
		assertEquals("快修店", d.rowText("jiang_list", 0, "yuyue_list_name"));
		// The click on the name inside the row starts the shop detail, and started() reads it
		// without opening it.
		d.clickIn("jiang_list", 0, "yuyue_list_name");
		assertEquals(ActivityAiCShopDetail.class.getName(), d.started());
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	@Test
	public void goodsActionsNeedLogin() {
		openGoods(0, 0);
		// Each goods action shows the login dialog and starts no screen; the dialog is dismissed
		// before the next button is tried.
		for (String b : new String[] { "bt_favourite", "bt_addShoppingCar", "bt_shoppingCar", "bt_myOrder" }) {
			d.click(b);
			AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("该操作需要您先登录帐号", shadowOf(gate).getMessage().toString());
			assertNull(shadowOf(d.top()).getNextStartedActivity());
			gate.dismiss();
		}
		d.click("bt_favourite");
		// The positive button leads to LoginActivity. settle is called by hand because this
		// performClick does not go through Driver.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.settle();
		assertEquals(LoginActivity.class.getName(), d.started());
	}
}
