package com.wa.sdk;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * What Google Play services' sign-in screen hands back to the activity that started it.
 */
public final class GoogleTestSupport {

    private GoogleTestSupport() {
    }

    /** A successful sign-in of the Google account id, with an id token. */
    public static Intent signInResult(String id) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + id + "\",\"tokenId\":\"idtoken-" + id
                + "\",\"email\":\"" + id + "@example.com\",\"displayName\":\"Player " + id
                + "\",\"expirationTime\":" + Long.MAX_VALUE / 2000 + ",\"obfuscatedIdentifier\":\"" + id
                + "\",\"grantedScopes\":[]}");
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }
}
