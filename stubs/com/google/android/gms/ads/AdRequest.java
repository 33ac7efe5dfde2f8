// Stand-in for the Google Mobile Ads SDK class of this name: no ads are served here.
package com.google.android.gms.ads;

/** An ad request. It carries nothing. */
public class AdRequest {

    public static class Builder {
        /**
         * Returns an empty request, while the SDK's builder carries its options into it.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
