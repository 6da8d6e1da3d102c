/*
 * Wraps the Google Play Games client in one shared instance that signs a player in, shows and
 * updates achievements, and turns Play Games players and achievements into the SDK's WA model
 * objects. signIn stores the activity and callback and starts a connection. The client then calls
 * back onConnected or onConnectionFailed. A failure with a resolution opens a screen whose result
 * returns through request codes that the constructor registers with the shared callback manager.
 * mResolvingError, mNeedReconnect, mWAPlayer and the pending callbacks are shared across these
 * paths. The achievement methods first check isSignedIn and report service results asynchronously
 * through the caller's callback.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.WAGGConstants;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAPlayerLevel;
import com.wa.sdk.social.model.WAPlayerLevelInfo;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as both the connection and the failure listener of the client it builds, so connects,
 * reconnects and failures all come back to this object.
 */
public final class WAGoogleGameService implements
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
    /**
     * Built lazily from the stored application context on the first connect or suspension and
     * reused afterwards. It is null before that, which is why isSignedIn and signOut test it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created only once in getInstance, so the constructor registers the three activity-result
     * handlers a single time.
     */
    private static WAGoogleGameService mInstance;




    /**
     * Request codes come from the callback manager's offsets, so activity results routed through
     * that manager reach the matching handler registered in the constructor.
     */
    private static final int RC_PICK_ACCOUNT =
    WACallbackManagerImpl.RequestCodeOffset.SignInGameServicePickAccount.toRequestCode();
    private static final int RC_RESOLVE_ERROR =
    WACallbackManagerImpl.RequestCodeOffset.SignInGameServiceError.toRequestCode();

    private static final int RC_DISPLAY_ACHIEVEMENT =
    WACallbackManagerImpl.RequestCodeOffset.DisplayAchievement.toRequestCode();

    /**
     * True while a resolution screen or error dialog is up. onConnectionFailed returns early while
     * it is set, and each result handler and dialog listener clears it.
     */
    private boolean mResolvingError;
    /**
     * Set when the achievements screen reports that the player left the games service. While it is
     * set, isSignedIn is false and signIn reconnects the existing client instead of disconnecting
     * and connecting. onConnected clears it.
     */
    private boolean mNeedReconnect;
    /**
     * Holds the application context rather than the activity and is replaced only when empty or
     * cleared. It supplies the context for building the client.
     */
    private WeakReference<Context> mContextWeakRef;
    /**
     * Player cached by the last onConnected. signIn returns it without reconnecting while the
     * client is signed in, and it is cleared when a reconnect is required.
     */
    private WAPlayer mWAPlayer = null;

    /**
     * Set by signIn and cleared after onConnected reports success. The cancel and error paths call
     * it but leave it in place.
     */
    private WACallback<WAPlayer> mSignInCallback;
    private WACallback<WAResult> mDisplayAchievementCallback = null;

    /**
     * Activity from the most recent signIn, used to host resolution screens and error dialogs. It
     * is held strongly until the next signIn replaces it.
     */
    private Activity mActivity = null;


    private WAGoogleGameService(){
        mResolvingError = false;
        mNeedReconnect = false;

        // Handles the result of the account chooser, which onConnectionFailed opens for
        // SIGN_IN_REQUIRED and INVALID_ACCOUNT.
        registerCallbackImpl(RC_PICK_ACCOUNT, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The flag is cleared first, however the screen ended, so a later connection
                // failure can start a new resolution.
                mResolvingError = false;
                switch (resultCode){
                    //user as the account to link our app
                case Activity.RESULT_OK:
                    // An account was chosen, so connecting again leads either to onConnected or,
                    // if something else is still missing, back into onConnectionFailed.
                    connectGoogleService();
                    break;
                    //user canceled as the account to link our app
                case Activity.RESULT_CANCELED:
                    if(mSignInCallback!=null){
                        mSignInCallback.onCancel();
                    }
                    break;
                    //Error occurs as user chosen a account to link our app
                default:
                    if(mSignInCallback != null)
                        mSignInCallback.onError(400,"GoogleLogin failed with unknown error",null,null);
                }
                return false;
            }
        });

        // Same handling as the account chooser, for resolutions of all other failure codes and for
        // the error dialog, which also uses this request code.
        registerCallbackImpl(RC_RESOLVE_ERROR, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                mResolvingError = false;
                switch (resultCode){
                    //user resolve the error
                    case Activity.RESULT_OK:
                        connectGoogleService();
                        break;
                    //user cancel the resolve the error
                    case Activity.RESULT_CANCELED:
                        if(mSignInCallback != null){
                            mSignInCallback.onCancel();
                        }
                        break;
                    //Error occurs
                    default:
                        if(mSignInCallback != null)
                            mSignInCallback.onError(400,"GoogleLogin failed with unknown error",null,null);
                }
                return false;
            }
        });

        // Only the reconnect-required result is acted on. Any other result, including a normal
        // close of the achievements screen, is ignored and the display callback is not called.
        registerCallbackImpl(RC_DISPLAY_ACHIEVEMENT, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                //GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED(10001) 信息是用户已经退出游戏服务器了，之前所有的游戏会话都失效,需要调用API重新连接。
                if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    // Flagging a reconnect and dropping the cached player makes isSignedIn false.
                    // The next signIn then reconnects instead of returning the stale player.
                    mNeedReconnect = true;
                    mWAPlayer = null;
                    if(mDisplayAchievementCallback != null) {
                        mDisplayAchievementCallback.onError(-605, "Google Game service had been sign out", null, null);
                    }

                }
                return false;
            }
        });
    }

    /**
     * Check and creation both run under the class lock, so threads making a first call at the same
     * time end up with a single instance.
     */
    public static WAGoogleGameService getInstance(){
        synchronized(WAGoogleGameService.class) {
            if(mInstance == null) {
                mInstance = new WAGoogleGameService();
            }
        }
        return mInstance;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reads the signed-in player from the newly connected client.
        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (player == null) {
            LogUtil.e(WAGGConstants.TAG, "WAGoogleGameService--Payer data is null");
        }
        // A null player is only logged. The conversion returns null, the callback still gets
        // success with a null player, and signIn later skips its shortcut because that shortcut
        // needs a non-null mWAPlayer.
        mWAPlayer = ggPlay2WAPlayer(player);
        if(mSignInCallback != null)
            mSignInCallback.onSuccess(200,"Sing-in success",mWAPlayer);
        // Clearing the callback means a later connect, such as one after a suspension, reaches
        // onConnected without reporting a second success.
        mSignInCallback = null;
        mNeedReconnect = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // No client can be built without a live context, so a suspension after the application
        // context is gone is ignored.
        if(mContextWeakRef == null || mContextWeakRef.get() == null){
            return;
        }
        // Same lazy build as connectGoogleService, followed by connect so the client recovers from
        // the suspension.
        if (null == mGoogleApiClient) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContextWeakRef.get())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtil.e(WAGGConstants.TAG, "WAGGLogin--on service connectGoogleService failed");
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        }
        // With a resolution, Play services can show a screen that fixes the failure. Its result
        // comes back through one of the two request codes registered in the constructor.
        if (connectionResult.hasResolution()) {
            try {
                // Set before the screen is launched, so failures that arrive while it is showing
                // return early.
                mResolvingError = true;
                //如果ConnectionFailed的原因是因为用户没有选择与应用链接的Google账户，
                //则会做特殊的处理，以方便用户选择与应用链接的Google账户。
                if (ConnectionResult.SIGN_IN_REQUIRED == connectionResult.getErrorCode()
                        || ConnectionResult.INVALID_ACCOUNT == connectionResult.getErrorCode()) {
                    connectionResult.startResolutionForResult(mActivity, RC_PICK_ACCOUNT);
                } else {
                    // Every other resolvable error goes to the general resolve handler, which
                    // treats RESULT_OK the same way, by connecting again.
                    connectionResult.startResolutionForResult(mActivity, RC_RESOLVE_ERROR);
                }
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                mResolvingError = false;
                if (mGoogleApiClient != null) {
                    // This retry can fail again into this method, now with the flag cleared so it
                    // can resolve.
                    mGoogleApiClient.connect();
                }
            }
        } else {
            // Without a resolution, Play services may still offer an error dialog for the code.
            // getErrorDialog can return null, which leads to the branch below.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog
                    (mActivity, connectionResult.getErrorCode(), RC_RESOLVE_ERROR);
            if (dialog != null) {
                // Either ending of the dialog clears the resolving flag. Only a cancel is reported
                // to the sign-in callback: the fix button's result arrives as an activity result.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mResolvingError = false;
                        if(mSignInCallback != null){
                            mSignInCallback.onCancel();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mResolvingError = false;
                    }
                });
                dialog.show();
                // Set after show, so failures that arrive while the dialog is open are ignored
                // until a listener clears the flag.
                mResolvingError = true;
            }
            else{
                // No fix is offered, so sign-in fails with 400 and the resolving flag stays false.
                if(mSignInCallback != null){
                    mSignInCallback.onError(400,"Connection failed with no resolution",null,null);
                }
            }
        }
    }

    /**
     * When the client is signed in and a player is cached, returns that player at once. After a
     * reported sign-out it reconnects; otherwise it drops any live connection and connects again.
     * The result arrives later through onConnected or the failure path.
     */
    public void signIn(Activity activity,WACallback<WAPlayer> callback){
        if(mContextWeakRef == null || mContextWeakRef.get() == null){
            // Only the application context is kept, and it is set only when absent, so the first
            // caller's application context serves all later client builds.
            mContextWeakRef = new WeakReference<Context>(activity.getApplicationContext());
        }
        // Reset on every call, so a flag left by an abandoned resolution cannot make this
        // attempt's failure return early.
        mResolvingError = false;
        mActivity = activity;
        mSignInCallback = callback;

        if(isSignedIn() && mWAPlayer != null){
            if (callback != null) {
                // Answers immediately from the cache. The stored callback stays set, because only
                // onConnected clears it.
                mSignInCallback.onSuccess(200, "Sing-in success", mWAPlayer);
            }
        }
        else{
            if(mNeedReconnect && mGoogleApiClient != null){
                // Reconnect keeps the existing client and its listeners. This branch runs only
                // after the achievements screen reported a sign-out and a client exists.
                mGoogleApiClient.reconnect();
            }
            else {
                // Disconnecting first matters when the client is still connected but has no cached
                // player: the following connect then starts a new connection and onConnected runs
                // again.
                disConnectGoogleService();
                connectGoogleService();
            }
        }
    }

    /**
     * Signs out of Play Games and drops the connection, and does nothing before a client has been
     * built. mWAPlayer is left in place, but signIn does not return it because isSignedIn is false
     * once the client is disconnected.
     */
    public void signOut(){
        if(mGoogleApiClient == null)
            return;
        try {
            // With a reconnect pending the games session is already gone, so the service sign-out
            // is skipped. Any exception is only logged, so the disconnect below still runs.
            if(!mNeedReconnect)
                Games.signOut(mGoogleApiClient);
        }catch (Exception e){
            LogUtil.e(WAGGConstants.TAG, "Sign out game service when on need reconnect status");
        }
        if(mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    /**
     * Signed in means the client exists, is connected and has no reconnect pending. The cached
     * player is not checked here.
     */
    public boolean isSignedIn(){
        if(mGoogleApiClient == null || !mGoogleApiClient.isConnected() || mNeedReconnect)
            return false;
        return true;
    }


    /**
     * Returns 200 when the achievements screen is launched and -202 when not signed in. No
     * callback is attached by this overload, and one an earlier call attached is dropped.
     */
    public int displayAchievement(Activity activity){
        int status = 200;
        if(isSignedIn()){
            // With no callback stored, a reconnect-required result from this screen still sets the
            // flags but reports to nobody.
            mDisplayAchievementCallback = null;
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent
                    (mGoogleApiClient), RC_DISPLAY_ACHIEVEMENT);
        }
        else{
            status = -202;
        }
        return status;
    }

    /**
     * Unlike the other overload, a failed sign-in check returns -605 and reports it to the
     * callback. On success the callback is stored and called only if the screen later returns the
     * reconnect-required result.
     */
    public int displayAchievement(Activity activity, @Nullable WACallback<WAResult> callback){
        int status = 200;
        if(isSignedIn()){
            mDisplayAchievementCallback = callback;
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent
                    (mGoogleApiClient), RC_DISPLAY_ACHIEVEMENT);
        }
        else{
            status = -605;
            if (callback != null) {
                callback.onError(status, "Google Game service had been sign out",
                        null, null);
            }
        }
        return status;
    }

    /**
     * Without a signed-in client, reports -202 at once and sends nothing. Otherwise the unlock is
     * sent immediately and the service's answer arrives asynchronously in the ResultCallback.
     */
    public void unlockAchievement(String achievementId,
            final WACallback<WAUpdateAchievementResult> callback){
        if(!isSignedIn()){
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service",
                        null, null);
            }
            return;
        }
        Games.Achievements.unlockImmediate(mGoogleApiClient, achievementId).setResultCallback(
                new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(@NonNull Achievements.UpdateAchievementResult result) {
                        String statusString = result.getStatus().getStatusMessage();
                        if(result.getStatus().isSuccess()) {
                            if (callback != null) {
                                WAUpdateAchievementResult waUpdateResult = new WAUpdateAchievementResult(200, statusString);
                                waUpdateResult.setAchievementId(result.getAchievementId());
                                callback.onSuccess(200, statusString,
                                        waUpdateResult);
                            }
                        }
                        else{
                            // Failures default to 400, and four service status codes map to local
                            // negative codes. For example, status code 3001 becomes -602, and any
                            // code not listed stays 400.
                            int status = 400;
                            switch (result.getStatus().getStatusCode()){
                                case 3000:
                                    status = -604;
                                    break;
                                case 3001:
                                    status = -602;
                                    break;
                                case 3002:
                                    status = -601;
                                    break;
                                case 3003:
                                    status = -603;
                                    break;
                            }
                            if (callback != null) {
                                // Failure results carry the mapped code and the achievement id, so
                                // the caller can tell which achievement failed.
                                WAUpdateAchievementResult waUpdateResult = new WAUpdateAchievementResult(status, statusString);
                                waUpdateResult.setAchievementId(result.getAchievementId());
                                callback.onError(status, statusString,
                                        waUpdateResult, null);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Same flow and status mapping as unlockAchievement, but adds numSteps to an incremental
     * achievement through incrementImmediate.
     */
    public void increaseAchievement(String achievementId,int numSteps,
            final WACallback<WAUpdateAchievementResult> callback){
        if(!isSignedIn()){
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service",
                        null, null);
            }
            return;
        }
        Games.Achievements.incrementImmediate(
                mGoogleApiClient, achievementId, numSteps).setResultCallback(
                new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(@NonNull Achievements.UpdateAchievementResult result) {
                        String statusString = result.getStatus().getStatusMessage();

                        if(result.getStatus().isSuccess()) {
                            if (callback != null) {
                                WAUpdateAchievementResult waUpdateResult = new WAUpdateAchievementResult(200, statusString);
                                waUpdateResult.setAchievementId(result.getAchievementId());
                                callback.onSuccess(200, statusString,
                                        waUpdateResult);
                            }
                        }
                        else{
                            // This switch is repeated in all four achievement update methods, so
                            // changing a code mapping means editing each copy.
                            int status = 400;
                            switch (result.getStatus().getStatusCode()){
                                case 3000:
                                    status = -604;
                                    break;
                                case 3001:
                                    status = -602;
                                    break;
                                case 3002:
                                    status = -601;
                                    break;
                                case 3003:
                                    status = -603;
                                    break;
                            }
                            if (callback != null) {
                                WAUpdateAchievementResult waUpdateResult = new WAUpdateAchievementResult(status, statusString);
                                waUpdateResult.setAchievementId(result.getAchievementId());
                                callback.onError(status, statusString,
                                        waUpdateResult, null);
                            }
                        }
                    }
                }
        );
    }


    /**
     * Same flow as increaseAchievement, but numSteps is sent through setStepsImmediate as the step
     * count to set, not as an amount to add.
     */
    public void setStepsAchievement(String achievementId, int numSteps,
            final WACallback<WAUpdateAchievementResult> callback){
        if(!isSignedIn()){
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service",
                        null, null);
            }
            return;
        }
        Games.Achievements.setStepsImmediate(mGoogleApiClient,achievementId,numSteps).
                setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(@NonNull Achievements.UpdateAchievementResult result) {
                        String statusString = result.getStatus().getStatusMessage();
                        if(result.getStatus().isSuccess()) {
                            if (callback != null) {
                                WAUpdateAchievementResult waUpdateResult = new WAUpdateAchievementResult(200, statusString);
                                waUpdateResult.setAchievementId(result.getAchievementId());
                                callback.onSuccess(200, statusString,
                                        waUpdateResult);
                            }
                        }
                        else{
                            int status = 400;
                            switch (result.getStatus().getStatusCode()){
                                case 3000:
                                    status = -604;
                                    break;
                                case 3001:
                                    status = -602;
                                    break;
                                case 3002:
                                    status = -601;
                                    break;
                                case 3003:
                                    status = -603;
                                    break;
                            }
                                if (callback != null) {
                                    WAUpdateAchievementResult waUpdateResult = new WAUpdateAchievementResult(status, statusString);
                                    waUpdateResult.setAchievementId(result.getAchievementId());
                                    callback.onError(status, statusString,
                                            waUpdateResult, null);
                                }
                        }
                    }
                });
    }


    /**
     * Same flow and mapping as the other update methods, using revealImmediate for the given
     * achievement.
     */
    public void revealAchievement(String achievementId,
            final WACallback<WAUpdateAchievementResult>callback){
        if(!isSignedIn()){
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service",
                        null, null);
            }
            return;
        }
        Games.Achievements.revealImmediate(mGoogleApiClient, achievementId).
                setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(@NonNull Achievements.UpdateAchievementResult result) {
                        String statusString = result.getStatus().getStatusMessage();

                        if(result.getStatus().isSuccess()) {
                            if (callback != null) {
                                WAUpdateAchievementResult waUpdateResult = new WAUpdateAchievementResult(200, statusString);
                                waUpdateResult.setAchievementId(result.getAchievementId());
                                callback.onSuccess(200, statusString,
                                        waUpdateResult);
                            }
                        }
                        else{
                            int status = 400;
                            switch (result.getStatus().getStatusCode()){
                                case 3000:
                                    status = -604;
                                    break;
                                case 3001:
                                    status = -602;
                                    break;
                                case 3002:
                                    status = -601;
                                    break;
                                case 3003:
                                    status = -603;
                                    break;
                            }
                            if (callback != null) {
                                WAUpdateAchievementResult waUpdateResult = new WAUpdateAchievementResult(status, statusString);
                                waUpdateResult.setAchievementId(result.getAchievementId());
                                callback.onError(status, statusString,
                                        waUpdateResult, null);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the player's achievements, passing forceReload on to the service. On success the
     * buffer is converted to WAAchievement objects before the callback runs, and the service
     * result is released afterwards whether or not a callback was given.
     */
    public void loadAchievements(boolean forceReload,
            final WACallback<WALoadAchievementResult>callback){
        if(!isSignedIn()){
            if (callback != null) {
                callback.onError(-202, "Not sign in to Game Service",
                        null, null);
            }
            return;
        }

        Games.Achievements.load(mGoogleApiClient,forceReload).
                setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(@NonNull Achievements.LoadAchievementsResult result) {
                        String statusString = result.getStatus().getStatusMessage();

                        if(result.getStatus().isSuccess()) {
                            if (callback != null) {
                                WALoadAchievementResult loadResult = new WALoadAchievementResult(200, statusString);
                                // parseFromGGAchievements returns null for an empty buffer, so
                                // with no achievements addAll receives null rather than an empty
                                // list.
                                loadResult.addAll(parseFromGGAchievements(result.getAchievements()));
                                callback.onSuccess(200, statusString,
                                        loadResult);
                            }
                        }
                        else{
                            if (callback != null) {
                                // Load failures always report 400 without mapping the service
                                // status code, and the result holds no achievements.
                                int status = 400;
                                WALoadAchievementResult loadResult = new WALoadAchievementResult(status, statusString);
                                callback.onError(status, statusString, loadResult, null);
                            }
                        }
                        // Releasing the result frees the achievement buffer. The WA objects were
                        // already built from its values, so they remain usable.
                        result.release();
                    }
                });
    }



    /**
     * Builds the client once with the Games API and scope, registering this object for both
     * listener types, then connects. mContextWeakRef must already hold a context, which signIn
     * ensures.
     */
    private void connectGoogleService(){
        if (null == mGoogleApiClient) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContextWeakRef.get())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    /**
     * Same lazy build as connectGoogleService, but calls reconnect on the client instead of
     * connect.
     */
    private void reconnectGoogleService(){
        if (null == mGoogleApiClient) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContextWeakRef.get())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }
        mGoogleApiClient.reconnect();
    }

    /**
     * Disconnects only a connected client, so before the first connect it does nothing.
     */
    private void disConnectGoogleService(){
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Copies a Play Games player into a WAPlayer whose source is the literal GOOGLE. Returns null
     * for a null player, and both onConnected and the achievement conversion pass that null along.
     */
    private WAPlayer ggPlay2WAPlayer(Player player){
        if(player == null)
            return null;

        WAPlayer waPlayer = new WAPlayer("GOOGLE");
        waPlayer.setPlayerId(player.getPlayerId());
        waPlayer.setDisplayName(player.getDisplayName());
        // The display name fills both the display name and the name.
        waPlayer.setName(player.getDisplayName());
        waPlayer.setTitle(player.getTitle());
        PlayerLevelInfo lv = player.getLevelInfo();
        if(lv != null) {
            WAPlayerLevelInfo waPlayerLevelInfo = new WAPlayerLevelInfo();
            // Despite its local name this holds the current level. The current and next levels are
            // each copied only when present.
            PlayerLevel prevLevel = lv.getCurrentLevel();
            if(prevLevel != null){
                WAPlayerLevel waPrevLevel = new WAPlayerLevel();
                waPrevLevel.setLevelNumber(prevLevel.getLevelNumber());
                waPrevLevel.setMaxXp(prevLevel.getMaxXp());
                waPrevLevel.setMinXp(prevLevel.getMinXp());
                waPlayerLevelInfo.setCurrentLevel(waPrevLevel);
            }



            // The total XP and last level-up time are copied whether or not either level was
            // present.
            waPlayerLevelInfo.setCurrentXpTotal(lv.getCurrentXpTotal());
            waPlayerLevelInfo.setLastLevelUpTimestamp(lv.getLastLevelUpTimestamp());
            PlayerLevel nextLevel = lv.getNextLevel();
            if(nextLevel != null){
                WAPlayerLevel waNextLevel = new WAPlayerLevel();
                waNextLevel.setLevelNumber(nextLevel.getLevelNumber());
                waNextLevel.setMaxXp(nextLevel.getMaxXp());
                waNextLevel.setMinXp(nextLevel.getMinXp());
                waPlayerLevelInfo.setNextLevel(waNextLevel);
            }

            waPlayerLevelInfo.setMaxLevel(lv.isMaxLevel());


            waPlayer.setLevelInfo(waPlayerLevelInfo);
        }
        waPlayer.setBannerImageLandScapeUri(player.getBannerImageLandscapeUri());
        waPlayer.setBannerImageLandScapeUrl(player.getBannerImageLandscapeUrl());
        waPlayer.setBannerImagePortraitUri(player.getBannerImagePortraitUri());
        waPlayer.setBannerImagePortraitUrl(player.getBannerImagePortraitUrl());
        waPlayer.setHiResImageUri(player.getHiResImageUri());
        waPlayer.setHiResImageUrl(player.getHiResImageUrl());
        waPlayer.setIconImageUri(player.getIconImageUri());
        waPlayer.setIconImageUrl(player.getIconImageUrl());
        waPlayer.setLastPlayedWithTimestamp(player.getLastPlayedWithTimestamp());
        waPlayer.setRetrievedTimestamp(player.getRetrievedTimestamp());
        waPlayer.setHasHiResImage(player.hasHiResImage());
        waPlayer.setHasIconImage(player.hasIconImage());
        return  waPlayer;
    }



    /**
     * Converts each non-null achievement in the buffer to a WAAchievement, skipping null entries.
     * Returns null, not an empty list, for a null or empty buffer.
     */
    private List<WAAchievement> parseFromGGAchievements(AchievementBuffer buffer){
        if(buffer == null || buffer.getCount() < 1){
            return null;
        }
        List<WAAchievement> achievements = new ArrayList<WAAchievement>();
        for(Achievement achievement:buffer){
            if(achievement == null){
                continue;
            }
            WAAchievement waAchievement = new WAAchievement();
            waAchievement.setAchievementId(achievement.getAchievementId());
            waAchievement.setName(achievement.getName());
            // Type becomes 0 for standard and 1 for incremental. Step counts are copied only for
            // incremental achievements, and any other type leaves type and steps unset.
            switch (achievement.getType()){
                case Achievement.TYPE_STANDARD:
                    waAchievement.setType(0);
                    break;
                case Achievement.TYPE_INCREMENTAL:
                    waAchievement.setType(1);
                    waAchievement.setCurrentSteps(achievement.getCurrentSteps());
                    waAchievement.setFormattedCurrentSteps(achievement.getFormattedCurrentSteps());
                    waAchievement.setFormattedTotalSteps(achievement.getFormattedTotalSteps());
                    waAchievement.setTotalSteps(achievement.getTotalSteps());
                    break;
            }
            // State becomes 0 for unlocked, 1 for revealed and 2 for hidden. A state not listed
            // here leaves it unset.
            switch (achievement.getState()){
                case Achievement.STATE_UNLOCKED:
                    waAchievement.setState(0);
                    break;
                case Achievement.STATE_REVEALED:
                    waAchievement.setState(1);
                    break;
                case Achievement.STATE_HIDDEN:
                    waAchievement.setState(2);
                    break;
            }
            waAchievement.setDescription(achievement.getDescription());
            waAchievement.setLastUpdatedTimestamp(achievement.getLastUpdatedTimestamp());
            // Each achievement's player goes through the same player conversion, so it can be
            // null.
            waAchievement.setPlayer(ggPlay2WAPlayer(achievement.getPlayer()));
            waAchievement.setRevealedImageUri(achievement.getRevealedImageUri());
            waAchievement.setUnlockedImageUri(achievement.getUnlockedImageUri());
            waAchievement.setXpValue(achievement.getXpValue());
            achievements.add(waAchievement);
        }
        return achievements;
    }

    /**
     * Hands the handler to the shared callback manager so that activity results with this request
     * code are passed to it.
     */
    private void registerCallbackImpl(int requestCode,WACallbackManagerImpl.Callback callback){
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }
}
