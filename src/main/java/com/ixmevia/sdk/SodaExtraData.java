/*
 * Plain holder of five String fields, each filled separately through its setter. Nothing validates
 * or converts the values, so any field that was never set reads as null. serverId is a String
 * here, the same as in PayParams.
 */
package com.ixmevia.sdk;

/**
 * The game and server context that Unity's auth() sends.
 */
public class SodaExtraData {
    /**
     * serverIP has a setter but no getter in this class.
     */
    private String serverIP;
    private String groupId;
    private String channel;
    private String gameId;
    private String serverId;

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
