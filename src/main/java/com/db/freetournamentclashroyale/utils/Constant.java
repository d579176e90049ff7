/*
 * Holds the app's shared constants: a font file name, string key values, ad unit identifiers, a
 * remote endpoint address and an array of avatar drawable resource ids. Everything is static and
 * final, so other classes read these values directly and nothing is instantiated.
 */
package com.db.freetournamentclashroyale.utils;

import com.db.freetournamentclashroyale.R;

public class Constant {

    /**
     * Utils.setFonts loads this name from the "fonts/" asset folder, so the file must sit at
     * assets/fonts/ under exactly this name or font loading fails.
     */
    public static final String FONT_NAME = "Supercell-magic-webfont.ttf";

    public static final String IS_ACCOUNT_CREATED = "is_account_created";

    public static final String ADMOB_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String ADMOB_INTERSITIAL_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String ADMOB_NATIVE_ID = "ca-app-pub-0000000000000000/0000000002";


    public static final String MARKETING_TITLE = "mtitle";
    public static final String MARKETING_DESCRIPTION = "md";
    public static final String MARKETING_IMAGE_URL = "miu";
    public static final String MARKETING_BUTTON_NAME = "mbn";
    public static final String MARKETING_ACTION_URL = "mau";

    public static final String IS_FIRST_TIME = "is_first_time";
    public static final String IS_CHARTBOOST_LOADED = "CHARTBOOST_LOADED";
    public static final String IS_ADMOB_BAD = "BAD_ADS";
    public static final String BRACKET_FIRST_TIME = "BRACKET_FIRST_TIME";
    public static final String VERSION_CHANGED_MESSAGE = "VERSION_CHANGED_MESSAGE";
    public static final String BRACKET_IS_FIXING = "BRACKET_IS_FIXING";
    public static final String FROM_PREPARE_TOURNAMENT = "FROM_PREPARE_TOURNAMENT";

    public static final String CHAT_ACTIVE = "chat_active";
    public static final String CHAT_USERNAME = "chat_username";
    public static final String CHAT_CHANGE_TIMES = "chat_change_times";

    public static final String IS_FIXING_MODE = "IS_FIXING_MODE";
    public static final String IS_FIXING_DESCRIPTION = "IS_FIXING_DESCRIPTION";

    public static final String USER_IMAGE_ID = "USER_IMAGE_ID";

    public static final String MOBILE_PLATFORM = "1";

    /**
     * Utils.withImages downloads this address and expects a JSON object holding a boolean
     * "showImages".
     */
    public static final String MARKETING_URL = "http://marketing.example/API/games/androidmarketingstatus.php";

    public static final String SETTINGS_10000_GEMS = "10000gems";
    public static final String SETTINGS_2000_GEMS = "2000gems";
    public static final String SETTINGS_500_GEMS = "500gems";
    public static final String SETTINGS_100_GEMS = "100gems";

    /**
     * Holds nine entries: av1 to av8 at indices 0 to 7, then emptyavatar at index 8, so any index
     * used here must stay within 0 to 8.
     */
    public static final int[] AVATARS = { R.drawable.av1, R.drawable.av2, R.drawable.av3, R.drawable.av4, R.drawable.av5,
            R.drawable.av6, R.drawable.av7, R.drawable.av8, R.drawable.emptyavatar};
}
