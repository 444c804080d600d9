/*
 * Drives the map screens under Robolectric, with four coupons imported and home launched before
 * each test. Each test moves between screens as a user would: it calls a handler or clicks a view
 * on one activity, takes the intent that call started with nextStarted or follow, and builds the
 * next activity from it. Markers are read as rows of the map fragment's view, and a click on a row
 * acts as a tap on that marker. After the filter screen changes the database, a pause and resume
 * of the nearby map makes it redraw.
 */
package com.dradedor.mobile.goldin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradedor.mobile.goldin.activities.AProximiteGMapActivity;
import com.dradedor.mobile.goldin.activities.AccueilActivity;
import com.dradedor.mobile.goldin.activities.FiltreCategoriesActivity;
import com.dradedor.mobile.goldin.activities.ShowCouponsCarteActivity;
import com.dradedor.mobile.goldin.activities.VoirBonActivity;
import com.dradedor.mobile.goldin.activities.VoirCarteActivity;
import com.dradedor.mobile.goldin.domain.Coupon;
import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.v2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 12: the nearby map, a merchant's coupons, a coupon's map, the filter. */
public class MapsTest extends AppTestCase {

	@Before
	public void importCoupons() throws Exception {
		// Both Pizza Roma coupons share one point, and Salon Lila has no lat or lng, so the four
		// coupons give two located merchants, Pizza Roma and La Bretonne; the counts of 2 and 1
		// below come from this.
		importFeed(
				cp("cat", "Restaurants", "scat", "Pizzerias", "nom_ens", "Pizza Roma", "offre", "-20%",
						"lat", "43.61", "lng", "1.45"),
				cp("cat", "Restaurants", "scat", "Pizzerias", "nom_ens", "Pizza Roma", "offre", "Dessert offert",
						"lat", "43.61", "lng", "1.45"),
				cp("cat", "Restaurants", "scat", "Crêperies", "nom_ens", "La Bretonne", "offre", "Cidre offert",
						"lat", "43.6043", "lng", "1.4433"),
				cp("cat", "Beauté", "scat", "Coiffeurs", "nom_ens", "Salon Lila", "offre", "-10 €"));
		home = launch(AccueilActivity.class);
	}

	private AccueilActivity home;

	/** The stand-in map's marker rows, after its camera line. */
	private static List<TextView> markers(Activity activity) {
		// The fragment's view sits in the frame that holds the fragment's id.
		ViewGroup map = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0);
		List<TextView> res = new ArrayList<TextView>();
		// Index 0 is the camera row, so counting starts at 1; a map that holds only the camera row
		// gives an empty list.
		for (int i = 1; i < map.getChildCount(); i++) {
			res.add((TextView) map.getChildAt(i));
		}
		return res;
	}

	private ActivityController<AProximiteGMapActivity> openMap() throws Exception {
		// The null argument takes the place of the clicked button; the map intent that this starts
		// is then built into a fully set-up activity.
		home.aproximite(null);
		return Robolectric.buildActivity(AProximiteGMapActivity.class, nextStarted(AProximiteGMapActivity.class))
				.setup();
	}

	@Test
	public void nearbyMapShowsLocatedMerchantsAndOpensTheirCoupons() throws Exception {
		AProximiteGMapActivity map = openMap().get();
		// There are two merchants because the two Pizza Roma coupons share a marker and Salon Lila
		// has no coordinates.
		assertEquals("2 commerçants affichés.", ShadowToast.getTextOfLatestToast());
		List<TextView> markers = markers(map);
		assertEquals(2, markers.size());
		// The test does not fix marker order, so it picks the Pizza Roma row by its text.
		TextView pizza = markers.get(0).getText().equals("Pizza Roma") ? markers.get(0) : markers.get(1);

		pizza.performClick();
		Intent intent = nextStarted(ShowCouponsCarteActivity.class);
		assertEquals("Pizza Roma", intent.getStringExtra("comercant"));
		ShowCouponsCarteActivity coupons = launch(ShowCouponsCarteActivity.class, intent);
		assertEquals("Pizza Roma", ((TextView) coupons.findViewById(R.id.titre)).getText());
		LinearLayout tout = (LinearLayout) coupons.findViewById(R.id.tout);
		assertEquals(2, tout.getChildCount());
		// The second text line of the row is taken as the coupon's offer, so the test can check
		// that the click opens that same coupon.
		String offre = ((TextView) tout.getChildAt(1)).getText().toString().split("\n")[1];

		// The chosen coupon reaches VoirBonActivity through GlobalVars.couponToSee, so the test
		// checks that field instead of the intent.
		tout.getChildAt(1).performClick();
		nextStarted(VoirBonActivity.class);
		assertEquals(offre, GlobalVars.couponToSee.getOffre());
		coupons.findViewById(R.id.retour).performClick();
		assertTrue(coupons.isFinishing());
	}

	@Test
	public void couponMapCentresOnTheCouponWithOneMarker() throws Exception {
		// The coupon map reads its coupon from GlobalVars.couponToSee, so the field must be set
		// before the launch.
		for (Coupon coupon : db.getActifsCoupons()) {
			if (coupon.getNomEnseigne().equals("La Bretonne")) {
				GlobalVars.couponToSee = coupon;
			}
		}
		VoirCarteActivity carte = launch(VoirCarteActivity.class);
		assertEquals("La Bretonne", ((TextView) carte.findViewById(R.id.titre)).getText());
		assertEquals("Cidre offert", ((TextView) carte.findViewById(R.id.soustitre)).getText());
		assertEquals(1, markers(carte).size());
		assertEquals("La Bretonne", markers(carte).get(0).getText());
		ViewGroup map = (ViewGroup) ((ViewGroup) carte.findViewById(R.id.map)).getChildAt(0);
		String camera = ((TextView) map.getChildAt(0)).getText().toString();
		// The expected text widens each coordinate from float to double, matching the precision
		// the coordinates have when they reach the map; the result shows the float's rounding
		// rather than 43.6043. The zoom 14 prints as 14.0 because the zoom is a float.
		assertEquals("Centre : " + (double) 43.6043f + ", " + (double) 1.4433f + " - zoom 14.0", camera);
	}

	private View sousCategorie(FiltreCategoriesActivity filtre, String nom) {
		// populateItems makes Robolectric build the list's row views, which a ListView would
		// otherwise build only during layout.
		shadowOf(filtre.getListView()).populateItems();
		// The search covers only the first category row, which is enough because the filter lists
		// a single category here.
		ListView subs = (ListView) filtre.getListView().getChildAt(0).findViewById(R.id.listSousCat);
		shadowOf(subs).populateItems();
		for (int i = 0; i < subs.getChildCount(); i++) {
			if (((TextView) subs.getChildAt(i).findViewById(R.id.cat)).getText().equals(nom)) {
				return subs.getChildAt(i);
			}
		}
		// When no row has that name the method returns null, and the caller's findViewById then
		// throws.
		return null;
	}

	@Test
	public void filterExcludesSubCategoriesAndTheMapFollows() throws Exception {
		ActivityController<AProximiteGMapActivity> map = openMap();
		map.get().filtre(null);
		FiltreCategoriesActivity filtre = follow(FiltreCategoriesActivity.class);
		// Restaurants is the only category listed, because Beauté's one coupon has no coordinates.
		assertEquals(1, filtre.getListAdapter().getCount());
		View pizzerias = sousCategorie(filtre, "Pizzerias");
		// Sub-categories start checked, which means not excluded.
		assertTrue(((CheckBox) pizzerias.findViewById(R.id.checkBox_scat)).isChecked());

		pizzerias.performClick();
		assertFalse(((CheckBox) sousCategorie(filtre, "Pizzerias").findViewById(R.id.checkBox_scat)).isChecked());
		// The click is saved at once: Pizzerias is now stored with exclu set to 1.
		assertEquals("Pizzerias", db.getAllSousCategorieByExclu(1).get(0).getNom());
		filtre.findViewById(R.id.voirCarte).performClick();
		assertTrue(filtre.isFinishing());
		// Pausing and resuming the map repeats a return from the filter screen, and the map then
		// shows only La Bretonne.
		map.pause().resume();
		assertEquals("1 commerçant affiché.", ShadowToast.getTextOfLatestToast());
		assertEquals("La Bretonne", markers(map.get()).get(0).getText());

		// The filter activity can still be used after finishing, because Robolectric does not
		// destroy it on finish. selectRien excludes every sub-category, which leaves the map with
		// no markers.
		filtre.selectRien(null);
		assertFalse(((CheckBox) sousCategorie(filtre, "Crêperies").findViewById(R.id.checkBox_scat)).isChecked());
		map.pause().resume();
		assertEquals(0, markers(map.get()).size());

		// selectTout clears every exclusion, so both merchants come back.
		filtre.selectTout(null);
		assertTrue(((CheckBox) sousCategorie(filtre, "Pizzerias").findViewById(R.id.checkBox_scat)).isChecked());
		map.pause().resume();
		assertEquals("2 commerçants affichés.", ShadowToast.getTextOfLatestToast());
	}
}
