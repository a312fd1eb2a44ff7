// Stand-in for Google Play Games: holds the view that games pop-ups would be shown over.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private View popups;

    GamesClient() {
    }

    /**
     * The view is only stored; no pop-ups are ever shown over it here.
     */
    public void setViewForPopups(View view) {
        popups = view;
    }
}
