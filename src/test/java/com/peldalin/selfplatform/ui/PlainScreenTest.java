package com.peldalin.selfplatform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppTest;
import com.peldalin.selfplatform.ui.baike.HealthBaikeActivity;

import org.junit.Test;

/** The plain screens open from their callers without more, titled as the caller labels them, and go back. */
public class PlainScreenTest extends AppTest {
	private int opened;

	/** Opens the screen the caller started, checks its title and goes back up. */
	@SuppressWarnings("unchecked")
	private void opensTitledAndGoesBack(Activity caller, Class<?> clz, CharSequence label) throws Exception {
		Intent i = next(caller);
		assertEquals(clz.getName(), i.getComponent().getClassName());
		Activity a = launch((Class<Activity>) clz, i);
		assertEquals(label.toString(), a.getTitle().toString());
		assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
		assertTrue(a.isFinishing());
		opened++;
	}

	@Test
	public void plainScreensOpenTitledAndGoBack() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.home_layout);
		Class<?>[] free = { HealthEduActivity.class, HealthBaikeActivity.class, MapNavActivity.class,
				SmartTreatActivity.class };
		for (Class<?> clz : free) {
			for (int p = 0; p < grid.getAdapter().getCount(); p++) {
				View cell = grid.getAdapter().getView(p, null, grid);
				if (cell.getTag() == clz) {
					grid.performItemClick(cell, p, 0);
					opensTitledAndGoesBack(home, clz, shown(cell).replace(" | ", ""));
				}
			}
		}
		login();
		HospitalPersonalActivity personal = launch(HospitalPersonalActivity.class);
		int[] rows = { R.id.personal_setting, R.id.hos_personal_modify_pwd };
		Class<?>[] targets = { SettingActivity.class, PasswordModifiyActivity.class };
		for (int k = 0; k < rows.length; k++) {
			View row = personal.findViewById(rows[k]);
			row.performClick();
			opensTitledAndGoesBack(personal, targets[k], shown(row).replace(" | ", ""));
		}
		LoginActivity login = launch(LoginActivity.class);
		int[] buttons = { R.id.login_btn_register, R.id.login_btn_forgetpassword };
		Class<?>[] screens = { RegisterActivity.class, PwdFindPhoneActivity.class };
		for (int k = 0; k < buttons.length; k++) {
			TextView b = (TextView) login.findViewById(buttons[k]);
			b.performClick();
			opensTitledAndGoesBack(login, screens[k], b.getText());
		}
		assertEquals(8, opened);
	}
}
