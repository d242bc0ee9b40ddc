/*
 * Holds a league member's profile fields plus working data for the league ranking: the ids of the
 * players this member picked, the matched Player objects and a points total. Ids are only ever
 * appended through insertNewPlayer onto a list that starts empty, while the Player list can be
 * replaced whole.
 */
package in.elsatec.elsatec;

import java.util.ArrayList;
import java.util.List;

/**
 * A league member, read from userInfo/<uid>. The picked player ids, the matched players and the
 * points are filled in by LeagueStatusActivity and are not stored.
 */
public class User {
    private String uid, email, name, photo;
    private int points;
    /**
     * Starts empty, so insertNewPlayer works on a freshly read User; getPlayerIdList returns this
     * same list, not a copy.
     */
    private List<String> playerIdList = new ArrayList<>();
    private List<Player> playerListTemp = new ArrayList<>();

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<String> getPlayerIdList() {
        return playerIdList;
    }

    public void insertNewPlayer(String playerId) {
        playerIdList.add(playerId);
    }

    public List<Player> getPlayerListTemp() {
        return playerListTemp;
    }

    public void setPlayerListTemp(List<Player> playerListTemp) {
        this.playerListTemp = playerListTemp;
    }
}
