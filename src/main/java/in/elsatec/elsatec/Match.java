/*
 * Data holder for one match: its id, both team names, date, time, both logo URLs, a display flag
 * and the time left, all stored as strings. The no-argument constructor and the public getter and
 * setter pairs follow the bean shape that Firebase DataSnapshot.getValue(Class) needs to fill an
 * object.
 */
package in.elsatec.elsatec;

public class Match {

    private String matchId;
    private String firstTeamName;
    private String secondTeamName;
    private String matchDate;
    private String matchTime;
    private String firstTeamLogoUrl;
    private String secondTeamLogoUrl;
    /**
     * A String rather than a boolean; it holds whatever was passed as displayMatch.
     */
    private String isDisplay;
    /**
     * The full constructor does not set this, so it stays null until setTimeLeft is called.
     */
    private String timeLeft;

    public Match(){

    }

    /**
     * Sets every field except timeLeft; displayMatch is stored in isDisplay.
     */
    public Match(String matchId, String firstTeamName, String secondTeamName, String matchDate, String matchTime, String firstTeamLogoUrl, String secondTeamLogoUrl, String displayMatch) {
        this.matchId = matchId;
        this.firstTeamName = firstTeamName;
        this.secondTeamName = secondTeamName;
        this.matchDate = matchDate;
        this.matchTime = matchTime;
        this.firstTeamLogoUrl = firstTeamLogoUrl;
        this.secondTeamLogoUrl = secondTeamLogoUrl;
        this.isDisplay = displayMatch;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getFirstTeamName() {
        return firstTeamName;
    }

    public void setFirstTeamName(String firstTeamName) {
        this.firstTeamName = firstTeamName;
    }

    public String getSecondTeamName() {
        return secondTeamName;
    }

    public void setSecondTeamName(String secondTeamName) {
        this.secondTeamName = secondTeamName;
    }

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public String getFirstTeamLogoUrl() {
        return firstTeamLogoUrl;
    }

    public void setFirstTeamLogoUrl(String firstTeamLogoUrl) {
        this.firstTeamLogoUrl = firstTeamLogoUrl;
    }

    public String getSecondTeamLogoUrl() {
        return secondTeamLogoUrl;
    }

    public void setSecondTeamLogoUrl(String secondTeamLogoUrl) {
        this.secondTeamLogoUrl = secondTeamLogoUrl;
    }

    /**
     * Under bean naming this getter and setter map to a property called isDisplay.
     */
    public String getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(String isDisplay) {
        this.isDisplay = isDisplay;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }
}
