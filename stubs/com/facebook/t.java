// Stand-in for the Facebook SDK graph response (one-letter names): JSON result a or error b.
package com.facebook;

import org.json.JSONObject;

public class t {
    public final JSONObject a;
    public final l b;

    t(JSONObject result, l error) {
        a = result;
        b = error;
    }
}
