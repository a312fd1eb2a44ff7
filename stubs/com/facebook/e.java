// Stand-in for the Facebook SDK callback manager interface (one-letter names): activity results go in.
package com.facebook;

import android.content.Intent;

public interface e {
    boolean a(int requestCode, int resultCode, Intent data);
}
