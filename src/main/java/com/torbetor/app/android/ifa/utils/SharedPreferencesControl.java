/*
 * Wraps one preferences file named IFA_SHARED behind a lazily created singleton. init must receive
 * a Context before any read or write, because every accessor looks the file up through _context on
 * each call. Reads of a missing key return "" for strings and false for booleans. Writes go
 * through commit, which saves synchronously on the calling thread, so the value is on disk when
 * the method returns.
 */
package com.torbetor.app.android.ifa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesControl {
    static SharedPreferencesControl _shared;
    private Context _context = null;

    public static final String SHARED_PREFERENCES = "IFA_SHARED";

    public static SharedPreferencesControl shared() {
        synchronized(SharedPreferencesControl.class) {
            if(_shared == null) {
                _shared = new SharedPreferencesControl();
            }
        }
        return _shared;
    }

    public SharedPreferencesControl init(Context context) {
        _context = context;
        return _shared;
    }

    public Context getContext() {
        return _context;
    }


    public boolean contain(String key) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences pref = _context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, 0);
        return pref.contains(key);
    }

    public String getPreferences(String pref_name) {
        SharedPreferences pref = _context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, 0);
        // A missing key and a stored "" both return "", so use contain to tell them apart.
        return pref.getString(pref_name, "");
    }

    public boolean getPreferences(String pref_name, boolean bool) {
        SharedPreferences pref = _context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, 0);
        // Returns false when the key is absent.
        return pref.getBoolean(pref_name, false);
    }

    public void savePreferences(String pref_name, String pref_value) {
        SharedPreferences pref = _context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(pref_name, pref_value);
        edit.commit();
    }

    public void savePreferences(String pref_name, boolean pref_value) {
        SharedPreferences pref = _context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(pref_name, pref_value);
        edit.commit();
    }

    /**
     * Removing a key that is not there leaves the file unchanged.
     */
    public void removePreferences(String pref_name) {
        SharedPreferences pref = _context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove(pref_name);
        edit.commit();
    }

    public void removeAllPreferences() {
        SharedPreferences pref = _context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, 0);
        SharedPreferences.Editor edit = pref.edit();
        // Removes every key in IFA_SHARED only; other preference files are untouched.
        edit.clear();
        edit.commit();
    }
}
