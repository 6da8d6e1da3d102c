/*
 * Signs a user in with a Google account through a lazily built GoogleApiClient and, unless only
 * the platform login is wanted, passes the Google user id and ID token on to a WA user component
 * for a second login. A call to login stores the activity, callback and flags, then
 * loginByGetAccountName connects the client, starts the sign-in activity and hands the returned
 * account to a background task whose result is handled on the main thread. Activity results return
 * through two handlers registered with the shared callback manager under the pick-account and
 * resolve-error request codes, and both lead back into loginByGetAccountName. The single instance
 * holds one pending callback, activity reference and client, so a new login replaces the earlier
 * caller's callback; initialize must have run for logout, tracking and the WA login to work.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.gg.WAGGConstants;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own connection listener so that connecting the client drives the sign-in:
 * onConnected restarts the login and onConnectionFailed starts a resolution or shows an error
 * dialog.
 */
public class WAGGLogin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static WAGGLogin mInstance = null;

    private WAIUser mWAUser;
    /**
     * Held weakly and read again at each step that builds the client or starts an activity; when
     * it is cleared before the client exists, loginByGetAccountName reports an error.
     */
    private WeakReference<Activity> mActivityWeakRef;
    /**
     * Callback of the latest login call; logout sets it to null, and every result path checks for
     * null, so results arriving after logout are dropped.
     */
    private WACallback<WALoginResult> mCallback = null;
    /**
     * Passed unchanged to the WA login in loginWA.
     */
    private String mExtInfo = "";

    /**
     * Assigned only inside the null check in loginByGetAccountName, so the activity and client id
     * string used on the first login stay in effect for later logins.
     */
    public GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution activity or error dialog is pending; onConnectionFailed returns
     * early while it is set, and the activity-result handlers and dialog listeners reset it.
     */
    private boolean mResolvingError = false;
    private boolean mInitialized = false;

    /**
     * When true, a successful Google sign-in is reported straight to the caller and loginWA is
     * skipped.
     */
    private boolean mOnlyLoginPlatform = false;

    /**
     * Set only by a successful sign-in in onPostExecute and read by getAccountInfo.
     */
    private WAUser mUser = null;

    /**
     * Both codes come from the shared callback manager's offset table, so results it routes reach
     * the handlers registered in the constructor.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginPickAccount.toRequestCode();
    private static final int REQUEST_RESOLVE_ERROR = WACallbackManagerImpl.RequestCodeOffset.GoogleLoginError.toRequestCode();

    /**
     * Application context set in initialize and used for login tracking after the task finishes.
     */
    Context appContext;
    private WASharedPrefHelper mSharedPrefHelper;

    /**
     * Creates the instance lazily under the class lock, so the constructor, and with it the
     * handler registration, runs once.
     */
    public static WAGGLogin getInstance() {
        synchronized (WAGGLogin.class) {
            if (mInstance == null) {
                mInstance = new WAGGLogin();
            }
            return mInstance;
        }
    }

    /**
     * Registers the two activity-result handlers; each returns true for every result code.
     */
    private WAGGLogin() {
        registerCallbackImpl(REQUEST_CODE_PICK_ACCOUNT, new WACallbackManagerImpl.Callback() {

            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The resolution or sign-in screen that set this flag has closed, so later
                // connection failures may start a new one.
                mResolvingError = false;
                // Parsed before the switch because the cancel branch also uses it to choose
                // between a plain cancel and an error carrying the status text.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (result != null && result.isSuccess()) {
                            GoogleSignInAccount account = result.getSignInAccount();
                            if (account == null) {
                                if (mCallback != null) {
                                    mCallback.onError(400, "Login failed", null, null);
                                    clearDefaultAccount();
                                }
                            } else {
                                LogUtil.d(WAGGConstants.TAG, "Google login idToken received");

                                // With an account, loginByGetAccountName runs
                                // RetrieveLoginResultTask instead of opening the sign-in screen
                                // again.
                                loginByGetAccountName(account);
                            }
                        } else {
                            if (mCallback != null) {
                                mCallback.onError(400, "Login failed", null, null);
                                clearDefaultAccount();
                            }
                        }
                        break;
                    // A cancel with no parsable result counts as the user closing the chooser; a
                    // cancel that still carries a result is reported as an error with its status.
                    case Activity.RESULT_CANCELED:
                        clearDefaultAccount();
                        if (mCallback != null) {
                            if (result == null) {
                                mCallback.onCancel();
                            } else {
                                LogUtil.e(WAGGConstants.TAG, "Google Account chooser dialog canceled: " + result.getStatus().toString());
                                mCallback.onError(400, result.getStatus().toString(), null, null);
                            }
                        }
                        break;
                    default:
                        clearDefaultAccount();
                        if (mCallback != null) {
                            mCallback.onError(400, "GoogleLogin failed with unknown error", null, null);
                        }
                        break;
                }
                return true;
            }
        });

        // Handles results of non-sign-in resolutions, error dialogs and the recovery intent from
        // RetrieveLoginResultTask.
        registerCallbackImpl(REQUEST_RESOLVE_ERROR, new WACallbackManagerImpl.Callback() {

            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                mResolvingError = false;
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A fixed problem restarts the login from the beginning, which opens the
                        // sign-in screen once the client is connected.
                        loginByGetAccountName(null);
                        break;
                    case Activity.RESULT_CANCELED:
                        clearDefaultAccount();
                        if (mCallback != null) {
                            mCallback.onCancel();
                        }
                        break;
                    default:
                        clearDefaultAccount();
                        if (mCallback != null) {
                            mCallback.onError(400, "GoogleLogin failed with unknown error", null, null);
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Idempotent: later calls return at once, even with another context.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            return;
        }
        appContext = context.getApplicationContext();

        mSharedPrefHelper = WASharedPrefHelper.newInstance(appContext, "wa_sdk_login_config");

        // The factory result may be null; loginWA then reports an error and logoutWA does nothing.
        mWAUser = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (mWAUser != null) {
            mWAUser.initialize(context);
        }

        mInitialized = true;
    }

    /* --------------------------  implements GoogleApiClient.ConnectionCallbacks --------------------------------------------- */
    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.d(WAGGConstants.TAG, "WAGGLogin--on service connected");
        // Reached after connect in loginByGetAccountName or after a reconnect; with a null account
        // it opens the sign-in screen.
        loginByGetAccountName(null);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A successful reconnect reaches onConnected, which restarts the sign-in.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /* --------------------------  implements GoogleApiClient.OnConnectionFailedListener --------------------------------------------- */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e(WAGGConstants.TAG, "WAGGLogin--on service connect failed");
        if (mResolvingError) {
            return;
        } else if (connectionResult.hasResolution()) {
            try {
                mResolvingError = true;
                if (ConnectionResult.SIGN_IN_REQUIRED == connectionResult.getErrorCode()
                        || ConnectionResult.INVALID_ACCOUNT == connectionResult.getErrorCode()) {
                    // Their resolution returns a sign-in result, so it goes to the pick-account
                    // handler. All other resolutions go to the resolve-error handler, which only
                    // restarts the login.
                    connectionResult.startResolutionForResult(mActivityWeakRef.get(), REQUEST_CODE_PICK_ACCOUNT);
                } else {
                    connectionResult.startResolutionForResult(mActivityWeakRef.get(), REQUEST_RESOLVE_ERROR);
                }
            } catch (IntentSender.SendIntentException e) {
                // The resolution could not be launched, so the flag is cleared and the connection
                // is retried, which may end here again.
                mResolvingError = false;
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                }
            }
        } else {
            // No resolution exists, so the library's error dialog is shown; a fix made from it
            // returns under the resolve-error code, which restarts the login.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(mActivityWeakRef.get(), connectionResult.getErrorCode(), REQUEST_RESOLVE_ERROR);
            if (dialog == null) {
                if (mCallback != null) {
                    mCallback.onError(400, "Connection failed with no resolution", null, null);
                }
            } else {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mResolvingError = false;
                        if (mCallback != null) {
                            mCallback.onCancel();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A cancel was reported by the cancel listener; the fix button's result
                        // arrives as an activity result.
                        mResolvingError = false;
                    }
                });
                dialog.show();
                // Set after showing so further connection failures are ignored until a listener
                // clears it.
                mResolvingError = true;
            }
        }
    }

    /* --------------------------  public method --------------------------------------------- */
    public void login(Activity activity, boolean onlyLoginPlatform, WACallback<WALoginResult> callback, String extInfo) {
        // Stores the inputs for the asynchronous steps that follow; only the latest call's
        // callback is kept.
        mOnlyLoginPlatform = onlyLoginPlatform;
        mExtInfo = extInfo;
        mActivityWeakRef = new WeakReference<Activity>(activity);
        mCallback = callback;
        loginByGetAccountName(null);
    }

    /**
     * Does nothing before initialize has run, since the preference helper is created there.
     */
    public void logout() {
        if (mSharedPrefHelper == null) {
            return;
        }

        // Clears the Google default account first so the next login shows the account chooser
        // again.
        clearDefaultAccount();

        mCallback = null;
        mOnlyLoginPlatform = false;

        // Logs out of the WA user component only when the saved login platform is GOOGLE.
        String localPlatform = mSharedPrefHelper.getString("wa_sdk_login_platform", "");
        if (!"GOOGLE".equals(localPlatform)) {
            return;
        }

        logoutWA();
    }

    /**
     * Maps the library's status to this module's codes, for example SERVICE_MISSING gives -301 and
     * SUCCESS gives 200; any unlisted status gives 400.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        switch (code) {
            case ConnectionResult.SUCCESS:
                code = 200;
                break;
            case ConnectionResult.SERVICE_MISSING:
                code = -301;
                break;
            case ConnectionResult.SERVICE_UPDATING:
                code = -302;
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                code = -303;
                break;
            case ConnectionResult.SERVICE_DISABLED:
                code = -304;
                break;
            case ConnectionResult.SERVICE_INVALID:
                code = -305;
                break;
            default:
                code = 400;
                break;
        }

        return code;
    }

    /**
     * Returns without any call when callback is null; otherwise reports the user stored by the
     * last successful sign-in, or error 400 if none.
     */
    public void getAccountInfo(WACallback<WAUser> callback) {
        if (callback == null) {
            return;
        }

        if (mUser == null) {
            callback.onError(400, "Not login by google account", null, null);
        } else {
            callback.onSuccess(200, "Get google account info success", mUser);
        }
    }

    /* --------------------------  private method --------------------------------------------- */
    private void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback) {
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }

    /**
     * With a null account it opens the sign-in screen; with an account it fetches the login result
     * in the background. When the client is not yet connected it starts connecting and onConnected
     * calls back here.
     */
    private void loginByGetAccountName(GoogleSignInAccount account) {
        if (mGoogleApiClient == null) {
            Activity activity = mActivityWeakRef.get();
            if (activity == null) {
                if (mCallback != null) {
                    mCallback.onError(400, "Login failed with unknown error.", null, null);
                }
                return;
            }
            // getIdentifier returns 0 when the app defines no such string resource, so there is no
            // server client id to request an ID token for.
            int resId = activity.getResources().getIdentifier("google_server_client_id", "string", activity.getPackageName());
            if (resId == 0) {
                if (mCallback != null) {
                    mCallback.onError(400, "string resource named \"google_server_client_id\" not found", null, null);
                }
                return;
            }
            // Asking for the ID token is what makes getIdToken in RetrieveLoginResultTask return a
            // value.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken(activity.getString(resId))
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(mActivityWeakRef.get())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        if (mGoogleApiClient.isConnected()) {
            if (account == null) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                mActivityWeakRef.get().startActivityForResult(signInIntent, REQUEST_CODE_PICK_ACCOUNT);
            } else {
                new RetrieveLoginResultTask().execute(account);
            }
        } else if (!mGoogleApiClient.isConnecting()) {
            // Registered again because clearDefaultAccount unregisters this listener after each
            // finished attempt.
            mGoogleApiClient.registerConnectionCallbacks(this);
            mGoogleApiClient.connect();
        } else {
            // A connection is already in progress, so this call is failed rather than waiting on
            // it.
            if (mCallback != null) {
                mCallback.onError(400, "Login failed with unknown error.", null, null);
            }
        }
    }

    /**
     * Does nothing unless the client is connected.
     */
    private void clearDefaultAccount() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Unregistering first keeps the reconnect that follows from reaching onConnected and
            // opening the sign-in screen again.
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        }
    }

    /**
     * Retrieve the result of the OAuth login
     */
    private class RetrieveLoginResultTask extends AsyncTask<GoogleSignInAccount, Void, WALoginResult> {
        // The account's profile photo, for the picture of the user kept on success.
        private Uri mPhotoUrl;

        @Override
        protected WALoginResult doInBackground(GoogleSignInAccount... googleSignInAccounts) {
            WALoginResult result = new WALoginResult();
            result.setPlatform("GOOGLE");
            GoogleSignInAccount signInAccount = googleSignInAccounts[0];

            try {
                // An account without an underlying Android account is failed with 400 before the
                // id or token is read.
                if (signInAccount.getAccount() == null) {
                    result.setCode(400);
                    result.setMessage("GoogleLogin failed--Get account failed");
                } else {
                    String accountName = signInAccount.getId();
                    // Falls back to looking up the id by email when the sign-in account carries
                    // none; that lookup can throw the exceptions caught below.
                    if (StringUtil.isEmpty(accountName)) {
                        accountName = GoogleAuthUtil.getAccountId(mActivityWeakRef.get(), signInAccount.getEmail());
                    }

                    String token = signInAccount.getIdToken();

                    if (token == null || "".equals(token)) {
                        result.setCode(400);
                        result.setMessage("GoogleLogin failed: token is null");
                    } else {
                        result.setCode(200);
                        result.setMessage("GoogleLogin success");
                        result.setPlatformUserId(accountName);
                        result.setPlatformToken(token);
                        // The display name is carried in the user id field and read back as the
                        // user's name in onPostExecute.
                        result.setUserId(signInAccount.getDisplayName());
                        mPhotoUrl = signInAccount.getPhotoUrl();
                    }

                }
            } catch (UserRecoverableAuthException e) {
                // The exception's intent is started on the UI thread under the resolve-error code;
                // its handler restarts the login when the user fixes the problem.
                final Intent intent = e.getIntent();
                if (intent != null) {
                    mActivityWeakRef.get().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mActivityWeakRef.get().startActivityForResult(intent, REQUEST_RESOLVE_ERROR);
                        }
                    });
                    // 401 tells onPostExecute that a recovery screen is open, so it only tracks
                    // the event and leaves the callback pending.
                    result.setCode(401);
                    result.setMessage("UserRecoverableAuthException, login again");
                } else {
                    result.setCode(400);
                    result.setMessage("GoogleLogin failed--UserRecoverableAuthException: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
                }
            } catch (GoogleAuthException e) {
                result.setCode(400);
                result.setMessage("GoogleLogin failed--GoogleAuthException: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
            } catch (Exception e) {
                result.setCode(400);
                result.setMessage("GoogleLogin failed--Exception: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
            }

            return result;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Frees the default account so a later login shows the chooser.
            clearDefaultAccount();
        }

        @Override
        protected void onPostExecute(final WALoginResult result) {
            super.onPostExecute(result);
            switch (result.getCode()) {
                case 200:
                    // Cleared before the WA login as well, so the next login prompts for an
                    // account again.
                    clearDefaultAccount();

                    mUser = new WAUser();
                    mUser.setId(result.getPlatformUserId());
                    mUser.setPlatform("GOOGLE");
                    mUser.setName(result.getUserId());
                    mUser.setPicture(mPhotoUrl == null ? "" : mPhotoUrl.toString());

                    // With platform-only login the Google result goes to the caller as is;
                    // otherwise it is tracked and passed to the WA login.
                    if (mOnlyLoginPlatform) {
                        if (mCallback != null) {
                            mCallback.onSuccess(200, "Login google account success\"", result);
                        }
                    } else {

                        LoginTrack.getInstance().ghwPostThirdPartyLogin(appContext, "GOOGLE", "200");

                        // Wraps the caller's callback so the WA login's outcome is reported under
                        // the same callback.
                        loginWA("GOOGLE", result.getPlatformUserId(), result.getPlatformToken(), new WACallback<WALoginResult>() {

                            @Override
                            public void onSuccess(int state, String msg, WALoginResult data) {
                                if (mCallback != null) {
                                    // A success without data is turned into error 400.
                                    if (data == null) {
                                        mCallback.onError(400, "Unknown error", null, null);
                                    } else {
                                        mCallback.onSuccess(state, msg, data);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (mCallback != null) {
                                    mCallback.onCancel();
                                }
                            }

                            @Override
                            public void onError(int errCode, String msg, WALoginResult data, Throwable throwable) {
                                if (mCallback != null) {
                                    // On failure the Google identity is copied into the returned
                                    // data, so the caller still learns the platform user id and
                                    // token.
                                    if (data != null) {
                                        data.setPlatform("GOOGLE");
                                        data.setPlatformUserId(result.getPlatformUserId());
                                        data.setPlatformToken(result.getPlatformToken());
                                    }
                                    mCallback.onError(errCode, msg, data, throwable);
                                }
                            }
                        });
                    }
                    break;
                case 401:
                    // No callback here; the outcome arrives through the resolve-error handler
                    // after the recovery screen closes.
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(appContext, "GOOGLE", "401");
                    break;
                case 400:
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(appContext, "GOOGLE", "400");

                    clearDefaultAccount();
                    LogUtil.e(WAGGConstants.TAG, "WAGGLogin--login error:" + result.getMessage());
                    if (mCallback != null) {
                        mCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
                // Unreachable from doInBackground, which sets only 200, 401 or 400, but handled
                // like 400 with tracking code -1.
                default:

                    LoginTrack.getInstance().ghwPostThirdPartyLogin(appContext, "GOOGLE", "-1");

                    clearDefaultAccount();
                    LogUtil.e(WAGGConstants.TAG, "WAGGLogin--login error:" + result.getMessage());
                    if (mCallback != null) {
                        mCallback.onError(result.getCode(), result.getMessage(), null, null);
                    }
                    break;
            }
        }
    }

    /**
     * Fails with 400 when initialize has not run or the factory gave no WA user component.
     */
    private void loginWA(String platform, String platformUserId, String platformToken, WACallback<WALoginResult> callback) {
        if (mWAUser == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk, you need integrate WA Sdk first", null, null);
            }
            return;
        }

        // Stays empty if building the JSON fails; otherwise it holds a googleNewAuth flag set to
        // Y.
        String errExtraInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("googleNewAuth", "Y");
            errExtraInfo = jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.e(WAGGConstants.TAG, LogUtil.getStackTrace(e));
        }

        mWAUser.loginWA(platform, platformUserId, platformToken, callback, mExtInfo, errExtraInfo);
    }

    private void logoutWA() {
        if (mWAUser != null) {
            mWAUser.logout();
        }
    }
}
