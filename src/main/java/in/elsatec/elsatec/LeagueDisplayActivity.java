/*
 * Shows the leagues of one match in two tabs, one for leagues the signed-in user has joined and
 * one for the rest, using live Firebase Realtime Database listeners. The listener on
 * match/<matchId>/leagues reads each child's leagueId and registers one listener per
 * league/<leagueId>. Each of those sorts the league into joinedLeague or selectLeague by whether
 * its joinedMembers node holds the user's uid, then rebuilds the list adapter. The tab flag
 * isJoinedLeague decides which list is shown and which list a tapped row indexes. Tapping a row
 * opens the league's status or join screen and advances a click counter that paces interstitial
 * ads.
 */
package in.elsatec.elsatec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class LeagueDisplayActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private String matchName;

    private FirebaseAuth auth;

    private String matchId;

    private ListView listView;

    private TextView tvSelect, tvJoined;

    private List<League> selectLeague;

    private List<League> joinedLeague;

    private String userUid;

    private boolean isJoinedLeague;

    private ProgressDialog progressDialog;

    private InterstitialAd interstitialAd;

    /**
     * Static, so the count carries over between instances of this activity for the life of the
     * process rather than restarting at zero on each launch.
     */
    private static int CLICK_COUNT = 0;
    private final int MAX_CLICK = 3;

    private final String JOINED_LEAGE_STRING = "Joined";

    /**
     * listeners holds the single listener on the match's league ids, and leagueListeners holds the
     * per-league listeners, so the per-league set can be emptied and rebuilt on its own each time
     * the id list changes.
     */
    private final DatabaseListeners listeners = new DatabaseListeners(), leagueListeners = new DatabaseListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league_display);
        final Intent intent = getIntent();
        matchId = intent.getStringExtra("matchId");
        matchName = intent.getStringExtra("matchName");
        auth = FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser() is dereferenced directly.
        userUid = auth.getCurrentUser().getUid();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Loading...");
        // The dialog stays up until the first league is parsed, the match is found to have no
        // leagues, or a read is cancelled.
        progressDialog.show();

        interstitialAd = new InterstitialAd(getBaseContext());
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.redeem_coin_intestial_ad_unit_id));
        loadeIntanstialAd();

        selectLeague = new ArrayList<>();
        joinedLeague = new ArrayList<>();
        tvSelect = findViewById(R.id.tv_select_league_league_dis);
        tvJoined = findViewById(R.id.tv_joined_league_league_dis);
        // The Select tab starts highlighted, which matches isJoinedLeague's default of false, so
        // the first data shown is selectLeague.
        tvSelect.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        listView = findViewById(R.id.lv_league_display);


        toolbar = findViewById(R.id.toolbar_league_display);
        toolbar.setTitle(matchName);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // position indexes whichever list the current tab's adapter was built from, so the
                // branch on isJoinedLeague must match the list passed to the adapter.
                if (isJoinedLeague) {
                    if (joinedLeague.get(position).isUserJoinedInLeague()) {
                        Intent intent1 = new Intent(LeagueDisplayActivity.this, LeagueStatusActivity.class);
                        intent1.putExtra("leagueId", joinedLeague.get(position).getLeagueId());
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(LeagueDisplayActivity.this, LeagueActivity.class);
                        intent1.putExtra("leagueId", joinedLeague.get(position).getLeagueId());
                        startActivity(intent1);
                    }
                } else {
                    if (selectLeague.get(position).isUserJoinedInLeague()) {
                        Intent intent1 = new Intent(LeagueDisplayActivity.this, LeagueStatusActivity.class);
                        intent1.putExtra("leagueId", selectLeague.get(position).getLeagueId());
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(LeagueDisplayActivity.this, LeagueActivity.class);
                        intent1.putExtra("leagueId", selectLeague.get(position).getLeagueId());
                        startActivity(intent1);
                    }
                }

                // Example with the counter starting at 0: clicks 1 and 2 request a new ad, and
                // click 3 shows the ad if it has loaded. Click 3 requests no new ad, so click 4 is
                // the next to load one.
                CLICK_COUNT++;
                if (CLICK_COUNT % MAX_CLICK == 0) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    loadeIntanstialAd();
                }
            }
        });

        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLeague();
            }
        });

        tvJoined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinedLeague();
            }
        });


        // The league listeners read both matchId and userUid, so nothing is fetched when either is
        // missing.
        if (matchId != null && userUid != null) {

            getLeageInformation();
        }

    }

    private void joinedLeague() {
        // The empty notice is only a toast. The tab still switches and shows an empty list.
        if (joinedLeague.size() == 0) {
            Toast.makeText(getBaseContext(), "Yor are not Joined in Any League", Toast.LENGTH_SHORT).show();
        }
        tvJoined.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        tvSelect.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        isJoinedLeague = true;
        // Clearing the adapter before setting a new one over the same list makes the ListView
        // rebuild its rows from the current list contents.
        listView.setAdapter(null);
        LeaguesAdapter adapter = new LeaguesAdapter(joinedLeague);
        listView.setAdapter(adapter);
    }

    // on screen select league funtion
    private void selectedLeague() {

        // Mirrors joinedLeague() with the highlight colours swapped and the flag cleared.
        tvSelect.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        tvJoined.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        isJoinedLeague = false;

        listView.setAdapter(null);
        LeaguesAdapter adapter = new LeaguesAdapter(selectLeague);
        listView.setAdapter(adapter);
    }


    private void loadeIntanstialAd() {
        // Each call builds a fresh request. The click handler calls this on every click that does
        // not show an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    // get all leagues for a match from firbase and display
    private void getLeageInformation() {
        // Everything below hangs off the database root, using the match/<id>/leagues and
        // league/<id> paths.
        final DatabaseReference databaseR = FirebaseDatabase.getInstance().getReference();

        // This listener stays attached, so it runs again whenever the match's leagues change. Each
        // run clears both lists and replaces the listeners of the leagues with fresh ones.
        listeners.add(databaseR.child("match").child(matchId).child("leagues"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // The adapter is cleared before the lists so the ListView is never left bound to
                // lists that are being emptied.
                listView.setAdapter(null);
                selectLeague.clear();
                joinedLeague.clear();
                leagueListeners.removeAll();
                // With zero children the loop below does nothing, so the progress dialog is hidden
                // here and the user is offered only the exit dialog.
                if (0 >= snapshot.getChildrenCount()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    noLeagueFoundDialog();
                }
                for (final DataSnapshot leagueIds : snapshot.getChildren()) {
                    // Each child under the match's leagues must carry a leagueId value, because
                    // getValue() is dereferenced without a check.
                    String leagueId = leagueIds.child("leagueId").getValue().toString();

                    // Each league has its own listener that appends to a list and rebuilds the
                    // adapter. The lists therefore grow one league at a time as responses arrive,
                    // and a later change to a league moves it to the end of its list.
                    leagueListeners.add(databaseR.child("league").child(leagueId), new ValueEventListener() {
                        // Holds the League this listener last added, so an update can take the old
                        // object out of either list before the new one goes in. On the first run
                        // it is null, and removing null from a list that holds no null changes
                        // nothing.
                        private League shown;

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            Log.d("LeageDisplayTag", "fetchleague");
                            // Snapshots without a leagueId child, such as a league that does not
                            // exist, are ignored, and the lists are left as they were.
                            if (snapshot.hasChild("leagueId")) {

                                Log.d("LeageDisplayTag", "found league");

                                League league = snapshot.getValue(League.class);
                                selectLeague.remove(shown);
                                joinedLeague.remove(shown);
                                shown = league;

                                Log.d("LeageDisplayTag: ", snapshot.getValue().toString());


                                if (snapshot.hasChild("joinedMembers")) {
                                    // The joined count is the number of child entries under
                                    // joinedMembers. When that node is absent, noOfTeamJoined
                                    // keeps whatever value came from deserialisation.
                                    league.setNoOfTeamJoined(String.valueOf(snapshot.child("joinedMembers").getChildrenCount()));

                                    if (snapshot.child("joinedMembers").hasChild(userUid)) {

                                        league.setUserJoinedInLeague(true);
                                        league.setLeagueStatus("Joined");
                                        joinedLeague.add(league);

                                    } else {
                                        league.setLeagueStatus("Not Joined");
                                        selectLeague.add(league);
                                    }
                                } else {
                                    //when no one join the league so no needed to check here that userid present or not in the league
                                    if (snapshot.child("joinedMembers").hasChild(userUid)) {

                                        league.setUserJoinedInLeague(true);
                                        league.setLeagueStatus("Joined");
                                        joinedLeague.add(league);

                                    } else {
                                        league.setLeagueStatus("Not Joined");
                                        selectLeague.add(league);
                                    }
                                }

                                String maxAllowed = league.getNoOfTeam().toString();
                                // noOfTeam is compared as an integer against the member count. For
                                // example, noOfTeam "10" with 10 members gives "League Full". The
                                // status is overwritten, but the league stays in whichever list it
                                // was just added to.
                                if (Integer.parseInt(maxAllowed) <= snapshot.child("joinedMembers").getChildrenCount()) {
                                    Log.d("League", "league full");
                                    league.setLeagueStatus("League Full");
                                }
                                // Hidden on the first parsed league. Later leagues arrive while
                                // the list is already visible.
                                if (progressDialog.isShowing()) {
                                    progressDialog.hide();
                                }

                                // keep showing the list of the tab that is currently selected
                                LeaguesAdapter adapter = new LeaguesAdapter(isJoinedLeague ? joinedLeague : selectLeague);
                                listView.setAdapter(adapter);

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A failed league read hides the dialog and shows the database
                            // message. Leagues already listed stay on screen.
                            progressDialog.hide();
                            Toast.makeText(getBaseContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read of the league id list leaves the lists as they were and reports
                // the message.
                progressDialog.hide();
                Toast.makeText(getBaseContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Non-cancelable, so the only way out is the button, which leaves the activity.
     */
    private void noLeagueFoundDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No League Available");
        builder.setMessage("Please Come Back Later");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                // onBackPressed here already finishes the activity, so the following finish() is a
                // repeated call on an activity that is finishing.
                onBackPressed();
                finish();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listener holders are emptied when the activity goes away, since their callbacks
        // touch this activity's views and dialog.
        listeners.removeAll();
        leagueListeners.removeAll();

        if (progressDialog.isShowing()) {
            progressDialog.hide();
        }

        // The dialog is hidden, cancelled and then dismissed, so it is closed whatever state it
        // was left in.
        progressDialog.cancel();
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly after the default back handling. noLeagueFoundDialog relies on this
        // method to leave the screen.
        super.onBackPressed();
        finish();
    }

    void checkLeagueStatus(DataSnapshot snapshot) {
    }
}
