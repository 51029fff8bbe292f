/*
 * Works out how much wider the screen is than a 480-pixel layout.
 */
package it.brivivik.planmonitorace;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scale of the screen against the 480 px wide layout the charts are drawn for.
 */
public class DisplayScale {

	/**
	 * Multiplier for x sizes; a 720-pixel-wide screen gives 1.5.
	 */
	float scaleX;

	public DisplayScale(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// a 480-wide chart times scaleX spans the screen:
		scaleX = metrics.widthPixels / 480f;
	}

}
