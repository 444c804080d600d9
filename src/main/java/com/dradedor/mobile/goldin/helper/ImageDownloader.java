package com.dradedor.mobile.goldin.helper;

import android.content.Context;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Télécharge une image hors du fil de l'interface, l'enregistre sur le téléphone sous
 * GlobalVars.nomFichierToPutOnPhone(url), puis l'affiche depuis ce fichier.
 */
public class ImageDownloader {

	public void mettreImage(final String url, final ImageView imView, final Context context,
			final boolean isBlur) {
		new Thread() {
			public void run() {
				try (InputStream in = new URL(url).openStream();
						OutputStream out = context.openFileOutput(
								GlobalVars.nomFichierToPutOnPhone(url), Context.MODE_PRIVATE)) {
					byte[] buffer = new byte[8192];
					int lus;
					while ((lus = in.read(buffer)) != -1) {
						out.write(buffer, 0, lus);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Le fichier est maintenant sur le téléphone : l'affichage le lit de là.
				imView.post(new Runnable() {
					public void run() {
						GoldInUtils.mettreImage(url, imView, context, isBlur);
					}
				});
			}
		}.start();
	}
}
