/*
 * Callback receiving a raw response string, an int type code and an image flag.
 */
package com.db.freetournamentclashroyale.utils;

public interface OnResponseListener {

    public void onResponse(String response, int type,boolean withImages);
}
