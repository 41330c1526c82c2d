/*
 * Process-wide holder for values shared between screens: a lazily created singleton that carries a
 * Context, a JSON object and four push-related strings. shared() creates the instance under a
 * class lock, and init stores the Context.
 */
package com.torbetor.app.android.ifa.utils;

import android.content.Context;

import org.json.JSONObject;

public class DataShareUtils {

    static DataShareUtils _shared;
    private Context _context = null;
    public static DataShareUtils shared() {
        synchronized(DataShareUtils.class) {
            if(_shared == null) {
                _shared = new DataShareUtils();
            }
        }
        return _shared;
    }
    public DataShareUtils init(Context context) {
        _context = context;
        return _shared;
    }

    // get
    public Context getContext() {
        return _context;
    }


    // For JSON
    public JSONObject jsonObject = null;

    public String an = "";
    public String msg = "";
    public String url = "";
    public String push = "";


    /**
     * Resets the four push fields to "" rather than null, so readers can use string methods
     * without null checks.
     */
    public void clearPushData() {
        an = "";
        msg = "";
        url = "";
        push = "";
    }

}
