package talravan.marketing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DbLibMarketing {

    /**
     * Opens the link in whatever app views it, usually the browser.
     */
    public static void goToWebsite(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
