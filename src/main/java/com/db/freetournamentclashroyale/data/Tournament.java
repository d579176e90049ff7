/*
 * Holds one tournament's details as values fixed by the constructor; there are no setters, so a
 * Tournament read back later returns exactly what it was built with.
 */
package com.db.freetournamentclashroyale.data;

import java.io.Serializable;

/** Serializable, so that a screen showing it keeps it when the system re-creates that screen. */
public class Tournament implements Serializable {
    private int id;
    private String title;
    private String tag;
    /**
     * length, players, golds and cards are held as Strings, not numbers, so no range or format
     * check happens here; only gems is an int.
     */
    private String length;
    private String players;
    private String status;
    private String golds;
    private String cards;
    private String password;
    private int gems;
    private String description;

    /**
     * Nine of the eleven parameters are Strings, so mixing up their order, such as golds and
     * cards, compiles and stores each value under the wrong getter.
     */
    public Tournament(int id, String title, String tag, String length, String players, String status, String golds, String cards, String password, int gems, String description) {
        this.id = id;
        this.title = title;
        this.tag = tag;
        this.length = length;
        this.players = players;
        this.status = status;
        this.golds = golds;
        this.cards = cards;
        this.password = password;
        this.gems = gems;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLength() {
        return length;
    }

    public String getPlayers() {
        return players;
    }

    public String getStatus() {
        return status;
    }

    public String getGolds() {
        return golds;
    }

    public String getCards() {
        return cards;
    }

    public String getPassword() {
        return password;
    }

    public String getDescription() {
        return description;
    }

    public int getGems() {
        return gems;
    }

    public String getTag() {
        return tag;
    }
}
