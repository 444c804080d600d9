/*
 * Covers the home screen's newsletter prompt, the infos screen's last-update date, forced update
 * and contact link, and the options menus with the back-key confirmation. The prompt tests check
 * what reaches the server's newsletter file. They also check how many dialogs have been shown,
 * before and after relaunching the home screen.
 */
package com.dradedor.mobile.goldin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.dradedor.mobile.goldin.activities.AProximiteGMapActivity;
import com.dradedor.mobile.goldin.activities.AccueilActivity;
import com.dradedor.mobile.goldin.activities.FiltreCategoriesActivity;
import com.dradedor.mobile.goldin.activities.InfosActivity;
import com.dradedor.mobile.goldin.activities.ListCategoriesActivity;
import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.standin.SiteServer;
import com.dradedor.mobile.goldin.v2.R;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4, 13 and 14: the newsletter pop-up, infos, the menus. */
public class InfosMenusTest extends AppTestCase {

	/**
	 * Types the address into the dialog's view and clicks the button. It then idles the main
	 * looper so any follow-up dialog is shown before the latest one is returned, which may be a
	 * new prompt or the same dialog.
	 */
	private static AlertDialog answer(String email, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newsletterAsksAgainForAnInvalidAddressThenSendsAValidOneOnce() throws Exception {
		launch(AccueilActivity.class);
		// Waits until the home screen has filled activesCategories before reading the latest
		// dialog.
		waitFor(() -> GlobalVars.activesCategories != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Entrez votre email:"));

		// An invalid address brings the prompt back with a different message instead of sending.
		dialog = answer("pas-un-email", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Entrez un email valide:", shadowOf(dialog).getMessage());
		// The address is sent off the UI thread.
		ProxySelector standard = ProxySelector.getDefault();
		List<Thread> senders = new ArrayList<Thread>();
		// Every connection that consults the default ProxySelector records its thread here, while
		// select still delegates so requests keep reaching the test server.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				senders.add(Thread.currentThread());
				return standard.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				standard.connectFailed(uri, address, e);
			}
		});
		try {
			answer("a+b@x.fr", AlertDialog.BUTTON_POSITIVE);
			// Waits until the database no longer asks for the pop-up.
			waitFor(() -> !db.isPopUpToOpen(context));
		} finally {
			// Restored in finally so a failure cannot leave the recording selector in place for
			// later tests.
			ProxySelector.setDefault(standard);
		}
		assertFalse(senders.contains(Looper.getMainLooper().getThread()));
		File recorded = new File(site, SiteServer.NEWSLETTER_FILE);
		// Exactly one line, with the plus sign intact, shows the address was sent once.
		assertEquals("a+b@x.fr\n", new String(Files.readAllBytes(recorded.toPath()), "UTF-8"));

		int shown = ShadowDialog.getShownDialogs().size();
		launch(AccueilActivity.class);
		// A relaunch shows no new dialog.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void newsletterPutOffIsNotShownAgainTheSameDayNorOffline() throws Exception {
		importFeed();
		launch(AccueilActivity.class);
		// Put off with the negative button, so nothing may be sent.
		answer("", AlertDialog.BUTTON_NEGATIVE);
		int shown = ShadowDialog.getShownDialogs().size();
		launch(AccueilActivity.class);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertFalse(new File(site, SiteServer.NEWSLETTER_FILE).exists());

		// With the database gone nothing remembers the put-off, so only being offline keeps the
		// prompt away on this launch.
		context.deleteDatabase("GOLDIN_DB2");
		goOffline();
		launch(AccueilActivity.class);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void infosShowsLastUpdateAndForcesAnUpdate() throws Exception {
		// Before any import, the last-update field is empty.
		assertEquals("", ((TextView) launch(InfosActivity.class).findViewById(R.id.TextView05)).getText().toString());
		importFeed(cp("cat", "Restaurants", "scat", "Pizzerias", "nom_ens", "Pizza Roma"));
		InfosActivity infos = launch(InfosActivity.class);
		// getMajTime holds milliseconds as a string; the screen shows them in the dd/MM/yyyy à
		// HH:mm pattern.
		String expected = new SimpleDateFormat("dd/MM/yyyy à HH:mm").format(new Date(Long.valueOf(db.getMajTime())));
		assertEquals(expected, ((TextView) infos.findViewById(R.id.TextView05)).getText());

		// Published but not imported, so only the forced update started from infos can bring
		// Napoli in.
		publish(cp("cat", "Restaurants", "scat", "Pizzerias", "nom_ens", "Napoli"));
		infos.handleUpdate(null);
		assertTrue(infos.isFinishing());
		Intent home = nextStarted(AccueilActivity.class);
		assertTrue(home.getBooleanExtra("forceUpdate", false));
		launch(AccueilActivity.class, home);
		waitFor(() -> GlobalVars.activesCategories != null);
		// Napoli now comes first among the stored coupons.
		assertEquals("Napoli", db.getAllCoupons().get(0).getNomEnseigne());

		infos.contact(null);
		assertEquals("http://www.bons-plans.example/contact", nextStarted(Intent.ACTION_VIEW).getDataString());
	}

	/** The item of the screen's own options menu. */
	private static MenuItem menuItem(Activity activity, int id) {
		// A fresh menu filled by the activity's own onCreateOptionsMenu; the assertion fails
		// clearly when the item is absent, rather than failing later on a null item.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(id));
		return menu.findItem(id);
	}

	@Test
	public void menusOpenHomeOrInfosAndBackOnHomeAsksFirst() throws Exception {
		importFeed();
		AccueilActivity home = launch(AccueilActivity.class);
		assertTrue(home.onOptionsItemSelected(menuItem(home, R.id.infos)));
		nextStarted(InfosActivity.class);

		// Each of these four screens must offer both the home and the infos items.
		for (Class<? extends Activity> screen : java.util.Arrays.asList(ListCategoriesActivity.class,
				FiltreCategoriesActivity.class, AProximiteGMapActivity.class, InfosActivity.class)) {
			Activity activity = launch(screen);
			assertTrue(activity.onOptionsItemSelected(menuItem(activity, R.id.accueil)));
			nextStarted(AccueilActivity.class);
			assertTrue(activity.onOptionsItemSelected(menuItem(activity, R.id.infos)));
			nextStarted(InfosActivity.class);
		}

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Voulez vous vraiment quitter ?", shadowOf(quit).getMessage());
		// Declining closes the dialog and keeps the home screen running.
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(quit.isShowing());
		assertFalse(home.isFinishing());
	}
}
