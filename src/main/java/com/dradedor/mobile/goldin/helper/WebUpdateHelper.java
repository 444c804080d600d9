/*
 * Refreshes the local coupon database from the remote XML feed: it snapshots the stored coupons
 * and the names of known categories and subcategories, streams the feed into GoldInDbHelper for
 * parsing and storage, and returns the helper's count, or -1 when any step fails.
 */
package com.dradedor.mobile.goldin.helper;

import android.content.Context;

import com.dradedor.mobile.goldin.domain.Categorie;
import com.dradedor.mobile.goldin.domain.Coupon;
import com.dradedor.mobile.goldin.domain.SousCategorie;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class WebUpdateHelper {
	GoldInDbHelper dbHelper;
	
	/**
	 * Must run before downloadText, which uses the dbHelper field set here. The insert time is
	 * recorded only when the result is not -1.
	 */
	public int internetUpdate(Context context) {
		dbHelper = new GoldInDbHelper(context);
		ArrayList<Coupon> anciensCoupons = dbHelper.getAllCoupons();
		int nbCoupUpdated = downloadText(GlobalVars.XML_FILE_URL, anciensCoupons);
		if (nbCoupUpdated != -1) {
			dbHelper.majTimeInsert();
		}
		return nbCoupUpdated;
	}

	private int downloadText(String urlStr, ArrayList<Coupon> toDelCoupons) {
		URL url;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -1;
		}
		try {
			URLConnection ucon = url.openConnection();
			InputStream inputStWeb = ucon.getInputStream();	
			HashSet<String> categories = new HashSet<String>();
			for (Categorie cat : dbHelper.allCategories()) {
				categories.add(cat.getNom());
			}
			HashSet<String> sousCategories = new HashSet<String>();
			for (SousCategorie scat : dbHelper.allSousCategories()) {
				sousCategories.add(scat.getNom());
			}
			// The finally block closes the web stream whether parsing returns or throws.
			try {
				return dbHelper.createCouponsAndCatsFromInputStream(inputStWeb,categories, sousCategories, toDelCoupons);
			} finally {
				inputStWeb.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// Reached only after a caught IOException, SAXException or ParserConfigurationException.
		return -1;
	}
}
