/*
 * Static helpers shared across screens: applying the bundled font to widgets, checking
 * connectivity, fetching a remote JSON flag, showing a simple alert, and storing typed values in
 * one private SharedPreferences file named "FreeTournamentsEveryday". Every save and get overload
 * opens that same file, so a key must be read back with the overload of the type it was saved
 * with. withImages checks isNetworkAvailable before downloading and reports through
 * OnResponseListener. setFonts chooses its cast from the int type codes declared at the top of the
 * class.
 */
package com.db.freetournamentclashroyale.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.db.freetournamentclashroyale.R;

import talravan.network.DbLibNetwork;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Type codes for setFonts; any value other than 0, 1 or 3, including 2, falls through to the
     * Button branch.
     */
    public static final int TextView = 0;
    public static final int EditText = 1;
    public static final int Button = 2;
    public static final int RadioButton = 3;

    /**
     * Downloads only when a network is connected; offline, nothing is requested and the listener
     * is never called.
     */
    public static void withImages(Context context, final OnResponseListener listener) {

        if(isNetworkAvailable(context)) {
            DbLibNetwork.downloadWebPage(Constant.MARKETING_URL, new DbLibNetwork.DownloadLisener() {
                @Override
                public void onDownload(String response) {

                    try {
                        // If the response is not a JSON object, or lacks a boolean "showImages", a
                        // JSONException is printed and the listener is not called.
                        JSONObject object = new JSONObject(response);
                        boolean withImages = object.getBoolean("showImages");
                        Log.d("Response",response);
                        // Passes on the full raw response text along with the fixed type value 3
                        // and the parsed flag.
                        listener.onResponse(response, 3,withImages);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    public static void setFonts(Context context, View view, int type) {

        // Builds a new Typeface from assets on each call; nothing is cached between calls.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + Constant.FONT_NAME);

        // The view must be an instance of the class picked by type, otherwise the cast throws
        // ClassCastException, for example a plain TextView passed with type Button.
        if(type == TextView) {
            ((TextView) view).setTypeface(myTypeface);
        } else if(type == EditText) {
            ((EditText) view).setTypeface(myTypeface);
        } else if(type == RadioButton) {
            ((RadioButton) view).setTypeface(myTypeface);
        } else {
            ((Button) view).setTypeface(myTypeface);
        }

    }

    /**
     * Returns false when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    public static void onOfflineMode(Context context) {
    }

    /**
     * The dialog is titled with the app name and has a single OK button; a null listener means
     * tapping it only dismisses the dialog.
     */
    public static void showDialog(Context context, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(context.getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", null);
        alertDialog.show();
    }

    /**
     * commit() writes synchronously and blocks until the write finishes; any exception is caught,
     * so the caller gets no sign that a save did not happen.
     */
    public static void savePreferences(Context context, String name, String value) {
        try {
            if(context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE) != null) {
                SharedPreferences pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = pref.edit();
                e.putString(name, value);
                e.commit();

            }
        } catch (Exception e) {
        }

    }

    /**
     * Same steps as the String overload; Java picks the overload from the static type of value, so
     * passing 5 stores an int, 5L a long and 5f a float.
     */
    public static void savePreferences(Context context, String name, float value) {
        try {
            if(context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE) != null) {
                SharedPreferences pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = pref.edit();
                e.putFloat(name, value);
                e.commit();

            }
        } catch (Exception e) {
        }

    }

    public static void savePreferences(Context context, String name, int value) {
        try {
            if(context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE) != null) {
                SharedPreferences pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = pref.edit();
                e.putInt(name, value);
                e.commit();

            }
        } catch (Exception e) {
        }

    }

    public static void savePreferences(Context context, String name, long value) {
        try {
            if(context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE) != null) {
                SharedPreferences pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = pref.edit();
                e.putLong(name, value);
                e.commit();

            }
        } catch (Exception e) {
        }

    }

    public static void savePreferences(Context context, String name, boolean value) {
        try {
            if(context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE) != null) {
                SharedPreferences pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = pref.edit();
                e.putBoolean(name, value);
                e.commit();

            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns defValue when the key is absent from the file.
     */
    public static String getPreferences(Context context, String name, String defValue) {
        String value = "";
        SharedPreferences pref;
        try {
            pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
        } catch (Exception e) {
            return value;
        }

        value = pref.getString(name, defValue);
        return value;
    }

    /**
     * Unlike the String getter, this getter and the ones below let exceptions propagate, and
     * reading a key stored under another type throws ClassCastException.
     */
    public static boolean getPreferences(Context context, String name, boolean defValue) {
        boolean value;

        SharedPreferences pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
        value = pref.getBoolean(name, defValue);

        return value;
    }

    public static float getPreferences(Context context, String name, float defValue) {
        float value;

        SharedPreferences pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
        value = pref.getFloat(name, defValue);

        return value;
    }

    /**
     * Example: after savePreferences(ctx, "k", 5L) the value is stored as a long, so
     * getPreferences(ctx, "k", 0) throws ClassCastException, while getPreferences(ctx, "k", 0L)
     * returns 5.
     */
    public static int getPreferences(Context context, String name, int defValue) {
        int value;

        SharedPreferences pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
        value = pref.getInt(name, defValue);

        return value;
    }

    public static long getPreferences(Context context, String name, long defValue) {
        long value;

        SharedPreferences pref = context.getSharedPreferences("FreeTournamentsEveryday", Context.MODE_PRIVATE);
        value = pref.getLong(name, defValue);

        return value;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Returns the device's Settings.Secure.ANDROID_ID value, or "" if the lookup throws.
     */
    public static String getUniqueId(Context context) {

        String id = "";

        try {

            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }

        return id;
    }



}
