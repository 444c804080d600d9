/*
 * Keeps the coupon app's local SQLite store and fills it from coupon XML. Categories,
 * subcategories, coupons, refresh times and popup decisions each have their own table. An import
 * parses cp elements and inserts categories and subcategories as new names appear. It then matches
 * parsed coupons against those already stored, deletes stored coupons missing from the file and
 * inserts the new ones. Dates are stored as epoch-millisecond strings, and a coupon counts as
 * active when debutValid <= now <= finValid. Coupons point to their category and subcategory by
 * name, so the category queries join on names rather than ids.
 */
package com.dradedor.mobile.goldin.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dradedor.mobile.goldin.domain.Categorie;
import com.dradedor.mobile.goldin.domain.Coupon;
import com.dradedor.mobile.goldin.domain.SousCategorie;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extending SQLiteOpenHelper makes the framework call onCreate when the database file is new and
 * onUpgrade when DATABASE_VERSION differs from the stored version. Most methods here fetch a
 * handle, do one query or insert, and close it before returning, so calls run one after another.
 */
public class GoldInDbHelper extends SQLiteOpenHelper {

	// database configuration
	private static final String DATABASE_NAME = "GOLDIN_DB2";
	/**
	 * Changing this number makes the framework call onUpgrade on existing installs. Here that
	 * drops and recreates every table, losing stored coupons, refresh times and popup state.
	 */
	private static final int DATABASE_VERSION = 1000;

	// tables name
	private static final String CATEGORIE_TABLE = "CATEGORIE";
	private static final String SOUSCATEGORIE_TABLE = "SOUSCATEGORIE";
	private static final String COUPON_TABLE = "COUPON";
	/**
	 * MAJTIME gets one row per refresh and NEWSPOP one row per popup decision. Rows in both tables
	 * are only ever inserted, and readers pick the relevant one by sorting.
	 */
	private static final String MAJTIME_TABLE = "MAJTIME";
	private static final String NEWSPOP_TABLE = "NEWSPOP";

	// columns name
	// used for every table
	private static final String KEY_ROWID = "_id";
	// used for CATEGORIE and SOUSCATEGORIE
	private static final String KEY_NOM = "nom";
	// used for COUPON
	private static final String KEY_CATEGORIE = "categorie";
	/**
	 * The coupon's category and subcategory columns receive the name strings from Coupon, not ids.
	 * The join queries compare them with the nom column of CATEGORIE or SOUSCATEGORIE.
	 */
	private static final String KEY_SOUSCATEGORIE = "sousCategorie";
	private static final String KEY_IMGPROMO = "imgPromo";
	private static final String KEY_NOMENSEIGNE = "nomEnseigne";
	private static final String KEY_OFFRE = "offre";
	private static final String KEY_CONDITION = "condition";
	private static final String KEY_LOGO = "logo";
	private static final String KEY_IMGFOND = "imgFond";
	private static final String KEY_ADRESSE1 = "adresse1";
	private static final String KEY_TELEPHONE = "telephone";
	private static final String KEY_MAIL = "mail";
	private static final String KEY_WEB = "web";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	/**
	 * Validity bounds hold digit strings from dbDateFromCalendar. A column declared DATE gets
	 * NUMERIC affinity in SQLite, so these strings are stored as integers. They then compare
	 * numerically with the millisecond literal the active filters build.
	 */
	private static final String KEY_DEBUTVALID = "debutValid";
	private static final String KEY_FINVALID = "finValid";
	// used for MAJTIME
	private static final String KEY_MAJ = "maj";
	// used for NEWSPOP
	private static final String KEY_LASTPOP = "lastPop";
	/**
	 * Set to 1 by emailDone and to 0 by updatePopUpDateInDb; isPopUpToOpen sorts on it before
	 * lastPop.
	 */
	private static final String KEY_DONE = "done";
	// used for SOUSCATEGORIE
	private static final String KEY_IDCAT = "idCat";
	/**
	 * Stored as 0 or 1 through booleanToInt; subcategories created by the import always start at
	 * 0.
	 */
	private static final String KEY_ISEXCLU = "isExclu";

	// table create TEXT and columns name
	// MAJTIME
	private static final String MAJTIME_CREATE = "create table "
			+ MAJTIME_TABLE + "(" + KEY_ROWID
			+ " INTEGER primary key autoincrement, " + KEY_MAJ
			+ " Date not null);";

	// NEWSPOP

	private static final String NEWSPOP_CREATE = "create table "
			+ NEWSPOP_TABLE + "(" + KEY_ROWID
			+ " INTEGER primary key autoincrement, " + KEY_LASTPOP
			+ " Date not null, " + KEY_DONE + " INTEGER not null);";

	// CATEGORIE
	private static final String CATEGORIE_CREATE = "create table "
			+ CATEGORIE_TABLE + "(" + KEY_ROWID
			+ " INTEGER primary key autoincrement, " + KEY_NOM
			+ " TEXT not null);";

	// SOUSCATEGORIE
	private static final String SOUSCATEGORIE_CREATE = "create table "
			+ SOUSCATEGORIE_TABLE + "(" + KEY_ROWID
			+ " INTEGER primary key autoincrement, " + KEY_NOM
			+ " TEXT not null, " + KEY_IDCAT + " INTEGER, " + KEY_ISEXCLU
			+ " INTEGER);";

	// COUPON
	private static final String COUPON_CREATE = "create table "
			+ COUPON_TABLE + "("
			+ KEY_ROWID
			+ " INTEGER primary key autoincrement, "
			+ KEY_CATEGORIE + " INTEGER not null, " + KEY_SOUSCATEGORIE
			+ " INTEGER not null, " + KEY_IMGPROMO + " TEXT not null, "
			+ KEY_NOMENSEIGNE + " TEXT not null, " + KEY_OFFRE + " TEXT, "
			+ KEY_CONDITION + " TEXT, " + KEY_LOGO + " TEXT not null, "
			+ KEY_IMGFOND + " TEXT, " + KEY_ADRESSE1 + " TEXT not null, "
			+ KEY_TELEPHONE + " TEXT not null, " + KEY_MAIL + " TEXT, "
			+ KEY_WEB + " TEXT, " + KEY_LATITUDE + " FLOAT, "
			+ KEY_LONGITUDE + " FLOAT, " + KEY_DEBUTVALID + " DATE not null, "
			+ KEY_FINVALID + " DATE not null);";

	/**
	 * Cursor readers below fetch columns by position, so the order of these arrays must match
	 * their indexes. For example, COUPON_CHAMPS index 13 is latitude, 15 is debutValid and 16 is
	 * finValid.
	 */
	private static final String[] CATEGORIE_CHAMPS = { KEY_ROWID, KEY_NOM };
	private static final String[] SOUSCATEGORIE_CHAMPS = { KEY_ROWID, KEY_NOM,
			KEY_IDCAT, KEY_ISEXCLU };
	private static final String[] COUPON_CHAMPS = {
			KEY_ROWID,
			KEY_CATEGORIE,
			KEY_SOUSCATEGORIE,
			KEY_IMGPROMO,
			KEY_NOMENSEIGNE,
			KEY_OFFRE,
			KEY_CONDITION,
			KEY_LOGO,
			KEY_IMGFOND,
			KEY_ADRESSE1,
			KEY_TELEPHONE,
			KEY_MAIL,
			KEY_WEB,
			KEY_LATITUDE,
			KEY_LONGITUDE,
			KEY_DEBUTVALID,
			KEY_FINVALID };
	/**
	 * Index 1 is the maj timestamp read by isUpdateToDo and getMajTime.
	 */
	private static final String[] MAJTIME_CHAMPS = { KEY_ROWID, KEY_MAJ };
	/**
	 * Index 1 is lastPop and index 2 is done, as isPopUpToOpen reads them.
	 */
	private static final String[] NEWSPOP_CHAMPS = { KEY_ROWID, KEY_LASTPOP,
			KEY_DONE };

	/**
	 * Asset that rempliDbFromFichierInitial feeds through the same XML import used for later
	 * updates.
	 */
	private static final String NOM_FICHIER_COUPON_INITIAL = "coupons_initial.xml";

	// data base handling
	public GoldInDbHelper(Context context) {
		// No cursor factory is given, so default cursors are used; the database file is opened or
		// created on the first getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Any nonzero stored value reads as true, so both 1 and 2 mean excluded.
	 */
	private boolean intToBoolean(int anInt) {
		return (anInt != 0);
	}

	private int booleanToInt(boolean aBool) {
		return aBool ? 1 : 0;
	}

	/**
	 * Inverse of dbDateFromCalendar: the stored string is read as milliseconds since the epoch, so
	 * "0" gives the epoch instant in the default time zone. A null or non-numeric string makes
	 * Long.valueOf throw NumberFormatException.
	 */
	private static Calendar calendarFromDbDate(String aDate) {
		Calendar res = Calendar.getInstance();
		res.setTimeInMillis(Long.valueOf(aDate));
		return res;
	}

	/**
	 * Reads the yyyy-MM-dd values of the coupon XML and returns the formatter's own calendar,
	 * which holds the parsed day at midnight in the default time zone. A new formatter is built on
	 * each call, so two returned calendars are never the same object.
	 */
	private static Calendar calendarFromXmlString(String aDate) {
		Calendar res;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			sdf.parse(aDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		res = sdf.getCalendar();

		return res;
	}

	/**
	 * Concatenating with an empty string gives the decimal millisecond count, the form every date
	 * column here stores and every date filter compares against.
	 */
	private static String dbDateFromCalendar(Calendar aDate) {
		return "" + aDate.getTimeInMillis();
	}

	// toutes les catégories des coupons actifs

	public ArrayList<Categorie> allActivesCategories() {
		// Implicit join of CATEGORIE and COUPON where the coupon's category name equals the
		// category nom, limited to coupons active now. The third selected column is count(*) for
		// each group and becomes the category's nbCoupons.
		SQLiteDatabase sqlDb = getReadableDatabase();
		String[] CATEGORIE_CHAMPS_CAT = { "cat." + KEY_ROWID,
				"cat." + KEY_NOM, "count(*)" };
		// One timestamp serves both bounds, so a coupon whose debutValid or finValid equals this
		// exact millisecond still counts as active.
		String wherePart2 = "" + System.currentTimeMillis();
		String wherePart1 = "coup." + KEY_CATEGORIE + "=cat." + KEY_NOM;
		String wherePart3 = "coup." + KEY_DEBUTVALID + " <= "
				+ wherePart2 + " and coup." + KEY_FINVALID
				+ " >= " + wherePart2;
		String where = wherePart1 + " and " + wherePart3;

		Cursor c = sqlDb.query(CATEGORIE_TABLE + " cat, " + COUPON_TABLE + " coup",
				CATEGORIE_CHAMPS_CAT, where, null, CATEGORIE_TABLE, null,
				KEY_NOM + " asc");
		// getCount gives the total up front, and the loop moves the cursor once per row. When the
		// result is empty, moveToFirst just returns false and the loop body never runs.
		int numRows = c.getCount();
		ArrayList<Categorie> res = new ArrayList<Categorie>();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			Categorie cat = new Categorie();
			cat.setId(c.getLong(0));
			cat.setNom(c.getString(1));
			cat.setNbCoupons(c.getInt(2));

			res.add(cat);
			c.moveToNext();
		}
		c.close();
		sqlDb.close();

		return res;
	}
	
	/**
	 * Every category sorted by name, whether or not it has active coupons; nbCoupons is left
	 * unset.
	 */
	public ArrayList<Categorie> allCategories() {
		SQLiteDatabase sqlDb = getReadableDatabase();
		String[] CATEGORIE_CHAMPS_CAT = { "cat." + KEY_ROWID,
				"cat." + KEY_NOM };
		String where = null;

		Cursor c = sqlDb.query(CATEGORIE_TABLE + " cat", CATEGORIE_CHAMPS_CAT, where,
				null, null, null, KEY_NOM + " asc");
		int numRows = c.getCount();
		ArrayList<Categorie> res = new ArrayList<Categorie>();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			Categorie cat = new Categorie();
			cat.setId(c.getLong(0));
			cat.setNom(c.getString(1));

			res.add(cat);
			c.moveToNext();
		}
		c.close();
		sqlDb.close();

		return res;
	}


	/**
	 * Every subcategory sorted by name, with its parent id and its exclusion flag decoded from 0
	 * or 1.
	 */
	public ArrayList<SousCategorie> allSousCategories() {
		SQLiteDatabase sqlDb = getReadableDatabase();
		String[] SOUSCATEGORIE_CHAMPS_CAT = { "scat."
				+ KEY_ROWID, "scat." + KEY_NOM,
				"scat." + KEY_IDCAT, "scat."
						+ KEY_ISEXCLU };
		String where = null;

		Cursor c = sqlDb.query(SOUSCATEGORIE_TABLE + " scat", SOUSCATEGORIE_CHAMPS_CAT,
				where, null, null, null, KEY_NOM + " asc");
		int numRows = c.getCount();
		ArrayList<SousCategorie> res = new ArrayList<SousCategorie>();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			SousCategorie scat = new SousCategorie();
			scat.setId(c.getLong(0));
			scat.setNom(c.getString(1));
			scat.setIdCategorie(c.getLong(2));
			scat.setExclu(intToBoolean(c.getInt(3)));

			res.add(scat);
			c.moveToNext();
		}
		c.close();
		sqlDb.close();

		return res;
	}
	
	/**
	 * Returns the new row id, or -1 when SQLite's insert fails instead of throwing. The import
	 * then uses that value as the parent id of a new subcategory.
	 */
	private long createCategorie(String nom) {
		SQLiteDatabase sqlDb = getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NOM, nom);
		long id = sqlDb.insert(CATEGORIE_TABLE, null, initialValues);
		sqlDb.close();
		return id;
	}
	
	/**
	 * The subcategory is tied to its category only through the idCat value given here.
	 */
	private void createSousCategorie(String nom, Long idCat, int isExclu) {
		SQLiteDatabase sqlDb = getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NOM, nom);
		initialValues.put(KEY_IDCAT, idCat);
		initialValues.put(KEY_ISEXCLU, isExclu);
		sqlDb.insert(SOUSCATEGORIE_TABLE, null, initialValues);
		sqlDb.close();
	}

	/**
	 * Linear scan with equals, so names match case-sensitively. The import checks this in-memory
	 * list first, so a name already seen in the current file skips the database lookup.
	 */
	private boolean doesCatExist(ArrayList<String> listCat, String nom) {
		// on check si la catégorie fait partie de la liste
		boolean res = false;

		for (int i = 0; i < listCat.size(); i++) {
			if (listCat.get(i).equals(nom)) {
				res = true;
				break;
			}
		}

		return res;
	}
	
	/**
	 * Same check as doesCatExist, applied to subcategory names gathered during one import.
	 */
	private boolean doesSousCatExist(ArrayList<String> listSousCat, String nom) {
		// on check si la sous catégorie fait partie de la liste
		boolean res = false;

		for (int i = 0; i < listSousCat.size(); i++) {
			if (listSousCat.get(i).equals(nom)) {
				res = true;
				break;
			}
		}

		return res;
	}

	
	/**
	 * Imports coupons from an XML stream and reconciles them with existingCoupons, which must
	 * carry database ids and is modified in place. Categories and subcategories are inserted as
	 * they are met. Each parsed coupon goes into keep or create depending on whether the existing
	 * list contains an equal coupon. Then the stored coupons absent from the file are deleted and
	 * the new ones inserted. Returns how many coupons were inserted. A parse failure throws before
	 * any database change.
	 */
	public int createCouponsAndCatsFromInputStream(InputStream inputStreamCoup,
			HashSet<String> categoriesExistantes, HashSet<String> sousCategoriesExistantes,
			ArrayList<Coupon> existingCoupons) throws SAXException,
			IOException, ParserConfigurationException {
		ArrayList<String> categoriesToCreate = new ArrayList<String>();
		ArrayList<String> sousCategoriesToCreate = new ArrayList<String>();
		HashSet<Coupon> couponsToCreate = new HashSet<Coupon>();
		HashSet<Coupon> couponsToKeep = new HashSet<Coupon>();

		// 1. Parsing du fichier xml des coupons

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// pas d'entités externes dans le XML des coupons
		try {
			// Turning off external general and parameter entities stops the parser from loading
			// files or URLs named inside the XML. A parser that lacks these features throws
			// ParserConfigurationException, which is ignored so parsing still goes ahead.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException pce) {
			// parseur sans support de ces options
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document dom = builder.parse(inputStreamCoup);

		// Each cp element is one coupon. Its fields are child elements read through getThis, so a
		// missing child gives an empty string.
		NodeList coups = dom.getElementsByTagName("cp");

		for (int i = 0; i < coups.getLength(); i++) {
			try {
				Element elemCoupon = (Element) coups.item(i);

				// catégorie et sous catégorie
				String categorieFromXml = getThis(elemCoupon, "cat");
				// The subcategory is handled only after its category id is known, so a new one is
				// inserted under that parent. A subcategory already stored keeps its old parent
				// even if this file lists it under another category.
				String sousCategorieFromXml = getThis(elemCoupon, "scat");
				
				Long idCategorie;
				// 1. Categorie :
				// -> ni dans la liste des categories à créer, ni en base
				//    -> créer la categorie
				// -> sinon on reprend son id en base
				
				if (!(doesCatExist(categoriesToCreate, categorieFromXml))
						&& (getCategorieByName(categorieFromXml) == null)) {
					// The name is recorded before the insert, so later cp elements with the same
					// category fall into the else branch and read the id back from the database.
					categoriesToCreate.add(categorieFromXml);
					idCategorie = createCategorie(categorieFromXml);
					// 2. Sous Catégorie : 					
					// 		Si la sous categorie n'est pas dans la liste des sous cat à créer
					//      ET elle n'existait pas en base de données alors on créée
					if (!(doesSousCatExist(sousCategoriesToCreate, sousCategorieFromXml))
							&& (getSousCategorieByName(sousCategorieFromXml) == null)) {
						sousCategoriesToCreate.add(sousCategorieFromXml);			
						createSousCategorie(sousCategorieFromXml, idCategorie, 0);
					}
				}	else {
					// Reached when the category was already stored or was created earlier in this
					// import. For example, with two cp elements in category A, the first inserts A
					// and the second arrives here and reads A's id.
					idCategorie = getCategorieByName(categorieFromXml).getId();
					// 2. Sous Catégorie : 					
					// 		Si la sous categorie n'est pas dans la liste des sous cat à créer
					//      ET elle n'existait pas en base de données alors on créée
					if (!(doesSousCatExist(sousCategoriesToCreate, sousCategorieFromXml))
							&& (getSousCategorieByName(sousCategorieFromXml) == null)) {
						sousCategoriesToCreate.add(sousCategorieFromXml);			
						createSousCategorie(sousCategorieFromXml, idCategorie, 0);
					}
				}
				

				String imgPromo = getThis(elemCoupon, "imgpromo");
				String nomEnseigne = getThis(elemCoupon, "nom_ens");
				String offre = getThis(elemCoupon, "offre");
				String condition = getThis(elemCoupon, "cond");
				String logo = getThis(elemCoupon, "logo");
				String imgFond = getThis(elemCoupon, "imgfond");
				String adresse1 = getThis(elemCoupon, "a1");
				String telephone = getThis(elemCoupon, "tl");
				String mail = getThis(elemCoupon, "mail");
				String web = getThis(elemCoupon, "web");
				String debutValidString = getThis(elemCoupon, "ddv");
				Calendar debutValid = calendarFromXmlString(debutValidString);
				String finValidString = getThis(elemCoupon, "dfv");
				Calendar finValid = calendarFromXmlString(finValidString);
				// Missing or empty coordinates default to 0, which the located queries treat as
				// having no position. A non-numeric lat or lng throws NumberFormatException and
				// the coupon is skipped. Category and subcategory rows inserted for it earlier in
				// this iteration stay in place.
				Float latitude = Float.valueOf("0");
				String lat = getThis(elemCoupon, "lat");
				if ((lat != null)
						&& (!(lat.equals("")))) {
					latitude = Float.valueOf(lat);
				}
				Float longitude = Float.valueOf("0");
				String lng = getThis(elemCoupon, "lng");
				if ((lng != null)
						&& (!(lng.equals("")))) {
					longitude = Float.valueOf(lng);
				}
				Coupon couponXml = new Coupon(categorieFromXml, sousCategorieFromXml, imgPromo, nomEnseigne,
						offre, condition, logo, imgFond, adresse1, telephone,
						mail, web, latitude, longitude, debutValid, finValid);

				// si coupon pas deja présent : on l'ajoute à la liste à créer
				// sinon on le garde
				if (existingCoupons.contains(couponXml)) {
					couponsToKeep.add(couponXml);
				} else {
					couponsToCreate.add(couponXml);
				}

			} catch (NumberFormatException nfe) {
				// on passe au suivant, sans le compter
			}
		}

		// 2. maintenant les opérations sur la base
		// supprimer les coupons qui ne sont pas dans le fichier coupons
		existingCoupons.removeAll(couponsToKeep);
		// After removeAll, existingCoupons holds only the stored coupons not found in the file,
		// and those are deleted by id. For example, stored {X, Y} and file {Y, Z} give keep {Y},
		// delete {X}, create {Z}, and a return value of 1.
		deleteThisCoupons(existingCoupons);

		// sauver les coupons en base
		for (Coupon cp : couponsToCreate) {
			// Each insert opens and closes its own handle with no surrounding transaction, so
			// coupons saved before a failure stay saved.
			saveCoupon(cp);
		}

		return couponsToCreate.size();
	}

	/**
	 * Builds one DELETE whose IN list is seeded with 0. An empty list gives "in (0)", which
	 * matches no row because autoincrement ids start at 1. Ids 5 and 7 give "in (0,5,7)".
	 */
	public void deleteThisCoupons(ArrayList<Coupon> anciensCoupons) {
		String strId = "0";

		for (Coupon coup : anciensCoupons) {
			strId += "," + coup.getId();
		}

		SQLiteDatabase myDB = this.getWritableDatabase();
		String strQuery = "delete from " + COUPON_TABLE + " where " + KEY_ROWID
				+ " in (" + strId + ")";
		Log.w("GoldIn", strQuery);
		myDB.execSQL(strQuery);
	}

	/**
	 * Active coupons ordered by end of validity, latest first, mapped to Coupon by COUPON_CHAMPS
	 * position. Dates are rebuilt through calendarFromDbDate.
	 */
	public ArrayList<Coupon> getActifsCoupons() {
		SQLiteDatabase sqlDb = getReadableDatabase();
		String now = "" + System.currentTimeMillis();
		String where = KEY_DEBUTVALID + " <= " + now
				+ " and " + KEY_FINVALID + " >= " + now;
		Cursor c = sqlDb.query(COUPON_TABLE, COUPON_CHAMPS, where, null, null,
				null, KEY_FINVALID + " desc");
		int numRows = c.getCount();
		ArrayList<Coupon> res = new ArrayList<Coupon>();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			try {
				Coupon coup = new Coupon();
				coup.setId(c.getLong(0));
				coup.setCategorie(c.getString(1));
				coup.setSousCategorie(c.getString(2));
				coup.setImgPromo(c.getString(3));
				coup.setNomEnseigne(c.getString(4));
				coup.setOffre(c.getString(5));
				coup.setCondition(c.getString(6));
				coup.setLogo(c.getString(7));
				coup.setImgFond(c.getString(8));
				coup.setAdresse1(c.getString(9));
				coup.setTelephone(c.getString(10));
				coup.setMail(c.getString(11));
				coup.setWeb(c.getString(12));
				coup.setLatitude(c.getFloat(13));
				coup.setLongitude(c.getFloat(14));
				coup.setDebutValid(calendarFromDbDate(c.getString(15)));
				coup.setFinValid(calendarFromDbDate(c.getString(16)));
				c.moveToNext();

				res.add(coup);
			} catch (Exception e) {
				// ne rien faire, crash silencieux
			}

		}
		c.close();
		sqlDb.close();

		return res;
	}

	/**
	 * Every coupon regardless of dates, including its id, which is the form deleteThisCoupons
	 * needs.
	 */
	public ArrayList<Coupon> getAllCoupons() {
		SQLiteDatabase sqlDb = getReadableDatabase();
		String where = null;
		Cursor c = sqlDb.query(COUPON_TABLE, COUPON_CHAMPS, where, null, null,
				null, KEY_FINVALID + " desc");
		int numRows = c.getCount();
		ArrayList<Coupon> res = new ArrayList<Coupon>();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			Coupon coup = new Coupon();
			coup.setId(c.getLong(0));
			coup.setCategorie(c.getString(1));
			coup.setSousCategorie(c.getString(2));
			coup.setImgPromo(c.getString(3));
			coup.setNomEnseigne(c.getString(4));
			coup.setOffre(c.getString(5));
			coup.setCondition(c.getString(6));
			coup.setLogo(c.getString(7));
			coup.setImgFond(c.getString(8));
			coup.setAdresse1(c.getString(9));
			coup.setTelephone(c.getString(10));
			coup.setMail(c.getString(11));
			coup.setWeb(c.getString(12));
			coup.setLatitude(c.getFloat(13));
			coup.setLongitude(c.getFloat(14));
			coup.setDebutValid(calendarFromDbDate(c.getString(15)));
			coup.setFinValid(calendarFromDbDate(c.getString(16)));
			c.moveToNext();

			res.add(coup);
		}
		c.close();
		sqlDb.close();

		return res;
	}

	/**
	 * Only the ids, in the same finValid-descending order that getAllCoupons uses.
	 */
	public ArrayList<Long> getAllCouponsIds() {
		SQLiteDatabase sqlDb = getReadableDatabase();
		String where = null;
		String[] columns = { KEY_ROWID };
		Cursor c = sqlDb.query(COUPON_TABLE, columns, where, null, null, null,
				KEY_FINVALID + " desc");
		int numRows = c.getCount();
		ArrayList<Long> res = new ArrayList<Long>();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			res.add(c.getLong(0));
			c.moveToNext();
		}
		c.close();
		sqlDb.close();

		return res;
	}

	/**
	 * Returns null when no row has that id. The id is concatenated into the WHERE clause, so a
	 * null catId becomes "_id=null", which matches nothing.
	 */
	public Categorie getCategorie(Long catId) {
		Categorie row = new Categorie();
		SQLiteDatabase sqlDb = getReadableDatabase();
		String where = KEY_ROWID + "=" + catId;
		Cursor c = sqlDb.query(CATEGORIE_TABLE, CATEGORIE_CHAMPS, where, null,
				null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			row.setId(c.getLong(0));
			row.setNom(c.getString(1));
		} else {
			row = null;
		}
		c.close();
		sqlDb.close();
		return row;
	}
	
	/**
	 * Exact-name lookup with a bound parameter; null means absent, which the import reads as
	 * "create it". If several rows share the name, the first one returned is used.
	 */
	public Categorie getCategorieByName(String name) {
		Categorie row = new Categorie();
		SQLiteDatabase sqlDb = getReadableDatabase();
		Cursor c = sqlDb.rawQuery("SELECT " + KEY_ROWID + ", " + KEY_NOM
				+ " from " + CATEGORIE_TABLE + " WHERE " + KEY_NOM + " = ?",
				new String[] { name });
		if (c.getCount() > 0) {
			c.moveToFirst();
			row.setId(c.getLong(0));
			row.setNom(c.getString(1));
		} else {
			row = null;
		}
		c.close();
		sqlDb.close();
		return row;
	}
	
	/**
	 * Subcategories whose idCat equals id, with no sort order requested.
	 */
	public ArrayList<SousCategorie> getAllSousCategorieByCat(Long id) {
		ArrayList<SousCategorie> row = new ArrayList<SousCategorie>();
		SQLiteDatabase sqlDb = getReadableDatabase();
		String where = KEY_IDCAT + " =" + id;
		Cursor c = sqlDb.query(SOUSCATEGORIE_TABLE, SOUSCATEGORIE_CHAMPS, where, null,
				null, null, null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			
			SousCategorie sousCat = new SousCategorie();
			sousCat.setId(c.getLong(0));
			sousCat.setNom(c.getString(1));
			sousCat.setIdCategorie(c.getLong(2));
			sousCat.setExclu(intToBoolean(c.getInt(3)));

			row.add(sousCat);
			c.moveToNext();
		}
		c.close();
		sqlDb.close();
		
		return row;
	}
	
	/**
	 * Filters on the stored flag, so pass 1 for excluded and 0 for included, matching
	 * booleanToInt.
	 */
	public ArrayList<SousCategorie> getAllSousCategorieByExclu(int isExclu) {
		ArrayList<SousCategorie> row = new ArrayList<SousCategorie>();
		SQLiteDatabase sqlDb = getReadableDatabase();
		String where = KEY_ISEXCLU + " =" + isExclu;
		Cursor c = sqlDb.query(SOUSCATEGORIE_TABLE, SOUSCATEGORIE_CHAMPS, where, null,
				null, null, null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			
			SousCategorie sousCat = new SousCategorie();
			sousCat.setId(c.getLong(0));
			sousCat.setNom(c.getString(1));
			sousCat.setIdCategorie(c.getLong(2));
			sousCat.setExclu(intToBoolean(c.getInt(3)));

			row.add(sousCat);
			c.moveToNext();
		}
		c.close();
		sqlDb.close();
		
		return row;
	}
	
	/**
	 * Returns null when no subcategory row has that id, the same way getCategorie does.
	 */
	public SousCategorie getSousCategorie(Long scatId) {
		SousCategorie row = new SousCategorie();
		SQLiteDatabase sqlDb = getReadableDatabase();
		String where = KEY_ROWID + "=" + scatId;
		Cursor c = sqlDb.query(SOUSCATEGORIE_TABLE, SOUSCATEGORIE_CHAMPS,
				where, null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			row.setId(c.getLong(0));
			row.setNom(c.getString(1));
			row.setIdCategorie(c.getLong(2));
			row.setExclu(intToBoolean(c.getInt(3)));
		} else {
			row = null;
		}
		c.close();
		sqlDb.close();
		return row;
	}

	/**
	 * Bound-parameter lookup the import uses to decide whether a subcategory must be created; null
	 * means no row has that name.
	 */
	public SousCategorie getSousCategorieByName(String name) {
		SousCategorie row = new SousCategorie();
		SQLiteDatabase sqlDb = getReadableDatabase();
		Cursor c = sqlDb.rawQuery("SELECT " + KEY_ROWID + ", " + KEY_NOM
				+ ", "+ KEY_IDCAT + ", " + KEY_ISEXCLU + " from " + SOUSCATEGORIE_TABLE
				+ " WHERE " + KEY_NOM + " = ?", new String[] { name });
		if (c.getCount() > 0) {
			c.moveToFirst();
			row.setId(c.getLong(0));
			row.setNom(c.getString(1));
			row.setIdCategorie(c.getLong(2));
			row.setExclu(intToBoolean(c.getInt(3)));
		} else {
			row = null;
		}
		c.close();
		sqlDb.close();
		return row;
	}

	/**
	 * Active coupons of one category, matched on the category name stored in each coupon. Single
	 * quotes are doubled before the name is placed inside the quoted literal, so Bar d'ete becomes
	 * 'Bar d''ete'.
	 */
	public ArrayList<Coupon> getCouponsActifsFor(Categorie myCat) {
		SQLiteDatabase sqlDb = getReadableDatabase();
		String wherePart2 = "" + System.currentTimeMillis();
		String catNom = myCat.getSqlNom().replaceAll("'", "''");
		String wherePart1 = KEY_CATEGORIE + " = '" + catNom + "' and ";
		String wherePart3 = KEY_DEBUTVALID + " <= " + wherePart2 + " and "
				+ KEY_FINVALID + " >= " + wherePart2;
		String where = wherePart1 + wherePart3;
		Cursor c = sqlDb.query(COUPON_TABLE, COUPON_CHAMPS, where, null, null,
				null, KEY_FINVALID + " desc");
		int numRows = c.getCount();
		ArrayList<Coupon> res = new ArrayList<Coupon>();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			Coupon coup = new Coupon();
			coup.setId(c.getLong(0));
			coup.setCategorie(c.getString(1));
			coup.setSousCategorie(c.getString(2));
			coup.setImgPromo(c.getString(3));
			coup.setNomEnseigne(c.getString(4));
			coup.setOffre(c.getString(5));
			coup.setCondition(c.getString(6));
			coup.setLogo(c.getString(7));
			coup.setImgFond(c.getString(8));
			coup.setAdresse1(c.getString(9));
			coup.setTelephone(c.getString(10));
			coup.setMail(c.getString(11));
			coup.setWeb(c.getString(12));
			coup.setLatitude(c.getFloat(13));
			coup.setLongitude(c.getFloat(14));
			coup.setDebutValid(calendarFromDbDate(c.getString(15)));
			coup.setFinValid(calendarFromDbDate(c.getString(16)));
			c.moveToNext();

			res.add(coup);
		}
		c.close();
		sqlDb.close();

		return res;
	}
	
	/**
	 * Same as getCouponsActifsFor but matched on the coupon's subcategory name.
	 */
	public ArrayList<Coupon> getCouponsActifsForSubCat(SousCategorie sousCat) {
		SQLiteDatabase sqlDb = getReadableDatabase();
		String wherePart2 = "" + System.currentTimeMillis();
		String catNom = sousCat.getSqlNom().replaceAll("'", "''");
		String wherePart1 = KEY_SOUSCATEGORIE + " = '" + catNom + "' and ";
		String wherePart3 = KEY_DEBUTVALID + " <= " + wherePart2 + " and "
				+ KEY_FINVALID + " >= " + wherePart2;
		String where = wherePart1 + wherePart3;
		Cursor c = sqlDb.query(COUPON_TABLE, COUPON_CHAMPS, where, null, null,
				null, KEY_FINVALID + " desc");
		int numRows = c.getCount();
		ArrayList<Coupon> res = new ArrayList<Coupon>();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			Coupon coup = new Coupon();
			coup.setId(c.getLong(0));
			coup.setCategorie(c.getString(1));
			coup.setSousCategorie(c.getString(2));
			coup.setImgPromo(c.getString(3));
			coup.setNomEnseigne(c.getString(4));
			coup.setOffre(c.getString(5));
			coup.setCondition(c.getString(6));
			coup.setLogo(c.getString(7));
			coup.setImgFond(c.getString(8));
			coup.setAdresse1(c.getString(9));
			coup.setTelephone(c.getString(10));
			coup.setMail(c.getString(11));
			coup.setWeb(c.getString(12));
			coup.setLatitude(c.getFloat(13));
			coup.setLongitude(c.getFloat(14));
			coup.setDebutValid(calendarFromDbDate(c.getString(15)));
			coup.setFinValid(calendarFromDbDate(c.getString(16)));
			c.moveToNext();

			res.add(coup);
		}
		c.close();
		sqlDb.close();

		return res;
	}


	// gets the text of the first element named 'what' under elem, or an empty string
	private String getThis(Element elem, String what) {
		// getElementsByTagName searches all descendants, so a tag of that name nested deeper also
		// counts; only the first match is read.
		NodeList lm = elem.getElementsByTagName(what);
		String res = "";

		// When the first child is an element rather than text, getNodeValue returns null under DOM
		// rules, so callers can receive null as well as an empty string.
		if ((lm != null) && (lm.item(0) != null)
				&& (lm.item(0).getFirstChild() != null))
			res = lm.item(0).getFirstChild().getNodeValue();

		return res;
	}

	/**
	 * Seeds the tables from the bundled asset; the category count is then queried.
	 */
	public void initDb(Context context) {
		// rempli la table avec le premier lot de coupons
		rempliDbFromFichierInitial(context);

		nbCategoriesInDb();
	}

	/**
	 * True when no refresh was ever recorded or the newest one is more than two minutes old. A
	 * refresh at 10:00:00 gives false at 10:01:59 and true once the clock passes 10:02:00.
	 */
	public boolean isUpdateToDo() {
		SQLiteDatabase sqlDb = getReadableDatabase();
		Cursor c = sqlDb.query(MAJTIME_TABLE, MAJTIME_CHAMPS, null, null, null,
				null, KEY_MAJ + " desc");
		boolean res;

		// si t'as jamais mis à jour, on fait tout de suite
		// sinon, si t'as mis à jour il y a moins de 2 minutes, rien à faire
		if (c.getCount() > 0) {
			c.moveToFirst();
			String dateAsString = c.getString(1);
			Log.v("GOLD", "dateAsString :" + dateAsString);
			Calendar toCompare = calendarFromDbDate(dateAsString);
			toCompare.add(Calendar.SECOND, 2 * 60); // 2 minutes
			res = toCompare.before(Calendar.getInstance());
		} else
			res = true;
		c.close();
		sqlDb.close();

		return res;
	}

	/**
	 * Newest refresh time as the stored millisecond string, or null when no refresh was recorded.
	 */
	public String getMajTime() {
		String dateAsString = null;
		SQLiteDatabase sqlDb = getReadableDatabase();
		Cursor c = sqlDb.query(MAJTIME_TABLE, MAJTIME_CHAMPS, null, null, null,
				null, KEY_MAJ + " desc");

		if (c.getCount() > 0) {
			c.moveToFirst();
			dateAsString = c.getString(1);
		}
		c.close();
		sqlDb.close();

		return dateAsString;
	}

	/**
	 * Without an active or connecting network the popup never shows. Otherwise it shows when
	 * NEWSPOP is empty, never once a done row exists, and else only after more than a day past the
	 * newest lastPop.
	 */
	public boolean isPopUpToOpen(Context context) {
		boolean res;

		// pas de connexion internet = pas de pop up
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		boolean connectionOK = (netInfo != null && netInfo
				.isConnectedOrConnecting());

		if (connectionOK == false) {
			res = false;
		} else {
			// on va voir si quelqu'un nous a décidé de nous poper
			// question lastPop

			SQLiteDatabase sqlDb = getReadableDatabase();
			// on veut une entree avec done=1, sinon celle au lastPop le plus récent
			Cursor c = sqlDb.query(NEWSPOP_TABLE, NEWSPOP_CHAMPS, null, null,
					null, null, KEY_DONE + " desc, " + KEY_LASTPOP + " desc");

			if (c.getCount() == 0) {
				// jamais rempli;
				res = true;
			} else {
				c.moveToFirst();
				// Sorting on done descending puts any done=1 row first, so one emailDone call
				// stops every later popup whatever the lastPop values.
				int done = c.getInt(2);

				if (done == 1) {
					// déjà popé, on ne pope pas
					res = false;
				} else {
					String dbDateString = c.getString(1);
					Calendar dbDate = calendarFromDbDate(dbDateString);
					// updatePopUpDateInDb stores tomorrow as lastPop and one more day is added
					// here. So a postponement made at noon shows the popup again only after noon
					// two days later.
					dbDate.add(Calendar.DATE, 1);

					Calendar maintenant = Calendar.getInstance();

					res = (maintenant.after(dbDate));
				}
			}
			c.close();
			sqlDb.close();
		}

		return res;
	}

	/**
	 * Inserts the current time as a new refresh row; isUpdateToDo and getMajTime read the newest
	 * one.
	 */
	public void majTimeInsert() {
		SQLiteDatabase sqlDb = getReadableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MAJ, dbDateFromCalendar(Calendar.getInstance()));

		sqlDb.insert(MAJTIME_TABLE, null, initialValues);
		sqlDb.close();
	}

	/**
	 * Stores tomorrow's time with done=0 as a postponement, which isPopUpToOpen extends by another
	 * day.
	 */
	public void updatePopUpDateInDb() {
		SQLiteDatabase sqlDb = getReadableDatabase();

		ContentValues initialValues = new ContentValues();
		Calendar aDemain = Calendar.getInstance();
		aDemain.add(Calendar.DATE, +1);

		initialValues.put(KEY_LASTPOP, dbDateFromCalendar(aDemain));
		initialValues.put(KEY_DONE, 0);
		sqlDb.insert(NEWSPOP_TABLE, null, initialValues);
		sqlDb.close();
	}
	
	/**
	 * Overwrites name, parent and exclusion flag of the row whose id matches scat's id; the id is
	 * concatenated into the WHERE clause.
	 */
	public void updateSousCategorie(SousCategorie scat){
		
		SQLiteDatabase sqlDb = getWritableDatabase();
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_NOM, scat.getNom());
		newValues.put(KEY_IDCAT, scat.getIdCategorie());
		newValues.put(KEY_ISEXCLU, booleanToInt(scat.isExclu()));
		String where = KEY_ROWID + "="+scat.getId();
		sqlDb.update(SOUSCATEGORIE_TABLE, newValues, where, null);

		sqlDb.close();
		
	}

	/**
	 * Inserts a done=1 row, which isPopUpToOpen sorts first, turning the popup off from then on.
	 */
	public void emailDone() {
		SQLiteDatabase sqlDb = getReadableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LASTPOP, dbDateFromCalendar(Calendar
				.getInstance()));
		initialValues.put(KEY_DONE, 1);
		sqlDb.insert(NEWSPOP_TABLE, null, initialValues);
		sqlDb.close();
	}

	/**
	 * Counts categories by fetching only their ids and reading getCount.
	 */
	public int nbCategoriesInDb() {
		SQLiteDatabase sqlDb = getReadableDatabase();
		Cursor c = sqlDb.query(CATEGORIE_TABLE, new String[] { KEY_ROWID }, null, null,
				null, null, null);
		int numRows = c.getCount();
		c.close();
		sqlDb.close();
		return numRows;
	}
	
	/**
	 * Counts coupons of any date the same way nbCategoriesInDb counts categories.
	 */
	public int nbCouponsInDb() {
		SQLiteDatabase sqlDb = getReadableDatabase();
		Cursor c = sqlDb.query(COUPON_TABLE, new String[] { KEY_ROWID }, null, null,
				null, null, null);
		int numRows = c.getCount();
		c.close();
		sqlDb.close();
		return numRows;
	}

	@Override
	public void onCreate(SQLiteDatabase sqlDb) {
		// Dropping first lets onUpgrade reuse this method to start from empty tables; on a new
		// file the drops find nothing.
		sqlDb.execSQL("DROP TABLE IF EXISTS " + MAJTIME_TABLE);
		sqlDb.execSQL("DROP TABLE IF EXISTS " + NEWSPOP_TABLE);
		sqlDb.execSQL("DROP TABLE IF EXISTS " + CATEGORIE_TABLE);
		sqlDb.execSQL("DROP TABLE IF EXISTS " + SOUSCATEGORIE_TABLE);
		sqlDb.execSQL("DROP TABLE IF EXISTS " + COUPON_TABLE);

		sqlDb.execSQL(MAJTIME_CREATE);
		sqlDb.execSQL(NEWSPOP_CREATE);
		sqlDb.execSQL(CATEGORIE_CREATE);
		sqlDb.execSQL(SOUSCATEGORIE_CREATE);
		sqlDb.execSQL(COUPON_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlDb, int oldVersion, int newVersion) {
		// Any version change rebuilds the schema and discards all rows; no data is carried over.
		onCreate(sqlDb);
	}

	/**
	 * Passes an empty existing list, so the import deletes nothing and inserts every parsed
	 * coupon, even ones already stored. Any exception, including a missing asset, is printed and
	 * swallowed, so initDb returns normally.
	 */
	private void rempliDbFromFichierInitial(Context context) {
		// avec le fichier des assets
		try {
			AssetManager assetManager = context.getAssets();
			HashSet<String> categories = new HashSet<String>();
			HashSet<String> sousCategories = new HashSet<String>();
			ArrayList<Coupon> coupons = new ArrayList<Coupon>();

			InputStream inputStreamCoup = assetManager
					.open(NOM_FICHIER_COUPON_INITIAL);

			try {
				createCouponsAndCatsFromInputStream(inputStreamCoup, categories, sousCategories,
						coupons);
			} finally {
				// Closing in finally releases the asset stream whether the import succeeds or
				// throws.
				inputStreamCoup.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts every field except the id, which SQLite assigns. Dates go through dbDateFromCalendar
	 * so they compare numerically in the active filters. SQLiteDatabase.insert reports a failure,
	 * such as a null in a not-null column, by returning -1 rather than throwing.
	 */
	private void saveCoupon(Coupon coupon) {
		SQLiteDatabase sqlDb = getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CATEGORIE, coupon.getCategorie());
		initialValues.put(KEY_SOUSCATEGORIE, coupon.getSousCategorie());
		initialValues.put(KEY_IMGPROMO, coupon.getImgPromo());
		initialValues.put(KEY_NOMENSEIGNE, coupon.getNomEnseigne());
		initialValues.put(KEY_OFFRE, coupon.getOffre());
		initialValues.put(KEY_CONDITION, coupon.getCondition());
		initialValues.put(KEY_LOGO, coupon.getLogo());
		initialValues.put(KEY_IMGFOND, coupon.getImgFond());
		initialValues.put(KEY_ADRESSE1, coupon.getAdresse1());
		initialValues.put(KEY_TELEPHONE, coupon.getTelephone());
		initialValues.put(KEY_MAIL, coupon.getMail());
		initialValues.put(KEY_WEB, coupon.getWeb());
		initialValues.put(KEY_LATITUDE, coupon.getLatitude());
		initialValues.put(KEY_LONGITUDE, coupon.getLongitude());
		initialValues.put(KEY_DEBUTVALID,
				dbDateFromCalendar(coupon.getDebutValid()));
		initialValues
				.put(KEY_FINVALID, dbDateFromCalendar(coupon.getFinValid()));
		sqlDb.insert(COUPON_TABLE, null, initialValues);
		sqlDb.close();
	}
	
	//Pour géoloc
	public ArrayList<Categorie> allActivesLocatedCategories() {
		// Same as allActivesCategories, but only coupons whose latitude and longitude are both
		// nonzero are counted. Zero is the value the import gives a missing position.
		SQLiteDatabase sqlDb = getReadableDatabase();
		String[] CATEGORIE_CHAMPS_CAT = { "cat." + KEY_ROWID,
				"cat." + KEY_NOM, "count(*)" };
		String wherePart2 = "" + System.currentTimeMillis();
		String wherePart1 = "coup." + KEY_CATEGORIE + "=cat." + KEY_NOM;
		String wherePart3 = "coup." + KEY_DEBUTVALID + " <= "
				+ wherePart2 + " and coup." + KEY_FINVALID
				+ " >= " + wherePart2;
		String wherePart4 = "coup." + KEY_LATITUDE + " != 0 and coup."
				+ KEY_LONGITUDE + " != 0 ";
		String where = wherePart1 + " and " + wherePart3 + " and " + wherePart4;

		Cursor c = sqlDb.query(CATEGORIE_TABLE + " cat, " + COUPON_TABLE + " coup",
				CATEGORIE_CHAMPS_CAT, where, null, CATEGORIE_TABLE, null,
				KEY_NOM + " asc");
		int numRows = c.getCount();
		ArrayList<Categorie> res = new ArrayList<Categorie>();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			Categorie cat = new Categorie();
			cat.setId(c.getLong(0));
			cat.setNom(c.getString(1));
			cat.setNbCoupons(c.getInt(2));

			res.add(cat);
			c.moveToNext();
		}
		c.close();
		sqlDb.close();

		return res;
	}
	
	public ArrayList<SousCategorie> allActivesLocatedSousCategories() {
		SQLiteDatabase sqlDb = getReadableDatabase();
		// Same join for subcategories: the count lands in column 2 and the exclusion flag in
		// column 3, and idCategorie is not filled.
		String[] SOUSCATEGORIE_CHAMPS_CAT = { "scat." + KEY_ROWID,
				"scat." + KEY_NOM, "count(*)", "scat." + KEY_ISEXCLU };
		String wherePart2 = "" + System.currentTimeMillis();
		// SQLite identifiers are case-insensitive, so souscategorie here names the sousCategorie
		// column.
		String wherePart1 = "coup.souscategorie=scat." + KEY_NOM;
		String wherePart3 = "coup." + KEY_DEBUTVALID + " <= "
				+ wherePart2 + " and coup." + KEY_FINVALID
				+ " >= " + wherePart2;
		String wherePart4 = "coup." + KEY_LATITUDE + " != 0 and coup."
				+ KEY_LONGITUDE + " != 0 ";
		
		String where = wherePart1 + " and " + wherePart3 + " and " + wherePart4;

		Cursor c = sqlDb.query(SOUSCATEGORIE_TABLE + " scat, " + COUPON_TABLE + " coup", SOUSCATEGORIE_CHAMPS_CAT, 
				where, null, SOUSCATEGORIE_TABLE, null, KEY_NOM + " asc");
		int numRows = c.getCount();
		
		ArrayList<SousCategorie> res = new ArrayList<SousCategorie>();
		
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i) {
			SousCategorie scat = new SousCategorie();
			scat.setId(c.getLong(0));
			scat.setNom(c.getString(1));
			scat.setNbCoupons(c.getInt(2));
			scat.setExclu(intToBoolean(c.getInt(3)));

			res.add(scat);
			c.moveToNext();
		}
		c.close();
		sqlDb.close();

		return res;
	}
	
}
