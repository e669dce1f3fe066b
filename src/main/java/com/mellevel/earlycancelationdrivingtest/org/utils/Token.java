/*
 * Static holder for the drivingapp preferences and editor, set by Login.
 */
package com.mellevel.earlycancelationdrivingtest.org.utils;

import android.content.SharedPreferences;

public class Token {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
}
