/*
 * Holds one chat line, meaning its sender name, message text and a typeUser number, all fixed at
 * construction; GlobalChatFragment builds these for the list it shows.
 */
package com.db.freetournamentclashroyale.data;

public class Chat {

    private String username;
    private String message;
    private int typeUser;


    public Chat(String username, String message, int typeUser) {
        this.username = username;
        this.message = message;
        this.typeUser = typeUser;
    }


    public String getMessage() {
        return message;
    }

    public String getUsername() {
        return username;
    }

    public int getTypeUser() {
        return typeUser;
    }
}
