/*
 * Converts dp to pixels with the app's display density, rounding half up: 3 dp at density 1.5
 * gives 4.5 + 0.5, so 5.
 */
package com.ke51.displayer.util;

import com.ke51.displayer.App;

public class DensityUtils {

    public static int dp2px(float dpVal) {
        float density = App.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dpVal * density + 0.5f);
    }
}
