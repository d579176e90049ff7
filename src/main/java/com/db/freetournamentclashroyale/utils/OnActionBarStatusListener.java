/*
 * Callback letting a host react to home-screen state and title changes.
 */
package com.db.freetournamentclashroyale.utils;

public interface OnActionBarStatusListener {

    public void onHomeScreenSelect(boolean isHomeScreen);
    public void onTitleChange(String title);
}
