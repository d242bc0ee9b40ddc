/*
 * Loads every entry under the "leaderBord" database node, ranks the entries by points from highest
 * to lowest and shows them in a vertical RecyclerView. The signed-in user's own points and rank
 * are filled into two text views from the same sorted list. A progress dialog covers the screen
 * from view creation until the first snapshot or a database error arrives. The listener is
 * registered through a DatabaseListeners helper whose removeAll is called when the view is
 * destroyed.
 */
package in.elsatec.elsatec;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class LeaderBordFragment extends Fragment {
    public static String ACTIONBAR_NAME = "LeaderBoard";
    private View view;
    private DatabaseReference reference;
    /**
     * Refilled from scratch on every snapshot and sorted in place, and this same list is handed to
     * the adapter and searched for the user's rank.
     */
    private List<UserLeaderBordPoints> userLeaderBordPointsList;
    private RecyclerView recyclerView;
    private FirebaseUser user;
    private TextView tvUserPoint, tvUserPosition;
    private ProgressDialog progressDialog;
    private final DatabaseListeners listeners = new DatabaseListeners();

    public LeaderBordFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_leader_bord, container, false);

        userLeaderBordPointsList = new ArrayList<>();
        user = FirebaseAuth.getInstance().getCurrentUser();
        tvUserPoint = view.findViewById(R.id.tv_user_points_leader_bord);
        tvUserPosition = view.findViewById(R.id.tv_user_position_leader_bord);
        recyclerView = view.findViewById(R.id.rc_leader_bord);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Loading...");
        // Shown before the fetch starts; only the first onDataChange or onCancelled hides it, and
        // onDestroy closes it for good.
        progressDialog.show();

        reference = FirebaseDatabase.getInstance().getReference();
        fetchLeagueStatus();
        return view;
    }

    /**
     * get all user from the database
     * and set to to the recyclerview
     */
    private void fetchLeagueStatus() {
        // A live listener rather than a single read, so every change under "leaderBord" reruns the
        // whole clear, sort and display pass.
        listeners.add(reference.child("leaderBord"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without this clear, each later snapshot would append a second copy of every
                // entry.
                userLeaderBordPointsList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    UserLeaderBordPoints userLeaderBordPoints = postSnapshot.getValue(UserLeaderBordPoints.class);
                    userLeaderBordPointsList.add(userLeaderBordPoints);
                }
                Collections.sort(userLeaderBordPointsList, new Comparator<UserLeaderBordPoints>() {
                    @Override
                    public int compare(UserLeaderBordPoints o1, UserLeaderBordPoints o2) {
                        // Sorts descending: points 50, 80, 30 become 80, 50, 30. Equal points
                        // return 0, and Collections.sort is stable, so tied entries keep their
                        // database order.
                        return o1.getPoint() > o2.getPoint() ? -1 : (o1.getPoint() < o2.getPoint() ) ? 1:0 ;
                    }
                });
                if (progressDialog.isShowing()){
                    progressDialog.hide();
                }
                // A new adapter is built on every change so the list shows the freshly sorted
                // order.
                recyclerView.setAdapter(new LeaderBordAdapter(userLeaderBordPointsList));

                for(UserLeaderBordPoints userLeaderBordPoints: userLeaderBordPointsList){
                    if (userLeaderBordPoints.getUid().equals(user.getUid())){
                        tvUserPoint.setText(String.valueOf(userLeaderBordPoints.getPoint()));
                        // Rank is the 1-based position in the sorted list: with 80, 50, 30 a user
                        // holding 50 gets position 2.
                        tvUserPosition.setText(String.valueOf(userLeaderBordPointsList.indexOf(userLeaderBordPoints) + 1));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.hide();
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registrations made through the helper are handed back here, when the view they update is
        // gone.
        listeners.removeAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog.isShowing()){
            progressDialog.hide();
        }
        progressDialog.cancel();
        progressDialog.dismiss();
    }
}
