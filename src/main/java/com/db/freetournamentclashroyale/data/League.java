/*
 * Holds one league's title, subtitle, points and nr, set by the constructor and read back through
 * getters, with no way to change them afterwards.
 */
package com.db.freetournamentclashroyale.data;

public class League {
    private String title;
    private String subtitle;
    private int points;
    private int nr;


    public League(String title, String subtitle, int points, int nr) {
        this.title = title;
        this.subtitle = subtitle;
        this.points = points;
        this.nr = nr;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getPoints() {
        return points;
    }

    public int getNr() {
        return nr;
    }
}
