package com.db.freetournamentclashroyale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.db.freetournamentclashroyale.fragments.HomeFragment;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsHomeWithTopicsAndAccountDialog() throws Exception {
        start(null);
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Free Tournaments", activity.getActionBar().getTitle());
        for (int id : new int[]{R.id.slider, R.id.home_tournament_btn, R.id.home_league_btn, R.id.home_global_chat_btn,
                R.id.home_settings_btn, R.id.home_rate_btn, R.id.home_share_btn, R.id.home_info_btn})
            assertTrue(activity.findViewById(id).isShown());
        assertEquals(Arrays.asList("100", "10000", "2000", "500"), Arrays.asList(FirebaseMessaging.getInstance().topics.toArray()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.create_account_create_btn) != null);

        dialog.dismiss();
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
