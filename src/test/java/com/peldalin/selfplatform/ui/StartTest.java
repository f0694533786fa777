/*
 * Walks the app's cold start under Robolectric: the splash screen must open login for a result,
 * and logging in with a seeded phone and password must set the login flag, store the family
 * account and the hashed password, and lead to the home grid. A second splash launch, with only
 * the in-memory login flag cleared, must skip login and set the flag again. The helpers launch,
 * next, shown and await come from AppTest.
 */
package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.security.MD5Util;
import com.peldalin.selfplatform.db.DBController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start job: splash, login with a user of the stand-in, home grid; a second start skips the login. */
public class StartTest extends AppTest {

	@Test
	public void startLogsInAndShowsHomeGridThenRestoresLogin() throws Exception {
		SplashActivity splash = launch(SplashActivity.class);
		Intent toLogin = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, toLogin);
		// The calling activity is set on the shadow before setup(), so that LoginActivity sees
		// SplashActivity as its caller, as it would after the startActivityForResult call checked
		// above.
		shadowOf(c.get()).setCallingActivity(new ComponentName(splash, SplashActivity.class));
		final LoginActivity login = c.setup().get();
		System.out.println("登录界面: " + shown(login.getWindow().getDecorView()));
		((android.widget.EditText) login.findViewById(R.id.login_et_user)).setText("13800000001");
		((android.widget.EditText) login.findViewById(R.id.login_et_password)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		// Login completes asynchronously, so the asserts below wait until the activity is
		// finishing.
		await(() -> login.isFinishing());

		assertTrue(GlobalSettings.INSTANCE.isIsLogined());
		assertEquals("张三", DBController.INSTANCE.getFamilyAccount().getName());
		// The stored password is the MD5 of the typed text, not the plain text.
		assertEquals(MD5Util.string2MD5("123456"), DBController.INSTANCE.getUser().getUserPwd());
		Intent toHome = next(login);
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());

		HomeActivity home = launch(HomeActivity.class, toHome);
		GridView grid = (GridView) home.findViewById(R.id.home_layout);
		String cells = shown(grid);
		System.out.println("首页: " + home.getTitle() + " | " + cells);
		assertTrue(grid.getAdapter().getCount() >= 19);
		assertTrue(cells.contains(home.getString(R.string.registerTitle)));

		// a second start finds the saved login and goes straight to the home grid
		GlobalSettings.INSTANCE.setIsLogined(false);
		// Only the in-memory flag was cleared, so reaching home here shows that the splash
		// restored the login from saved data.
		SplashActivity again = launch(SplashActivity.class);
		assertEquals(HomeActivity.class.getName(), next(again).getComponent().getClassName());
		assertTrue(GlobalSettings.INSTANCE.isIsLogined());
	}
}
