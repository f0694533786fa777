/*
 * Base for Robolectric tests that run the app against a HospitalServer started in the same
 * process. Before each test it points WebUtil at the server's port, clears the sub-hospital code
 * and hospital params, reinitialises GlobalSettings and logs out, so no state from an earlier test
 * carries over; after each test it stops the server. Subclasses use the helpers to log in, start
 * activities, wait for replies from worker threads and read what a screen shows.
 */
package com.peldalin.selfplatform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.peldalin.selfplatform.common.utils.DemoGenerator;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.beans.Response;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HospitalServer;

/** Runs the app under Robolectric against the stand-in server started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected HospitalServer server;

	@Before
	public void startStandIn() {
		// Port 0 lets the server take any free port, which getPort reads back.
		server = HospitalServer.start(0);
		WebUtil.SERVER_URL = "http://127.0.0.1:" + server.getPort() + "/";
		WebUtil.SUB_HOSP_CODE = null;
		GlobalSettings.INSTANCE.getHospitalParams().clear();
		GlobalSettings.INSTANCE.init(RuntimeEnvironment.getApplication());
		DemoGenerator.logout();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** Logs in through the account service, as LoginActivity does, without the screen. */
	protected void login(String phone, String password) throws Exception {
		// Sets only the in-memory login state and writes nothing to the database, so a test that
		// needs saved data saves it itself.
		Response r = WebServiceController.login(phone, password, false);
		GlobalSettings.INSTANCE.setIsLogined(true);
		GlobalSettings.INSTANCE.setCurrentUser(r.getUserInfo());
		GlobalSettings.INSTANCE.setCurrentFamilyAccount(r.getPhr_BaseInfo());
	}

	protected void login() throws Exception {
		login("13800000001", "123456");
	}

	protected <T extends Activity> T launch(Class<T> clz, Intent intent) {
		// setup drives the activity through create, start, resume and visible before returning it.
		return Robolectric.buildActivity(clz, intent).setup().get();
	}

	protected <T extends Activity> T launch(Class<T> clz) {
		return launch(clz, new Intent(RuntimeEnvironment.getApplication(), clz));
	}

	/** Runs the main looper until the condition holds: the app's server calls run on worker threads. */
	protected void await(Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall-clock time; each round idles the main looper so posted results are
		// delivered before the condition is checked, then sleeps 10 ms to let worker threads move
		// on.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** A reply bean as the app reads it (Gson), from pairs of field name and value. */
	protected static <T> T bean(Class<T> clz, String... fieldsAndValues) {
		JsonObject o = new JsonObject();
		// Arguments come as name and value pairs, so an odd count ends in an index out of bounds;
		// every value is added as a JSON string.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			o.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return new Gson().fromJson(o, clz);
	}

	protected Intent next(Activity a) {
		// Robolectric returns and removes the oldest recorded start, so repeated calls walk
		// through the starts and null means none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts a view shows, in layout order (visible views only; adapter rows included). */
	public static String shown(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not visible hides its whole subtree, so nothing below it is collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels are included; empty texts are skipped. Each
		// text is followed by " | ", so two labels give "A | B | ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		// Adapter views are read from their adapter, each row built afresh by getView with no
		// convertView, instead of from their children, so rows off screen are included and rows on
		// screen are not counted twice.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), sb);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
