/*
 * Shows the standings of one league. It reads the league id from the intent and watches that
 * league's node in Firebase Realtime Database. For each player listed in the league and each
 * joined member it watches the matching players or userInfo node. It then scores every member from
 * their chosen players, sorts members by points from high to low, and fills the list view and the
 * current user's own position and points. Tapping a row opens a dialog with that member's scored
 * players and may show an interstitial ad. All listeners go through two DatabaseListeners holders
 * whose removeAll is called in onDestroy.
 */
package in.elsatec.elsatec;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeagueStatusActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private final int MAX_CLICK = 5;
    /**
     * CLICK_COUNT is static, so the tap count carries over between instances of this activity in
     * the same process.
     */
    private static int CLICK_COUNT = 0;

    private String userId;
    private String leagueId;
    private ListView lvUsers;
    private DatabaseReference databaseReference;
    private List<User> userList;
    private List<Player> playerList;
    private List<PlayerList> usersPlayerList;
    private boolean isDisplayUser;
    private TextView tvLeagueName;
    private TextView tvWinningPrice;
    private Button bInfo;
    /**
     * Counts the distinct members added to userList since the last league snapshot; scoring waits
     * until it equals userCount.
     */
    private int tempChild = 0;
    private int userCount;
    private TextView tvYourPoint;
    private TextView tvYourPosition;
    private League league;
    private TextView tvMembers;
    private User user;
    /**
     * listeners holds only the league listener, while leagueListeners holds the per-player and
     * per-member listeners that every league snapshot throws away and rebuilds.
     */
    private final DatabaseListeners listeners = new DatabaseListeners(), leagueListeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league_status);

        leagueId = getIntent().getStringExtra("leagueId");
        // A signed-in Firebase user is required here, because getCurrentUser returns null when
        // nobody is signed in.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        databaseReference = FirebaseDatabase.getInstance().getReference();
        userList = new ArrayList<>();
        playerList = new ArrayList<>();
        usersPlayerList = new ArrayList<>();

        // The first ad load is requested at once, so an ad may already be ready by the first tap.
        interstitialAd = new InterstitialAd(getBaseContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.redeem_coin_intestial_ad_unit_id));
        loadeIntanstialAd();

        lvUsers = findViewById(R.id.lv_users_league_status);
        tvLeagueName = findViewById(R.id.tv_league_name_league_status);
        tvWinningPrice = findViewById(R.id.tv_winning_price_league_status);
        bInfo = findViewById(R.id.b_info_league_status);
        tvYourPoint = findViewById(R.id.tv_user_points);
        tvYourPosition = findViewById(R.id.tv_user_position);



        lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes userList directly; this matches the rows because
                // calculatePoints builds the adapter from this same sorted list.
                runUpdateDialog(userList.get(position).getUid());

                //ad

                CLICK_COUNT++;
                // An ad is shown on taps 1, 5, 10, 15 and so on, and only if one has loaded; on
                // taps 2, 3 and 4 a new load is requested instead.
                if (CLICK_COUNT % MAX_CLICK == 0 || CLICK_COUNT == 1) {

                    if (interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                } else {
                    loadeIntanstialAd();
                }

                //ad block end
            }
        });
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // league stays null until the first league snapshot arrives, so taps before that
                // do nothing.
                if (league != null)
                    showLeagueInfoDialog();
            }
        });
        // Without a leagueId nothing is fetched and the list stays empty.
        if (leagueId != null) {
            fetchUserInformation();
        }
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

    /**
     * Each call starts a new ad load with a default AdRequest.
     */
    private void loadeIntanstialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reads the league, then starts one listener per listed player and one per joined member. Each
     * league change clears the lists and replaces those listeners; a changed player or member
     * replaces its old entry. Points are calculated once the member callbacks counted in tempChild
     * reach userCount, and again on every later player or member change.
     */
    private void fetchUserInformation() {

        listeners.add(databaseReference.child("league").child(leagueId), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The old player and member listeners are removed and the lists and
                        // counter are reset, so a league change neither piles up duplicate entries
                        // nor adds to the old tempChild.
                        leagueListeners.removeAll();
                        // The adapter is detached so the list view does not draw userList while it
                        // is being rebuilt.
                        lvUsers.setAdapter(null);
                        userList.clear();
                        playerList.clear();
                        tempChild = 0;
                        league = dataSnapshot.getValue(League.class);
                        tvLeagueName.setText(league.getLeagueName());
                        tvWinningPrice.setText(league.getWiningPrice());

                        Log.d("Status Point : ", "L1");

                        for (DataSnapshot playerId : dataSnapshot.child("players").getChildren()) {

                            // Each child under players holds a playerId field, and its value is
                            // used as the key under the top-level players node.
                            leagueListeners.add(databaseReference.child("players").child(playerId.child("playerId").getValue().toString()), new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Player player = dataSnapshot.getValue(Player.class);
                                    // Whether an incoming snapshot replaces an existing entry
                                    // depends on Player.equals.
                                    int index = playerList.indexOf(player);
                                    if (index < 0) {
                                        playerList.add(player);
                                    } else {
                                        playerList.set(index, player);
                                    }
                                    Log.d("Status Player S: ", dataSnapshot.getValue().toString());
                                    // Player updates that arrive before every member has loaded
                                    // are stored but do not trigger scoring yet.
                                    if (userCount == tempChild) {
                                        calculatePoints();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                        // If there are no joined members, the loop below never runs and only the
                        // player callbacks call calculatePoints, on an empty list.
                        userCount = (int) dataSnapshot.child("joinedMembers").getChildrenCount();

                        for (final DataSnapshot userInfo : dataSnapshot.child("joinedMembers").getChildren()) {

                            user = new User();

                            leagueListeners.add(databaseReference.child("userInfo").child(userInfo.child("userId").getValue().toString()), new ValueEventListener() {
                                // Remembers the User this listener last put into userList. On the
                                // first callback it is null, and since userList never holds null,
                                // the member is appended and counted once; later snapshots replace
                                // that entry.
                                private User shown;

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    user = dataSnapshot.getValue(User.class);
                                    Log.d("Status User Name ", user.getName());

                                    // The member's player ids come from the joinedMembers entry
                                    // captured in the league snapshot, not from the userInfo node,
                                    // so they only change when the league itself changes.
                                    for (DataSnapshot playerId : userInfo.child("player").getChildren()) {
                                        Log.d("Status Player User ", playerId.getValue().toString());
                                        user.insertNewPlayer(playerId.child("playerId").getValue().toString());

                                    }

                                    Log.d("Status Point : ", "L2");

                                    int index = userList.indexOf(shown);
                                    if (index < 0) {
                                        userList.add(user);
                                        tempChild++;
                                    } else {
                                        userList.set(index, user);
                                    }
                                    shown = user;
                                    Log.d("Status Point : ", "user count " + tempChild + "   " + userCount);

                                    // points are calculated once every joined member has been loaded
                                    if (userCount == tempChild) {
                                        calculatePoints();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }

                        Log.d("Status Point : ", "L6");

                        Log.d("Status Point : ", "L8");
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Only league read failures are reported; player and member read failures
                        // are ignored.
                        Toast.makeText(getBaseContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        Log.d("Status Point : ", "L9");

    }

    /**
     * Opens a dialog listing the scored players of the member with this uid, taken from the
     * playerListTemp that calculatePoints filled in. The dialog is shown first and gets its
     * adapter afterwards; if no member matches, its list stays empty.
     */
    private void runUpdateDialog(String uid) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();

        View dialogLayout = layoutInflater.inflate(R.layout.custom_users_players_alert_dialog, null);
        ListView listView = dialogLayout.findViewById(R.id.tv_users_players_alert_dialog);
        builder.setView(dialogLayout);

        AlertDialog dialog = builder.create();
        dialog.setTitle("Players");
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        for(int i=0;i<userList.size();i++){

            if(uid.equals(userList.get(i).getUid())){
                listView.setAdapter(new RunUpdateAdapter(userList.get(i).getPlayerListTemp()));
            }
        }

    }

    /**
     * Sums each member's points over the chosen player ids found in playerList, ranks members from
     * high to low, and rebuilds the list. Example: a player with run 30, four 3 and six 2 adds 30
     * + 12 + 12 = 54.
     */
    private void calculatePoints(){

        Log.d("Status Calculate : ","Calculate");

        for(int i=0;i<userList.size();i++){

            // Each member gets a fresh list, so matched players never carry over from one member
            // to the next.
            List<Player> userPlayerList = new ArrayList<>();
            Log.d("Status Calculate : ","Loop 1");

            List<String> userPlayer = userList.get(i).getPlayerIdList();
            int totalPoints = 0;

            for(int userPlayerIndex=0;userPlayerIndex<userList.get(i).getPlayerIdList().size();userPlayerIndex++){

                String p =userPlayer.get(userPlayerIndex);
                Log.d("Status Calculate : ","Loop 2"+p);

                // An id that a member lists twice matches twice and adds that player's points
                // twice.
                for(int index = 0; index<playerList.size();index++){

                    Log.d("Status Calculate : ","Loop 3"+playerList.get(index).getPlayerId());

                    if(p.equals(playerList.get(index).getPlayerId())){

                        Player player = playerList.get(index);
                        totalPoints = totalPoints + player.getRun() +(4*player.getFour()) +(6*player.getSix());
                        userPlayerList.add(player);
                        // This is set on each match with the same list object, so after the loop
                        // it holds all of this member's matched players.
                        userList.get(i).setPlayerListTemp(userPlayerList);
                    }
                }
            }
            userList.get(i).setPoints(totalPoints);
        }

        Collections.sort(userList, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                // Higher points come first. Collections.sort is stable, so members with equal
                // points keep their earlier relative order.
                return lhs.getPoints() > rhs.getPoints() ? -1 : (lhs.getPoints() < rhs.getPoints()) ? 1 : 0;
            }
        });
        for (int i = 0; i < userList.size(); i++) {

                // Position is the 1-based index after sorting, so members with equal points still
                // get different positions.
                if(userId.equals(userList.get(i).getUid())) {

                    tvYourPosition.setText(String.valueOf(i + 1));
                    tvYourPoint.setText(String.valueOf(userList.get(i).getPoints()));
                }
            }

            // A new adapter is built on every recalculation so the rows follow the newly sorted
            // userList.
            UserAdapter userAdapter = new UserAdapter(userList);
            lvUsers.setAdapter(userAdapter);
            Log.d("Status Calculate : ","Out Loop");
        }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Shows one member's matched players with a serial number, name, runs, fours and sixes.
     */
    class RunUpdateAdapter extends BaseAdapter{

        List<Player> playerList;

        public RunUpdateAdapter(List<Player> playerList) {
            this.playerList = playerList;
        }

        @Override
        public int getCount() {
            return playerList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are placeholders; callers work with positions and the list.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // A new row is inflated for every call, and convertView is not reused.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_player_run_update,parent,false);

            TextView tvSno = view.findViewById(R.id.tv_sno_custom_player_select_run);
            TextView tvPlayerName = view.findViewById(R.id.tv_player_name_custom_player_select_run);
            TextView tvRun = view.findViewById(R.id.tv_run_display_run);
            TextView tvFour = view.findViewById(R.id.tv_four_display_run);
            TextView tvSix = view.findViewById(R.id.tv_six_display_run);

            tvSno.setText(String.valueOf(position+1)+" : ");
            tvPlayerName.setText(String.valueOf(playerList.get(position).getPlayerName()));
            tvRun.setText(String.valueOf(playerList.get(position).getRun()));
            tvFour.setText(String.valueOf(playerList.get(position).getFour()));
            tvSix.setText(String.valueOf(playerList.get(position).getSix()));


            return view;
        }
    }

    /**
     * Draws the ranked member rows with photo, rank and points, and replaces the rank number with
     * a cup for the winners of a finished league.
     */
    class UserAdapter extends BaseAdapter {


        private List<User> users;

        public UserAdapter(List<User> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_user_information_for_league_status, parent, false);

            TextView tvUserLeaguePosition = view.findViewById(R.id.tv_user_league_position_custom_league_status);
            TextView tvName = view.findViewById(R.id.tv_user_name_custom_league_status);
            TextView tvPoints = view.findViewById(R.id.tv_user_points_custom_league_status);
            ImageView ivMadel = view.findViewById(R.id.iv_custom_meadel_custom_league_status);
            CircleImageView profileImage = view.findViewById(R.id.user_profile_image_custom_league_status);

            // Picasso loads the photo URL into the circular image in the background.
            Picasso.with(LeagueStatusActivity.this).load(users.get(position).getPhoto()).into(profileImage);
            tvUserLeaguePosition.setText(String.valueOf(position + 1));
            tvName.setText(users.get(position).getName());
            Log.d("Status ListView 0", "Out");
            tvPoints.setText(String.valueOf(users.get(position).getPoints()));

            // For example, with noOfWinners 2 and a finished league, rows 0 and 1 show the first
            // and second cups and the rest show numbers; winner rows at position 3 or beyond show
            // the medal view with no image set here.
            if (position < league.getNoOfWinners() && league.isFinish()) {
                tvUserLeaguePosition.setVisibility(View.GONE);
                ivMadel.setVisibility(View.VISIBLE);

                if (position == 0)
                    ivMadel.setImageDrawable(getResources().getDrawable(R.drawable.first_cup));
                if (position == 1)
                    ivMadel.setImageDrawable(getResources().getDrawable(R.drawable.second_cup));
                if (position == 2)
                    ivMadel.setImageDrawable(getResources().getDrawable(R.drawable.third_cup));

            } else {
                ivMadel.setVisibility(View.GONE);
                tvUserLeaguePosition.setVisibility(View.VISIBLE);
            }

            return view;
        }

    }
    /**
     * Holds a list of player id strings and the id that was added most recently.
     */
    private class PlayerList {

        public PlayerList(List<String> playerList) {
            this.playerList = playerList;
        }

        public PlayerList() {
            this.playerList = new ArrayList<>();
        }

        private List<String> playerList;
        private String playerId;

        public List<String> getPlayerList() {
            return playerList;
        }

        public void setPlayerList(List<String> playerList) {
            this.playerList = playerList;
        }

        /**
         * Appends the id to the list and also remembers it as the latest playerId.
         */
        public void setPlayerIdInPlayerList(String playerId){
            playerList.add(playerId);
            this.playerId = playerId;
        }
    }

    /**
     * Removing both listener sets stops database callbacks from touching this activity's views
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
        leagueListeners.removeAll();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
