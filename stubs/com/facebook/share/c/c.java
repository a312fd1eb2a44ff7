// Stand-in for the Facebook SDK share dialog (one-letter names): while an account of
// standin.FacebookAccounts is signed in, it starts the share screen for result (request code
// internal.e.b.Share) with the photos or the video as extras; otherwise nothing is shared.
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.share.b.v;

import java.util.ArrayList;

public class c {
    public enum c_2 {
        AUTOMATIC
    }

    private final Activity activity;

    public c(Activity activity) {
        this.activity = activity;
    }

    public void a(com.facebook.share.b.w content, c_2 mode) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (v photo : content.photos) {
            photos.add(photo.b);
        }
        show(new Intent("standin.facebook.SHARE").putParcelableArrayListExtra("photos", photos), mode);
    }

    public void a(com.facebook.share.b.z content, c_2 mode) {
        show(new Intent("standin.facebook.SHARE").putExtra("video", content.video.b), mode);
    }

    private void show(Intent intent, c_2 mode) {
        if (com.facebook.a_2.b()) {
            activity.startActivityForResult(intent.putExtra("mode", mode.name()), com.facebook.internal.e.b.Share.a());
        }
    }
}
