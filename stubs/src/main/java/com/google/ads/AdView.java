package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the legacy AdMob SDK's AdView: a plain grey banner View of the ad size that the
 * app adds to its layouts. loadAd and destroy do no network work.
 */
public class AdView extends View {
    private boolean loaded = false;

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
        setBackgroundColor(Color.GRAY);
    }

    public void loadAd(AdRequest request) {
        // True at once; AdMob waits for an ad.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
    }
}
