// Plain stand-in for the InMobi mediation adapter class InMobiConsent (not the real service), written from the project's calls.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

/** Keeps the last consent object it is given; nothing is sent anywhere. */
public class InMobiConsent {

    private static volatile JSONObject consentObject;

    private InMobiConsent() {
    }

    public static void updateGDPRConsent(JSONObject consent) {
        consentObject = consent;
    }
}
