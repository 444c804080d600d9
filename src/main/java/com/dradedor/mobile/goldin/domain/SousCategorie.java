package com.dradedor.mobile.goldin.domain;

/**
 * Sous-catégorie d'une catégorie ; exclu la retire de la carte à proximité.
 */
public class SousCategorie {
	private Long id;
	private String nom;
	private Long idCategorie;
	private boolean exclu;
	private int nbCoupons;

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
	 * Le nom tel qu'il est enregistré dans la colonne sousCategorie des coupons.
	 */
	public String getSqlNom() {
		return nom;
	}

	public Long getIdCategorie() {
		return idCategorie;
	}

	public void setIdCategorie(Long idCategorie) {
		this.idCategorie = idCategorie;
	}

	public boolean isExclu() {
		return exclu;
	}

	public void setExclu(boolean exclu) {
		this.exclu = exclu;
	}

	public void setNbCoupons(int nbCoupons) {
		this.nbCoupons = nbCoupons;
	}
}
