package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request, which is not rebuilt here: it carries nothing.
 */
public class AdRequest {

    public static class Builder {
        /**
         * Builds an empty request, unlike the SDK's, which carries targeting data.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
