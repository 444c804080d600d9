/*
 * Holds app-wide constants for the coupon feed location and refresh settings, static fields that
 * screens share as mutable state, and a rule that turns a server image URL into a flat local file
 * name.
 */
package com.dradedor.mobile.goldin.helper;

import com.dradedor.mobile.goldin.domain.Categorie;
import com.dradedor.mobile.goldin.domain.Coupon;
import com.dradedor.mobile.goldin.domain.SousCategorie;

import java.util.ArrayList;

public class GlobalVars {
	public static final String SITE_WEB_URL = "http://www.coupons-app.example";
	public static final String XML_FILE_URL = SITE_WEB_URL + "/cc5/coupons2.xml";

	public static final int NB_DAY_BEFORE_TO_CHECK = 1;
	public static final int GMAP_ZOOM_LEVEL_A_PROXIMITE = 13;

	public static Coupon couponToSee;
	public static ArrayList<Categorie> activesCategories;
	public static ArrayList<Categorie> activesLocatedCategories;
	public static ArrayList<SousCategorie> activesLocatedSousCategories;

	/**
	 * Strips SITE_WEB_URL plus the fixed docs folder and turns slashes into underscores, so
	 * SITE_WEB_URL + "/cc5/docs/Annonces/Clients/A/Photos/b.jpg" gives "A_Photos_b.jpg"; a URL
	 * matching none of the three folders yields null.
	 */
	public static String nomFichierToPutOnPhone(String url) {
		String res = null;
		if (url.contains("/Photos/")) {
			res = url.substring(
					GlobalVars.SITE_WEB_URL.length() + "/cc5/docs/Annonces/Clients/".length(),
					url.length()).replaceAll("/", "_");
		}

		if (url.contains("/Logos/")) {
			res = url.substring(
					GlobalVars.SITE_WEB_URL.length() + "/cc5/docs/Annonces/Clients/".length(),
					url.length()).replaceAll("/", "_");
		}

		if (url.contains("/Stamps/")) {
			res = url.substring(
					GlobalVars.SITE_WEB_URL.length() + "/cc5/docs/Stamps/".length(),
					url.length()).replaceAll("/", "_");
		}
		return res;
	}
}
