/*
 * Robolectric tests that follow a user from the home match list into a match's leagues, then into
 * joining a league and into a league's ranking, all against the database through the Screens
 * helpers. signInWithMatches seeds three players, three leagues of m1, two memberships of l2, a
 * full l3 and three matches, then idles so the home list has loaded before any test runs. Tests
 * reach later screens by tapping rows and taking the next started activity with next(...). They
 * check both the views and the values written back with stored(...).
 */
package in.elsatec.elsatec;

import static in.elsatec.elsatec.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Jobs 3 to 6: matches, the leagues of a match, joining a league and a league's ranking. The
 * database holds an upcoming match m1 with three leagues, a started match m2 and a hidden match.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {
    private HomePageActivity home;

    @Before
    public void signInWithMatches() throws Exception {
        home = signIn("asha.rao@example.com");
        // The three player ids every league offers. Leagues store only ids; the picks dialog shows
        // names and stats from players/<id>.
        Object players = map("a", map("playerId", "p1"), "b", map("playerId", "p2"), "c", map("playerId", "p3"));
        // Scores, as run + 4 * four + 6 * six: Kohli 50 + 16 + 6 = 72, Smith 20 + 4 = 24, Root 10
        // + 12 = 22.
        db("players").setValue(map(
                "p1", map("playerId", "p1", "playerName", "Kohli", "run", 50, "four", 4, "six", 1),
                "p2", map("playerId", "p2", "playerName", "Smith", "run", 20, "four", 1, "six", 0),
                "p3", map("playerId", "p3", "playerName", "Root", "run", 10, "four", 0, "six", 2)));
        // noOfTeam caps the members: l1 and l2 take 10 each, l3 only 1.
        db("league").setValue(map(
                "l1", league("l1", "Mega", "m1", "10", players),
                "l2", league("l2", "Friends", "m1", "10", players),
                "l3", league("l3", "Duel", "m1", "1", players)));
        // The signed-in user is in l2 with Kohli and Smith, and rival with Smith and Root, giving
        // 96 against 46 on the status screen.
        db("league/l2/joinedMembers").setValue(map(
                uid(), map("userId", uid(), "player", map("p1", map("playerId", "p1"), "p2", map("playerId", "p2"))),
                "rival", map("userId", "rival", "player", map("p2", map("playerId", "p2"), "p3", map("playerId", "p3")))));
        // rival alone fills l3, whose noOfTeam is 1, so l3 shows League Full.
        db("league/l3/joinedMembers/rival/userId").setValue("rival");
        db("userInfo/rival").setValue(map("uid", "rival", "name", "Ravi", "photo", "android.resource://android/drawable/sym_def_app_icon"));
        // The extra 30 keeps the expected 3 Hr 0 Min Left from slipping to 2 Hr 59 Min while the
        // test runs.
        Map<String, Object> upcoming = match("m1", "India", "Australia", 3 * 3600 + 30);
        upcoming.put("leagues", map("k1", map("leagueId", "l1"), "k2", map("leagueId", "l2"), "k3", map("leagueId", "l3")));
        db("match/m1").setValue(upcoming);
        // m2 started three hours ago, so it is only in the Recent tab, and it has no leagues.
        db("match/m2").setValue(match("m2", "England", "Pakistan", -3 * 3600));
        Map<String, Object> hidden = match("m3", "Kenya", "Nepal", 3600);
        // isDisplay is stored as the string "false"; m3 is upcoming, yet the upcoming list must
        // count only m1.
        hidden.put("isDisplay", "false");
        db("match/m3").setValue(hidden);
        idle();
    }

    /**
     * Every league costs 5 to join and needs exactly 2 picks from the same three players.
     */
    private static Object league(String id, String name, String matchId, String noOfTeam, Object players) {
        return map("leagueId", id, "leagueName", name, "matchId", matchId, "winingPrice", "100", "joiningPrice", "5",
                "noOfTeam", noOfTeam, "noOfPlayers", "2", "comment", "Top 1 wins", "info", "Pick 2 players",
                "finish", false, "noOfWinners", 1, "players", players);
    }

    private ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void theHomeScreenSplitsShownMatchesIntoUpcomingAndRecent() throws Exception {
        ListView matches = list(home, R.id.lv_match);
        assertEquals(1, matches.getAdapter().getCount());
        assertEquals("India", rowText(matches, 0, R.id.tv_first_team_name));
        assertEquals("3 Hr 0 Min Left", rowText(matches, 0, R.id.tv_match_start_time_left));

        click(home, R.id.tv_recent_match_home_frag);
        assertEquals(1, list(home, R.id.lv_match).getAdapter().getCount());
        assertEquals("TIME OUT", rowText(list(home, R.id.lv_match), 0, R.id.tv_match_start_time_left));
        tapRow(list(home, R.id.lv_match), 0);
        LeagueDisplayActivity leagues = next(LeagueDisplayActivity.class);
        // A tapped match passes its id and a "first vs second" name to LeagueDisplayActivity.
        assertEquals("m2", leagues.getIntent().getStringExtra("matchId"));
        assertEquals("England vs Pakistan", leagues.getIntent().getStringExtra("matchName"));
    }

    @Test
    public void theRecentTabStaysLastStartedFirstThroughTapsAndChanges() throws Exception {
        // m4 started one hour ago, after m2, so it must head the Recent tab.
        db("match/m4").setValue(match("m4", "Sri Lanka", "Bangladesh", -3600));
        click(home, R.id.tv_recent_match_home_frag);
        assertEquals("Sri Lanka", rowText(list(home, R.id.lv_match), 0, R.id.tv_first_team_name));

        // m5 has a matchDate that cannot be read, and m6 has no date or display flag at all. m5
        // must lead Recent as TIME OUT, and m6 must not be listed, leaving three rows.
        Map<String, Object> unreadable = match("m5", "Oman", "Nepal", 3600);
        unreadable.put("matchDate", "soon");
        db("match/m5").setValue(unreadable);
        db("match/m6").setValue(map("matchId", "m6", "firstTeamName", "Ireland", "secondTeamName", "Scotland"));
        idle();
        ListView matches = list(home, R.id.lv_match);
        assertEquals(3, matches.getAdapter().getCount());
        assertEquals("Oman", rowText(matches, 0, R.id.tv_first_team_name));
        assertEquals("TIME OUT", rowText(matches, 0, R.id.tv_match_start_time_left));
        // Row 1 is still m4, so taps follow the sorted order after the list changed.
        tapRow(matches, 1);
        assertEquals("m4", next(LeagueDisplayActivity.class).getIntent().getStringExtra("matchId"));
    }

    private LeagueDisplayActivity openLeaguesOfUpcomingMatch() throws Exception {
        tapRow(list(home, R.id.lv_match), 0);
        return next(LeagueDisplayActivity.class);
    }

    @Test
    public void theLeaguesOfAMatchShowTheirStatusAndOpenTheirScreen() throws Exception {
        LeagueDisplayActivity leagues = openLeaguesOfUpcomingMatch();
        ListView list = list(leagues, R.id.lv_league_display);
        // l2 is already joined, so the default tab lists only l1 and l3, in that order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mega", rowText(list, 0, R.id.tv_league_name));
        assertEquals("Not Joined", rowText(list, 0, R.id.tv_league_statues_custom_league));
        assertEquals("League Full", rowText(list, 1, R.id.tv_league_statues_custom_league));
        tapRow(list, 0);
        assertEquals("l1", next(LeagueActivity.class).getIntent().getStringExtra("leagueId"));

        // The joined tab lists l2, and its rows open the ranking instead of the join screen.
        click(leagues, R.id.tv_joined_league_league_dis);
        assertEquals("Joined", rowText(list, 0, R.id.tv_league_statues_custom_league));
        tapRow(list, 0);
        assertEquals("l2", next(LeagueStatusActivity.class).getIntent().getStringExtra("leagueId"));
    }

    @Test
    public void theLeaguesFollowTheirChangesOnceEachUntilTheScreenIsLeft() throws Exception {
        tapRow(list(home, R.id.lv_match), 0);
        // The activity is rebuilt from the started intent with a controller, so that the screen
        // can be destroyed later.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LeagueDisplayActivity> screen = Robolectric.buildActivity(LeagueDisplayActivity.class, intent).setup();
        db("league/l1/joinedMembers/rival/userId").setValue("rival");
        idle();
        ListView list = list(screen.get(), R.id.lv_league_display);
        // rival joining l1 changes that league. It must still be listed once, with Mega now
        // second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Mega", rowText(list, 1, R.id.tv_league_name));

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // After destroy, removing every league of m1 must not raise a No League Available dialog,
        // so the screen's listeners must be gone.
        screen.pause().stop().destroy();
        db("match/m1/leagues").setValue(null);
        idle();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMatchWithoutLeaguesSaysSo() throws Exception {
        // m2, the only recent match, has no leagues node.
        click(home, R.id.tv_recent_match_home_frag);
        tapRow(list(home, R.id.lv_match), 0);
        LeagueDisplayActivity leagues = next(LeagueDisplayActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No League Available", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(leagues.isFinishing());
    }

    /**
     * Position 0 is l1 and position 1 is l3 in the not-joined tab.
     */
    private LeagueActivity openLeague(int position) throws Exception {
        LeagueDisplayActivity leagues = openLeaguesOfUpcomingMatch();
        tapRow(list(leagues, R.id.lv_league_display), position);
        return next(LeagueActivity.class);
    }

    private void pick(LeagueActivity league, int position) {
        row(list(league, R.id.lv_player_list_league), position).findViewById(R.id.linear_layout_player_name).performClick();
    }

    @Test
    public void joiningPaysFromTheWalletAndStoresThePicks() throws Exception {
        // 12 coins against a joining price of 5 leave the 7 checked below.
        db("userInfo/" + uid() + "/wallet/amount").setValue("12");
        LeagueActivity league = openLeague(0);
        assertEquals("Select 2 Players", text(league, R.id.tv_select_player_in_league));
        assertEquals(3, list(league, R.id.lv_player_list_league).getAdapter().getCount());
        click(league, R.id.b_info_league_activity);
        assertEquals("Pick 2 players", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // With one pick of the two required, paying is refused with the same prompt the screen
        // shows.
        pick(league, 0);
        click(league, R.id.b_pay_league);
        assertEquals("Select 2 Players", ShadowToast.getTextOfLatestToast());

        // Rows 0 and 2 are p1 and p3, so p2 must not be stored.
        pick(league, 2);
        assertEquals("2", text(league, R.id.tv_selected_player_count_league));
        click(league, R.id.b_pay_league);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Congratulations!!!", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("7", stored("userInfo/" + uid() + "/wallet/amount"));
        assertEquals(uid(), stored("league/l1/joinedMembers/" + uid() + "/userId"));
        assertEquals("p1", stored("league/l1/joinedMembers/" + uid() + "/player/p1/playerId"));
        assertEquals("p3", stored("league/l1/joinedMembers/" + uid() + "/player/p3/playerId"));
        assertNull(stored("league/l1/joinedMembers/" + uid() + "/player/p2"));
        // Joining writes both sides: the league's member entry with its picks, and the user's
        // index under leagueJoinedUser.
        assertEquals("l1", stored("leagueJoinedUser/" + uid() + "/l1/leagueId"));
    }

    @Test
    public void aLowOrMissingBalanceJoinsNothing() throws Exception {
        LeagueActivity league = openLeague(0);
        pick(league, 0);
        pick(league, 1);
        click(league, R.id.b_pay_league);
        // With no wallet/amount at all, the balance counts as 0.
        assertEquals("Your Wallet Balance is 0", ShadowToast.getTextOfLatestToast());

        db("userInfo/" + uid() + "/wallet/amount").setValue("4");
        click(league, R.id.b_pay_league);
        // 4 is below the joining price of 5.
        assertEquals("Your Wallet Balance is Low", ShadowToast.getTextOfLatestToast());

        // A balance raised after the refusals must not join by itself: nothing is stored and the
        // 50 stays untouched.
        db("userInfo/" + uid() + "/wallet/amount").setValue("50");
        idle();
        assertNull(stored("league/l1/joinedMembers"));
        assertEquals("50", stored("userInfo/" + uid() + "/wallet/amount"));
    }

    @Test
    public void thePlayersStayListedOnceAndTickedWhenTheLeagueChanges() throws Exception {
        LeagueActivity league = openLeague(0);
        pick(league, 0);
        // A league change and a score change both reach the screen. The three players must not be
        // listed twice, and p1's tick and the count of 1 must survive.
        db("league/l1/joinedMembers/rival/userId").setValue("rival");
        db("players/p1/run").setValue(60);
        idle();
        ListView players = list(league, R.id.lv_player_list_league);
        assertEquals(3, players.getAdapter().getCount());
        assertTrue(((CheckBox) row(players, 0).findViewById(R.id.cb_select_custom_player_select)).isChecked());
        assertEquals("1", text(league, R.id.tv_selected_player_count_league));
    }

    @Test
    public void aFullLeagueOrAStartedMatchBlocksJoining() throws Exception {
        db("userInfo/" + uid() + "/wallet/amount").setValue("50");
        LeagueActivity full = openLeague(1);
        // l3 already has its one member, so the pay button reads League Full and clicking it
        // writes nothing.
        assertEquals("League Full", text(full, R.id.b_pay_league));
        pick(full, 0);
        pick(full, 1);
        click(full, R.id.b_pay_league);
        assertNull(stored("league/l3/joinedMembers/" + uid()));

        LeagueActivity open = openLeague(0);
        assertTrue(open.findViewById(R.id.b_pay_league).isEnabled());
        // Moving m1's start into the past while the screen is open must switch it to TIME OUT and
        // disable paying.
        db("match/m1/matchDate").setValue("01-01-2020");
        idle();
        assertEquals("TIME OUT", text(open, R.id.league_status));
        assertFalse(open.findViewById(R.id.b_pay_league).isEnabled());
    }

    private LeagueStatusActivity openJoinedLeagueStatus() throws Exception {
        LeagueDisplayActivity leagues = openLeaguesOfUpcomingMatch();
        click(leagues, R.id.tv_joined_league_league_dis);
        // Row 0 of the joined tab is l2.
        tapRow(list(leagues, R.id.lv_league_display), 0);
        return next(LeagueStatusActivity.class);
    }

    @Test
    public void theLeagueStatusRanksMembersByTheirPlayersRuns() throws Exception {
        LeagueStatusActivity status = openJoinedLeagueStatus();

        // Kohli 50 + 16 + 6 = 72 and Smith 20 + 4 = 24 make 96; Smith 24 and Root 10 + 12 = 22 make 46.
        ListView members = list(status, R.id.lv_users_league_status);
        assertEquals("asha.rao", rowText(members, 0, R.id.tv_user_name_custom_league_status));
        assertEquals("96", rowText(members, 0, R.id.tv_user_points_custom_league_status));
        assertEquals("Ravi", rowText(members, 1, R.id.tv_user_name_custom_league_status));
        assertEquals("46", rowText(members, 1, R.id.tv_user_points_custom_league_status));
        assertEquals("96", text(status, R.id.tv_user_points));
        assertEquals("1", text(status, R.id.tv_user_position));
        // l2 is not finished, so no cup is shown yet.
        assertEquals(View.GONE, row(members, 0).findViewById(R.id.iv_custom_meadel_custom_league_status).getVisibility());

        // Tapping rival lists that member's picks with their stats: Smith, then Root with 2 sixes.
        tapRow(members, 1);
        ListView picks = ShadowDialog.getLatestDialog().findViewById(R.id.tv_users_players_alert_dialog);
        assertEquals(2, picks.getAdapter().getCount());
        assertEquals("Smith", rowText(picks, 0, R.id.tv_player_name_custom_player_select_run));
        assertEquals("Root", rowText(picks, 1, R.id.tv_player_name_custom_player_select_run));
        assertEquals("2", rowText(picks, 1, R.id.tv_six_display_run));
    }

    @Test
    public void theLeagueStatusFollowsScoresMembersAndTheLeague() throws Exception {
        LeagueStatusActivity status = openJoinedLeagueStatus();

        // Root now 40 + 12 = 52: Ravi has 24 + 52 = 76.
        db("players/p3/run").setValue(40);
        idle();
        ListView members = list(status, R.id.lv_users_league_status);
        assertEquals("76", rowText(members, 1, R.id.tv_user_points_custom_league_status));

        // A renamed member must update in place, leaving still two rows.
        db("userInfo/rival/name").setValue("Ravi K");
        idle();
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("Ravi K", rowText(members, 1, R.id.tv_user_name_custom_league_status));

        // A change to a league field must neither duplicate members nor add their points twice, so
        // Ravi stays at 76.
        db("league/l2/comment").setValue("Top 2 win");
        idle();
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("76", rowText(members, 1, R.id.tv_user_points_custom_league_status));
    }

    @Test
    public void aFinishedLeagueGivesItsWinnersACup() throws Exception {
        // finish is set before the screen opens. With noOfWinners 1, only the top member, on 96,
        // gets the cup, and the cup replaces that member's position number.
        db("league/l2/finish").setValue(true);
        ListView members = list(openJoinedLeagueStatus(), R.id.lv_users_league_status);

        assertEquals(View.VISIBLE, row(members, 0).findViewById(R.id.iv_custom_meadel_custom_league_status).getVisibility());
        assertEquals(View.GONE, row(members, 0).findViewById(R.id.tv_user_league_position_custom_league_status).getVisibility());
        assertEquals(View.GONE, row(members, 1).findViewById(R.id.iv_custom_meadel_custom_league_status).getVisibility());
    }
}
