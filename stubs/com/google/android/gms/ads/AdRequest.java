/*
 * Stand-in for Google Mobile Ads, which no registry here serves: a plain ad service that shows
 * nothing and needs no network. An ad request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
