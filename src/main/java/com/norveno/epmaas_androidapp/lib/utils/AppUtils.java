/*
 * Singleton of UI and platform helpers shared across screens: toasts, a blocking progress dialog,
 * keyboard hiding, TextInputLayout errors, activity start, day counting, runtime permission
 * requests, in-place JSON string parsing and a network check. The instance is created on the first
 * getInstance and keeps one loader dialog and a loading flag, so showLoader and hideLoader must be
 * paired on that shared state. Permission requests go through checkAndRequestPermissions, which
 * may show a rationale via DialogUtility before calling requestPermissions; the platform reports
 * back to the activity or fragment, whose handler can then call arePermissionsGranted.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    private static AppUtils mInstance = null;
    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Only the latest dialog from showLoader is kept; a second showLoader before hideLoader
     * replaces this reference, and hideLoader can then dismiss only the newer one.
     */
    private ProgressDialog loader;
    /**
     * Set by showLoader and cleared by hideLoader only when it actually dismisses a showing
     * dialog.
     */
    private boolean loading = false;

    private Gson mGson;

    private String TAG = AppLog.getTAG(this);

    private AppUtils() {
        sharedPreferencesManager = SharedPreferencesManager.getInstance();
    }

    /**
     * Created on the first call and reused afterwards, so the loader state is shared by every
     * caller.
     */
    public static AppUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AppUtils();
        }
        return mInstance;
    }

    /**
     * True when the stored settings string is non-null and non-empty; its content is not parsed or
     * checked.
     */
    public boolean isSettingAndApiTreeLoadedFromServer() {
        String apiTree = sharedPreferencesManager.getSettingsAndApiTree();
        return apiTree != null && apiTree.length() != 0;
    }

    public void showLoader(Context context) {
        // Indeterminate and not cancelable, so back press does not close it; hideLoader must be
        // called to remove it.
        loader = ProgressDialog.show(context, "", AppConstants.LOADING_MESSAGE, true, false);
        setLoading(true);
    }

    public void hideLoader(Context context) {
        // Does nothing if no loader exists or it is no longer showing; in that case the loading
        // flag is left as it was.
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
            loader = null;
            setLoading(false);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * key is the window token of a view in the window whose keyboard should close; flag 0 hides it
     * however it was opened.
     */
    public void hideSoftKeyboard(Context context, IBinder key) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(key, 0);
    }

    /**
     * Overloads without a duration flag always use the long toast length.
     */
    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showMessage(Context context, int messageResId) {
        Toast.makeText(context, context.getResources().getString(messageResId), Toast.LENGTH_LONG)
                .show();
    }

    public void showMessage(Context context, String message, boolean longDuration) {
        if (longDuration) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(Context context, int messageResId, boolean longDuration) {
        if (longDuration) {
            Toast.makeText(context, context.getResources().getString(messageResId),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getResources().getString(messageResId),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the layout in the activity's current view hierarchy; if the ID is not found there,
     * the call silently does nothing.
     */
    public static void setTextInputLayoutError(Activity activity, int textInputLayoutResId,
                                               int msgResId) {
        TextInputLayout layout = (TextInputLayout) activity.findViewById(textInputLayoutResId);
        if (layout != null) {
            // Error mode is enabled before the text is set so the layout has room for the message.
            layout.setErrorEnabled(true);
            layout.setError(activity.getString(msgResId));
        }

    }

    public static void setTextInputLayoutError(Activity activity, int textInputLayoutResId,
                                               String msg) {
        TextInputLayout layout = (TextInputLayout) activity.findViewById(textInputLayoutResId);
        if (layout != null) {
            layout.setErrorEnabled(true);
            layout.setError(msg);
        }

    }

    public static void clearTextInputLayoutError(Activity activity, int textInputLayoutResId) {
        TextInputLayout layout = (TextInputLayout) activity.findViewById(textInputLayoutResId);
        if (layout != null) {
            // Disabling error mode also removes the space held for the message, so the field
            // returns to its normal height.
            layout.setErrorEnabled(false);
            layout.setError(null);
        }
    }

    public void startActivity(Context context, Class activity) {
        Intent intent = new Intent(context, activity);
        // CLEAR_TASK with NEW_TASK starts the target as the root of a fresh task and finishes the
        // activities already in it, so back does not return to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Counts calendar days from start's day through end's day, inclusive. Both inputs are copied
     * first so the caller's Calendars are not changed.
     */
    public static long calendarDaysBetween(Calendar start, Calendar end) {
        Calendar sDate = Calendar.getInstance();
        sDate.setTimeZone(start.getTimeZone());
        sDate.setTimeInMillis(start.getTimeInMillis());

        Calendar eDate = Calendar.getInstance();
        eDate.setTimeZone(end.getTimeZone());
        eDate.setTimeInMillis(end.getTimeInMillis());

        // Set time fields to zero
        sDate.set(Calendar.HOUR_OF_DAY, 0);
        sDate.set(Calendar.MINUTE, 0);
        sDate.set(Calendar.SECOND, 0);
        sDate.set(Calendar.MILLISECOND, 0);

        // MILLISECOND 1000 overflows in the lenient Calendar, so end becomes midnight at the start
        // of the next day and the span includes end's own day. Example: start and end on the same
        // day give 24 hours, which is 1; start Monday 22:00 and end Wednesday 01:00 give 3.
        eDate.set(Calendar.HOUR_OF_DAY, 23);
        eDate.set(Calendar.MINUTE, 59);
        eDate.set(Calendar.SECOND, 59);
        eDate.set(Calendar.MILLISECOND, 1000);

        // Get the represented date in milliseconds
        long startms = sDate.getTimeInMillis();
        // If end falls two days before start, start becomes its own midnight and end the midnight
        // after its day, so the abs difference is 1, not 2; toDays also truncates any partial day.
        long endms = eDate.getTimeInMillis();

        // Calculate difference in milliseconds
        long diff = Math.abs(endms - startms);

        // Calculate difference in days
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    /**
     * Returns true only when every permission in the array is already granted. Each missing one
     * either joins one batched request or, when rationaleStringResId is not -1 and the platform
     * says a rationale should be shown, gets an alert whose OK button requests that single
     * permission with the same requestCode. Any request or alert makes the result false, and the
     * grant outcome arrives later in the fragment's or activity's permission result callback.
     */
    public boolean checkAndRequestPermissions(Activity activity, Fragment fragment,
                                              String[] permissions, int requestCode,
                                              int rationaleStringResId) {
        boolean result = true;
        final List<String> permissionsToRequest = new ArrayList<>();

        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // -1 turns the rationale off; otherwise the fragment's own check is used when a
                // fragment is given, matching the path requestPermissions takes below.
                boolean shouldShowRequestPermissionRationale =
                        (rationaleStringResId == -1) ? false : (fragment != null
                                ? fragment.shouldShowRequestPermissionRationale(permission)
                                : ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                permission));
                if (shouldShowRequestPermissionRationale) {
                    // Not granted yet: the request follows the user's OK on the rationale
                    result = false;
                    Resources res = activity.getResources();
                    // Only an OK button is set, the negative label is null and the alert is not
                    // cancelable; icon 0 passes DialogUtility's non-negative check. Each alert
                    // captures its own permission, so two such permissions lead to two separate
                    // single-permission requests.
                    DialogUtility.showAlert(activity, res.getString(R.string.permissions_required_title),
                            res.getString(rationaleStringResId), res.getString(R.string.ok),
                            null, false, 0, new DialogUtility.CallbackInterface() {
                                @Override
                                public void doPositiveClick() {
                                    requestPermissions(activity, fragment, new String[]{permission}, requestCode);
                                }

                                @Override
                                public void doNegativeClick() {

                                }
                            });
                } else {
                    permissionsToRequest.add(permission);
                }
            }
        }

        // All permissions needing no rationale are requested together in one call.
        if (permissionsToRequest.size() > 0) {
            requestPermissions(activity, fragment,
                    permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    requestCode);
            result = false;
        }

        return result;
    }

    /**
     * With a fragment, the result goes to the fragment's onRequestPermissionsResult; otherwise
     * ActivityCompat delivers it to the activity.
     */
    private void requestPermissions(Activity activity, Fragment fragment, String[] permissions,
                                    int requestCode) {
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * permissions and grantResults are the arrays handed to the permission result callback and
     * must have matching lengths. An empty array gives false, so a request ending with no results
     * counts as denied. Example: results GRANTED and DENIED give false and, with showAlert, a long
     * toast.
     */
    public boolean arePermissionsGranted(Context context, String[] permissions, int[] grantResults,
                                         boolean showAlert) {
        boolean result = permissions.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            // Once any entry is denied result stays false; the loop still logs every entry.
            result = result & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            AppLog.v(TAG, "permission: " + permissions[i] + ", result: " + grantResults[i]);
        }

        if (showAlert && !result) {
            showMessage(context, R.string.permissions_denied_message, true);
        }

        return result;
    }

    /**
     * Replaces a JSON-encoded string value with the parsed array under the same key, e.g.
     * {"stations":"[1,2]"} becomes {"stations":[1,2]}. Parsing happens before remove, so a missing
     * key or bad text leaves jResponse unchanged and only prints the stack trace.
     */
    public void convertJSONStringPropertyToJSONArray(JSONObject jResponse, String key) {
        try {
            JSONArray jsonArray;
            String jsonString = jResponse.getString(key);
            jsonArray = new JSONArray(jsonString);
            jResponse.remove(key);
            jResponse.put(key, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same in-place replacement as the array variant, parsing the string as a JSON object instead;
     * on failure the object is left as it was.
     */
    public void convertJSONStringPropertyToJSONObject(JSONObject jResponse, String key) {
        try {
            JSONObject jsonObject;
            String jsonString = jResponse.getString(key);
            jsonObject = new JSONObject(jsonString);
            jResponse.remove(key);
            jResponse.put(key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and reports connected; this does not prove the
     * server is reachable.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Posts the toast to the UI thread, so it can be called from a background network callback; a
     * null activity is ignored.
     */
    public void handleNetworkFailure(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(activity, activity.getString(R.string.no_network), true);
                }
            });
        }
    }
}
