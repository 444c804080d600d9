package com.dradedor.mobile.goldin.domain;

/**
 * Catégorie de coupons, avec le nombre de coupons actifs et son état ouvert dans la liste.
 */
public class Categorie {
	private Long id;
	private String nom;
	private int nbCoupons;
	private boolean exclu;
	private boolean open;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	/**
	 * Le nom tel qu'il est enregistré dans la colonne categorie des coupons.
	 */
	public String getSqlNom() {
		return nom;
	}

	public int getNbCoupons() {
		return nbCoupons;
	}

	public void setNbCoupons(int nbCoupons) {
		this.nbCoupons = nbCoupons;
	}

	public boolean isExclu() {
		return exclu;
	}

	public void setExclu(boolean exclu) {
		this.exclu = exclu;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
