// Launcher: does the phone's part of a start, and no more. It runs the stand-in site on loopback
// with the sample folder stubs/sample, launches the manifest's launcher activity under
// Robolectric, follows each activity that the app starts and prints what each screen shows
// (texts, toasts, dialogs), up to home. Run it with: mvn -q test -Dtest=StartApp
package com.dradedor.mobile.goldin.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradedor.mobile.goldin.activities.AccueilActivity;
import com.dradedor.mobile.goldin.helper.GlobalVars;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Keeps the screens readable: no leak reports for cursors that the app leaves to the GC.
		dalvik.system.CloseGuard.setReporter(new dalvik.system.CloseGuard.Reporter() {
			public void report(String message, Throwable allocationSite) {
			}

			public void report(String message) {
			}
		});
		SiteServer site = new SiteServer(new File("stubs/sample"));
		site.useAsProxy();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (true) {
			Class<?> screen = Class.forName(intent.getComponent().getClassName());
			Activity activity = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent)
					.setup().get();
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end
					&& (activity instanceof AccueilActivity ? GlobalVars.activesCategories == null
							: shadowOf(app).peekNextStartedActivity() == null)) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("== " + screen.getSimpleName());
			print(activity.getWindow().getDecorView());
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("  dialog: " + shadowOf(dialog).getMessage());
			}
			intent = shadowOf(app).getNextStartedActivity();
			if (activity instanceof AccueilActivity || intent == null) {
				break;
			}
		}
		site.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
