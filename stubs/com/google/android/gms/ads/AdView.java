// Stand-in for the Google Mobile Ads SDK class of this name: no ads are served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** The banner's place in a layout. It stays a plain band and shows no ad. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs under the tag Ads. The SDK fetches and displays a banner.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner requested");
    }
}
