/*
 * Holds one promotion's title, image url, description, action link and button name as Strings set
 * in the constructor and read back unchanged.
 */
package com.db.freetournamentclashroyale.data;

import java.io.Serializable;

/** Serializable, so that a screen showing it keeps it when the system re-creates that screen. */
public class Marketing implements Serializable {

    /**
     * Every field is a String, which is itself Serializable, so an instance can be written out
     * whole without custom serialization code.
     */
    private String title;
    private String imageUrl;
    private String description;
    private String actionLink;
    private String buttonName;


    public Marketing(String title, String imageUrl, String description, String actionLink, String buttonName) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = description;
        this.actionLink = actionLink;
        this.buttonName = buttonName;

    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getActionLink() {
        return actionLink;
    }

    public String getButtonName() {
        return buttonName;
    }
}
