/*
 * Static string checks for forms: a null-or-empty length test, and a full match against Android's
 * built-in email pattern.
 */
package com.norveno.epmaas_androidapp.lib.utils;

import android.util.Patterns;

public class FormValidator {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmailAddress(String str) {
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }
}
