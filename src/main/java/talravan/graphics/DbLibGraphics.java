/*
 * Converts dp to whole pixels by screen density, rounding to nearest.
 */
package talravan.graphics;

import android.content.Context;

public class DbLibGraphics {

    public static int dpToPxInt(Context context, float dp) {
        // At density 1.5, 3 dp gives 4.5, which rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
