package com.welvolix.yunchebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvolix.yunchebao.ui.GuideActivity;
import com.welvolix.yunchebao.ui.HomepageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	private final Driver d = new Driver();

	@Before
	public void setUp() {
		Driver.backend().reset();
	}

	@Test
	public void launchOpensHomeAfterThreeSeconds() {
		d.start(GuideActivity.class);
		Driver.later(3);
		assertTrue(d.follow() instanceof HomepageActivity);
		assertEquals("未绑定车辆", d.text("content_daijiao_car"));
	}
}
