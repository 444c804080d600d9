/*
 * Shows coupon images and sizes list views. mettreImage looks for an image in three places in
 * order: the app's bundled assets, then the app's private files, both under the local name from
 * GlobalVars.nomFichierToPutOnPhone, and only if neither opens does it hand the URL to a shared
 * ImageDownloader. Either local step can blur the bitmap through RenderScript first. The list
 * helper fixes a ListView's height to the sum of its rows.
 */
package com.dradedor.mobile.goldin.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dradedor.mobile.goldin.v2.R;

import java.io.BufferedInputStream;
import java.io.IOException;

public class GoldInUtils {
	private static final int IMAGE_PAR_DEFAUT = R.drawable.logo_git;
	private static ImageDownloader downloader = new ImageDownloader();
	
	/**
	 * A null or empty URL shows the default logo without any lookup.
	 */
	public static void mettreImage(String url, ImageView imView, Context context, boolean isBlur) {
		if (url == null || url.equals("")) {
			imView.setImageResource(IMAGE_PAR_DEFAUT);
		} else {
			boolean found = mettreImageFromAsset(url, imView, context, isBlur);
			if (!found) {
				found = mettreImageFromPhone(url, imView, context, isBlur);
			}
			
			if (!found) {
				downloader.mettreImage(url, imView, context, isBlur);
			}
		}
	}
	
	/**
	 * Returns true only when the asset opens; an IOException, such as a missing asset, is
	 * swallowed and reported as false so the caller falls through to the next source.
	 */
	private static boolean mettreImageFromAsset(String url, ImageView imView, Context context, boolean isBlur) {
		boolean found = false;
		String fileNameOnPhone = GlobalVars.nomFichierToPutOnPhone(url);
		if (fileNameOnPhone != null) {
			AssetManager am = context.getAssets();
			try {
				BufferedInputStream buf = new BufferedInputStream(am.open(fileNameOnPhone));
				Bitmap bitmap = BitmapFactory.decodeStream(buf);	
				if (isBlur) {
					imView.setImageBitmap(blurImage(bitmap, context));
				} else {
					imView.setImageBitmap(bitmap);
				}
				buf.close();
				found = true;
			} catch (IOException e) {
			}
		}
		return found;
	}
	
	/**
	 * Reads from the app's private files directory. Unlike the asset path, a file that opens but
	 * does not decode still counts as found: the view gets the default logo and the download is
	 * skipped.
	 */
	private static boolean mettreImageFromPhone(String url, ImageView imView, Context context, boolean isBlur) {
		boolean found = false;
		String fileNameOnPhone = GlobalVars.nomFichierToPutOnPhone(url);
		if (fileNameOnPhone != null) {
			try {
				BufferedInputStream buf = new  BufferedInputStream(context.openFileInput(fileNameOnPhone));
				Bitmap bitmap = BitmapFactory.decodeStream(buf);
				if (isBlur && bitmap != null) {
					imView.setImageBitmap(blurImage(bitmap, context));
				} else {
					imView.setImageBitmap(bitmap);
				}
				if (bitmap == null) {
					imView.setImageResource(IMAGE_PAR_DEFAUT);
				}
				buf.close();
				found = true;
			} catch (IOException e) {
			}
		}
		return found;
	}
	
	
	/**
	 * Builds a fresh RenderScript context per call and destroys it before returning; the blurred
	 * pixels go into a new bitmap of the same size and config, leaving input unchanged.
	 */
	@SuppressLint("NewApi")
	private static Bitmap blurImage(Bitmap input, Context context)
	{
	    RenderScript rsScript = RenderScript.create(context);
	    Allocation alloc = Allocation.createFromBitmap(rsScript, input); 

	    ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rsScript, alloc.getElement()); 
	    blur.setRadius(5); 
	    blur.setInput(alloc); 

	    Bitmap result = Bitmap.createBitmap(input.getWidth(), input.getHeight(), input.getConfig()); 
	    Allocation outAlloc = Allocation.createFromBitmap(rsScript, result); 

	    blur.forEach(outAlloc); 
	    outAlloc.copyTo(result); 

	    rsScript.destroy();
	    return result; 
	}

						
		
	
	/**
	 * Each row is built fresh from the adapter, measured unconstrained, and counted with its own
	 * padding plus 10 extra pixels; dividers add count minus one. Example: 3 rows of 40 px, no
	 * padding, 1 px divider gives 3*(40+10)+2 = 152.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			if (listItem instanceof ViewGroup) {
				listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight() + listItem.getPaddingBottom() + listItem.getPaddingTop() + 5  + 5;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
}
