/*
 * Stand-in for Google's sign-in screen (Play services' SignInHubActivity, a sign-in service this machine
 * lacks): a person picks a Google account or backs out. answer() gives the activity that started the
 * sign-in what the screen hands back: RESULT_OK with a signed-in account for the id, with an id token;
 * with no id, RESULT_CANCELED.
 */
package host;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import static org.robolectric.Shadows.shadowOf;

public final class GoogleSignInScreen {
    private GoogleSignInScreen() {
    }

    /** signIn is the intent the caller started; googleId null backs out. */
    public static void answer(Activity caller, Intent signIn, String googleId) throws Exception {
        if (googleId == null) {
            shadowOf(caller).receiveResult(signIn, Activity.RESULT_CANCELED, null);
            return;
        }
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + googleId + "\",\"tokenId\":\"idtoken-" + googleId
                + "\",\"email\":\"" + googleId + "@example.com\",\"displayName\":\"Player " + googleId
                + "\",\"expirationTime\":" + Long.MAX_VALUE / 2000 + ",\"obfuscatedIdentifier\":\"" + googleId
                + "\",\"grantedScopes\":[]}");
        shadowOf(caller).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }
}
