/*
 * Holds one tournament entrant's record, tying a player to a tournament id and a group id, set
 * once by the constructor and read through getters.
 */
package com.db.freetournamentclashroyale.data;

public class Player {

    private int id;
    private int tournamentId;
    private int groupId;
    private String name;
    private String uniqueId;
    private boolean isAdmin;
    private int imageId;
    /**
     * Stats stay the raw String passed in; nothing here parses or checks them, so a caller reading
     * them must handle whatever format was supplied.
     */
    private String playerStats;


    public Player(int id, int tournamentId, int groupId, String name, String uniqueId, boolean isAdmin, int imageId, String playerStats) {
        this.id = id;
        this.tournamentId = tournamentId;
        this.groupId = groupId;
        this.name = name;
        this.uniqueId = uniqueId;
        this.isAdmin = isAdmin;
        this.imageId = imageId;
        this.playerStats = playerStats;
    }

    public int getId() {
        return id;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public int getImageId() {
        return imageId;
    }

    public String getPlayerStats() {
        return playerStats;
    }
}
