/*
 * Holds one match of a tournament (both players' names, scores, unique ids and image ids, plus the
 * winner and the round), all set once in the constructor and only read back afterwards.
 */
package com.db.freetournamentclashroyale.data;

public class FTTournamentDetail {
    private int id;
    private int tournamentId;
    private String player1;
    private String player2;
    private int player1Score;
    private int player2Score;
    private String player1UniqueId;
    private String player2UniqueId;
    private int player1ImageId;
    private int player2ImageId;
    /**
     * The winner is kept as the caller gives it; getWinner never compares player1Score with
     * player2Score, so a winner that disagrees with the scores is returned unchanged.
     */
    private String winner;
    private int round;


    /**
     * The twelve parameters follow field order, with each player1/player2 pair side by side and
     * sharing a type, so passing one player's value into the other's slot compiles and is stored
     * without any check.
     */
    public FTTournamentDetail(int id, int tournamentId, String player1, String player2, int player1Score, int player2Score, String player1UniqueId, String player2UniqueId, int player1ImageId, int player2ImageId, String winner, int round) {
        this.id = id;
        this.tournamentId = tournamentId;
        this.player1 = player1;
        this.player2 = player2;
        this.player1Score = player1Score;
        this.player2Score = player2Score;
        this.player1UniqueId = player1UniqueId;
        this.player2UniqueId = player2UniqueId;
        this.player1ImageId = player1ImageId;
        this.player2ImageId = player2ImageId;
        this.winner = winner;
        this.round = round;
    }

    public int getId() {
        return id;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public String getPlayer1() {
        return player1;
    }

    public String getPlayer2() {
        return player2;
    }

    public int getPlayer1Score() {
        return player1Score;
    }

    public int getPlayer2Score() {
        return player2Score;
    }

    public String getPlayer1UniqueId() {
        return player1UniqueId;
    }

    public String getPlayer2UniqueId() {
        return player2UniqueId;
    }

    public int getPlayer1ImageId() {
        return player1ImageId;
    }

    public int getPlayer2ImageId() {
        return player2ImageId;
    }

    public String getWinner() {
        return winner;
    }

    public int getRound() {
        return round;
    }
}
