// Stand-in for the Rising World plugin API: a player on the server; messages to the player go to standard output.
package net.risingworld.api.objects;

public class Player {

    private final String name;
    private final boolean admin;
    private boolean listenForObjectInteractions;

    public Player(String name, boolean admin) {
        this.name = name;
        this.admin = admin;
    }

    public String getName() {
        return name;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void sendTextMessage(String text) {
        System.out.println("[" + name + "] " + text);
    }

    // Object interaction events go only to a player who listens for them
    public void setListenForObjectInteractions(boolean listen) {
        listenForObjectInteractions = listen;
    }

    public boolean isListeningForObjectInteractions() {
        return listenForObjectInteractions;
    }
}
