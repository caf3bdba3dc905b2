/*
 * Builds and shows an AlertDialog from plain arguments and forwards button presses to a
 * CallbackInterface. Title, message and each button are set only when their string is non-empty,
 * so null or "" leaves them out. Each button handler dismisses the dialog if still showing, then
 * calls the listener, which may be null.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class DialogUtility {
    /**
     * Holds the most recently shown dialog; every showAlert call replaces it, and the button
     * handlers read this field when they run.
     */
    private static AlertDialog alertDialog;

    public interface CallbackInterface {
        void doPositiveClick();

        void doNegativeClick();
    }
    //showAlert(CONTEXT, TITLE, MESSAGE, POSITIVE_BUTTON_LABEL, NEGATIVE_BUTTON_LABEL, CANCELABLE, ICON_RES_ID(PASS 0 IF NOT REQUIRED))
    public static void showAlert(Context context, String title, String message,
                                 String positiveButtonLabel, String negativeButtonLabel,
                                 boolean cancelable, int iconResourceId,
                                 final CallbackInterface listener) {
        alertDialog = new AlertDialog.Builder(context).create();
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            alertDialog.setMessage(message);
        }

        if (!TextUtils.isEmpty(positiveButtonLabel)) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }

                            if (listener != null) {
                                listener.doPositiveClick();
                            }
                        }
                    });
        }

        if (!TextUtils.isEmpty(negativeButtonLabel)) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }

                            if (listener != null) {
                                listener.doNegativeClick();
                            }
                        }
                    });
        }

        // With cancelable false, back press and outside touches do not close the dialog, so it
        // closes only through a button.
        alertDialog.setCancelable(cancelable);

        // A negative ID skips setIcon; 0 passes the check and setIcon(0) shows no icon.
        if (iconResourceId >= 0) {
            alertDialog.setIcon(iconResourceId);
        }

        alertDialog.show();
    }
}
