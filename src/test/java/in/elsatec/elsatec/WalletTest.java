/*
 * Tests the wallet screen and the redeem screen, each after a fresh sign-in in @Before. Balances
 * are seeded by writing straight to userInfo/<uid>/wallet before the wallet item is opened.
 * Results are then checked both on screen and in the database. Values are stored as strings, so
 * every assertion compares strings.
 */
package in.elsatec.elsatec;

import static in.elsatec.elsatec.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 7 and 8: the wallet and redeeming win coins. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private HomePageActivity home;

    @Before
    public void signIn() throws Exception {
        home = Screens.signIn("asha.rao@example.com");
    }

    private String wallet(String key) throws Exception {
        // String.valueOf turns a missing node into the text "null" rather than throwing.
        return String.valueOf(stored("userInfo/" + uid() + "/wallet/" + key));
    }

    @Test
    public void aNewUserHasTenCoinsAndAWatchedVideoAddsItsReward() throws Exception {
        openDrawerItem(home, R.id.menu_coin);
        assertEquals("Wallet", home.getSupportActionBar().getTitle());
        // No wallet was seeded in this test, so 10 is what a new user starts with.
        assertEquals("10", text(home, R.id.tv_wallet_balance_wallet_fragment));
        assertTrue(home.findViewById(R.id.b_add_balance_wallet).isEnabled());

        // The button shows a rewarded video whose reward is RewardedVideoAd's fixed 10 coins, so
        // the balance goes from 10 to 20 once the click has idled.
        click(home, R.id.b_add_balance_wallet);

        assertEquals("20", wallet("amount"));
        assertEquals("20", text(home, R.id.tv_wallet_balance_wallet_fragment));
    }

    private void convert(String coins) {
        click(home, R.id.b_winn_coin_to_coin_wallet);
        // The button opens an AlertDialog whose custom view is the EditText for the number of win
        // coins.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(coins);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the database writes and listener callbacks that the positive button triggers.
        idle();
    }

    @Test
    public void winCoinsConvertToCoinsUpToTheBalance() throws Exception {
        // Both balances are seeded in one write. amount appears in the balance view and mainAmount
        // in the main balance view, as the next two assertions check.
        db("userInfo/" + uid() + "/wallet").setValue(map("amount", "5", "mainAmount", "30"));
        openDrawerItem(home, R.id.menu_coin);
        assertEquals("5", text(home, R.id.tv_wallet_balance_wallet_fragment));
        assertEquals("30", text(home, R.id.tv_wallet_main_balance_wallet_fragment));

        // 31 is more than the 30 win coins, so the conversion is refused and nothing changes.
        convert("31");
        assertEquals("No Sufficient Coins", ShadowToast.getTextOfLatestToast());
        assertEquals("30", wallet("mainAmount"));

        // Converting 20 of the 30 win coins leaves mainAmount at 30 - 20 = 10 and raises amount
        // from 5 to 5 + 20 = 25.
        convert("20");
        assertEquals("10", wallet("mainAmount"));
        assertEquals("25", wallet("amount"));
        assertEquals("25", text(home, R.id.tv_wallet_balance_wallet_fragment));
    }

    @Test
    public void redeemingLowersTheWinCoinsAndRecordsTheRequest() throws Exception {
        db("userInfo/" + uid() + "/wallet/mainAmount").setValue("30");
        openDrawerItem(home, R.id.menu_coin);
        click(home, R.id.b_redeem_balance_wallet);
        RedeemCoinsActivity redeem = next(RedeemCoinsActivity.class);
        assertEquals("30", text(redeem, R.id.tv_win_coins_redeem));

        type(redeem, R.id.et_coins_redeem, "31");
        click(redeem, R.id.b_redeem_coins_redeem);
        assertEquals("No Sufficient Coins", ShadowToast.getTextOfLatestToast());

        // Redeeming 12 of the 30 win coins leaves 18, and one request is recorded with the coins
        // stored as a string.
        type(redeem, R.id.et_coins_redeem, "12");
        click(redeem, R.id.b_redeem_coins_redeem);
        assertEquals("18", wallet("mainAmount"));
        assertEquals("18", text(redeem, R.id.tv_win_coins_redeem));
        Map<?, ?> requests = (Map<?, ?>) stored("redeemRequest");
        assertEquals(1, requests.size());
        // The request sits under a generated key, so the test takes the map's only value instead
        // of naming the key.
        Map<?, ?> request = (Map<?, ?>) requests.values().iterator().next();
        assertEquals(uid(), request.get("userUid"));
        assertEquals("12", request.get("coins"));
        assertEquals("Redeem Request Sent", ShadowToast.getTextOfLatestToast());
    }
}
