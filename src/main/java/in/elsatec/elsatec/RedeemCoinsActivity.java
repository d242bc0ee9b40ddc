/*
 * Shows the signed-in user's win coins, kept live from userInfo/<uid>/wallet/mainAmount, and lets
 * the user redeem part of them. The wallet listener keeps currentWinnCoins up to date; the button
 * checks the typed amount against it, and redeemCoins writes the lowered balance and a new
 * redeemRequest entry together. The listener is held in DatabaseListeners and removed in
 * onDestroy. A signed-in user is required, because onCreate reads user.getUid() without a null
 * check.
 */
package in.elsatec.elsatec;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Redeems win coins: lowers wallet/mainAmount and records the request under redeemRequest, in one
 * update.
 */
public class RedeemCoinsActivity extends AppCompatActivity {
    private TextView tvWinCoins;
    private EditText etCoins;
    private Button bRedeem;
    private FirebaseUser user;
    private DatabaseReference reference;
    /**
     * This is 0 until the first wallet read arrives, so until then any amount above 0 gets the
     * insufficient-coins toast.
     */
    private int currentWinnCoins;
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_coins);

        user = FirebaseAuth.getInstance().getCurrentUser();
        reference = FirebaseDatabase.getInstance().getReference();

        tvWinCoins = findViewById(R.id.tv_win_coins_redeem);
        etCoins = findViewById(R.id.et_coins_redeem);
        bRedeem = findViewById(R.id.b_redeem_coins_redeem);

        // Added through listeners so that onDestroy can detach it. It fires once with the current
        // wallet and again on each change.
        listeners.add(reference.child("userInfo").child(user.getUid()).child("wallet"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("mainAmount")) {
                    // The value is parsed from its string form, so a stored "30" and a stored
                    // number 30 both give 30; a value that is not an integer makes parseInt throw.
                    currentWinnCoins = Integer.parseInt(dataSnapshot.child("mainAmount").getValue().toString());
                    tvWinCoins.setText(String.valueOf(currentWinnCoins));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        bRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!etCoins.getText().toString().isEmpty()) {
                    int coins = Integer.parseInt(etCoins.getText().toString());
                    // An equal amount is allowed: with 30 coins, redeeming 30 leaves a balance of
                    // 0.
                    if (coins <= currentWinnCoins) {
                        redeemCoins(coins);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Sufficient Coins", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void redeemCoins(int coins) {
        // push() makes the new key on the device, so the request id is known before anything is
        // written.
        String requestId = reference.child("redeemRequest").push().getKey();
        Map<String, Object> map = new HashMap<>();
        // The new balance comes from the cached value, not from a fresh read: 30 - 10 is stored as
        // the string "20".
        map.put("/userInfo/" + user.getUid() + "/wallet/mainAmount", String.valueOf(currentWinnCoins - coins));
        map.put("/redeemRequest/" + requestId + "/userUid", user.getUid());
        map.put("/redeemRequest/" + requestId + "/coins", String.valueOf(coins));
        // updateChildren applies all three paths in one write, so the balance never drops without
        // a matching request, nor the reverse.
        reference.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    etCoins.setText("");
                    Toast.makeText(getApplicationContext(), "Redeem Request Sent", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }
}
