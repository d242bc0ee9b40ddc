/*
 * Tests sign-in and sign-out through the real screens. A well-formed email reaches
 * HomePageActivity, with the user shown in the drawer header and a userInfo record written under
 * the uid. Missing or malformed input leaves nobody signed in, and the drawer's sign-out item
 * clears the user and reopens LoginActivity. Each test gets a new test application, and with it a
 * new FirebaseAuth and database, so no state carries over between tests.
 */
package in.elsatec.elsatec;

import static in.elsatec.elsatec.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 1 and 13: start and sign in, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signingInFromTheLauncherShowsTheUserAndStoresTheRecord() throws Exception {
        HomePageActivity home = signIn("asha.rao@example.com");

        // The header shows the part of the email before "@", which is the display name
        // FirebaseUser derives.
        assertEquals("asha.rao", text(home, R.id.tv_user_name_header));
        assertEquals("asha.rao@example.com", text(home, R.id.tv_user_email_header));
        assertEquals("Home", home.getSupportActionBar().getTitle());
        // stored() idles before reading, so the record that the home screen wrote is visible here.
        Map<?, ?> record = (Map<?, ?>) stored("userInfo/" + uid());
        assertEquals(uid(), record.get("uid"));
        assertEquals("asha.rao@example.com", record.get("email"));
        assertEquals("asha.rao", record.get("name"));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString(), record.get("photo"));
    }

    @Test
    public void anEmptyFieldOrABadEmailSignsNobodyIn() throws Exception {
        launch();
        LoginActivity login = next(LoginActivity.class);
        // No password has been typed yet, so the screen rejects the input with a toast.
        type(login, R.id.et_email_login, "asha.rao@example.com");
        click(login, R.id.b_sign_in_login);
        assertEquals("Please Enter Email and Password", ShadowToast.getTextOfLatestToast());

        // An email without "@" fails FirebaseAuth's email pattern, so sign-in fails even though a
        // password is filled in.
        type(login, R.id.et_email_login, "asha.rao");
        type(login, R.id.et_password_login, "secret");
        click(login, R.id.b_sign_in_login);
        assertEquals("Sign In Failed", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signingOutOpensTheLoginScreen() throws Exception {
        HomePageActivity home = signIn("asha.rao@example.com");
        ((DrawerLayout) home.findViewById(R.id.drawer_layout_main_activity)).openDrawer(GravityCompat.START, false);

        openDrawerItem(home, R.id.menu_sign_out);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Asserts that the activity started after sign-out is the login screen.
        next(LoginActivity.class);
    }
}
