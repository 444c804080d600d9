/*
 * Exercises the browsing screens against one feed imported before each test. It covers the
 * category list with its counts and one-open-at-a-time toggling, a sub-category's coupon list and
 * a tap into a coupon, and the coupon detail with its dial, web, share and map actions. It also
 * checks the download and reuse of a logo image. Screens are opened through the base class
 * helpers, which check each intent the app starts.
 */
package com.dradedor.mobile.goldin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradedor.mobile.goldin.activities.AccueilActivity;
import com.dradedor.mobile.goldin.activities.ListCategoriesActivity;
import com.dradedor.mobile.goldin.activities.UneCategorieActivity;
import com.dradedor.mobile.goldin.activities.VoirBonActivity;
import com.dradedor.mobile.goldin.activities.VoirCarteActivity;
import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.v2.R;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

/** Jobs 5 to 8: the category list, a sub-category's coupons, a coupon's detail, images. */
public class BrowseTest extends AppTestCase {
	/**
	 * Must match the file path written in the image test so the served file is found; it also
	 * names the file stored on the phone.
	 */
	private static final String LOGO = "http://www.coupons-app.example/cc5/docs/Annonces/Clients/7/Logos/roma.png";

	@Before
	public void importCoupons() throws Exception {
		// Expirée ended two days ago and Future starts in two days, so only four coupons are
		// active. Restaurants counts 3 (Pizza Roma, Napoli, La Bretonne), Pizzerias 2, Crêperies 1
		// and Beauté 1. Entries without ddv are valid from yesterday for 30 days.
		importFeed(
				cp("cat", "Restaurants", "scat", "Pizzerias", "nom_ens", "Pizza Roma", "offre", "-20%",
						"cond", "Le midi", "a1", "1 rue Alsace", "tl", "05 61 00 00 01", "web", "pizzaroma.example",
						"logo", LOGO),
				cp("cat", "Restaurants", "scat", "Pizzerias", "nom_ens", "Napoli", "offre", "Dessert offert"),
				cp("cat", "Restaurants", "scat", "Pizzerias", "nom_ens", "Expirée", "ddv", day(-30), "dfv", day(-2)),
				cp("cat", "Restaurants", "scat", "Pizzerias", "nom_ens", "Future", "ddv", day(2), "dfv", day(30)),
				cp("cat", "Restaurants", "scat", "Crêperies", "nom_ens", "La Bretonne", "offre", "Cidre offert"),
				cp("cat", "Beauté", "scat", "Coiffeurs", "nom_ens", "Salon Lila", "offre", "-10 €"));
	}

	/**
	 * Goes through the home screen's list action so the intent the app builds is checked, then
	 * opens that intent.
	 */
	private ListCategoriesActivity openList() throws Exception {
		AccueilActivity home = launch(AccueilActivity.class);
		home.liste(null);
		return follow(ListCategoriesActivity.class);
	}

	/**
	 * populateItems makes the ListView create its child views; callers fetch rows again after each
	 * click because the list may have rebuilt them.
	 */
	private View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private ListView sousCategories(ListCategoriesActivity activity, int position) {
		return (ListView) row(activity.getListView(), position).findViewById(R.id.listSousCat);
	}

	@Test
	public void categoryListTogglesOneCategoryAtATimeAndOpensASubCategory() throws Exception {
		ListCategoriesActivity list = openList();
		assertEquals("Beauté (1)", ((TextView) row(list.getListView(), 0).findViewById(R.id.cat)).getText());
		assertEquals("Restaurants (3)", ((TextView) row(list.getListView(), 1).findViewById(R.id.cat)).getText());
		assertEquals(View.GONE, sousCategories(list, 1).getVisibility());

		// Opening Beauté then Restaurants must leave Beauté closed again.
		row(list.getListView(), 0).findViewById(R.id.cat).performClick();
		row(list.getListView(), 1).findViewById(R.id.cat).performClick();
		assertEquals(View.GONE, sousCategories(list, 0).getVisibility());
		ListView subs = sousCategories(list, 1);
		assertEquals(View.VISIBLE, subs.getVisibility());
		// Pizzerias and Crêperies; their order is not assumed, so the check below compares against
		// the adapter's first item.
		assertEquals(2, subs.getAdapter().getCount());

		row(subs, 0).performClick();
		Intent opened = nextStarted(UneCategorieActivity.class);
		// -1 comes back only if the extra is missing, and would then name no sub-category.
		long id = opened.getLongExtra("subCatClicked", -1);
		assertEquals(((com.dradedor.mobile.goldin.domain.SousCategorie) subs.getAdapter().getItem(0)).getNom(),
				db.getSousCategorie(id).getNom());

		// A second click on the open category closes it.
		row(list.getListView(), 1).findViewById(R.id.cat).performClick();
		assertEquals(View.GONE, sousCategories(list, 1).getVisibility());
	}

	@Test
	public void subCategoryShowsItsActiveCouponsAndOpensOne() throws Exception {
		Intent intent = new Intent(context, UneCategorieActivity.class)
				.putExtra("subCatClicked", db.getSousCategorieByName("Pizzerias").getId());
		UneCategorieActivity activity = launch(UneCategorieActivity.class, intent);
		assertEquals("Pizzerias", ((TextView) activity.findViewById(R.id.titre)).getText());
		// Two, not four: the expired and the future Pizzerias coupons are left out. The single
		// Coiffeurs coupon below reads "1 coupon" in the singular.
		assertEquals("2 coupons", ((TextView) activity.findViewById(R.id.nbCoup)).getText());
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		String enseigne = ((TextView) first.findViewById(R.id.enseigne)).getText().toString();
		// The two coupons may come in either order.
		assertTrue(enseigne.equals("Pizza Roma") || enseigne.equals("Napoli"));

		first.performClick();
		nextStarted(VoirBonActivity.class);
		assertEquals(enseigne, GlobalVars.couponToSee.getNomEnseigne());

		intent.putExtra("subCatClicked", db.getSousCategorieByName("Coiffeurs").getId());
		activity = launch(UneCategorieActivity.class, intent);
		assertEquals("1 coupon", ((TextView) activity.findViewById(R.id.nbCoup)).getText());
	}

	/**
	 * The last active coupon with that name wins; with no match, couponToSee keeps whatever it
	 * held before.
	 */
	private VoirBonActivity voirBon(String enseigne) {
		for (com.dradedor.mobile.goldin.domain.Coupon coupon : db.getActifsCoupons()) {
			if (coupon.getNomEnseigne().equals(enseigne)) {
				GlobalVars.couponToSee = coupon;
			}
		}
		return launch(VoirBonActivity.class);
	}

	@Test
	public void couponDetailShowsItsFieldsAndActs() throws Exception {
		VoirBonActivity bon = voirBon("Pizza Roma");
		assertEquals("Pizza Roma", ((TextView) bon.findViewById(R.id.tv_nomEnseigne)).getText());
		assertEquals("-20%", ((TextView) bon.findViewById(R.id.tv_offre)).getText());
		assertEquals("Le midi", ((TextView) bon.findViewById(R.id.tv_condition)).getText());
		assertTrue(((TextView) bon.findViewById(R.id.tv_validite)).getText().toString()
				.startsWith("Offre valable jusqu'au "));

		bon.findViewById(R.id.btt_tel).performClick();
		Intent call = nextStarted(Intent.ACTION_DIAL);
		// Spaces are dropped: "05 61 00 00 01" dials tel:0561000001.
		assertEquals("tel:0561000001", call.getDataString());
		bon.findViewById(R.id.btt_web).performClick();
		assertEquals("http://pizzaroma.example", nextStarted(Intent.ACTION_VIEW).getDataString());
		bon.openShare(null);
		Intent share = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Pizza Roma - -20%", share.getStringExtra(Intent.EXTRA_TEXT));
		bon.voirCarte(null);
		nextStarted(VoirCarteActivity.class);

		bon = voirBon("Napoli");
		// Napoli has no web, cond or tl entries, so those views are hidden.
		assertEquals(View.GONE, bon.findViewById(R.id.btt_web).getVisibility());
		assertEquals(View.GONE, bon.findViewById(R.id.tv_condition).getVisibility());
		assertEquals(View.GONE, bon.findViewById(R.id.btt_tel).getVisibility());
	}

	@Test
	public void imageIsDownloadedStoredThenReadFromThePhone() throws Exception {
		File logo = new File(site, "www.coupons-app.example/cc5/docs/Annonces/Clients/7/Logos/roma.png");
		logo.getParentFile().mkdirs();
		// A 5 by 3 image, so a width of 5 proves the displayed bitmap was decoded from this file.
		ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", logo);

		VoirBonActivity bon = voirBon("Pizza Roma");
		ImageView logoBon = (ImageView) bon.findViewById(R.id.logo_bon);
		File stored = new File(context.getFilesDir(), GlobalVars.nomFichierToPutOnPhone(LOGO));
		// The download runs on a background thread and posts the display back; waitFor idles the
		// main looper so that post runs.
		waitFor(() -> logoBon.getDrawable() instanceof BitmapDrawable);
		assertEquals(5, ((BitmapDrawable) logoBon.getDrawable()).getBitmap().getWidth());
		assertTrue(stored.isFile());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(logo.toPath()), Files.readAllBytes(stored.toPath())));

		// With the server gone, the logo can only come from the stored copy.
		server.stop();
		bon = voirBon("Pizza Roma");
		assertNotNull(((ImageView) bon.findViewById(R.id.logo_bon)).getDrawable());
		assertEquals(5, ((BitmapDrawable) ((ImageView) bon.findViewById(R.id.logo_bon)).getDrawable())
				.getBitmap().getWidth());
		// Pizza Roma gives no imgPromo, so that view shows the logo_git drawable.
		assertEquals(R.drawable.logo_git,
				shadowOf(((ImageView) bon.findViewById(R.id.imgPromo)).getDrawable()).getCreatedFromResId());
		assertFalse(bon.isFinishing());
	}
}
