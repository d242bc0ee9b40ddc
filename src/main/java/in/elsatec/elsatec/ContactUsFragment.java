/*
 * Lets a signed-in user send a contact message and list their earlier messages with any replies,
 * all stored under util in Firebase. A submission writes the message to util/contactUs/<id> and,
 * once that succeeds, records the id under util/userContactUs/<uid>. The show button attaches a
 * listener to that per-user index. Each index snapshot clears the list and attaches one listener
 * per referenced message, and each message listener inserts or replaces its own entry and rebuilds
 * the adapter. Two listener groups keep the index listener apart from the message listeners, so
 * each can be cleared on its own.
 */
package in.elsatec.elsatec;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUsFragment extends Fragment {
    public static String ACTIONBAR_NAME = "Contact Us";

    private View mView;
    private Button bSubmit,bShow;
    private EditText etTitle,etMassage;
    private ListView lvContactUs;

    private FirebaseUser user;
    private FirebaseAuth auth;
    private DatabaseReference databaseReference;
    private List<ContactUs> contactUsList;
    /**
     * listeners holds the single index listener and messageListeners the per-message ones; both
     * are emptied in onDestroyView.
     */
    private final DatabaseListeners listeners = new DatabaseListeners(), messageListeners = new DatabaseListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contect_us,container,false);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();


        contactUsList = new ArrayList<>();

        etTitle = mView.findViewById(R.id.et_title_contact_us);
        etMassage = mView.findViewById(R.id.et_message_contact_us);
        lvContactUs = mView.findViewById(R.id.lv_contact_us);
        bSubmit = mView.findViewById(R.id.b_submit_contact_us);
        bShow = mView.findViewById(R.id.b_show_contact_us);
        // Submit is enabled only when a user is signed in, since submitContactUsForm reads
        // user.getUid().
        bSubmit.setEnabled(false);

        if(user != null){
            bSubmit.setEnabled(true);
        }

        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; text made only of spaces still counts as filled.
                if(etTitle.getText().toString().isEmpty() || etMassage.getText().toString().isEmpty()){
                    Toast.makeText(mView.getContext().getApplicationContext(), "Please Enter Title and Massage",Toast.LENGTH_SHORT).show();
                }else{
                    submitContactUsForm();
                }
            }
        });

        bShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user != null){
                    fetchUserContactUs(user.getUid());
                }
            }
        });
        return mView;
    }

    private void fetchUserContactUs(String uid){
        // Clearing first means repeated taps on show leave only one index listener attached.
        listeners.removeAll();
        listeners.add(databaseReference.
                child("util").child("userContactUs").child(uid), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change to the index starts over: the list and every message listener are
                // dropped and rebuilt from the current children. An id removed from the index
                // therefore never returns to the list, and entries reappear one by one as their
                // listeners fire.
                contactUsList.clear();
                messageListeners.removeAll();
                for(DataSnapshot tempSnapShot: dataSnapshot.getChildren()){
                    messageListeners.add(databaseReference.
                            child("util").
                            child("contactUs").
                            child(tempSnapShot.child("contactUsId").getValue().toString()), new ValueEventListener() {
                        // The message this listener last put in the list, used to find its slot on
                        // the next change. It is null until the first snapshot, so that snapshot
                        // is inserted.
                        private ContactUs shown;

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            ContactUs contactUs = dataSnapshot.getValue(ContactUs.class);
                            // A changed message takes its old place; a new one goes first.
                            int index = contactUsList.indexOf(shown);
                            // For example, if messages A and then B arrive, the list is [B, A]; a
                            // later change to A replaces it at index 1.
                            if (index < 0) {
                                contactUsList.add(0, contactUs);
                            } else {
                                contactUsList.set(index, contactUs);
                            }
                            shown = contactUs;
                            // A new adapter over the same contactUsList is set on every single
                            // message update.
                            ContactUsAdapter contactUsAdapter = new ContactUsAdapter(contactUsList);
                            lvContactUs.setAdapter(null);
                            lvContactUs.setAdapter(contactUsAdapter);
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

    private void submitContactUsForm() {

        // The push key from the root reference serves only as a unique id; nothing is written at
        // the root.
        final String contactUsId = databaseReference.push().getKey();

        Map<String, String> tempMap = new HashMap<>();

        tempMap.put("userUid",user.getUid());
        tempMap.put("contactUsId",contactUsId);
        tempMap.put("title",etTitle.getText().toString());
        // The key is spelled massage, and the list reads it back through ContactUs, whose
        // getMassage the adapter shows.
        tempMap.put("massage",etMassage.getText().toString());

        databaseReference.child("util").
                child("contactUs").
                child(contactUsId).
                setValue(tempMap).
                addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            // The index entry is written only after the message write succeeds, so
                            // this code never indexes an id whose message failed to store. If the
                            // first write fails, nothing is shown and the fields stay filled.
                            databaseReference.child("util").
                                    child("userContactUs").
                                    child(user.getUid()).
                                    child(contactUsId).
                                    child("contactUsId").
                                    setValue(contactUsId).
                                    addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()){
                                                // The fields clear only after both writes succeed,
                                                // so on failure the user's text stays for another
                                                // try.
                                                etTitle.setText("");
                                                etMassage.setText("");
                                                Toast.makeText(mView.getContext().getApplicationContext(), "Submit\nWe will name soon",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
        messageListeners.removeAll();
    }

    /**
     * Inflates a fresh row for every position, ignoring the recycled view, and reads from the list
     * it was given, which is the fragment's own contactUsList object.
     */
    class ContactUsAdapter extends BaseAdapter{

        List<ContactUs> contactUsList;

        public ContactUsAdapter(List<ContactUs> contactUsList) {
            this.contactUsList = contactUsList;
        }

        @Override
        public int getCount() {
            return contactUsList.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_contect_us_display, viewGroup, false);
            TextView tvTitle = v.findViewById(R.id.tv_title_custom_contact_us);
            TextView tvMessage = v.findViewById(R.id.tv_message_custom_contact_us);
            TextView tvReply = v.findViewById(R.id.tv_reply_custom_contact_us);

            tvTitle.setText(contactUsList.get(position).getTitle());
            tvMessage.setText(contactUsList.get(position).getMassage());
            tvReply.setText(contactUsList.get(position).getReply());

            return v;
        }
    }
}
