/*
 * Holds one clan's record as plain values set once by the constructor; with only getters and no
 * setters, a Clan never changes after it is built.
 */
package com.db.freetournamentclashroyale.data;

public class Clan {

    private int id;
    private String name;
    private String tag;
    private String description;
    private String url;
    private int minimumTrophies;
    private int countryId;
    private int points;
    private String uniqueId;


    /**
     * Arguments map to fields strictly by position, and several share a type (three ints, and five
     * Strings), so a call that swaps two of the same type compiles and silently stores each value
     * in the other's field.
     */
    public Clan(int id, String name, String tag, String description, String url, int minimumTrophies, int countryId, int points, String uniqueId) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.description = description;
        this.url = url;
        this.minimumTrophies = minimumTrophies;
        this.countryId = countryId;
        this.points = points;
        this.uniqueId = uniqueId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public int getMinimumTrophies() {
        return minimumTrophies;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getPoints() {
        return points;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
