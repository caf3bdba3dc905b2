package com.norveno.epmaas_androidapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.custom_views.CircleTransform;
import com.norveno.epmaas_androidapp.fragments.AdvancedReportsFragment;
import com.norveno.epmaas_androidapp.fragments.AqiFragment;
import com.norveno.epmaas_androidapp.fragments.DashboardFragment;
import com.norveno.epmaas_androidapp.fragments.LiveDataFragment;
import com.norveno.epmaas_androidapp.fragments.MapViewFragment;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.utils.AppConstants;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.lib.utils.CachingManager;
import com.norveno.epmaas_androidapp.lib.utils.UpdateManager;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    private String TAG = AppLog.getTAG(this);

    // Index to identify current nav menu item
    private int mNavItemIndex;

    // Id to identify current nav menu item
    private int mNavItemId;

    // Titles of navigation menu items, These titles are used for toolbar title for each menu item
    private String[] mNavigationPageTitles;

    private boolean mShouldLoadHomeFragOnBackPress = true;
    private Handler mHandler;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private Toolbar mToolbar;

    private TextView mTxtUserName;
    private TextView mTxtUserEmail;
    private TextView mTxtVersionName;
    private ImageView mImgNavHeaderBg;
    private ImageView mImgUserProfilePic;
    private View mNavHeader;

    private SharedPreferencesManager mSharedPreferencesManager = SharedPreferencesManager.getInstance();
    private ApiManager apiManager = ApiManager.getInstance();
    private AppUtils appUtils = AppUtils.getInstance();
    private View homeButtonView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the views
        initViews();

        mHandler = new Handler();

        mNavigationPageTitles = getResources().getStringArray(R.array.navigation_page_titles);

        // Load navigation header
        loadNavHeader();

        // initializing navigation menu
        setUpNavigationView();

        if (savedInstanceState == null) {
            mNavItemIndex = 0;
            loadHomeFragment();
        }
        UpdateManager.getSharedInstance().checkForUpdates(this);

        // Get reference to home button
        homeButtonView = mToolbar.getChildAt(1);

    }

    // Initialize the views
    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);

        // Navigation view header
        mNavHeader = mNavigationView.getHeaderView(0);
        mTxtUserName = (TextView) mNavHeader.findViewById(R.id.username);
        mTxtUserEmail = (TextView) mNavHeader.findViewById(R.id.email_address);
        mImgNavHeaderBg = (ImageView) mNavHeader.findViewById(R.id.img_header_bg);
        mImgUserProfilePic = (ImageView) mNavHeader.findViewById(R.id.img_profile);
        mTxtVersionName = (TextView) mNavHeader.findViewById(R.id.version_name);
    }

    // Loads user info to nav header
    private void loadNavHeader() {
        // Name
        mTxtUserName.setText(mSharedPreferencesManager.getUserName());

        // Email
        mTxtUserEmail.setText(mSharedPreferencesManager.getUserEmail());

        // Profile Pic
        String profilePic = mSharedPreferencesManager.getUserAvatar();

        AppLog.d(TAG, "Avatar is : " + profilePic);

        // If dummy image is not set as profile pic, then only try to load profile pic
        if(!profilePic.equals(AppConstants.DEFAULT_PROFILE_PIC)) {

            // Skip everything up to and including the first comma to keep only the base64 payload
           int index = profilePic.indexOf(",") + 1;

           profilePic = profilePic.substring(index);

           AppLog.d(TAG, "Avatar is : " + profilePic);

           Glide.with(this)
              .load(Base64.decode(profilePic, Base64.DEFAULT))
              .transform(new CircleTransform(this))
              .into(mImgUserProfilePic);
        }

        setVersionName();

    }

    private void setVersionName() {
        String versionName = "1.5";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTxtVersionName.setText(versionName);
    }

    /***
     * Sets up the navigation menu, its item selection
     * handling and the drawer toggle
     */
    private void setUpNavigationView() {

        // Disable map view for user and admin roles,
        // map view only available for superusers
        MenuItem mapViewMenuItem = mNavigationView.getMenu().findItem(R.id.nav_map_view);
        if(CachingManager.getInstance().getUserInfo().getRole()
                == AppConstants.USER_ROLE.ADMIN.ordinal()
                || CachingManager.getInstance().getUserInfo().getRole()
                == AppConstants.USER_ROLE.USER.ordinal()) {
            mapViewMenuItem.setVisible(false);
        }

        // This will remove item tint
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Remember which menu item was selected
                        mNavItemId = menuItem.getItemId();

                        switch (menuItem.getItemId()) {
                            case R.id.nav_dashboard:
                                mNavItemIndex = 0;
                                break;
                            case R.id.nav_aqi:
                                mNavItemIndex = 1;
                                break;
                            case R.id.nav_live_data:
                                mNavItemIndex = 2;
                                break;
                            case R.id.nav_map_view:
                                mNavItemIndex = 3;
                                break;
                            case R.id.nav_advanced_reports:
                                mNavItemIndex = 4;
                                break;
                            case R.id.nav_logout:
                                logout();
                                return true;
                            default:
                                mNavItemIndex = 0;
                                mNavItemId = R.id.nav_dashboard;
                        }

                        // Checking if the item is in checked state or not, if not make it in checked state
                        if(!menuItem.isChecked()) {
                            menuItem.setChecked(true);
                        }

                        loadHomeFragment();

                        return true;
                    }
                });


        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open_drawer, R.string.close_drawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };

        // Setting the actionbarToggle to drawer layout
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        // calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    private void logout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HashMap<String, String> params = new HashMap<>();

                        params.put(ApiManager.API.AUTHENTICATION.LOGOUT_REQUEST.email, mSharedPreferencesManager.getUserEmail());

                        apiManager.trigger(new ApiManager.API.AUTHENTICATION(),
                                new ApiManager.API.AUTHENTICATION.LOGOUT_REQUEST(),
                                params,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        mSharedPreferencesManager.clear();
                                        CachingManager.getInstance().setUserInfo(null);
                                        appUtils.startActivity(getApplicationContext(), SplashActivity.class);
                                        finish();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        mSharedPreferencesManager.clear();
                                        CachingManager.getInstance().setUserInfo(null);
                                        appUtils.startActivity(getApplicationContext(), SplashActivity.class);
                                        finish();
                                    }
                                });
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setMessage(R.string.logout_confirm)
                .create().show();
    }

    /***
     * Loads respective fragment when user
     * selected from navigation menu
     */
    private void loadHomeFragment() {

        // Selecting appropriate nav menu item
        selectNavMenu();

        // Set toolbar title
        setToolbarTitle();

        // If user select the current navigation menu item again, don't do anything
        // just close the navigation dialog
        if (getSupportFragmentManager().findFragmentByTag(mNavigationPageTitles[mNavItemIndex]) != null) {
            mDrawerLayout.closeDrawers();
        } else {

            // Launching the respective action runnable with help of handler to avoid lag in navigation dialog animation
            Runnable mPendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // update the main content by replacing fragments
                    Fragment fragment = getHomeFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    fragmentTransaction.replace(R.id.main_content, fragment, mNavigationPageTitles[mNavItemIndex]);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            };

            // If runnable is initiated and added to the message queue then run it.
            if (mPendingRunnable != null) {
                mHandler.post(mPendingRunnable);
            }

            //Closing the navigation drawer
            mDrawerLayout.closeDrawers();

            //Refresh toolbar menu
            invalidateOptionsMenu();
        }
    }

    /**
     * Returns respected fragment that user
     * selected from navigation menu
     */
    private Fragment getHomeFragment() {
        Fragment fragment;

        switch (mNavItemId) {
            case R.id.nav_dashboard:
                fragment = new DashboardFragment();
                break;
            case R.id.nav_aqi:
                fragment = new AqiFragment();
                break;
            case R.id.nav_live_data:
                fragment = new LiveDataFragment();
                break;
            case R.id.nav_map_view:
                fragment = new MapViewFragment();
                break;
            case R.id.nav_advanced_reports:
                fragment = new AdvancedReportsFragment();
                break;
            default:
                fragment = new DashboardFragment();
        }

        return fragment;
    }

    private void setToolbarTitle() {
        getSupportActionBar().setTitle(mNavigationPageTitles[mNavItemIndex]);
    }

    private void selectNavMenu() {
        mNavigationView.getMenu().getItem(mNavItemIndex).setChecked(true);
    }

    private void onError() {
        appUtils.showMessage(getApplicationContext(), getResources().getString(R.string.general_error));
    }

    public View getHomeButtonView() {
        return homeButtonView;
    }

}
