/*
 * Shows the signed-in user's two wallet balances stored in Firebase under userInfo/<uid>/wallet,
 * and lets the user raise or move them. A value listener added in onCreateView keeps currentCoins
 * and currentWinnCoins in step with the amount and mainAmount children. Every write builds its new
 * totals from those cached fields. Watching a rewarded video credits its reward to amount through
 * onRewarded, while the convert dialog moves a chosen number of win coins from mainAmount to
 * amount in one update. The add button is enabled only from the moment a rewarded ad finishes
 * loading until it is shown, and closing an ad starts the next load.
 */
package in.elsatec.elsatec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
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

public class CoinFragment extends Fragment implements RewardedVideoAdListener {

    public static final String ACTIONBAR_NAME="Wallet";

    private View mView;
    private TextView tvMainWalletBalance,tvWalletBalance;
    private Button bAddCoins,bRedeemCoins,bWinCoinsToCoins;
    private FirebaseAuth auth;
    private FirebaseUser user;

    /**
     * Cached copies of wallet/amount and wallet/mainAmount, set only by the wallet listener. Both
     * write paths add to or subtract from them, so a write made before the first snapshot arrives
     * starts from Java's default of 0.
     */
    private int currentCoins,currentWinnCoins;
    private DatabaseReference reference;
    private RewardedVideoAd rewardedVideoAd;

    private InterstitialAd interstitialAd;
    /**
     * Holds the wallet listener added in onCreateView; onDestroyView calls removeAll on it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.fragment_wallet,container,false);

        auth=FirebaseAuth.getInstance();
        // Later calls use user.getUid() with no null check, so this fragment expects a signed-in
        // user when its view is created.
        user=auth.getCurrentUser();
        reference=FirebaseDatabase.getInstance().getReference("userInfo");

        rewardedVideoAd=MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // Loading starts at once; onRewardedVideoAdLoaded enables the add button when it
        // completes.
        loadRewardedVideoAd();

        interstitialAd=new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.redeem_coin_intestial_ad_unit_id));
        loadeIntanstialAd();

        tvMainWalletBalance=mView.findViewById(R.id.tv_wallet_main_balance_wallet_fragment);
        tvWalletBalance=mView.findViewById(R.id.tv_wallet_balance_wallet_fragment);
        bAddCoins=mView.findViewById(R.id.b_add_balance_wallet);
        bRedeemCoins=mView.findViewById(R.id.b_redeem_balance_wallet);
        bWinCoinsToCoins=mView.findViewById(R.id.b_winn_coin_to_coin_wallet);

        // Stays disabled until onRewardedVideoAdLoaded enables it.
        bAddCoins.setEnabled(false);
//-------------------------------------ValueEventListener------------------------------------------------------------------------------------------------
        listeners.add(reference.child(user.getUid()).child("wallet"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Values are parsed through toString, which accepts both the number written by
                // updateCoinsAdd and the string written by minusWinnCoins.
                if(dataSnapshot.hasChild("amount")){
                    currentCoins=Integer.parseInt(dataSnapshot.child("amount").getValue().toString());
                    tvWalletBalance.setText(String.valueOf(currentCoins));
                }
                else{
                    // With no amount child, currentCoins becomes 10 but nothing is written back,
                    // so the first reward adds to 10; for example, a reward of 5 writes amount 15.
                    currentCoins=10;
                    tvWalletBalance.setText(String.valueOf(currentCoins));
                }

                // There is no default here: without mainAmount, currentWinnCoins keeps its
                // previous value (0 at first) and the main balance text is left as it was.
                if(dataSnapshot.hasChild("mainAmount")){
                    currentWinnCoins=Integer.parseInt(dataSnapshot.child("mainAmount").getValue().toString());
                    tvMainWalletBalance.setText(String.valueOf(currentWinnCoins));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    //add coins to account
//-----------------------------------bAddCoins-------------------------------------------------------------------------------------------------
        bAddCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabling the button after show stops a second tap on the same ad. It comes back
                // only after onRewardedVideoAdClosed reloads and the new ad finishes loading.
                if(rewardedVideoAd.isLoaded()){
                    rewardedVideoAd.show();
                    bAddCoins.setEnabled(false);
                }

            }
        });
    //redeem Coins
//----------------------------------------bRedeemCoins------------------------------------------------------------------------------------------------
        bRedeemCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The redeem screen is started first, and the interstitial is shown right after
               // only if it has already loaded. It is loaded only once, in onCreateView.
               Intent intent=new Intent(mView.getContext(),RedeemCoinsActivity.class);
               startActivity(intent);
               if(interstitialAd.isLoaded()){
                   interstitialAd.show();
               }
            }
        });
    //win Coins to coin
//-----------------------------------------bWinCoinsToCoins--------------------------------------------------------------------------------------------
        bWinCoinsToCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //HOW MANY COINS
                winCoinsToCoinsConvertDialog();
            }
        });
        return mView;
    }

    private void winCoinsToCoinsConvertDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(mView.getContext());
        builder.setTitle("Convert Win Coins To Coins");
        final EditText editText=new EditText(mView.getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The numeric field caps input at 6 digits, so the parse in the Ok handler gets at most
        // 999999, well inside int range.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        editText.setHint("Enter Coins");
        builder.setView(editText);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty input closes the dialog with no effect. The amount is checked against the
                // cached currentWinnCoins: with 50 win coins, entering 30 moves 30 and entering 60
                // shows the toast. Entering 0 passes and writes the unchanged totals.
                if(!editText.getText().toString().isEmpty()){
                    int coins=Integer.parseInt(editText.getText().toString());
                    if(coins<=currentWinnCoins){
                        minusWinnCoins(coins);
                    }
                    else{
                        Toast.makeText(getContext(), "No Sufficient Coins", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                dialogInterface.dismiss();
            }
        });
        builder.show();

    }

    private void minusWinnCoins(final int coins) {
        Map<String,Object> map=new HashMap<>();
        // Both paths go in one updateChildren call, so mainAmount and amount change together. The
        // totals come from the cached fields: with currentWinnCoins 50, currentCoins 20 and coins
        // 30, it writes mainAmount "20" and amount "50", both as strings. The wallet listener then
        // refreshes both views.
        map.put("wallet/mainAmount",String.valueOf(currentWinnCoins-coins));
        map.put("wallet/amount",String.valueOf(currentCoins+coins));
        reference.child(user.getUid()).updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    Toast.makeText(getContext(), "Wallet Updated", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadeIntanstialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Writes amount as a number equal to the reward plus the cached currentCoins; for example, a
     * reward of 10 on 25 coins writes 35. The wallet listener then updates the display, and the
     * completion result is not acted on.
     */
    private void updateCoinsAdd(int coins) {
        Map<String,Object> map=new HashMap<>();
        map.put("/wallet/amount",coins+currentCoins);
        reference.child(user.getUid()).updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

            }
        });
    }

    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(getResources().getString(R.string.video_rewand_ad_unit_id),new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The only place the add button is enabled.
        bAddCoins.setEnabled(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Starts loading the next ad so that the add button can be enabled again.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d("TestFragment","Rewand : "+rewardItem.getAmount());
        // Credits the ad's reward amount to the wallet through updateCoinsAdd.
        updateCoinsAdd(rewardItem.getAmount());
    }
    @Override
    public void onRewardedVideoAdLeftApplication() {

    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the listeners.add call in onCreateView, so the wallet listener added for this
        // view is released with it.
        listeners.removeAll();
    }
}
