/*
 * Home screen. On each resume it decides whether to refresh local data from the web. If so, it
 * runs internetUpdate on a background thread behind a progress bar. After that, or right away if
 * there is no refresh, handleHome loads the active categories into GlobalVars and may show a
 * newsletter sign-up dialog. onCreate shows a toast for any update result passed in the intent.
 * The back key asks before quitting, and buttons open the list, map and info screens.
 */
package com.dradedor.mobile.goldin.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dradedor.mobile.goldin.helper.GlobalVars;
import com.dradedor.mobile.goldin.helper.GoldInDbHelper;
import com.dradedor.mobile.goldin.helper.WebUpdateHelper;
import com.dradedor.mobile.goldin.v2.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccueilActivity extends GoldinActivity {
	/**
	 * Built at field initialization with this activity as context. It is shared by onResume,
	 * handleHome and dialogNews, including dialogNews's background thread.
	 */
	GoldInDbHelper dbHelper = new GoldInDbHelper(this);

	final Handler handler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accueil);
        
        //gestion du Toast après mise à jour
        int nbCoupUpdated = getIntent().getIntExtra("nbCoupUpdated", -2);
        if (nbCoupUpdated >= 0) {
			CharSequence text = "Mise à jour réussie.\n"+nbCoupUpdated+" coupon(s) mis à jours";
			int duration = Toast.LENGTH_LONG;
			Toast myToast = Toast.makeText(AccueilActivity.this, text, duration);
			myToast.setGravity(Gravity.CENTER, 0, 250);
			myToast.show();
        }
        // fin Toast
        if (nbCoupUpdated == -1) {
			CharSequence text = "Mise à jour internet non effectuée.";
			int duration = Toast.LENGTH_LONG;
			Toast myToast = Toast.makeText(AccueilActivity.this, text, duration);
			myToast.setGravity(Gravity.CENTER, 0, 250);
			myToast.show();
		}
        // Fin Toast
    }
    
    @Override
    public void onResume(){
    	super.onResume();    	    
        boolean internetOK = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Any active network that is connected or connecting counts as internet access.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
        	internetOK=true;
        boolean forceUpdate = false;
        // A forceUpdate extra sent in from InfosActivity is used once, then removed from the
        // intent so that later resumes do not update again.
        if(getIntent().getExtras() != null){
        	forceUpdate = getIntent().getExtras().getBoolean("forceUpdate");
        	getIntent().removeExtra("forceUpdate");
        }
        // The update runs only when the network is up and either the database reports one is due
        // or forceUpdate is set.
        boolean updateTodo = dbHelper.isUpdateToDo();
        if(forceUpdate){
        	updateTodo = true;
        }
		if (internetOK && updateTodo) {
			showProgressBar();
			final AccueilActivity activity = this;
			// Network and database work runs off the main thread. View changes are posted back
			// through the mainlay view, because views may only be touched on the UI thread.
			Thread gestionDBThread = new Thread() {

				@Override
				public void run() {
					try {
						super.run();
						WebUpdateHelper wuh = new WebUpdateHelper();
						wuh.internetUpdate(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when internetUpdate throws, so the progress bar is hidden and
					// handleHome runs.
					findViewById(R.id.mainlay).post(new Runnable() {
				        public void run() {
				        	hideProgressBar();
							handleHome();
				}});
				}

			};

			gestionDBThread.start();
		} else {
			// Pas de mise à jour à faire ou pas d'internet
			handleHome();
		}        	
    }
    
    /**
     * Each view is null-checked, so a layout missing any of these ids still works. The button
     * views are hidden while the update runs.
     */
    private void showProgressBar(){
    	if(findViewById(R.id.progressBar1) != null)
        	findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
    	if(findViewById(R.id.boutons) != null)
        	findViewById(R.id.boutons).setVisibility(View.GONE);
    	if(findViewById(R.id.button1) != null)
        	findViewById(R.id.button1).setVisibility(View.INVISIBLE);
    }
    
    private void hideProgressBar(){
    	if(findViewById(R.id.progressBar1) != null)
        	findViewById(R.id.progressBar1).setVisibility(View.GONE);
    	if(findViewById(R.id.boutons) != null)
        	findViewById(R.id.boutons).setVisibility(View.VISIBLE);
    	if(findViewById(R.id.button1) != null)
        	findViewById(R.id.button1).setVisibility(View.VISIBLE);
    }
    
    /**
     * Fills the shared GlobalVars category lists that other screens read; FiltreCategoriesActivity
     * uses activesLocatedCategories. The pop-up date is stored before the dialog is shown.
     */
    private void handleHome(){
        GlobalVars.activesCategories = dbHelper.allActivesCategories();
        GlobalVars.activesLocatedCategories = dbHelper.allActivesLocatedCategories();
        GlobalVars.activesLocatedSousCategories = dbHelper.allActivesLocatedSousCategories();
		// pop up contact
		if (dbHelper.isPopUpToOpen(this)) {
			dbHelper.updatePopUpDateInDb();
			dialogNews(true);
		}
    }

	private boolean validEmail(String email) {
		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * popUp true shows the full invitation, and false shows the retry prompt. An invalid address
	 * cancels the dialog and reopens it with popUp false. This repeats until a valid address is
	 * entered or "Plus tard" is pressed.
	 */
	private void dialogNews(boolean popUp) {
		String message = "1 News par mois pour des centaines de réductions sur Toulouse...\nEntrez votre email:";
		if (!popUp) {
			message = "Entrez un email valide:";

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		
		builder.setIcon(R.drawable.logo_git_petit);
		
		builder.setMessage(message)
				.setPositiveButton("Souscrire",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String emailUser = input.getText().toString();
								if (validEmail(emailUser)) {
									// The request is sent off the UI thread.
									new Thread() {
										@Override
										public void run() {
											String urlString = "";
											URL url;
											try {
												// The address is URL-encoded so characters such as + or &
												// stay inside the parameter.
												urlString = "http://www.bons-plans.example/news_letter.htm?adresse="
														+ URLEncoder.encode(emailUser,
																"UTF-8");
												url = new URL(urlString);
												// openStream performs the request and one byte is
												// read from the response. emailDone is reached only
												// when no exception occurred; a failure is only
												// printed.
												url.openConnection();
												InputStream reponse = url.openStream();
												try {
													reponse.read();
												} finally {
													reponse.close();
												}
												dbHelper.emailDone();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
								} else {
									dialog.cancel();
									dialogNews(false);
								}
							}
						}).setNegativeButton("Plus tard",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.setView(input);
		alert.show();
	}
    
    public void liste(View v){
    	Intent myIntent = new Intent(this, ListCategoriesActivity.class );
    	startActivity(myIntent);
    }
    
    public void aproximite(View v){
    	Intent myIntent = new Intent(this, AProximiteGMapActivity.class );
    	startActivity(myIntent);
    }
    
    public void handleInfos(View v){

    	Intent myIntent = new Intent(this, InfosActivity.class );
    	startActivity(myIntent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        
        // A first back press opens a confirmation dialog, and "Oui" finishes the activity and ends
        // the process with System.exit(0). Repeated back events from holding the key are consumed.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.logo_git_petit);
            builder.setMessage("Voulez vous vraiment quitter ?")
            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {               
                public void onClick(DialogInterface dialog, int id) {
                	AccueilActivity.this.finish();
                    System.exit(0);
                }
            }) 
            .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {                   
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            result=true;
     
        }
        else if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() > 0) ) {
            result=true;
        }else{
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.accueil, menu);
		return true;
	}
    
    /**
     * Only infos is handled here. Other items fall through to GoldinActivity, which also handles
     * accueil.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean retour = true;
        switch (item.getItemId()) {

        case R.id.infos:
        	handleInfos(null);
            break;
        default:
            retour = super.onOptionsItemSelected(item);
            break;
        }
        return retour;
    }
    
    @Override
	 public void onStop() {
		 
		    super.onStop();
		 }
	
	@Override
	public void onDestroy(){
        super.onDestroy();
	}

}
