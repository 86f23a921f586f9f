/*
 * Holds one game as plain strings, filled by setters and read back by getters. There is no parsing
 * or checking, so scores and the date stay in whatever text form the caller sets.
 */
package com.dallalor.android.source;

// One game of the sports feed: home and visiting team, their scores and icons, status and date
public class Scores {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null for anything
     * never set. A setter given null still stores null.
     */
    private String homeName = "";
    private String awayName = "";
    private String homeIcon = "";
    private String awayIcon = "";
    private String date = "";
    private String homeScore = "";
    private String awayScore = "";
    private String status = "";

    public String getHomeName() { return homeName; }
    public void setHomeName(String homeName) { this.homeName = homeName; }
    public String getAwayName() { return awayName; }
    public void setAwayName(String awayName) { this.awayName = awayName; }
    public String getHomeIcon() { return homeIcon; }
    public void setHomeIcon(String homeIcon) { this.homeIcon = homeIcon; }
    public String getAwayIcon() { return awayIcon; }
    public void setAwayIcon(String awayIcon) { this.awayIcon = awayIcon; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getHomeScore() { return homeScore; }
    public void setHomeScore(String homeScore) { this.homeScore = homeScore; }
    public String getAwayScore() { return awayScore; }
    public void setAwayScore(String awayScore) { this.awayScore = awayScore; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
