/*
 * Hosts the signed-in home screen: a toolbar, a navigation drawer and a frame that shows one
 * fragment at a time, starting with HomeFragment. On create it fills the drawer header from the
 * current Firebase user and writes that user's details under their uid in the database. Drawer
 * items swap the shown fragment, share the app, or sign out. Back first closes an open drawer,
 * then asks before finishing. onStart sends the user to LoginActivity whenever no one is signed
 * in.
 */
package in.elsatec.elsatec;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class HomePageActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout mDrawerLayout;
    private CircleImageView userProfile;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private ActionBarDrawerToggle mToggleButton;
    private FragmentTransaction fragmentTransaction;
    private FirebaseAuth auth;
    private TextView tvName,tvEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        auth = FirebaseAuth.getInstance();
        // May be null. In that case the header fill and the database write are skipped, and
        // onStart opens the login screen.
        FirebaseUser currentUser = auth.getCurrentUser();
        toolbar = findViewById(R.id.homepage_toolbar);
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.homepage_navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header is a separate view, so its widgets are found through getHeaderView(0)
        // and not through the activity.
        View headerView = navigationView.getHeaderView(0);
        tvName=headerView.findViewById(R.id.tv_user_name_header);
        tvEmail=headerView.findViewById(R.id.tv_user_email_header);
        userProfile = headerView.findViewById(R.id.profile_imageView_header);
        if(currentUser!=null)
        {
            Picasso.with(this).load(currentUser.getPhotoUrl()).into(userProfile);
            tvEmail.setText(currentUser.getEmail());
            tvName.setText(currentUser.getDisplayName());
            updateUserInformation(currentUser);
        }
        mDrawerLayout = findViewById(R.id.drawer_layout_main_activity);
        // The toggle links the toolbar home button to the drawer, and syncState draws its icon for
        // the drawer's current open or closed state.
        mToggleButton = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggleButton);
        mToggleButton.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragmentTransaction=getSupportFragmentManager().beginTransaction();
        HomeFragment homeFragment= new HomeFragment();
        // passData runs before the commit because HomeFragment.onStart uses this action bar.
        homeFragment.passData(getSupportActionBar());
        fragmentTransaction.add(R.id.home_page_frame_layout,homeFragment).commit();
        getSupportActionBar().setTitle("Home");

    }

    private void updateUserInformation(FirebaseUser currentUser) {
        // The node name comes from the user_info string resource, and each user's entry sits under
        // their uid.
        DatabaseReference databaseReference=FirebaseDatabase.getInstance().getReference().child(getResources().getString(R.string.user_info));
        Log.d("TAG","user detail"+currentUser.getEmail()+currentUser.getPhoneNumber()+currentUser.getPhotoUrl()+currentUser.getDisplayName());
        Map<String,Object>userInfoUpdate=new HashMap<>();
        // The keys start with a slash, which makes this a multi-path update relative to the uid
        // child. Only these four fields are written; other fields already under that uid are left
        // as they are.
        userInfoUpdate.put("/uid",currentUser.getUid());
        userInfoUpdate.put("/email",currentUser.getEmail());
        userInfoUpdate.put("/name",currentUser.getDisplayName());
        userInfoUpdate.put("/photo",currentUser.getPhotoUrl().toString());
        databaseReference.child(currentUser.getUid()).updateChildren(userInfoUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button tap that opens or closes the drawer. Every other item
        // goes to the superclass.
        if (mToggleButton.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item before that item's action runs.
        closeDrawer();
        switch (item.getItemId()) {
            case R.id.menu_home:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                HomeFragment homeFragment= new HomeFragment();
                homeFragment.passData(getSupportActionBar());
                fragmentTransaction=getSupportFragmentManager().beginTransaction();
                // Home replaces the frame without a back stack entry. The other screens are
                // committed with the "home" entry, so back returns to the fragment shown before
                // them.
                fragmentTransaction.replace(R.id.home_page_frame_layout,homeFragment).commit();
                getSupportActionBar().setTitle("Home");
                break;
            case R.id.menu_coin:
                fragmentTransaction=getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_page_frame_layout,new CoinFragment()).addToBackStack("home").commit();
                getSupportActionBar().setTitle("Wallet");
                break;
            case R.id.menu_leader_bord:
                fragmentTransaction=getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_page_frame_layout,new LeaderBordFragment()).addToBackStack("home").commit();
                // Each of these screens takes its title from the fragment's own ACTIONBAR_NAME
                // constant.
                getSupportActionBar().setTitle(LeaderBordFragment.ACTIONBAR_NAME);
                break;
            case R.id.menu_how_to_play:
                fragmentTransaction=getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_page_frame_layout,new HowToPlayFragment()).addToBackStack("home").commit();
                getSupportActionBar().setTitle(HowToPlayFragment.ACTIONBAR_NAME);
                break;
                case R.id.menu_contact_us:
                fragmentTransaction=getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.home_page_frame_layout,new ContactUsFragment()).addToBackStack("home").commit();
                getSupportActionBar().setTitle(ContactUsFragment.ACTIONBAR_NAME);
                break;
            case R.id.menu_share:
                shareApp();
                break;
            case R.id.menu_sign_out:
                // Sign-out applies only when a user is present. LoginActivity is then started on
                // top of this activity, which stays open.
                if(auth.getCurrentUser() != null)
                {
                    FirebaseAuth.getInstance().signOut();
                    Intent intent=new Intent(HomePageActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
                else
                    {
                        Toast.makeText(this,"You Are Not Sign in",Toast.LENGTH_LONG).show();
                    }


        }
        // Returning true marks every item as handled, so the drawer shows it as the selected item.
        return true;
    }

    private void shareApp() {
        try {
            // Builds a plain-text ACTION_SEND with the app name as subject and, as body, the share
            // message followed by the app link, then offers it through a chooser.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String shareMessage= "";
            shareMessage = shareMessage +getResources().getString(R.string.share_app_message)+"\n\n\n";
            shareMessage = shareMessage +getResources().getString(R.string.app_link_for_share_app) +"\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // Any exception here is caught and ignored, leaving the user on the current screen.
            startActivity(Intent.createChooser(shareIntent, "choose one"));
        } catch(Exception e) {
        }
    }

    private void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, so the exit dialog appears only when the drawer is
        // closed.
        if(mDrawerLayout.isDrawerOpen(GravityCompat.START))
        {
            closeDrawer();
        }
        else
            {
                // "Yes" finishes the activity. "No" has no listener and only closes the dialog.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Exit ?")
                        .setMessage("Are you sure you want to Exit?")
                        .setPositiveButton("Yes", new  DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HomePageActivity.this.finish();
                            }

                        }).setNegativeButton("No", null).show();
            }
    }

    @Override
    protected void onStart() {
        super.onStart();

        int skipLogin=getIntent().getIntExtra("skipLogin",0);
        // This check runs on every start, so coming back to this screen with no signed-in user
        // opens LoginActivity again.
        if(auth.getCurrentUser()== null)
        {
            Intent intent=new Intent(HomePageActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    }
}
