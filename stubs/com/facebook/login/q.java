// Stand-in for the Facebook SDK login's activity starter (one-letter names).
package com.facebook.login;

import android.app.Activity;

public interface q {
    Activity a();
}
