package talravan.marketing;

import android.app.Activity;

public class DbLibMarket {

    /**
     * Opens this app's page in the store, where the user can rate it.
     */
    public static void rate(Activity activity) {
        DbLibMarketing.goToWebsite(activity, "market://details?id=" + activity.getPackageName());
    }
}
