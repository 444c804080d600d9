package com.dradedor.mobile.goldin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;



import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.helper.GoldInDbHelper;
import com.dradedor.mobile.goldin.helper.WebUpdateHelper;
import com.dradedor.mobile.goldin.standin.SiteServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the stand-in site on a folder of each test's own, and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File site;
	protected SiteServer server;
	protected Context context;
	protected GoldInDbHelper db;

	@Before
	public void startSite() throws Exception {
		site = tmp.newFolder("site");
		server = new SiteServer(site);
		server.useAsProxy();
		context = RuntimeEnvironment.getApplication();
		db = new GoldInDbHelper(context);
		GlobalVars.activesCategories = null;
		GlobalVars.activesLocatedCategories = null;
		GlobalVars.activesLocatedSousCategories = null;
		GlobalVars.couponToSee = null;
	}

	@After
	public void stopSite() {
		server.stop();
	}

	/** A day as the feed writes it, offset from today. */
	protected static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A feed entry from tag, value pairs; valid from yesterday for 30 days unless given. */
	protected static String cp(String... tagValues) {
		StringBuilder sb = new StringBuilder("<cp>");
		String all = String.join("|", tagValues);
		if (!all.contains("ddv|")) {
			sb.append("<ddv>").append(day(-1)).append("</ddv><dfv>").append(day(30)).append("</dfv>");
		}
		for (int i = 0; i < tagValues.length; i += 2) {
			sb.append('<').append(tagValues[i]).append('>').append(tagValues[i + 1])
					.append("</").append(tagValues[i]).append('>');
		}
		return sb.append("</cp>").toString();
	}

	/** Puts the feed on the stand-in site. */
	protected void publish(String... cps) throws Exception {
		File feed = new File(site, "www.coupons-app.example/cc5/coupons2.xml");
		feed.getParentFile().mkdirs();
		Files.write(feed.toPath(), ("<cps>" + String.join("", cps) + "</cps>").getBytes(StandardCharsets.UTF_8));
	}

	/** Publishes the feed and imports it as the app's update does. */
	protected int importFeed(String... cps) throws Exception {
		publish(cps);
		return new WebUpdateHelper().internetUpdate(context);
	}

	protected void goOffline() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected <T extends Activity> T launch(Class<T> activity) {
		return launch(activity, new Intent(context, activity));
	}

	/** The next activity the app starts. */
	protected Intent nextStarted() throws InterruptedException {
		waitFor(() -> shadowOf((android.app.Application) context).peekNextStartedActivity() != null);
		return shadowOf((android.app.Application) context).getNextStartedActivity();
	}

	/** The next activity the app starts, checked for its class. */
	protected Intent nextStarted(Class<? extends Activity> expected) throws InterruptedException {
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next intent the app starts, checked for its action. */
	protected Intent nextStarted(String action) throws InterruptedException {
		Intent intent = nextStarted();
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** Opens the next activity the app starts, as the phone would. */
	protected <T extends Activity> T follow(Class<T> expected) throws InterruptedException {
		return launch(expected, nextStarted(expected));
	}
}
