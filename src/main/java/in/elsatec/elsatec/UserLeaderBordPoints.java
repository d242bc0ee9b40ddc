/*
 * A leaderboard entry bean, filled by property name from one child of leaderBord. point is a long,
 * and DrawerTest expects these entries ranked by it, highest first.
 */
package in.elsatec.elsatec;

/**
 * One LeaderBoard entry, read from leaderBord/<key>.
 */
public class UserLeaderBordPoints {
    private String uid, name, photoUrl;
    private long point;

    public UserLeaderBordPoints() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
