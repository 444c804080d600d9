/*
 * Checks how the app starts and refreshes its coupons. The tests cover the splash screen with the
 * feed reachable, unreachable or offline, the rules that an import follows, and when home runs an
 * update. Feed content is set with publish and cp, or loaded straight into the database with
 * importFeed, whose result the tests compare to the number of coupons added. Tests read the
 * outcome through db and the lists cached in GlobalVars. When home updates in the background, a
 * test first sets GlobalVars.activesCategories to null and then waits for it to be filled again.
 */
package com.dradedor.mobile.goldin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dradedor.mobile.goldin.activities.AccueilActivity;
import com.dradedor.mobile.goldin.activities.SplashActivity;
import com.dradedor.mobile.goldin.domain.Coupon;
import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: the start, online and offline, and home's update. */
public class StartTest extends AppTestCase {
	/**
	 * Pizza Roma has coordinates and Salon Lila has none, so Pizzerias is the only sub-category
	 * that ends up among the located ones.
	 */
	private static final String PIZZA = cp("cat", "Restaurants", "scat", "Pizzerias", "nom_ens", "Pizza Roma",
			"offre", "-20%", "lat", "43.6", "lng", "1.44");
	private static final String SALON = cp("cat", "Beauté", "scat", "Coiffeurs", "nom_ens", "Salon Lila",
			"offre", "-10 €");

	@Test
	public void firstStartOnlineSeedsThenImportsFeedAndReportsNewCoupons() throws Exception {
		// The feed is published before the splash screen starts, so the first start can download
		// it.
		publish(PIZZA, SALON);
		launch(SplashActivity.class);
		AccueilActivity home = follow(AccueilActivity.class);

		assertEquals("Mise à jour réussie.\n2 coupon(s) mis à jours", ShadowToast.getTextOfLatestToast());
		// The seeded coupons are gone from the feed, so only the feed's two remain; the seed's
		// sub-categories stay.
		assertEquals(2, db.nbCouponsInDb());
		assertEquals(3, db.allSousCategories().size());
		// A successful import clears the pending-update flag; in the unreachable case below, the
		// flag stays set.
		assertFalse(db.isUpdateToDo());
		assertEquals(View.VISIBLE, home.findViewById(R.id.boutons).getVisibility());
	}

	@Test
	public void importKeepsUnchangedCouponsAndDeletesThoseGoneFromTheFeed() throws Exception {
		// The first import adds two coupons and an identical second import adds none; an unchanged
		// coupon keeps its row and id instead of being created again.
		assertEquals(2, importFeed(PIZZA, SALON));
		Coupon kept = db.getAllCoupons().get(0);

		assertEquals(0, importFeed(PIZZA, SALON));
		assertEquals(2, db.nbCouponsInDb());
		assertEquals(kept.getId(), db.getAllCoupons().get(0).getId());

		// Dropping Salon Lila from the feed adds nothing and deletes its coupon, which leaves one.
		assertEquals(0, importFeed(PIZZA));
		assertEquals(1, db.nbCouponsInDb());
		assertEquals("Pizza Roma", db.getAllCoupons().get(0).getNomEnseigne());
	}

	@Test
	public void importKeepsCategoriesThatDifferOnlyInCase() throws Exception {
		// Names that differ only in case count as new: Restaurants and restaurants, plus Pizzerias
		// and pizzerias, give 2 categories and 2 sub-categories, 4 in all.
		assertEquals(2, importFeed(PIZZA, cp("cat", "restaurants", "scat", "pizzerias", "nom_ens", "Napoli")));
		assertEquals(4, db.allCategories().size() + db.allSousCategories().size());
	}

	@Test
	public void unreachableFeedIsReported() throws Exception {
		// Stopping the server makes the feed unreachable, so the update fails and stays due.
		server.stop();
		launch(SplashActivity.class);
		follow(AccueilActivity.class);

		assertEquals("Mise à jour internet non effectuée.", ShadowToast.getTextOfLatestToast());
		assertTrue(db.isUpdateToDo());
	}

	@Test
	public void offlineFirstStartSeedsFromAssetAndOpensHomeWithoutToast() throws Exception {
		goOffline();
		long start = System.currentTimeMillis();
		launch(SplashActivity.class);
		Intent home = nextStarted(AccueilActivity.class);

		// The splash screen waits at least 1200 ms before it starts home.
		assertTrue(System.currentTimeMillis() - start >= 1200);
		// With no network, the seed from the asset gives 3 coupons in 2 categories.
		assertEquals(3, db.nbCouponsInDb());
		assertEquals(2, db.nbCategoriesInDb());
		launch(AccueilActivity.class, home);
		// Offline, home shows no toast at all, neither for success nor for failure.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(2, GlobalVars.activesCategories.size());
	}

	@Test
	public void homeUpdatesOnlyWhenDueOrForced() throws Exception {
		importFeed(PIZZA);
		publish(PIZZA, SALON);

		// A plain launch right after an import runs no update, so the second published coupon is
		// not fetched and the cached lists hold only Pizza Roma.
		launch(AccueilActivity.class);
		assertEquals(1, db.nbCouponsInDb());
		assertEquals(1, GlobalVars.activesCategories.size());
		assertEquals(1, GlobalVars.activesLocatedCategories.size());
		assertEquals("Pizzerias", GlobalVars.activesLocatedSousCategories.get(0).getNom());

		// The forceUpdate extra makes home update even though no update is due.
		Intent forced = new Intent(context, AccueilActivity.class).putExtra("forceUpdate", true);
		// Clearing the cached list lets waitFor tell when the background update has rebuilt it.
		GlobalVars.activesCategories = null;
		ActivityController<AccueilActivity> controller = Robolectric.buildActivity(AccueilActivity.class, forced);
		AccueilActivity home = controller.setup().get();
		waitFor(() -> GlobalVars.activesCategories != null);
		assertEquals(2, db.nbCouponsInDb());
		assertEquals(2, GlobalVars.activesCategories.size());
		assertEquals(View.GONE, home.findViewById(R.id.progressBar1).getVisibility());
		// A forced update ends by showing an alert dialog, with the progress bar hidden.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		// Pizza Roma is now gone from the feed, yet after the resume the count stays at 2, which
		// shows that the resume ran no import.
		publish(SALON);
		GlobalVars.activesCategories = null;
		controller.pause().resume();
		waitFor(() -> GlobalVars.activesCategories != null);
		assertEquals(2, db.nbCouponsInDb());
	}

	@Test
	public void homeComesBackWhenTheUpdateFails() throws Exception {
		// With this feed, the test requires that home still ends with its buttons shown and its
		// progress bar hidden.
		publish(cp("cat", "<b>Restaurants</b>", "scat", "Pizzerias", "nom_ens", "Pizza Roma"));
		AccueilActivity home = launch(AccueilActivity.class);
		waitFor(() -> GlobalVars.activesCategories != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.boutons).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.progressBar1).getVisibility());
	}
}
