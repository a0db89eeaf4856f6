/*
 * Public-field holder for the game's current role and server. Every field is a String, so numeric
 * values such as level, diamonds or power pass through as text without parsing.
 */
package com.mellevia.sdk.moduel.game;

/**
 * The role and server the game reported; sent with game/enterGame and role/report.
 */
public class RoleInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverID;
    public String serverName;
    public String amount;
    public String diamonds;
    public String ext;
    public String online;
    public String power;
}
