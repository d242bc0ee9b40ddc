/*
 * Robolectric tests that drive HomePageActivity's drawer screens against the database through the
 * Screens helpers. Each test signs in afresh, writes data with db(...).setValue, runs the main
 * looper with idle(), and reads back views or stored(...) values. They check the fragment and
 * title each drawer item gives, Back handling, the leaderboard ranking and the removal of its
 * listener, live How To Play text, the Contact Us write and its reply, and the share chooser.
 */
package in.elsatec.elsatec;

import static in.elsatec.elsatec.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Jobs 2 and 9 to 12: the drawer, LeaderBoard, How To Play, Contact Us and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private HomePageActivity home;

    @Before
    public void signIn() throws Exception {
        home = Screens.signIn("asha.rao@example.com");
    }

    /**
     * The fragment now in the home page's frame layout, which each drawer item replaces.
     */
    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_page_frame_layout);
    }

    @Test
    public void eachDrawerItemShowsItsScreenAndTitle() throws Exception {
        db("util/howToPlay").setValue("Pick your players.");
        // items, screens and titles are parallel arrays: index i of each belongs to the same
        // drawer item. Home is last, so switching back to it is checked too.
        int[] items = {R.id.menu_coin, R.id.menu_leader_bord, R.id.menu_how_to_play, R.id.menu_contact_us, R.id.menu_home};
        Class<?>[] screens = {CoinFragment.class, LeaderBordFragment.class, HowToPlayFragment.class, ContactUsFragment.class, HomeFragment.class};
        String[] titles = {"Wallet", "LeaderBoard", "How To Play", "Contact Us", "Home"};
        for (int i = 0; i < items.length; i++) {
            openDrawerItem(home, items[i]);
            assertEquals(screens[i], shown().getClass());
            assertEquals(titles[i], home.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void backClosesTheDrawerElseAsksBeforeExiting() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout_main_activity);
        // Opened without animation, so the drawer is fully open before Back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // The close is animated: 50 steps of 20 ms advance one second of looper time, and
        // computeScroll moves the drawer on each step until it is shut.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer; no exit dialog may appear yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        home.onBackPressed();
        idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Exit ?", title.getText().toString());
    }

    @Test
    public void theLeaderBoardRanksByPointsWithMedalsOnTheTopThree() throws Exception {
        // Points of 40, 25, 90 and 60 must come out as 90 Meera, 60 Kabir, 40 Ravi, 25 asha.rao.
        // The signed-in user is the 25 entry, so fourth and outside the medals.
        db("leaderBord").setValue(map(
                "a", map("uid", "u1", "name", "Ravi", "point", 40),
                "b", map("uid", uid(), "name", "asha.rao", "point", 25),
                "c", map("uid", "u3", "name", "Meera", "point", 90),
                "d", map("uid", "u4", "name", "Kabir", "point", 60)));
        openDrawerItem(home, R.id.menu_leader_bord);
        RecyclerView list = home.findViewById(R.id.rc_leader_bord);
        // The RecyclerView builds no rows until it is measured and laid out; a height of 2000 px
        // is enough for all four rows to be children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        String[] names = {"Meera", "Kabir", "Ravi", "asha.rao"};
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_user_name_custom_leaderboard)).getText().toString());
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_custom_meadel_user_leaderboard).getVisibility());
        }
        assertEquals("25", text(home, R.id.tv_user_points_leader_bord));
        assertEquals("4", text(home, R.id.tv_user_position_leader_bord));
    }

    @Test
    public void aLeaderBoardLeftForAnotherScreenNoLongerFollowsThePoints() throws Exception {
        openDrawerItem(home, R.id.menu_leader_bord);
        RecyclerView list = home.findViewById(R.id.rc_leader_bord);
        // The adapter shown before leaving. The same adapter is expected after the data change
        // below, so that change must not reach the screen that was left.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        openDrawerItem(home, R.id.menu_home);
        db("leaderBord/a").setValue(map("uid", "u1", "name", "Ravi", "point", 40));
        idle();
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void howToPlayShowsTheRulesAndFollowsTheirChanges() throws Exception {
        db("util/howToPlay").setValue("Pick your players before the match starts.");
        openDrawerItem(home, R.id.menu_how_to_play);
        assertEquals("Pick your players before the match starts.", text(home, R.id.tv_how_to_play));

        // A second write must reach the open screen without reopening it, so the text is followed,
        // not read once.
        db("util/howToPlay").setValue("Runs score 1, fours 4 and sixes 6.");
        idle();
        assertEquals("Runs score 1, fours 4 and sixes 6.", text(home, R.id.tv_how_to_play));
    }

    @Test
    public void contactUsStoresAMessageAndShowsItWithItsReply() throws Exception {
        openDrawerItem(home, R.id.menu_contact_us);
        // With only a title, the submit is refused with a toast and nothing is written under
        // util/contactUs.
        type(home, R.id.et_title_contact_us, "Coins");
        click(home, R.id.b_submit_contact_us);
        assertEquals("Please Enter Title and Massage", ShadowToast.getTextOfLatestToast());
        assertNull(stored("util/contactUs"));

        type(home, R.id.et_message_contact_us, "Where are my coins?");
        click(home, R.id.b_submit_contact_us);
        // The message id is the only key in the per-user index, and it must match both the stored
        // contactUsId and the key under util/contactUs.
        Map<?, ?> ids = (Map<?, ?>) stored("util/userContactUs/" + uid());
        String id = (String) ids.keySet().iterator().next();
        assertEquals(id, stored("util/userContactUs/" + uid() + "/" + id + "/contactUsId"));
        Map<?, ?> message = (Map<?, ?>) stored("util/contactUs/" + id);
        assertEquals(uid(), message.get("userUid"));
        assertEquals("Where are my coins?", message.get("massage"));
        assertEquals("", text(home, R.id.et_title_contact_us));

        click(home, R.id.b_show_contact_us);
        click(home, R.id.b_show_contact_us);
        ListView list = home.findViewById(R.id.lv_contact_us);
        assertEquals("Coins", rowText(list, 0, R.id.tv_title_custom_contact_us));
        // A reply written to the stored message must update the shown row in place: the count
        // stays at 1, so the change replaces the row rather than adding a second.
        db("util/contactUs/" + id + "/reply").setValue("Added today.");
        idle();
        list = home.findViewById(R.id.lv_contact_us);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Added today.", rowText(list, 0, R.id.tv_reply_custom_contact_us));
    }

    @Test
    public void shareOffersTheMessageAndTheLink() {
        openDrawerItem(home, R.id.menu_share);
        // Share starts a chooser whose wrapped intent has the app name as subject and a text
        // holding both the share message and the link.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(home.getString(R.string.share_app_message)));
        assertTrue(text.contains(home.getString(R.string.app_link_for_share_app)));
    }
}
