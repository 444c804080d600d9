/*
 * Holds one coupon's fields and defines equality purely on content. Both equals and hashCode
 * compare the array built by contenu, which leaves out id and reduces each validity Calendar to
 * its millisecond instant. A coupon read from the feed, whose id is still null, therefore equals
 * and hashes like a stored coupon with the same fields and any id, so sets and lookups can match
 * the two.
 */
package com.dradedor.mobile.goldin.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Un bon de réduction. Deux coupons sont égaux quand leur contenu l'est, quel que soit leur id :
 * l'import compare ainsi le flux aux coupons déjà en base.
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Excluded from equals and hashCode; it stays null until setId, since the full constructor
	 * never sets it.
	 */
	private Long id;
	private String categorie;
	private String sousCategorie;
	private String imgPromo;
	private String nomEnseigne;
	private String offre;
	private String condition;
	private String logo;
	private String imgFond;
	private String adresse1;
	private String telephone;
	private String mail;
	private String web;
	/**
	 * Boxed and nullable; equality goes through Float.equals, so 0.0f and -0.0f differ while two
	 * NaN values match.
	 */
	private Float latitude;
	private Float longitude;
	/**
	 * Only the instant counts for equality: two Calendars at the same millisecond but in different
	 * time zones make equal coupons.
	 */
	private Calendar debutValid;
	private Calendar finValid;

	public Coupon() {
	}

	public Coupon(String categorie, String sousCategorie, String imgPromo, String nomEnseigne,
			String offre, String condition, String logo, String imgFond, String adresse1,
			String telephone, String mail, String web, Float latitude, Float longitude,
			Calendar debutValid, Calendar finValid) {
		this.categorie = categorie;
		this.sousCategorie = sousCategorie;
		this.imgPromo = imgPromo;
		this.nomEnseigne = nomEnseigne;
		this.offre = offre;
		this.condition = condition;
		this.logo = logo;
		this.imgFond = imgFond;
		this.adresse1 = adresse1;
		this.telephone = telephone;
		this.mail = mail;
		this.web = web;
		this.latitude = latitude;
		this.longitude = longitude;
		this.debutValid = debutValid;
		this.finValid = finValid;
	}

	/**
	 * Both equals and hashCode read this array, so a field added to the class but not listed here
	 * is ignored by both. Positions must line up because Arrays.equals compares index by index. A
	 * null Calendar becomes a null entry rather than throwing.
	 */
	private Object[] contenu() {
		return new Object[] { categorie, sousCategorie, imgPromo, nomEnseigne, offre, condition,
				logo, imgFond, adresse1, telephone, mail, web, latitude, longitude,
				debutValid == null ? null : debutValid.getTimeInMillis(),
				finValid == null ? null : finValid.getTimeInMillis() };
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false; for example, coupons with
		// ids 3 and 8 but identical fields are equal.
		return o instanceof Coupon && Arrays.equals(contenu(), ((Coupon) o).contenu());
	}

	@Override
	public int hashCode() {
		// Consistent with equals since it hashes the same array; changing any content field after
		// the coupon is in a hash-based set or map changes its hash, so it may no longer be found.
		return Arrays.hashCode(contenu());
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCategorie() {
		return categorie;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public String getSousCategorie() {
		return sousCategorie;
	}

	public void setSousCategorie(String sousCategorie) {
		this.sousCategorie = sousCategorie;
	}

	public String getImgPromo() {
		return imgPromo;
	}

	public void setImgPromo(String imgPromo) {
		this.imgPromo = imgPromo;
	}

	public String getNomEnseigne() {
		return nomEnseigne;
	}

	public void setNomEnseigne(String nomEnseigne) {
		this.nomEnseigne = nomEnseigne;
	}

	public String getOffre() {
		return offre;
	}

	public void setOffre(String offre) {
		this.offre = offre;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getImgFond() {
		return imgFond;
	}

	public void setImgFond(String imgFond) {
		this.imgFond = imgFond;
	}

	public String getAdresse1() {
		return adresse1;
	}

	public void setAdresse1(String adresse1) {
		this.adresse1 = adresse1;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	public Calendar getDebutValid() {
		return debutValid;
	}

	public void setDebutValid(Calendar debutValid) {
		this.debutValid = debutValid;
	}

	public Calendar getFinValid() {
		return finValid;
	}

	public void setFinValid(Calendar finValid) {
		this.finValid = finValid;
	}
}
