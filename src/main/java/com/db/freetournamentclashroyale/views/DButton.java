/*
 * Adds one url field to a standard Button. Nothing in this class reads the field on click, so the
 * click handler must call getUrl itself.
 */
package com.db.freetournamentclashroyale.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that carries the URL its click opens.
 */
public class DButton extends Button {

    /**
     * Stays null until setUrl is called.
     */
    private String url;

    public DButton(Context context) {
        super(context);
    }

    public DButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
