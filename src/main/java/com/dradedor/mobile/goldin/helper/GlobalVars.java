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

	public static String nomFichierToPutOnPhone(String dernierImagePhoto) {
		String res = null;
		if (dernierImagePhoto.contains("/Photos/")) {
			res = dernierImagePhoto.substring(
					GlobalVars.SITE_WEB_URL.length() + "/cc5/docs/Annonces/Clients/".length(),
					dernierImagePhoto.length()).replaceAll("/", "_");
		}

		if (dernierImagePhoto.contains("/Logos/")) {
			res = dernierImagePhoto.substring(
					GlobalVars.SITE_WEB_URL.length() + "/cc5/docs/Annonces/Clients/".length(),
					dernierImagePhoto.length()).replaceAll("/", "_");
		}

		if (dernierImagePhoto.contains("/Stamps/")) {
			res = dernierImagePhoto.substring(
					GlobalVars.SITE_WEB_URL.length() + "/cc5/docs/Stamps/".length(),
					dernierImagePhoto.length()).replaceAll("/", "_");
		}
		return res;
	}
}
