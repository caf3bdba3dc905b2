/*
 * Checks whether the Play Store listing shows a newer version than the installed one, at most once
 * per fixed interval, and offers an upgrade dialog. checkForUpdates asks shouldCheckForUpdates,
 * which compares a stored timestamp with the current time, and then starts VersionChecker.
 * VersionChecker fetches the listing page in the background, compares the versions with Version
 * and saves the current time whatever the outcome. On the main thread, a newer version leads to
 * showUpgradeDialog, whose positive button calls goToPlayStore. initialize must supply mContext
 * first, and mActivity is the one passed to the latest started check.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norveno.epmaas_androidapp.R;
import com.norveno.epmaas_androidapp.lib.persistence.SharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;

public class UpdateManager {

    private String TAG = AppLog.getTAG(this);
    private static UpdateManager instance;
    /**
     * Compared with a difference of System.currentTimeMillis values, so the gap is 1925832704 ms,
     * about 22.3 days.
     */
    private static final long UPDATE_CHECKER_LIMIT = 1925832704L;

    private Context mContext;
    private Activity mActivity;
    /**
     * Only changed through the setter by outside code; showUpgradeDialog reads it but never sets
     * it.
     */
    private boolean showingUpdateAlert = false;

    public boolean isShowingUpdateAlert() {
        return showingUpdateAlert;
    }

    public void setShowingUpdateAlert(boolean showingUpdateAlert) {
        this.showingUpdateAlert = showingUpdateAlert;
    }


    /**
     * Created on first use; initialize must be called before checkForUpdates because the version
     * lookup and the network task use mContext.
     */
    public static UpdateManager getSharedInstance(){
        if (instance == null){
            instance = new UpdateManager();
        }
        return instance;
    }

    public void initialize(Context context){
        mContext = context;
    }

    private String getLastCheckedTime() {
        return SharedPreferencesManager.getInstance().getLatestUpdateCheckedTime();
    }

    private void setLastCheckedTime(String lastUpdateTime) {
        SharedPreferencesManager.getInstance().saveLatestUpdateCheckedTime(lastUpdateTime);
    }


    /**
     * mActivity is stored only when a check actually starts, and the dialog later uses that
     * activity.
     */
    public void checkForUpdates(Activity activity){
        if (shouldCheckForUpdates()){
            mActivity = activity;
            new VersionChecker().execute();
        }
    }

    /**
     * Returns true when the installed version is readable and either no timestamp is stored or at
     * least the limit has passed. For example, stored 1000 and now 1925833704 gives a difference
     * of exactly the limit, so true. A stored value that does not parse as a long leaves the
     * result false.
     */
    private boolean shouldCheckForUpdates(){
        boolean shouldCheck = false;

        // An empty version means the package lookup failed, and Version would reject it anyway.
        if (!TextUtils.isEmpty(getCurrentVersion())) {

            String lastUpdateTime = getLastCheckedTime();

            if (TextUtils.isEmpty(lastUpdateTime)) {
                shouldCheck = true;
            } else {
                try {
                    long lastCheckedTime = Long.parseLong(lastUpdateTime);
                    AppLog.d(TAG, "Last checked at :" + getDisplayDate(lastCheckedTime));
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - lastCheckedTime) >= UPDATE_CHECKER_LIMIT) {
                        shouldCheck = true;
                    } else {
                        AppLog.d(TAG, "Time limit not reached");
                    }
                } catch (NumberFormatException e) {

                }
            }
        }
        return shouldCheck;
    }

    /**
     * Returns an empty string when the package lookup throws, which shouldCheckForUpdates treats
     * as "do not check".
     */
    private String getCurrentVersion() {
        String currentVersion = "";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (Exception e) {

        }
        return currentVersion;
    }

    /**
     * Compares dotted numeric strings part by part as integers, with missing parts counted as
     * zero, so "1.2" equals "1.2.0" and "1.10" is greater than "1.9".
     */
    static class Version implements Comparable<Version> {

        private String version;

        public final String get() {
            return this.version;
        }

        public Version(String version) {
            if (version == null)
                throw new IllegalArgumentException("Version can not be null");
            // Accepts only digit groups separated by single dots, so "" or "1.2-beta" throw
            // IllegalArgumentException.
            if (!version.matches("[0-9]+(\\.[0-9]+)*"))
                throw new IllegalArgumentException("Invalid version format");
            this.version = version;
        }

        @Override
        public int compareTo(Version that) {
            if (that == null)
                return 1;
            String[] thisParts = this.get().split("\\.");
            String[] thatParts = that.get().split("\\.");
            int length = Math.max(thisParts.length, thatParts.length);
            for (int i = 0; i < length; i++) {
                // A part too long for an int makes parseInt throw NumberFormatException; inside
                // VersionChecker that is caught and the result is false.
                int thisPart = i < thisParts.length ?
                        Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                        Integer.parseInt(thatParts[i]) : 0;
                if (thisPart < thatPart)
                    return -1;
                if (thisPart > thatPart)
                    return 1;
            }
            return 0;
        }

        /**
         * Equality follows compareTo, so "1" and "1.0" are equal.
         */
        @Override
        public boolean equals(Object that) {
            if (this == that)
                return true;
            if (that == null)
                return false;
            if (this.getClass() != that.getClass())
                return false;
            return this.compareTo((Version) that) == 0;
        }

    }

    /**
     * doInBackground runs off the main thread, and onPostExecute receives its result on the main
     * thread.
     */
    class VersionChecker extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean bRet = false;

            try {
                String packageName = mContext.getPackageName();
                // Takes the own text of the first element with itemprop=softwareVersion. If the
                // page has no such element, first() returns null, ownText throws, and the catch
                // leaves bRet false.
                String newVersion = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();

                // A malformed installed or listed version throws here, and the catch leaves bRet
                // false.
                Version currentV = new Version(getCurrentVersion());
                Version newV = new Version(newVersion);

                if (currentV.compareTo(newV) < 0) {
                    bRet = true;
                } else {
                    bRet = false;
                }

            } catch (Exception e) {

            }

            // The time is saved after success and failure alike, so even a failed fetch postpones
            // the next check by the full interval.
            setLastCheckedTime(Long.toString(System.currentTimeMillis()));

            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean updatesAvailable) {
            if (updatesAvailable) {
                showUpgradeDialog();
            } else {
                AppLog.d(TAG, "Already have the latest App installed");
            }
        }
    }


    /**
     * Uses mActivity from the latest checkForUpdates for both strings and dialog, and does nothing
     * while the flag reports an alert already showing.
     */
    private void showUpgradeDialog(){
        if (!isShowingUpdateAlert()) {
            AppLog.d(TAG, "Show update alert dialog");
            DialogUtility.showAlert(mActivity,
                    mActivity.getString(R.string.update_title),
                    mActivity.getString(R.string.update_message),
                    mActivity.getString(R.string.update_button),
                    mActivity.getString(R.string.cancel), true,
                    -1, new DialogUtility.CallbackInterface() {

                        @Override
                        public void doPositiveClick() {
                            goToPlayStore();
                        }

                        @Override
                        public void doNegativeClick() {

                        }
                    });
        }
    }

    /**
     * Tries the market: scheme first, then the https listing page, and shows a message if no
     * activity resolves either intent.
     */
    public void goToPlayStore() {
        final String appPackageName = mContext.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        } else {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            } else {
                AppUtils.getInstance().showMessage(mContext, mContext.getString(R.string.no_application));
            }
        }

    }

    /**
     * Every instance hashes to the same constant; the assert fails only when assertions are
     * enabled.
     */
    @Override
    public int hashCode() {
        assert false : "hashCode not designed";
        return 42; // any arbitrary constant will do
    }

    /**
     * Used only for the log line; formats in the default time zone, and hh is a 12-hour field.
     */
    private String getDisplayDate(long dateInMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        String dateString = formatter.format(new Date(dateInMillis));
        return dateString;
    }


}
