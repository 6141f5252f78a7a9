// Plain stand-in for the Google Mobile Ads SDK class AdRequest (not the real service), written from the project's calls.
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
