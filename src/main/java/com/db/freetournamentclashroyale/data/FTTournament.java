/*
 * Holds one app-made tournament as the server describes it: its id, texts, password, mode, status,
 * winner and the admin's unique id. BracketTournamentFragment reads the id for its requests and
 * compares uniqueId with the device's own id to decide who may record match winners.
 */
package com.db.freetournamentclashroyale.data;

import java.io.Serializable;

/** Serializable, so that a screen showing it keeps it when the system re-creates that screen. */
public class FTTournament implements Serializable {

    /**
     * This is the server id, sent as tournament_id. It has no setter, so it is fixed at
     * construction, as are status and winner.
     */
    private int id;
    private String name;
    private String description;
    private String password;
    private int mode;
    private int status;
    private String winner;
    /**
     * This is the unique id of the tournament's admin, not of the device showing it. The bracket
     * screen checks it against Utils.getUniqueId before it lets a tap record a winner.
     */
    private String uniqueId;


    public FTTournament(int id, String name, String description, String password, int mode, int status, String winner, String uniqueId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.password = password;
        this.mode = mode;
        this.status = status;
        this.winner = winner;
        this.uniqueId = uniqueId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStatus() {
        return status;
    }

    public String getWinner() {
        return winner;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
