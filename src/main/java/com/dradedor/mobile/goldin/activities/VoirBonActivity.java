package com.dradedor.mobile.goldin.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.helper.GoldInUtils;
import com.dradedor.mobile.goldin.v2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Class Activity
 * Permet d'afficher les infos du bon clique sur un écran complet
 *
 */

public class VoirBonActivity extends GoldinActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleVoirBon();
	}

	/**
	 * Every field comes from GlobalVars.couponToSee, which must be set before this activity opens.
	 */
	private void handleVoirBon() {
		setContentView(R.layout.voir_bon);
		
		// The web button is hidden when there is no URL, so openWeb is only reached with a
		// non-empty URL.
		if(GlobalVars.couponToSee.getWeb() == null || GlobalVars.couponToSee.getWeb().equals(""))
			findViewById(R.id.btt_web).setVisibility( Button.GONE );

		metDansVue(findViewById(R.id.tv_nomEnseigne), GlobalVars.couponToSee.getNomEnseigne());
		metDansVue(findViewById(R.id.tv_offre), GlobalVars.couponToSee.getOffre());
		metDansVue(findViewById(R.id.tv_condition), GlobalVars.couponToSee.getCondition());
		// calendarToString returns null without an end date, and the validity line is then hidden.
		metDansVue(findViewById(R.id.tv_validite), calendarToString(GlobalVars.couponToSee.getFinValid()));
		metDansButton(findViewById(R.id.btt_tel), GlobalVars.couponToSee.getTelephone());
		
		ImageView imViewlogo = (ImageView) findViewById(R.id.logo_bon); 
		String fileName = GlobalVars.couponToSee.getLogo();
		GoldInUtils.mettreImage(fileName, imViewlogo, this, false);
		ImageView imViewfond = (ImageView) findViewById(R.id.img_fond); 
		String fond = GlobalVars.couponToSee.getImgFond();
		GoldInUtils.mettreImage(fond, imViewfond, this, false);
		ImageView imViewpromo = (ImageView) findViewById(R.id.imgPromo); 
		String promo = GlobalVars.couponToSee.getImgPromo();
		GoldInUtils.mettreImage(promo, imViewpromo, this, false);
	}
	
	private String calendarToString(Calendar finValid) {
		String strdate = null;
		// French month names, for example "05 mars 2024".
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy",Locale.FRENCH);
		if(finValid != null)
			strdate = sdf.format(finValid.getTime());
		// When finValid is null, null is returned so that the line is hidden.
		return strdate == null ? null : "Offre valable jusqu'au "+strdate;
	}
	
	/**
	 * Remplir un TextView si le string n'est pas vide ou enlever la vue sinon
	 * @param view - Le TextView
	 * @param texte - Le string à remplir
	 */
	private void metDansVue(View view, String texte) {
		TextView tv = (TextView) view;
		if (texte == null || texte.equals("")) {
			tv.setVisibility(TextView.GONE);
		}
		else
			tv.setText(texte);
	}

	/**
	 * Remplir un boutton si le string n'est pas vide ou enlever la vue sinon
	 * @param view - Le bouton
	 * @param texte - Le string à remplir
	 */
	private void metDansButton(View view, String texte) {
		Button btt = (Button) view;
		if (texte == null || texte.equals(""))
			btt.setVisibility( Button.GONE );
		else
			btt.setText(texte);
	}
	
	public void makeCall(View v) {
		//Appel du numéro dans le bouton clické
	    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getProperPhone(((Button)v).getText().toString())));
	    startActivity(intent);
	}
	
	/**
	 * @param text : string phone number
	 * @return proper phone number
	 */
	private String getProperPhone(String text) {
		// Removes all whitespace, so "05 61 00 00 00" becomes "0561000000" before it goes into the
		// tel: URI.
		String phone = text.replaceAll("\\s","");
		return phone;
	}

	public void voirCarte(View v) {
	    Intent myIntent = new Intent(this, VoirCarteActivity.class);
	    startActivity(myIntent);
	}

	public void openWeb(View v) {
		String url = GlobalVars.couponToSee.getWeb();
		
		if (!url.startsWith("http://") && !url.startsWith("https://"))
		   url = "http://" + url;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
    public void openShare(View v) {
    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
    	
    	// Null name or offer is replaced by an empty string so the shared text never reads "null".
    	String nomEnseigne = "";
		if(GlobalVars.couponToSee.getNomEnseigne() != null)
			nomEnseigne = GlobalVars.couponToSee.getNomEnseigne();
		String nomOffre = "";
		if(GlobalVars.couponToSee.getOffre() != null)
			nomOffre = GlobalVars.couponToSee.getOffre();
    	String shareBody = nomEnseigne + " - " + nomOffre + "";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Offre GoldIn Toulouse !");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent,"Partager via"));
    }
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.infos, menu);
		return true;
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (item.getItemId() == R.id.accueil) {
			handleAccueil();
		} else if (item.getItemId() == R.id.infos) {
			handleInfos();
		} else {
	    	handled = super.onOptionsItemSelected(item);
		}

	    return handled;
	}
	
	@Override
	public void handleInfos() {
		Intent myIntent = new Intent(this, InfosActivity.class);
		startActivity(myIntent);
	}
	
	@Override
	public void handleAccueil() {
		Intent myIntent = new Intent(this, AccueilActivity.class);
		startActivity(myIntent);
  }
}
