/*
 * Shows one league chosen by the "leagueId" intent extra and lets the signed-in user tick players
 * and pay from their wallet to join. Live listeners on the league node and on its joinedMembers
 * fill the views and mark the league as joined or full. Each league snapshot also registers a
 * listener for every listed player and for the league's match, which sets the countdown and
 * enables or disables joining. Joining reads joinedMembers and the wallet once, then writes the
 * player picks, the new balance and the membership records in a single updateChildren call.
 */
package in.elsatec.elsatec;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeagueActivity extends AppCompatActivity {
    private DatabaseReference databaseReference;
    private TextView tvLeagueName, tvWinningPrice, tvJoiningPrice, tvSelectedCount, tvLeagueStatus,
            tvTotalTeam, tvJoinedTeam, tvNoOfPlayerInATeam;
    private ListView lvPlayer;
    private Button bPayAndJoin, bInfo;
    private String leagueId;
    /**
     * playerList mirrors the league's players as their snapshots arrive; selectedPlayerList holds
     * the ticked ones and is shared by the adapter, the count text and joinInLeague, with
     * membership tested through Player's equals.
     */
    private List<Player> playerList, selectedPlayerList;
    private League league;
    private long noOfTeamJoined;
    private FirebaseAuth auth;
    String userUid;
    private InterstitialAd interstitialAd;
    /**
     * Blocks a second join while one is in flight: it is cleared just before the write starts, set
     * back only if the write fails, and stays false after a successful join.
     */
    boolean isReadyToJoin = true;
    /**
     * listeners holds the registrations that live as long as the activity; leagueListeners holds
     * the per-player and match registrations, which are dropped and remade on every league
     * snapshot.
     */
    private final DatabaseListeners listeners = new DatabaseListeners(), leagueListeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league);

        leagueId = getIntent().getStringExtra("leagueId");
        selectedPlayerList = new ArrayList<>();
        auth = FirebaseAuth.getInstance();
        // Requires a signed-in user: with none, getCurrentUser returns null and this line throws.
        userUid = auth.getCurrentUser().getUid();
        databaseReference = FirebaseDatabase.getInstance().getReference();
        playerList = new ArrayList<>();


        tvLeagueName = findViewById(R.id.tv_league_name_league);
        tvWinningPrice = findViewById(R.id.tv_winning_price_league);
        tvJoiningPrice = findViewById(R.id.tv_joining_price_league);
        tvLeagueStatus = findViewById(R.id.league_status);
        tvNoOfPlayerInATeam = findViewById(R.id.tv_select_player_in_league);
        bInfo = findViewById(R.id.b_info_league_activity);
        tvSelectedCount = findViewById(R.id.tv_selected_player_count_league);
        lvPlayer = findViewById(R.id.lv_player_list_league);
        bPayAndJoin = findViewById(R.id.b_pay_league);

        interstitialAd = new InterstitialAd(getBaseContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.redeem_coin_intestial_ad_unit_id));
        // The ad is requested early so it has a chance to be loaded by the time the success dialog
        // offers to show it.
        loadeIntanstialAd();

        // Without the extra no league data loads, league stays null and both button handlers do
        // nothing.
        if (leagueId != null) {
            getDataFromDatabase();
        }

        if (userUid != null) {
            checkJoinedUser();
        }

        bPayAndJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check comes first, so before the league loads a tap is ignored
                // silently; after that, a wrong tick count produces the toast from
                // isPlayersSelected.
                if (league != null && isPlayersSelected()) {
                    joinInLeague();
                }
            }
        });

        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (league != null) {
                    showLeagueInfoDialog();
                }
            }
        });
    }

    private void showLeagueInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(league.getInfo());
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.show();

    }

    private void loadeIntanstialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * check the user is already joined ot not
     */
    private void checkJoinedUser() {
        // Live listener, so the joined and full labels are recomputed whenever anyone joins.
        listeners.add(databaseReference.child("league").child(leagueId).child("joinedMembers"),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChild(userUid)) {
                            Log.d("League ", "User Already joined");
                            tvLeagueStatus.setText("Joined in this league");
                        } else {
                            Log.d("League ", "user not joined");
                        }

                        // The league counts as full once the number of joined members reaches
                        // noOfTeam: with noOfTeam "10" and 10 children it is full. The check is
                        // skipped while league is still null, and a non-numeric noOfTeam makes
                        // parseInt throw.
                        if (league != null && Integer.parseInt(league.getNoOfTeam().toString()) <= dataSnapshot.getChildrenCount()) {
                            Log.d("League ", "league full");
                            tvLeagueStatus.setText("League Full");
                            bPayAndJoin.setText("League Full");
                            bPayAndJoin.setClickable(false);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * check to see available space and his wallet balance
     * and join the user in league
     */
    private void joinInLeague() {
        // Single reads rather than live listeners, so one tap runs the join checks once against a
        // fresh member count.
        databaseReference.child("league").child(leagueId).child("joinedMembers")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // check the user is already joined
                        // and check there is any space to join in league
                        if (!dataSnapshot.hasChild(userUid)
                                && Integer.parseInt(league.getNoOfTeam().toString()) > dataSnapshot.getChildrenCount()) {
                            // Only reached when the user is not yet a member and a place is free;
                            // otherwise the tap ends here with no message.
                            final int joiningPrice = Integer.parseInt(league.getJoiningPrice());
                            databaseReference.child("userInfo").child(userUid)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // A wallet without an amount child is treated as an
                                            // empty wallet.
                                            if (dataSnapshot.child("wallet").hasChild("amount")) {
                                                // get the user wallet amount from database
                                                final int userAmount = Integer.parseInt(dataSnapshot.child("wallet").child("amount").getValue().toString());
                                                Log.d("Leage Test","test 1");
                                                // check is user having balance equal to the joining price
                                                if (isReadyToJoin) {
                                                    if (joiningPrice <= userAmount) {
                                                        // Cleared before the asynchronous write so that a
                                                        // tap arriving before it completes finds the flag
                                                        // false and does nothing.
                                                        isReadyToJoin = false;
                                                        Log.d("Leage Test","test 2");
                                                        // allPass then update all time in database at 1 time
                                                        Map<String, Object> updateAllValuesMap = new HashMap<String, Object>();
                                                        // Adds one path per ticked player, for example
                                                        // /league/L1/joinedMembers/U1/player/P7/playerId
                                                        // mapped to "P7".
                                                        for (int i = 0; i < selectedPlayerList.size(); i++) {
                                                            updateAllValuesMap.put("/league/" + leagueId + "/joinedMembers/" + userUid
                                                                    + "/player/" + selectedPlayerList.get(i).getPlayerId() + "/playerId", selectedPlayerList.get(i).getPlayerId());
                                                        }
                                                        // update user wallet amount
                                                        updateAllValuesMap.put("/userInfo/" + userUid + "/wallet/amount", String.valueOf(userAmount - joiningPrice));

                                                        // add user in league joined user list...
                                                        updateAllValuesMap.put("/league/" + leagueId + "/joinedMembers/" + userUid + "/userId", userUid);

                                                        updateAllValuesMap.put("/leagueJoinedUser/" + userUid + "/" + leagueId + "/leagueId", leagueId);

                                                        // All paths go in one updateChildren call, so the
                                                        // picks, the balance change and both membership
                                                        // records are applied together or not at all.
                                                        databaseReference.updateChildren(updateAllValuesMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    Log.d("Leage Test","test 3");
                                                                    showAlertDialog();

                                                                    // disable join button
                                                                    bPayAndJoin.setEnabled(false);
                                                                } else {
                                                                    // Re-arms the guard so the user can tap again after
                                                                    // a failed write.
                                                                    isReadyToJoin = true;
                                                                    Toast.makeText(getApplicationContext(), "Joining Failed, Try Again", Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        Log.d("Leage Test","test 4");
                                                        Toast.makeText(getApplicationContext(), "Your Wallet Balance is Low", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            } else {
                                                Log.d("Leage Test","test 5");
                                                Toast.makeText(getApplicationContext(), "Your Wallet Balance is 0", Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                // The ad is shown only if it finished loading; the activity finishes either way.
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
                finish();
            }
        });
        builder.setTitle("Congratulations!!!");
        builder.setMessage("You Are Successfully Joined");
        // Not cancelable, so the only way out is OK, which always ends the activity.
        builder.setCancelable(false);
        builder.show();
    }

    private boolean isPlayersSelected() {
        // Compares text, not numbers: a league with noOfPlayers "11" passes only when the count
        // view reads "11", which the adapter keeps equal to the size of selectedPlayerList.
        if (league.getNoOfPlayers().equals(tvSelectedCount.getText().toString())) {
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "Select " + league.getNoOfPlayers() + " Players", Toast.LENGTH_LONG).show();
            return false;
        }
    }


    private void getDataFromDatabase() {
        listeners.add(databaseReference.child("league").child(leagueId), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Drops the previous snapshot's player and match listeners before new ones are
                // added, so repeated league changes do not pile up duplicate registrations.
                leagueListeners.removeAll();
                getPlayersId(dataSnapshot);

                // Read after getPlayersId, which works from the raw snapshot and does not need
                // league.
                league = dataSnapshot.getValue(League.class);
                updatateTextView();

                // Every league change re-registers the match listener, so a changed matchId is
                // picked up.
                checkMatchStartedOrNot(league.getMatchId());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * check the match is Started or Not
     * @param matchId
     */
    private void checkMatchStartedOrNot(String matchId) {
        leagueListeners.add(databaseReference.child("match").child(matchId), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The match node must hold both matchDate and matchTime; if either is missing,
                // getValue returns null and toString throws.
                timeCalculate(dataSnapshot.child("matchDate").getValue().toString(), dataSnapshot.child("matchTime").getValue().toString());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * calculate the time
     * @param date
     * @param time
     */
    private String timeCalculate(String date, String time) {
        // Both the current time and the match start pass through this one pattern, so the start
        // must be stored as dd-MM-yyyy and HH:mm:ss in the device's time zone. Formatting now and
        // parsing it back drops its milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String strDate = format.format(Calendar.getInstance().getTime());
        String thatDay = date + " " + time;

        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(strDate);
            d2 = format.parse(thatDay);
        } catch (ParseException e) {
            e.printStackTrace();
            // A start that can't be read counts as passed.
            d2 = new Date(0);
        }

        // diff is the milliseconds until the start. A start 90 minutes ahead gives 5,400,000, so
        // seconds 0, minutes 90 % 60 = 30 and hours 1, shown as "1 Hr 30 Min Left".
        long diff = d2.getTime() - d1.getTime();
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000);

        Log.d("Second Diff 1 : ", String.valueOf(diffSeconds));
        Log.d("Minute Diff 1 : ", String.valueOf(diffMinutes));
        Log.d("Hour Diff  1 : ", String.valueOf(diffHours));

        // Java division truncates toward zero and % keeps the sign: 30 minutes past gives hours 0
        // and minutes -30, so TIME OUT; only 20 seconds past gives hours 0 and minutes 0, which
        // still counts as time left.
        if (0 <= diffHours && 0 <= diffMinutes) {
            // Rerun on each match change, so the button state follows the latest match date and
            // time.
            bPayAndJoin.setEnabled(true);
            tvLeagueStatus.setText(diffHours + " Hr " + diffMinutes + " Min Left");
            tvLeagueStatus.setTextColor(Color.RED);
            return diffHours + " Hr " + diffMinutes + " Min Left";
        } else {
            bPayAndJoin.setEnabled(false);
            tvLeagueStatus.setText("TIME OUT");
            tvLeagueStatus.setTextColor(Color.RED);
            return "TIME OUT";
        }
    }

    private void getPlayersId(DataSnapshot dataSnapshot) {
        // Each child under the league's players node names one player through its playerId value,
        // and each gets its own live listener.
        for (DataSnapshot postSnapshot : dataSnapshot.child("players").getChildren()) {

            Log.d("Player : ", postSnapshot.child("playerId").getValue().toString());
            // Stored in leagueListeners, so these registrations end with the next league snapshot,
            // where getPlayersId registers them again.
            leagueListeners.add(databaseReference.child("players").child(postSnapshot.child("playerId").getValue().toString()),
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Player player = dataSnapshot.getValue(Player.class);

                            Log.d("Player 2 : ", dataSnapshot.child("playerId").getValue().toString());
                            // Relies on Player's equals so an updated player replaces its existing
                            // entry instead of being added a second time.
                            int index = playerList.indexOf(player);
                            if (index < 0) {
                                playerList.add(player);
                            } else {
                                playerList.set(index, player);
                            }
                            // A new adapter is set after every player update; ticks survive
                            // because each row reads them from selectedPlayerList.
                            PlayerSelectAdapter adapter = new PlayerSelectAdapter(playerList);

                            lvPlayer.setAdapter(adapter);

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

        }
    }

    class PlayerSelectAdapter extends BaseAdapter {
        List<Player> playerList;

        public PlayerSelectAdapter() {
        }

        public PlayerSelectAdapter(List<Player> playerList) {
            this.playerList = playerList;
        }

        @Override
        public int getCount() {
            return playerList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is never reused, so each row's
            // state comes only from selectedPlayerList and playerList.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_player_name, parent, false);
            TextView tvNo = view.findViewById(R.id.tv_sno_custom_player_select);
            TextView tvPlayerName = view.findViewById(R.id.tv_player_name_custom_player_select);
            final CheckBox checkBox = view.findViewById(R.id.cb_select_custom_player_select);
            LinearLayout linearLayout = view.findViewById(R.id.linear_layout_player_name);


            tvNo.setText(String.valueOf(position + 1) + " :");
            tvPlayerName.setText(playerList.get(position).getPlayerName());

            // The checkbox cannot take clicks itself, so a tap on the row is the only way to
            // toggle it and update selectedPlayerList.
            checkBox.setClickable(false);

            Log.d("QuestionIndex ", String.valueOf(selectedPlayerList.indexOf(playerList.get(position))));


            // Ticked state is rebuilt from selectedPlayerList each time the row is drawn, so it
            // holds across scrolling and adapter rebuilds.
            if (selectedPlayerList.indexOf(playerList.get(position)) >= 0) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }


            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking has no upper limit; a count that differs from noOfPlayers is only
                    // caught by isPlayersSelected when the user tries to join.
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                        selectedPlayerList.add(playerList.get(position));

                        tvSelectedCount.setText(String.valueOf(selectedPlayerList.size()));

                    } else {
                        checkBox.setChecked(false);
                        // remove(Object) removes the first element equal to this player, using
                        // Player's equals.
                        selectedPlayerList.remove(playerList.get(position));

                        tvSelectedCount.setText(String.valueOf(selectedPlayerList.size()));
                    }


                }
            });

            return view;
        }
    }

    /**
     * Shows the league strings as stored, with no number formatting.
     */
    private void updatateTextView() {
        tvLeagueName.setText(league.getLeagueName());
        tvWinningPrice.setText(league.getWiningPrice());
        tvJoiningPrice.setText(league.getJoiningPrice());
        tvNoOfPlayerInATeam.setText("Select " + league.getNoOfPlayers() + " Players");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both sets are cleared so no listener keeps updating views of the destroyed activity.
        listeners.removeAll();
        leagueListeners.removeAll();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
