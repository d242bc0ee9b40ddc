package in.elsatec.elsatec;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class HowToPlayFragment extends Fragment {
    private TextView tvHowToPlay;
    public static String ACTIONBAR_NAME="How To Play";
    private final DatabaseListeners listeners = new DatabaseListeners();
    public HowToPlayFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_how_to_play, container, false);
        tvHowToPlay=view.findViewById(R.id.tv_how_to_play);
        // The listener stays attached while the view lives, so the text updates whenever
        // util/howToPlay changes.
        // toString is used, so a non-text node shows its map form.
        listeners.add(FirebaseDatabase.getInstance().getReference("util").child("howToPlay"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                tvHowToPlay.setText(dataSnapshot.getValue().toString());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
    }
}
