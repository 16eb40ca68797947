/*
 * Hosts the app's main screen: a toolbar, a navigation drawer, a banner ad and a container whose
 * fragment is swapped by position. onCreate fills the drawer header from the "LOGIN_STATE"
 * preferences. It then opens position 5 if the default preferences' "notification" flag is set,
 * clearing that flag, and position 0 otherwise. Drawer taps pass through isOnline, which shows an
 * alert when there is no network, before displayView replaces the fragment, records it in the
 * static clickedFragment and sets the toolbar title. The back key is redirected to a rating
 * dialog.
 */
package com.syvidex.whoblockedme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.caldanor.circleimageview.CircleImageView;
import com.caldanor.dbhelper.DbValueGetter;
import com.caldanor.fragment.AllFriendsFragment;
import com.caldanor.fragment.BlockedFriends;
import com.caldanor.fragment.CheckNowFragment;
import com.caldanor.fragment.LoginFragment;
import com.caldanor.fragment.RecentFragment;
import com.caldanor.fragment.UnfriendFragment;
import com.caldanor.whoblockedme.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

import org.codechimp.apprater.AppRater;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    private static String TAG = MainActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    TextView user_name;
    CircleImageView user_image;
    SharedPreferences loginState;
    SharedPreferences.Editor loginStateEditor;
    AQuery aq;
    Integer totalfriends = 0, unfriends = 0;
    private AdView mAdView;
    /**
     * The fragment most recently committed by displayView. Because it is public static, other
     * classes can read it without a reference to this activity, and it outlives any single
     * activity instance.
     */
    public static Fragment clickedFragment;
    DbValueGetter dbValueGetter;
    int selectedPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        aq = new AQuery(this);
        // Must run after setContentView, because setUpAdd looks up the ad view in that layout.
        setUpAdd();
        dbValueGetter = new DbValueGetter(this);
        loginState = getSharedPreferences("LOGIN_STATE", Context.MODE_PRIVATE);
        loginStateEditor = loginState.edit();
        // Both reads share the "guestuser" default, the login screen's mark for no stored profile,
        // but only the name is tested, so the stored picture is used only when a name is stored.
        String username = loginState.getString("username", "guestuser");
        String userpic = loginState.getString("userpic", "guestuser");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Loaded once and applied to both the toolbar title and the header's user name.
        final Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/AvenirNext-Regular.ttf");
        setSupportActionBar(mToolbar);
        //Typeface custom font
        TextView toolbartitle= getActionBarTextView();
        if (toolbartitle != null) {
            toolbartitle.setTypeface(myTypeface);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer is the fragment declared in the layout. It receives the toolbar that was
        // installed as the action bar just above.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);
        user_image = (CircleImageView) findViewById(R.id.userimage);
        user_name = (TextView) findViewById(R.id.username);
        user_name.setTypeface(myTypeface);
        // the default value means no user is logged in
        if (username.equalsIgnoreCase("guestuser")){
            user_name.setText("User Name");
            user_image.setImageResource(R.drawable.userdemo);
        }else {
           // Any bitmap already cached for this URL is passed as the preset, so the header shows
           // it at once. The image is then fetched with memory and file caching off and faded in.
           Bitmap preset= aq.getCachedImage(userpic);
            aq.id(user_image).image(userpic, false, false, 0, 0, preset, AQuery.FADE_IN);
            aq.id(user_name).text(username);
        }
        //display view of notification according to nofication
        Boolean openCheckNow = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false);
        if (openCheckNow){
            SharedPreferences prefss = PreferenceManager.getDefaultSharedPreferences(this);
            // The flag is cleared synchronously before the screen is chosen, so the next launch
            // opens the login screen unless a notification sets the flag again.
            prefss.edit().putBoolean("notification", false).commit();
            displayView(5);
        }else {
            displayView(0);
        }

    }
   private void setUpAdd(){
       //Add setUp
       mAdView = (AdView) findViewById(R.id.adView);
       // Builds a single request for the banner; the registered device id receives test ads.
       AdRequest adReqest = new AdRequest.Builder().addTestDevice("D1D18FDAC279471AD3313C72162A717D")
               .build();
       mAdView.loadAd(adReqest);
   }



    /**
     * No menu items are handled here, so every selection goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDrawerItemSelected(View view, int position) {
        // When offline, the tap is dropped and the current fragment and title stay; isOnline
        // itself shows the dialog.
        if(isOnline()){
            displayView(position);
        }
    }

    private void displayView(int position) {
        // The count is re-read from the database on every call, including the first one from
        // onCreate, but only position 1 uses it.
        totalfriends = dbValueGetter.totalFriendCount();

        Fragment fragment = null;
        // The default title is used only if a fragment is chosen without setting its own title.
        // Positions outside 0–5 fall to default, leave fragment null and change nothing.
        String title = getString(org.codechimp.apprater.R.string.app_name);
        switch (position) {
            case 0:
                fragment = new LoginFragment();
                title = getString(R.string.login);
                break;
            case 1:
                // With an empty friend table, this shows a toast and returns before any
                // transaction. For example, a count of 0 leaves the previous screen and title in
                // place.
                if (totalfriends==0){
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.nofriedfound),5).show();
                   return;
                }
                fragment = new AllFriendsFragment();
                title = getString(R.string.allfrien);
                break;
            case 2:
                fragment = new BlockedFriends();
                title = getString(R.string.blockedfriend);
                break;
            case 3:
                fragment = new UnfriendFragment();
                title = getString(R.string.unfriend);
                break;
            case 4:
                fragment = new RecentFragment();
                title = getString(R.string.recent);
                break;
            case 5:
                fragment = new CheckNowFragment();
                title = getString(R.string.checknow);
                break;
            default:
                break;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replaces whatever is in container_body. Nothing is added to the back stack, so
            // earlier screens are discarded.
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();
            // commit is asynchronous, so the recorded fragment may not be attached yet when other
            // code reads it.
            clickedFragment=fragment;
            // set the toolbar title
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Reads the toolbar's private title view by reflection and returns null if the field is
     * missing, inaccessible or not yet created; the title then keeps its default font.
     */
    private TextView getActionBarTextView() {
        TextView titleTextView = null;

        try {
            Field f = mToolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(mToolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return titleTextView;
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online, so requests may start before the
        // connection is usable.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            // Setting Dialog Title
            alertDialog.setTitle(getResources().getString(org.codechimp.apprater.R.string.app_name));
            // Setting Dialog Message
            alertDialog.setMessage(getResources().getString(R.string.internet_error));
            // A null listener means OK only dismisses the dialog and no retry is attempted.
            alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                    null);
            // Showing Alert Message
            alertDialog.show();
            return false;
        }
    }
    @Override
    public void onBackPressed(){
        // super is not called, so the back key never leaves this activity. Each press opens the
        // AppRater rating dialog instead.
        AppRater.showRateDialog(MainActivity.this);
    }

}
