/*
 * A bean for one player's stats, filled by property name. Its identity is its playerId alone:
 * equals and hashCode ignore the name and scores, so sets and list lookups treat two reads of the
 * same id as one player.
 */
package in.elsatec.elsatec;

/**
 * One player of a league, read from players/<playerId>. A player scores run + 4 * four + 6 * six.
 * Two reads of the same playerId are the same player, so a fresh read replaces the old one.
 */
public class Player {
    private String playerId, playerName;
    private int run, four, six;

    public Player() {
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public int getRun() {
        return run;
    }

    public void setRun(int run) {
        this.run = run;
    }

    public int getFour() {
        return four;
    }

    public void setFour(int four) {
        this.four = four;
    }

    public int getSix() {
        return six;
    }

    public void setSix(int six) {
        this.six = six;
    }

    @Override
    public boolean equals(Object other) {
        // String.valueOf turns a null id into "null", so two players without ids compare equal
        // instead of throwing.
        return other instanceof Player && String.valueOf(playerId).equals(String.valueOf(((Player) other).playerId));
    }

    @Override
    public int hashCode() {
        return String.valueOf(playerId).hashCode();
    }
}
