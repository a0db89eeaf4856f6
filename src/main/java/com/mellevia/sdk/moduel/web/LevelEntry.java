/*
 * Plain data holder for a level's id, display name and integer state.
 */
package com.mellevia.sdk.moduel.web;

public class LevelEntry {
    public String level;
    public String levelName;
    public int levelState;
}
