/*
 * Shows the home screen's match list with two tabs, one for matches still ahead and one for
 * matches that have started. onCreateView builds the views and attaches a listener on the "match"
 * database node. Each snapshot refills three shared lists: every displayed match, those still
 * ahead, and those whose start has passed, split by timeCalculate's result. The isRecentMatch flag
 * picks which list the adapter shows and which list a row tap reads from, so the two stay in step.
 * passData must run before onStart, and the listener is detached in onDestroyView.
 */
package in.elsatec.elsatec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment {
    /**
     * matches holds every displayed match from the last snapshot, and selectMatch and recentMatch
     * split it by start status. All three are cleared and refilled on each snapshot.
     */
    private List<Match> matches,selectMatch,recentMatch;
    /**
     * false shows the upcoming list and true shows the started list. Only the two tab clicks set
     * it; the row click handler and each snapshot read it.
     */
    private boolean isRecentMatch;
    private TextView tvSelectMatch,tvRecentMatch;
    private  ActionBar actionBar;
    /**
     * timeCalculate returns this value once a match has started, and any match carrying it goes to
     * recentMatch.
     */
    public static final String MATCH_START_STRING="TIME OUT";
    public static final String ACTIONBAR_NAME="Home";
    private View view;
    private ListView listView;
    private ProgressDialog  progressDialog;
    private FragmentTransaction fragmentTransaction;
    private final DatabaseListeners listeners = new DatabaseListeners();
    public HomeFragment() {
        // Required empty public constructor
    }
    /**
     * Must be called before the fragment starts, because onStart sets the title on this action
     * bar.
     */
    public void passData(ActionBar actionBar)
    {
        this.actionBar=actionBar;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         view= inflater.inflate(R.layout.fragment_home, container, false);
        progressDialog=new ProgressDialog(view.getContext());
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Loading...");
        // Stays up until the first snapshot arrives or the read is cancelled.
        progressDialog.show();
        listView=view.findViewById(R.id.lv_match);
        tvSelectMatch=view.findViewById(R.id.tv_select_metch_home_frag);
        tvRecentMatch=view.findViewById(R.id.tv_recent_match_home_frag);
        // The upcoming tab starts highlighted, matching isRecentMatch's default of false.
        tvSelectMatch.setBackgroundColor(view.getResources().getColor(R.color.colorWhite));
        fragmentTransaction=getFragmentManager().beginTransaction();
        matches=new ArrayList<>();
        selectMatch=new ArrayList<>();
        recentMatch=new ArrayList<>();
        // The lists are created before fetchMatch so that the listener callback can clear and fill
        // them.
        fetchMatch();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              // Position i indexes the list the current adapter was built from, chosen by the same
              // flag. getItem returns null, so the match is read from the list directly.
              if(isRecentMatch)
                  {
                      Intent intent=new Intent(adapterView.getContext(),LeagueDisplayActivity.class);
                      // Passes the match id and an "A vs B" label to the league screen.
                      intent.putExtra("matchId",recentMatch.get(i).getMatchId());
                      intent.putExtra("matchName",recentMatch.get(i).getFirstTeamName()+" vs "+recentMatch.get(i).getSecondTeamName());
                      startActivity(intent);
                  }
              else
                  {
                      Intent intent=new Intent(adapterView.getContext(),LeagueDisplayActivity.class);
                      intent.putExtra("matchId",selectMatch.get(i).getMatchId());
                      intent.putExtra("matchName",selectMatch.get(i).getFirstTeamName()+" vs "+selectMatch.get(i).getSecondTeamName());
                      startActivity(intent);
                  }
            }
        });
        tvRecentMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvRecentMatch.setBackgroundColor(HomeFragment.this.view.getResources().getColor(R.color.colorWhite));
                tvSelectMatch.setBackgroundColor(HomeFragment.this.view.getResources().getColor(R.color.colorBackground));
                // The flag is set before the adapter is rebuilt, so later snapshots keep showing
                // this tab.
                isRecentMatch=true;
                recentMatch();
            }
        });
        tvSelectMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvRecentMatch.setBackgroundColor(HomeFragment.this.view.getResources().getColor(R.color.colorBackground));
                tvSelectMatch.setBackgroundColor(HomeFragment.this.view.getResources().getColor(R.color.colorWhite));
                isRecentMatch=false;
                selectMatch();
            }
        });
        return view;
    }

    private void selectMatch() {
        // Builds a fresh adapter over the shared list itself, not a copy, so its rows reflect
        // whatever the last snapshot put there.
        listView.setAdapter(null);
        MatchListAdapter matchListAdapter=new MatchListAdapter(selectMatch);
        listView.setAdapter(matchListAdapter);
    }



    private void recentMatch() {
        listView.setAdapter(null);
        MatchListAdapter matchListAdapter=new MatchListAdapter(recentMatch);
        listView.setAdapter(matchListAdapter);
    }

    private void fetchMatch() {
        FirebaseDatabase database=FirebaseDatabase.getInstance();
        DatabaseReference databaseReference=database.getReference("match");
        listeners.add(databaseReference, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing all three lists first makes each snapshot replace the earlier results
                // instead of appending duplicates to them.
                matches.clear();
                selectMatch.clear();
                recentMatch.clear();
                for(DataSnapshot allMatchInfo : dataSnapshot.getChildren())
                {
                    Log.d("Match 1 : ",allMatchInfo.getValue().toString());
                   // The isDisplay child is turned into text and parsed. Only "true", in any
                   // letter case, counts; a missing child becomes "null", so that match is
                   // skipped.
                   if( Boolean.parseBoolean(String.valueOf(allMatchInfo.child("isDisplay").getValue())))
                   {
                       Match match=allMatchInfo.getValue(Match.class);
                       matches.add(match);
                       Log.d("Match 2 : ",match.getMatchId());
                   }

                }
                for(int i=0 ; i<matches.size(); i++)
                {
                    // For example, a match 2 hours 15 minutes away gets "2 Hr 15 Min Left" and
                    // goes to selectMatch, while one that has already begun gets TIME OUT and goes
                    // to recentMatch.
                    matches.get(i).setTimeLeft(timeCalculate(matches.get(i).getMatchDate(),matches.get(i).getMatchTime()));
                    if(matches.get(i).getTimeLeft().equals(MATCH_START_STRING))
                    {
                        recentMatch.add(matches.get(i));
                    }
                    else
                        {
                            selectMatch.add(matches.get(i));
                        }
                    Log.d("MatchSize","SelectMatch : "+selectMatch.size());
                    Log.d("MatchSize","recentMatch : "+recentMatch.size());
                }
                // The recent tab lists the last started match first.
                Collections.reverse(recentMatch);
                if(progressDialog.isShowing())
                {
                    // hide keeps the dialog object, which onDestroy later cancels and dismisses.
                    progressDialog.hide();
                }
                // Each snapshot shows the list of the tab that is selected.
                MatchListAdapter matchListAdapter=new MatchListAdapter(isRecentMatch ? recentMatch : selectMatch);
                listView.setAdapter(matchListAdapter);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed or denied read the spinner is hidden and the database error message
                // is shown in a toast.
                progressDialog.hide();
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Returns the hours and minutes left until the match starts, or MATCH_START_STRING once it has started
    private String timeCalculate(String matchDate,String matchTime) {
        String currentDateTimeString;
        Date currentDateTime=null,matchStartDate=null;
        // Both times go through this same pattern. The current time is formatted and parsed back,
        // which drops milliseconds and leaves both values at whole seconds.
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        currentDateTimeString = sdf.format(calendar.getTime());
        // matchDate must be dd-MM-yyyy and matchTime HH:mm:ss for the combined string to parse.
        matchDate=matchDate+" "+matchTime;
        try {
            currentDateTime = sdf.parse(currentDateTimeString);
            matchStartDate = sdf.parse(matchDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A start that can't be read counts as passed.
            return MATCH_START_STRING;
        }

        // The difference is positive while the match is still ahead.
        long different = matchStartDate.getTime()-currentDateTime.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        // Integer division splits the gap. For example, 8,130,000 ms gives 2 hours, the remaining
        // 930,000 ms gives 15 minutes, and the last 30,000 ms gives 30 seconds, which are only
        // logged.
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
        long elapsedSeconds = different / secondsInMilli;
        Log.d("Second Diff 1 : ",String.valueOf(elapsedSeconds));
        Log.d("Minute Diff 1 : ",String.valueOf(elapsedMinutes));
        Log.d("Hour Diff  1 : ",String.valueOf(elapsedHours));
        // A start a minute or more in the past makes at least one part negative. For example, -90
        // minutes gives -1 hour and -30 minutes, so TIME OUT is returned.
        if(0<=elapsedHours&&0<=elapsedMinutes)
        {
            return elapsedHours+" Hr "+elapsedMinutes+" Min Left";
        }
        else
            {
                return MATCH_START_STRING;
            }
    }



    /**
     * Row adapter over one of the shared match lists. Rows are looked up by position, so getItem
     * and getItemId return fixed placeholders.
     */
    class MatchListAdapter extends BaseAdapter {
        List<Match> matchList;
        public MatchListAdapter(List<Match> matchList) {
            this.matchList=matchList;
        }
        @Override
        public int getCount() {
            return matchList.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater=LayoutInflater.from(viewGroup.getContext());
            // A new row is inflated on every call; the view passed in for reuse is replaced.
            view=layoutInflater.inflate(R.layout.custom_match_list_display,viewGroup,false);
            TextView tvMatchDate=view.findViewById(R.id.tv_match_date);
            TextView tvMatchTime=view.findViewById(R.id.tv_match_time);
            TextView tvMatchStartTimeLeft=view.findViewById(R.id.tv_match_start_time_left);
            TextView tvFirstTeamName=view.findViewById(R.id.tv_first_team_name);
            TextView tvSecondTeamName=view.findViewById(R.id.tv_second_team_name);
            CircleImageView circleImageViewTeamFirstLogo=view.findViewById(R.id.iv_first_team_logo);
            CircleImageView circleImageViewTeamSecondLogo=view.findViewById(R.id.iv_second_team_logo);
            // Picasso loads each team logo asynchronously into its circular image view.
            Picasso.with(viewGroup.getContext()).load(matchList.get(i).getFirstTeamLogoUrl()).into(circleImageViewTeamFirstLogo);
            Picasso.with(viewGroup.getContext()).load(matchList.get(i).getSecondTeamLogoUrl()).into(circleImageViewTeamSecondLogo);
            tvMatchDate.setText(matchList.get(i).getMatchDate());
            tvMatchTime.setText(matchList.get(i).getMatchTime());
            // Shows the countdown or TIME OUT computed in the last snapshot. It is not recomputed
            // while the list scrolls.
            tvMatchStartTimeLeft.setText(matchList.get(i).getTimeLeft());
            tvFirstTeamName.setText(matchList.get(i).getFirstTeamName());
            tvSecondTeamName.setText(matchList.get(i).getSecondTeamName());
            return view;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so the title returns to Home when this fragment
        // comes back into view.
        actionBar.setTitle(ACTIONBAR_NAME);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listeners added while the view lived, so later snapshots no longer reach
        // views that have been destroyed.
        listeners.removeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog created in onCreateView is released here, whether or not a snapshot already
        // hid it.
        progressDialog.cancel();
        progressDialog.dismiss();
    }
}
