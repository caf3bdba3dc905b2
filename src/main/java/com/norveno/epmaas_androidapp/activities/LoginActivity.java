package com.norveno.epmaas_androidapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.norveno.epmaas_androidapp.lib.utils.FormValidator;
import com.norveno.epmaas_androidapp.models.Data.UserInfo;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {

    private String TAG = AppLog.getTAG(this);

    private ApiManager apiManager;
    private AppUtils appUtils;
    private SharedPreferencesManager sharedPreferencesManager;

    private EditText emailAddress;
    private EditText password;
    private Button loginButton;
    private Button forgotPasswordButton;
    private TextView errorMessage;

    private Context mContext;

    private String email;
    private String passwd;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        // Initialize variables
        apiManager                  = ApiManager.getInstance();
        appUtils                    = AppUtils.getInstance();
        sharedPreferencesManager    = SharedPreferencesManager.getInstance();
        mContext                    = this;




        // Initialize views
        initViews();

        // Set all on click listeners
        setOnClickListeners();
    }




    private void initViews() {

        // Input & button views
        emailAddress            = (EditText)findViewById(R.id.email_address);
        password                = (EditText)findViewById(R.id.password);
        loginButton             = (Button)findViewById(R.id.login_button);
        forgotPasswordButton    = (Button)findViewById(R.id.forgot_password_link);

        // Error message
        errorMessage            = (TextView)findViewById(R.id.error_message);
    }




    private void setOnClickListeners() {

        // Set on click listener for the login button
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Perform the login
                performLogin();
            }
        });


    }




    private void performLogin() {

        // Get email address & password
        email   = emailAddress.getText().toString();
        passwd  = password.getText().toString();

        // First, check if the user input is valid, save some time
        if(isUserInputValid()) {

            // Prepare the parameters

            HashMap<String, String> params = new HashMap<>();
            params.put(ApiManager.API.AUTHENTICATION.LOGIN_REQUEST.email, email);
            params.put(ApiManager.API.AUTHENTICATION.LOGIN_REQUEST.password, passwd);






            // Close the soft-keyboard
            appUtils.hideSoftKeyboard(mContext, loginButton.getWindowToken());

            // Show the progress dialog
            appUtils.showLoader(mContext);

            // Execute the API call
            apiManager.trigger(

                    // Trigger a 'Authentication' API
                    new ApiManager.API.AUTHENTICATION(),

                    // Specify the actuator
                    new ApiManager.API.AUTHENTICATION.LOGIN_REQUEST(),

                    // Specify the parameters { USERNAME & PASSWORD }
                    params,


                    // On successful login --> Execution enters this block
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Hide the progress dialog
                            appUtils.hideLoader(mContext);

                            // Log
                            AppLog.d(TAG, "Received login response");

                            onLoginSuccess(response);

                            // Kill this activity
                            finish();
                        }
                    },


                    // On failed login --> Execution enters this block
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (error instanceof NoConnectionError) {
                                // Server down or no connection
                                errorMessage.setText(R.string.no_network_with_icon);

                                // Set the font awesome - typeface
                                errorMessage.setTypeface(FontManager.getFontAwesome(mContext));

                            } else {

                                // User login error, show message and let the user try again
                                errorMessage.setText(R.string.error_invalid_credentials);
                            }

                            // Hide loader
                            appUtils.hideLoader(mContext);

                            // Show error message
                            errorMessage.setVisibility(View.VISIBLE);

                            // Log
                            AppLog.d(TAG, "Failed : " + error.getMessage());
                        }
                    }
            );
        }
    }




    private boolean isUserInputValid() {
        boolean result = false;

        // Validate username
        if(!FormValidator.isEmailAddress(email)) {
            AppUtils.setTextInputLayoutError(this, R.id.email_address_layout, R.string.error_field_email);
        }
        else {
            // Address is valid, clear error if any
            AppUtils.clearTextInputLayoutError(this, R.id.email_address_layout);




            // Validate password
            if(FormValidator.isEmpty(passwd)) {
                AppUtils.setTextInputLayoutError(this, R.id.password_layout, R.string.error_field_required);
            }
            else {

                // Password is valid, clear error if any
                AppUtils.clearTextInputLayoutError(this, R.id.password_layout);

                // Reached here, means, everything is valid, finally !
                result = true;
            }
        }


        return result;
    }




    private void onLoginSuccess(String response) {

        // Auth token
        String authToken;

        // Get authToken
        authToken = this.apiManager.getAuthTokenFromResponse(response);
        if(authToken == null) {
            AppLog.e(TAG, "AuthToken is received as null....");
        }
        else {
            AppLog.i(TAG, "AuthToken received");
        }



        // Create a UserInfo object
        UserInfo userInfo = (UserInfo) UserInfo.populate(response);
        userInfo.setPassword(passwd);
        userInfo.setAuthToken(authToken);
        userInfo.setLoginTime(System.currentTimeMillis());
        AppLog.d(TAG, "User info populated from login response");



        // Save user info
        sharedPreferencesManager.saveUserInfo(userInfo);
        CachingManager.getInstance().setUserInfo(userInfo);



        // Save the device types
        saveDeviceTypes();

        // Use App Utils to transition to the Main Activity
        appUtils.startActivity(mContext, MainActivity.class);
    }




    private void saveDeviceTypes() {

        // Show loader
        appUtils.showLoader(mContext);




        // Perform network call, to get device types
        apiManager.trigger(
                new ApiManager.API.DEVICE_MANAGEMENT(),
                new ApiManager.API.DEVICE_MANAGEMENT.GET_DEVICE_TYPES_LIST(),
                null,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Save device types locally
                        sharedPreferencesManager.saveDeviceTypes(response);



                        // Hide loader
                        appUtils.hideLoader(mContext);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Hide loader
                        appUtils.hideLoader(mContext);
                    }
                }
        );
    }
}
