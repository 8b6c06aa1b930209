/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which is not served here: it carries nothing,
 * since no ad is ever loaded.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * The id is not kept: there are no ads to test.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
