/*
 * Runs Google sign-in for the SDK and, unless only the platform login is wanted, passes the Google
 * ID and ID token to the WA user component for its own login. One shared instance holds the Google
 * client, the profile from the last sign-in and the WA user component made in initialize, which
 * must run before logout or the WA login can act. login first registers two activity-result
 * handlers with the shared callback manager, then starts the sign-in intent. The sign-in handler
 * checks the account and token, posts tracking events and forwards the outcome to the caller's
 * callback, while the error-dialog handler retries sign-in once Play services are fixed.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.gg.WAGGConstants;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONException;
import org.json.JSONObject;

public class WAGGLogin2 {
    /**
     * Both request codes come from the shared callback manager's offsets, so results it routes
     * reach the handlers registered in login.
     */
    private static final int REQUEST_RESOLVE_ERROR = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginError.toRequestCode();
    private static final int RC_SIGN_IN = WACallbackManagerImpl.RequestCodeOffset.GoogleLogin.toRequestCode();
    private static WAGGLogin2 mInstance;

    /**
     * Rebuilt on each sign-in attempt in loginGoogle and null before the first one, so
     * signOutGoogle does nothing until then.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private WASharedPrefHelper mSharedPrefHelper;
    /**
     * Makes initialize run once, so a context passed on a later call has no effect.
     */
    private boolean mInitialized = false;
    /**
     * May stay null when the factory yields no component; then loginWA reports a 400 error and
     * logoutWA skips the WA logout.
     */
    private WAIUser mWAUser;
    /**
     * Set on every successful Google sign-in, platform-only or full, and returned by
     * getAccountInfo; logout does not reset it.
     */
    private WAUser mUser = null;

    private WAGGLogin2() {
    }

    /**
     * The instance is created lazily under the class lock; the return reads the field after that
     * block has set it.
     */
    public static WAGGLogin2 getInstance() {
        synchronized (WAGGLogin2.class) {
            if (mInstance == null) {
                mInstance = new WAGGLogin2();
            }
        }
        return mInstance;
    }

    public void initialize(Context context) {
        if (mInitialized) {
            return;
        }
        mSharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
        mWAUser = (WAIUser) (WAComponentFactory.createComponent("WINGA", "USR"));
        if (mWAUser != null) {
            mWAUser.initialize(context);
        }
        mInitialized = true;
    }

    public void login(final Activity activity, final boolean onlyLoginPlatform, final WACallback<WALoginResult> callback, final String extraInfo) {
        // Handlers are registered before the intent is launched so the result has somewhere to go;
        // each call registers new handlers bound to this call's activity, callback, flag and
        // extraInfo.
        registerCallbackImpl(REQUEST_RESOLVE_ERROR, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Result of Google's Play services error dialog: OK means the problem was
                // resolved, so sign-in is tried again; cancel or any other code signs out of
                // Google and reports cancel or a 400 error.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        loginGoogle(activity, callback);
                        break;
                    case Activity.RESULT_CANCELED:
                        signOutGoogle();
                        if (callback != null) {
                            callback.onCancel();
                        }
                        break;
                    default:
                        signOutGoogle();
                        if (callback != null) {
                            callback.onError(400, "GoogleLogin failed with unknown error", null, null);
                        }
                        break;
                }
                return true;
            }
        });
        registerCallbackImpl(RC_SIGN_IN, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Any result other than OK is tracked with -100 and reported as a cancel; this
                // tracking call runs even when onlyLoginPlatform is true.
                if (resultCode != Activity.RESULT_OK) {
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-100");
                    LogUtil.e(WAGGConstants.TAG, "Login canceled");
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return true;
                }
                // The task reads the account from the result intent; the success and failure
                // listeners below settle it.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount account) {
                        final WALoginResult loginResult = new WALoginResult();
                        // A successful task with no underlying account still counts as a failed
                        // sign-in with code 400.
                        if (account.getAccount() == null) {
                            loginResult.setCode(400);
                            loginResult.setMessage("GoogleLogin failed--Get account failed");
                        } else {
                            String id = account.getId();
                            String idToken = account.getIdToken();
                            // An empty token is treated like a missing one, since the token is
                            // what loginWA sends as the platform token.
                            if (idToken == null || "".equals(idToken)) {
                                loginResult.setCode(400);
                                loginResult.setMessage("GoogleLogin failed: token is null");
                            } else {
                                loginResult.setCode(200);
                                loginResult.setMessage("GoogleLogin success");
                                loginResult.setPlatformUserId(id);
                                loginResult.setPlatformToken(idToken);
                                // The display name goes into the result's user ID field and
                                // becomes the cached profile's name.
                                loginResult.setUserId(account.getDisplayName());
                                mUser = new WAUser();
                                mUser.setId(id);
                                mUser.setPlatform("GOOGLE");
                                mUser.setName(account.getDisplayName());
                                Uri photo = account.getPhotoUrl();
                                // A missing photo URL is stored as an empty string, not null.
                                mUser.setPicture(photo == null ? "" : photo.toString());
                            }
                        }
                        // No account or no ID token: a failed sign-in, never a login with them.
                        if (200 != loginResult.getCode()) {
                            // Failure is tracked with -1 only for a full login; a platform-only
                            // login reports the error without tracking.
                            if (!onlyLoginPlatform) {
                                LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-1");
                            }
                            if (callback != null) {
                                callback.onError(loginResult.getCode(), loginResult.getMessage(), loginResult, null);
                            }
                            return;
                        }
                        // A platform-only login ends here with the Google ID and token in the
                        // result; a full login tracks 200 and hands the credentials to the WA
                        // login.
                        if (onlyLoginPlatform) {
                            if (callback != null) {
                                callback.onSuccess(200, "Login google account success\"", loginResult);
                            }
                        } else {
                            LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "200");
                            loginWA("GOOGLE", loginResult.getPlatformUserId(), loginResult.getPlatformToken(), extraInfo, new WACallback<WALoginResult>() {
                                @Override
                                public void onSuccess(int code, String msg, WALoginResult result) {
                                    if (callback != null) {
                                        // A null result from the WA login becomes a 400 error, so
                                        // the caller never gets success without a result.
                                        if (result == null) {
                                            callback.onError(400, "Unknown error", null, null);
                                        } else {
                                            callback.onSuccess(code, msg, result);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (callback != null) {
                                        callback.onCancel();
                                    }
                                }

                                @Override
                                public void onError(int code, String errorMsg, WALoginResult result, Throwable t) {
                                    if (callback != null) {
                                        // When the WA login fails with a result, the Google
                                        // platform, ID and token are copied onto it so the caller
                                        // still has the Google credentials.
                                        if (result != null) {
                                            result.setPlatform("GOOGLE");
                                            result.setPlatformUserId(loginResult.getPlatformUserId());
                                            result.setPlatformToken(loginResult.getPlatformToken());
                                        }
                                        callback.onError(code, errorMsg, result, t);
                                    }
                                }
                            });
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed task is tracked with -1 only for a full login and reported as
                        // 400 with the exception's message.
                        if (!onlyLoginPlatform) {
                            LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-1");
                        }
                        if (callback != null) {
                            callback.onError(400, e.getMessage(), null, null);
                        }
                    }
                });
                return true;
            }
        });
        // The start of a platform login is tracked only when the WA login will follow.
        if (!onlyLoginPlatform) {
            LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, "GOOGLE");
        }
        loginGoogle(activity, callback);
    }


    private void loginGoogle(Activity activity, WACallback<WALoginResult> callback) {
        // The Play services status picks the path: SUCCESS launches sign-in, a user-resolvable
        // status shows Google's error dialog whose result returns under REQUEST_RESOLVE_ERROR, and
        // any other status is a 400 error carrying the raw status number.
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            // getIdentifier returns 0 when the app has no string resource named
            // google_server_client_id, and without that value no ID token can be requested.
            int serverClientIdResId = activity.getResources().getIdentifier("google_server_client_id", "string", activity.getPackageName());
            if (serverClientIdResId == 0) {
                if (callback != null) {
                    callback.onError(400, "string resource named \"google_server_client_id\" not found", null, null);
                }
                return;
            }
            // Requesting the ID token with the server client ID is what lets the sign-in handler
            // get a non-null getIdToken.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken(activity.getString(serverClientIdResId))
                    .build();
            // The new client replaces the old one, so a later signOutGoogle acts on the most
            // recent options.
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(playServicesStatus)) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, playServicesStatus, REQUEST_RESOLVE_ERROR);
            if (errorDialog != null) {
                // Cancelling the dialog itself reports cancel here, since no activity result
                // follows in that case.
                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
                errorDialog.show();
            } else {
                if (callback != null) {
                    callback.onError(400, "Login Google failed: " + playServicesStatus, null, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onError(400, "Login Google failed: " + playServicesStatus, null, null);
            }
        }
    }

    /**
     * Does nothing before initialize; after it, always signs out of Google, but logs out of WA
     * only when the saved login platform is GOOGLE, so a WA session from another platform is left
     * alone.
     */
    public void logout() {
        if (mSharedPrefHelper == null) {
            return;
        }
        signOutGoogle();
        String platform = mSharedPrefHelper.getString("wa_sdk_login_platform", "");
        if (!"GOOGLE".equals(platform)) {
            return;
        }
        logoutWA();
    }

    private void signOutGoogle() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * Maps the Play services status to SDK codes: 200 for SUCCESS, -301 to -305 for the five named
     * service problems and 400 for any other; for example SERVICE_MISSING gives -301 and
     * SERVICE_UPDATING gives -302.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        switch (statusCode) {
            case ConnectionResult.SUCCESS:
                return 200;
            case ConnectionResult.SERVICE_INVALID:
                return -305;
            case ConnectionResult.SERVICE_MISSING:
                return -301;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return -303;
            case ConnectionResult.SERVICE_DISABLED:
                return -304;
            case ConnectionResult.SERVICE_UPDATING:
                return -302;
            default:
                return 400;
        }
    }

    /**
     * With a null callback nothing happens; before any successful sign-in it reports 400,
     * otherwise it returns the cached profile.
     */
    public void getAccountInfo(WACallback<WAUser> callback) {
        if (callback != null) {
            if (mUser == null) {
                callback.onError(400, "Not login by google account", null, null);
                return;
            }
            callback.onSuccess(200, "Get google account info success", mUser);
        }
    }

    private void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback) {
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }

    /**
     * Reports 400 when initialize created no WA user component, including when initialize never
     * ran.
     */
    private void loginWA(String platform, String platformUserId, String token, String extraInfo, WACallback<WALoginResult> callback) {
        if (mWAUser == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
            }
            return;
        }
        // Builds {"googleNewAuth":"Y"} as separate user extra info beside the caller's extraInfo;
        // if building it throws, an empty string is sent instead.
        String userExtraInfo = "";
        try {
            JSONObject jo = new JSONObject();
            jo.putOpt("googleNewAuth", "Y");
            userExtraInfo = jo.toString();
        } catch (JSONException e) {
            LogUtil.e(WAGGConstants.TAG, LogUtil.getStackTrace(e));
        }
        mWAUser.loginWA(platform, platformUserId, token, callback, extraInfo, userExtraInfo);
    }

    private void logoutWA() {
        if (mWAUser != null) {
            mWAUser.logout();
        }
    }
}
