/*
 * Plain data holder that DataSnapshot.getValue fills from a league node and that LeagueActivity
 * reads to show and join a league. Counts and prices are kept as strings; LeagueActivity turns
 * noOfTeam and joiningPrice into numbers with Integer.parseInt, so those values must be numeric
 * text. A few fields start with defaults that apply when the node leaves them out or when the long
 * constructor is used.
 */
package in.elsatec.elsatec;

public class League {
    /**
     * noOfTeamJoined starts as "0" and leagueStatus as "Not Joined"; the long constructor never
     * sets either, so both keep these values unless a setter or database value replaces them.
     */
    private String leagueName, leagueId, matchId, winingPrice, joiningPrice,
            noOfTeam, noOfPlayers, noOfTeamJoined = "0" ,leagueStatus="Not Joined", comment, info;
    /**
     * Defaults to one winner when the value is not supplied.
     */
    private long noOfWinners = 1;
    /**
     * The long constructor sets isFinish but not isUserJoinedInLeague, which stays false until its
     * setter runs.
     */
    private boolean isUserJoinedInLeague, isFinish;

    /**
     * Firebase needs this no-argument constructor to build the object before filling it through
     * the setters.
     */
    public League(){}

    /**
     * Copies each argument straight into its field without any checks, so null or non-numeric
     * strings pass through unchanged.
     */
    public League(String leagueName, String leagueId, String matchId, String winingPrice,
                  String joiningPrice, String noOfTeam, String noOfPlayers, String comment, String info, boolean isFinish, long noOfWinners) {
        this.leagueName = leagueName;
        this.leagueId = leagueId;
        this.matchId = matchId;
        this.winingPrice = winingPrice;
        this.joiningPrice = joiningPrice;
        this.noOfTeam = noOfTeam;
        this.noOfPlayers = noOfPlayers;
        this.comment = comment;
        this.info = info;
        this.isFinish = isFinish;
        this.noOfWinners = noOfWinners;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getWiningPrice() {
        return winingPrice;
    }

    public void setWiningPrice(String winingPrice) {
        this.winingPrice = winingPrice;
    }

    public String getJoiningPrice() {
        return joiningPrice;
    }

    public void setJoiningPrice(String joiningPrice) {
        this.joiningPrice = joiningPrice;
    }

    public String getNoOfTeam() {
        return noOfTeam;
    }

    public void setNoOfTeam(String noOfTeam) {
        this.noOfTeam = noOfTeam;
    }

    public String getNoOfPlayers() {
        return noOfPlayers;
    }

    public void setNoOfPlayers(String noOfPlayers) {
        this.noOfPlayers = noOfPlayers;
    }

    public String getNoOfTeamJoined() {
        return noOfTeamJoined;
    }

    public void setNoOfTeamJoined(String noOfTeamJoined) {
        this.noOfTeamJoined = noOfTeamJoined;
    }

    public String getLeagueStatus() {
        return leagueStatus;
    }

    public void setLeagueStatus(String leagueStatus) {
        this.leagueStatus = leagueStatus;
    }

    public boolean isUserJoinedInLeague() {
        return isUserJoinedInLeague;
    }

    public void setUserJoinedInLeague(boolean userJoinedInLeague) {
        isUserJoinedInLeague = userJoinedInLeague;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public long getNoOfWinners() {
        return noOfWinners;
    }

    public void setNoOfWinners(long noOfWinners) {
        this.noOfWinners = noOfWinners;
    }
}
