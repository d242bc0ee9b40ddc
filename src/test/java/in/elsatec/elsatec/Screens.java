/*
 * Drives the app under Robolectric the way a user would. launch() resolves the manifest's launcher
 * intent and next() follows whatever activity the app last started; both build the activity
 * through setup() and then drain the main looper. The Firebase and RewardedVideoAd classes used
 * here deliver results as messages posted to the main thread. So every action that can cause
 * writes or callbacks (click, tapRow, openDrawerItem, stored) ends with idle(); without it,
 * assertions would see stale data. signIn chains the launcher, LoginActivity and HomePageActivity,
 * and uid() and the database paths built from it assume that sign-in has happened.
 */
package in.elsatec.elsatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Drives the app as a user would: from the launcher, through its own screens. */
final class Screens {
    private Screens() {
    }

    static void idle() {
        // Runs the messages waiting on the main looper, so posted listener and ad callbacks have
        // taken effect before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the app's icon: starts the manifest's launcher activity. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The intent names the activity declared as MAIN/LAUNCHER. It is null if the app declares
        // none, and start would then throw a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** Starts the activity that the app asked for last. */
    static Activity next() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed only once. With none pending it returns null and start throws.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> type) throws ClassNotFoundException {
        Activity activity = next();
        // Fails the test when the app opened a different screen than expected, before the
        // unchecked cast could hide it.
        assertEquals(type, activity.getClass());
        return (T) activity;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component; an implicit intent has no
        // component and fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // and its views can be clicked.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets work the activity posted while starting, such as its first database reads, finish
        // before the caller inspects it.
        idle();
        return activity;
    }

    /** From the launcher, signs in on LoginActivity and returns the home screen it opens. */
    static HomePageActivity signIn(String email) throws ClassNotFoundException {
        launch();
        // The launcher activity is expected to hand on to LoginActivity; next() asserts that.
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_email_login, email);
        // The password only has to be non-empty to sign in here; its value is never checked
        // against an account.
        type(login, R.id.et_password_login, "secret");
        click(login, R.id.b_sign_in_login);
        return next(HomePageActivity.class);
    }

    static String uid() {
        // Throws NullPointerException when nobody is signed in, because getCurrentUser() then
        // returns null.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Picks an item of the drawer's menu. */
    static void openDrawerItem(HomePageActivity home, int itemId) {
        NavigationView navigationView = home.findViewById(R.id.homepage_navigation_view);
        // Invokes the menu item's action directly, without a touch on the drawer.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // Idling after the click lets the handler's posted writes and listener callbacks land
        // before the next assertion.
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View row(ListView listView, int position) {
        // Asks the adapter for a new row view with no recycled view, so it reflects the adapter's
        // current data rather than what is on screen.
        return listView.getAdapter().getView(position, null, listView);
    }

    static String rowText(ListView listView, int position, int id) {
        return ((TextView) row(listView, position).findViewById(id)).getText().toString();
    }

    static void tapRow(ListView listView, int position) {
        // Passes 0 as the item id rather than the adapter's id, so a listener that reads the id
        // sees 0.
        listView.performItemClick(row(listView, position), position, 0);
        idle();
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** The value stored at the path, or null. */
    static Object stored(String path) throws Exception {
        // A one-element array lets the anonymous listener hand its value back to this method.
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener only runs when the main looper is idled. Without this line the method would
        // return null even for stored data.
        idle();
        return value[0];
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads the arguments in key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A match shown on the home screen, starting the given number of seconds from now. */
    static Map<String, Object> match(String id, String first, String second, long startsInSeconds) {
        // For example, 90 seconds from 10:00:00 gives a matchTime of 10:01:30 on today's date, in
        // the JVM's default time zone.
        Date start = new Date(System.currentTimeMillis() + startsInSeconds * 1000);
        // The date and time are stored as separate strings, and isDisplay is stored as the string
        // "true", not a boolean.
        return map("matchId", id, "firstTeamName", first, "secondTeamName", second, "isDisplay", "true",
                "matchDate", new SimpleDateFormat("dd-MM-yyyy").format(start),
                "matchTime", new SimpleDateFormat("HH:mm:ss").format(start));
    }
}
