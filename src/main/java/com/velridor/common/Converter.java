package com.velridor.common;

import android.content.Context;

/**
 * Unit conversion for layout sizes.
 */
public class Converter {

	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 5 px (4.5 rounds up).
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
