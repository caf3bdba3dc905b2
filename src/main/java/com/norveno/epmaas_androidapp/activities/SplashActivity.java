/*
 * Starts the app: it shows a spinner and asks ApiManager to load the API tree, with this activity
 * as the callback. Once the tree loads, a user with no cached info goes to the intro screen;
 * otherwise a device-type request checks that the session still works. If that request succeeds,
 * the device types are saved and MainActivity opens. If it fails, the cached email and password
 * are used to log in again, and fresh user info is saved before MainActivity opens. Network
 * failures hide the spinner and show either a no-network message or an error message.
 */
package com.norveno.epmaas_androidapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.norveno.epmaas_androidapp.lib.utils.AppLog;
import com.norveno.epmaas_androidapp.lib.utils.AppUtils;
import com.norveno.epmaas_androidapp.lib.utils.CachingManager;
import com.norveno.epmaas_androidapp.lib.utils.FontManager;
import com.norveno.epmaas_androidapp.models.Data.UserInfo;

import java.util.HashMap;

/**
 * Implementing ApiTreeLoadingCallbacks lets loadApiTree(this) report back through
 * onLoadingApiTreeSuccessfully or onFailedToLoadApiTree.
 */
public class SplashActivity extends AppCompatActivity implements ApiManager.ApiTreeLoadingCallbacks{

    private Context mContext;

    private TextView errorMessage;
    private TextView noNetworkMessage;
    private TextView appName;
    private Button loginButton;
    private ProgressBar loader;

    private String TAG = AppLog.getTAG(this);
    /**
     * The cached UserInfo held here decides the redirect, and reLogin reads its email and
     * password.
     */
    private CachingManager cachingManager = CachingManager.getInstance();
    private SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
    private ApiManager apiManager;
    private AppUtils appUtils;
    private SharedPreferencesManager preferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Kept so anonymous listeners can pass this activity as a Context when starting activities
        // or hiding the loader.
        mContext = this;

        // These singletons are assigned before the listeners and the API-tree callbacks that use
        // them.
        preferencesManager = SharedPreferencesManager.getInstance();
        apiManager = ApiManager.getInstance();
        appUtils = AppUtils.getInstance();

        initViews();
        setListeners();

        // Show loader
        loader.setVisibility(View.VISIBLE);

        // Load api tree
        ApiManager.getInstance().loadApiTree(this);
    }

    private void initViews() {
        appName = (TextView) findViewById(R.id.app_name);
        errorMessage = (TextView) findViewById(R.id.error_message);
        noNetworkMessage = (TextView) findViewById(R.id.no_network_message);
        noNetworkMessage.setTypeface(FontManager.getFontAwesome(getApplicationContext()));
        loader = (ProgressBar) findViewById(R.id.loader);
        loginButton = (Button) findViewById(R.id.login_button);
    }

    private void setListeners() {
        // The login button only appears through showErrorMessage; finish() keeps the splash screen
        // out of the back stack.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUtils.startActivity(mContext, LoginActivity.class);
                finish();
            }
        });
    }

    /**
     * Redirects user to main activity in case the user
     * is already signed in, otherwise takes the user to
     * the intro screen
     */
    private void redirect() {
        // A null cached user means no saved session, so the intro screen opens instead of the
        // session check.
        if(cachingManager.getUserInfo() == null) {
            appUtils.startActivity(getApplicationContext(), IntroScreenActivity.class);
            finish();
        } else {
            // Reached only with a non-null cached user, which reLogin depends on.
            reloginIfTokenIsExpired();
        }
    }

    /**
     * Sometime it is possible that the token has expired
     * We require to refresh the token to make sure we can
     * connect to server.
     */
    private void reloginIfTokenIsExpired() {

        // Show loader
        loader.setVisibility(View.VISIBLE);

        // Reload device types
        apiManager.trigger(new ApiManager.API.DEVICE_MANAGEMENT(),
                new ApiManager.API.DEVICE_MANAGEMENT.GET_DEVICE_TYPES_LIST(),
                null,
                new Response.Listener<String>() {
                    // The raw response string is stored as-is for later use.
                    @Override
                    public void onResponse(String response) {

                        // Save device types locally.
                        sharedPreferencesManager.saveDeviceTypes(response);

                        // Hide loader
                        loader.setVisibility(View.GONE);

                        // Finishing after the start keeps Back from returning to the splash
                        // screen.
                        appUtils.startActivity(getApplicationContext(), MainActivity.class);
                        finish();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Any error takes this path, not only an expired token, so every failed
                        // request ends in a fresh login.
                        AppLog.d(TAG, "Authentication failed.. trying to re-login..");

                        reLogin();
                    }
                });

    }

    private void reLogin() {

        // The values are read before the request so the listener can copy the password into the
        // new UserInfo object.
        final String email = cachingManager.getUserInfo().getEmail();
        final String password = cachingManager.getUserInfo().getPassword();

        HashMap<String, String> params = new HashMap<>();
        params.put(ApiManager.API.AUTHENTICATION.LOGIN_REQUEST.email, email);
        params.put(ApiManager.API.AUTHENTICATION.LOGIN_REQUEST.password, password);

        apiManager.trigger(new ApiManager.API.AUTHENTICATION(),
                new ApiManager.API.AUTHENTICATION.LOGIN_REQUEST(),
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.d(TAG, "Received : " + response);

                        // The same response is parsed twice: once into UserInfo and once for the
                        // auth token.
                        UserInfo userInfo = (UserInfo) UserInfo.populate(response);

                        // Get auth token from response
                        String apiToken = apiManager.getAuthTokenFromResponse(response);

                        // Set password and token in object
                        userInfo.setPassword(password);
                        // The token comes from getAuthTokenFromResponse and is not part of what
                        // populate builds.
                        userInfo.setAuthToken(apiToken);
                        // The login time is a wall-clock value in milliseconds since the epoch,
                        // taken when the response arrives.
                        userInfo.setLoginTime(System.currentTimeMillis());

                        AppLog.d(TAG, userInfo.toString());

                        // Save user info in shared preferences for future refrences.
                        sharedPreferencesManager
                                .saveUserInfo(userInfo);

                        // Cache user info for future refrences.
                        CachingManager.getInstance().setUserInfo(userInfo);

                        // Open dashboard
                        appUtils.startActivity(mContext, MainActivity.class);
                        finish();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Both the shared loader from AppUtils and this screen's own ProgressBar
                        // are hidden on failure.
                        appUtils.hideLoader(mContext);
                        // A NoConnectionError shows only the no-network message, with no login
                        // button; other errors also offer a manual login.
                        if(error instanceof NoConnectionError) {

                            loader.setVisibility(View.GONE);

                            noNetworkMessage.setVisibility(View.VISIBLE);
                            appName.setVisibility(View.VISIBLE);

                        } else {
                            appName.setVisibility(View.VISIBLE);
                            errorMessage.setVisibility(View.VISIBLE);

                            // getMessage may be null for some Volley errors, and the string
                            // concatenation then logs "null".
                            AppLog.d(TAG, "Failed : " + error.getMessage());

                            // Hide loader
                            loader.setVisibility(View.GONE);

                            // For non-connection errors this is the only way out of the splash
                            // screen, because it shows the login button.
                            showErrorMessage();
                        }
                    }
                });
    }

    /**
     * Both views stay visible once shown; nothing on this screen hides them again.
     */
    public void showErrorMessage() {
        errorMessage.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
    }

    /**
     * Redirecting only after the tree loads means the device-type and login requests can use it.
     */
    @Override
    public void onLoadingApiTreeSuccessfully() {
        // Api tree loaded.. now redirect the user to respective activity
        redirect();
    }

    @Override
    public void onFailedToLoadApiTree(VolleyError error) {
        // Hide loader
        loader.setVisibility(View.GONE);

        // The error is split the same way as in reLogin, but here no login button is shown, so the
        // user has no way to retry.
        if(error instanceof NoConnectionError) {

            noNetworkMessage.setVisibility(View.VISIBLE);
            appName.setVisibility(View.VISIBLE);
        } else {
            appName.setVisibility(View.VISIBLE);
            // The text is replaced here only, so in the reLogin path the error view keeps its text
            // from the layout.
            errorMessage.setText(R.string.general_error);
            errorMessage.setVisibility(View.VISIBLE);
        }
    }
}
