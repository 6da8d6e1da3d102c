/*
 * Wraps Google Play Games sign-in and achievements, turning Google results into the SDK's WA model
 * objects and delivering them through WACallback. On signIn, result handlers are first registered
 * with the shared callback manager under the sign-in and error-resolution request codes. Play
 * services availability is then checked, and either the Google sign-in activity starts or a
 * resolution dialog is shown. When the sign-in activity returns, its handler reads the account,
 * fetches the current player, converts it and caches it in mWAPlayer. Each achievement call looks
 * up the last signed-in account and fails early with -605 when there is none; otherwise it calls
 * the achievements client and maps success to 200 and failure to 400.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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

import java.util.ArrayList;
import java.util.List;

public final class WAGoogleGameService2 {

    /**
     * Each request code is used twice: once as the key under which a handler is registered, and
     * once when the activity or dialog is started. A change to one use must be matched in the
     * other, or results reach no handler.
     */
    private final static int RC_RESOLVE_ERROR = WACallbackManagerImpl.RequestCodeOffset.SignInGameServiceError.toRequestCode();
    private final static int RC_DISPLAY_ACHIEVEMENT = WACallbackManagerImpl.RequestCodeOffset.DisplayAchievement.toRequestCode();
    private final static int RC_SIGN_IN = WACallbackManagerImpl.RequestCodeOffset.SignInGameServicePickAccount.toRequestCode();

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static WAGoogleGameService2 mInstance;

    /**
     * Assigned only in signInGoogleGame, so it stays null until a sign-in attempt reaches that
     * point; signOut checks for this.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Holds the player converted on the last successful sign-in. It is cleared when the
     * achievements screen returns result code 10001.
     */
    private WAPlayer mWAPlayer;

    private WAGoogleGameService2() {
    }

    /**
     * The synchronized block ensures that concurrent first calls create only one instance.
     */
    public static WAGoogleGameService2 getInstance() {
        synchronized (WAGoogleGameService2.class) {
            if (mInstance == null) {
                mInstance = new WAGoogleGameService2();
            }
        }
        return mInstance;
    }

    public void signIn(final Activity activity, final WACallback<WAPlayer> callback) {
        // Handlers are registered before any activity or dialog starts, so a result from either
        // the sign-in screen or the resolution dialog already has a receiver.
        registerLoginCallback(activity, callback);

        // Returns ConnectionResult.SUCCESS or an error code; the code is appended to the error
        // message so the caller can see which availability failure occurred.
        int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (isAvailable == ConnectionResult.SUCCESS) {
            signInGoogleGame(activity);
        } else {
            // For a resolvable error, the Play services dialog is started with RC_RESOLVE_ERROR,
            // and its handler retries sign-in on RESULT_OK. getErrorDialog can return null, and
            // that case is reported like an unresolvable error.
            if(GoogleApiAvailability.getInstance().isUserResolvableError(isAvailable)) {
                Dialog googleSDKDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, isAvailable, RC_RESOLVE_ERROR);
                if (googleSDKDialog != null) {
                    googleSDKDialog.show();
                } else {
                    if (callback != null) {
                        callback.onError(400, "Sign in google game failed: Google Service unavailable-"+ isAvailable, null, null);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(400, "Sign in google game failed: Google Service unavailable-"+ isAvailable, null, null);
                }
            }
        }
    }

    /**
     * The sign-out task is started but not awaited, and mWAPlayer is left as it is.
     */
    public void signOut() {
        if(mGoogleSignInClient == null) {
            return ;
        }
        mGoogleSignInClient.signOut();
    }

    /**
     * Depends only on the locally remembered last signed-in account, with no server check. A null
     * context yields false.
     */
    public boolean isSignedIn(Context context) {
        return  context != null && GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    /**
     * Overload without a callback, so no result handler is registered for the achievements screen.
     */
    public int displayAchievement(Activity activity) {
        return displayAchievement(activity, null);
    }

    /**
     * Returns a status synchronously: -605 when no account is signed in, otherwise 200 once the
     * intent request has been issued. That is before the achievements screen actually opens.
     */
    public int displayAchievement(final Activity activity, final WACallback<WAResult> callback) {
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            return -605;
        }

        if (callback != null) {
            // Registered only when a callback is given. Every result code other than 10001 is
            // ignored, and the callback receives nothing in that case.
            registerCallbackImpl(RC_DISPLAY_ACHIEVEMENT, new WACallbackManagerImpl.Callback() {
                @Override
                public boolean onActivityResult(int resultCode, Intent data) {
                    // 10001: the games service requires the user to sign in again
                    if (resultCode == 10001) {
                        mWAPlayer = null;
                        callback.onError(-605, "Google Game service had been sign out", null, null);
                    }
                    return false;
                }
            });
        }

        Games.getAchievementsClient(activity, account)
                .getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // Started with RC_DISPLAY_ACHIEVEMENT so the activity result reaches the handler
                // registered above.
                activity.startActivityForResult(intent, RC_DISPLAY_ACHIEVEMENT);
            }
        });
        return 200;
    }

    /**
     * unlockImmediate waits for the server, not just the local queue. On success, the result
     * carries the achievement id; on failure, the exception message is passed on with code 400.
     */
    public void unlockAchievement(Context context, final String id, final WACallback<WAUpdateAchievementResult> callback) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            if (callback != null) {
                callback.onError(-605, "unlock achievement failed: not login google game service!", null, null);
            }
            return;
        }

        Games.getAchievementsClient(context, account)
                .unlockImmediate(id).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Unlock achievement success!");
                    result.setAchievementId(id);
                    callback.onSuccess(200, "Unlock achievement success!", result);
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (callback != null) {
                            callback.onError(400, "Unlock achievement failure: " + e.getMessage(),
                                    null, e);
                        }
                    }
                });
    }

    /**
     * incrementImmediate's Boolean is true when this call unlocked the achievement; it is copied
     * into setUnlocked. For example, an achievement with 10 total steps and 8 completed,
     * incremented by 2, reports true.
     */
    public void increaseAchievement(Context context, final String id, final int numSteps, final WACallback<WAUpdateAchievementResult> callback) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            if (callback != null) {
                callback.onError(-605, "Increase achievement failed: not login google game service!", null, null);
            }
            return;
        }

        Games.getAchievementsClient(context, account)
                .incrementImmediate(id, numSteps)
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (callback != null) {
                            WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Increase achievement success!");
                            result.setAchievementId(id);
                            result.setUnlocked(aBoolean);
                            callback.onSuccess(200, "Increase achievement success!", result);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (callback != null) {
                    callback.onError(400, "Increase achievement failure: " + e.getMessage(),
                            null, e);
                }
            }
        });
    }

    /**
     * setStepsImmediate sets progress to at least numSteps and does not lower existing progress.
     * As with incrementing, the Boolean tells whether this call unlocked the achievement.
     */
    public void setStepsAchievement(Context context, final String id, final int numSteps, final WACallback<WAUpdateAchievementResult> callback) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            if (callback != null) {
                callback.onError(-605, "Set achievement step failed: not login google game service!", null, null);
            }
            return;
        }

        Games.getAchievementsClient(context, account)
                .setStepsImmediate(id, numSteps)
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (callback != null) {
                            WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Set achievement step success!");
                            result.setAchievementId(id);
                            result.setUnlocked(aBoolean);
                            callback.onSuccess(200, "Set achievement step success!", result);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (callback != null) {
                    callback.onError(400, "Set achievement step failure: " + e.getMessage(),
                            null, e);
                }
            }
        });
    }

    /**
     * Makes a hidden achievement visible, waiting for the server; success and failure are reported
     * like unlocking.
     */
    public void revealAchievement(Context context, final String id, final WACallback<WAUpdateAchievementResult> callback) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            if (callback != null) {
                callback.onError(-605, "reveal achievement failed: not login google game service!", null, null);
            }
            return;
        }

        Games.getAchievementsClient(context, account)
                .revealImmediate(id)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "reveal achievement success!");
                            result.setAchievementId(id);
                            callback.onSuccess(200, "reveal achievement success!", result);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (callback != null) {
                    callback.onError(400, "reveal achievement failure: " + e.getMessage(),
                            null, e);
                }
            }
        });
    }

    /**
     * forceReload true asks the service for fresh data instead of locally cached data.
     * Achievements are converted into WA objects before the buffer is released, because buffer
     * entries are only readable until release.
     */
    public void loadAchievements(Context context, boolean forceReload, final WACallback<WALoadAchievementResult> callback) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            if (callback != null) {
                callback.onError(-605, "reveal achievement failed: not login google game service!", null, null);
            }
            return;
        }

        Games.getAchievementsClient(context, account)
                .load(forceReload)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {
                        if (callback != null) {
                            WALoadAchievementResult result = new WALoadAchievementResult(200, "Load achievement success");
                            // Conversion must happen here, inside the success listener and before
                            // release below; afterwards the buffer contents cannot be read.
                            result.addAll(parseFromGGAchievements(annotatedData.get()));
                            callback.onSuccess(200, "Load achievement success", result);
                        }
                        // The buffer is released even when no callback is given, so the data
                        // holder is freed whenever the load succeeds.
                        if (annotatedData.get() != null) {
                            annotatedData.get().release();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (callback != null) {
                            callback.onError(400, "reveal achievement failure: " + e.getMessage(),
                                    null, e);
                        }
                    }
                });
    }



    /**
     * Installs two handlers that share the caller's callback: one for the sign-in activity and one
     * for the Play services resolution dialog.
     */
    private void registerLoginCallback(final Activity activity, final WACallback<WAPlayer> callback) {
        registerCallbackImpl(RC_SIGN_IN, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent intent) {
                // Any result other than RESULT_OK is reported as a cancel, not as an error.
                if (resultCode == Activity.RESULT_OK) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    try {
                        // getResult throws ApiException when sign-in failed. The catch below turns
                        // its status code into a readable message for the callback.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        if (account == null) {
                            LogUtil.e(WAGGConstants.TAG, "WAGoogleGameService--Payer data is null");
                            if (callback != null) {
                                callback.onError(400, "Sign in google game failed: get google account info failed!", null, null);
                            }
                            return false;
                        }
                        // Sign-in is reported as successful only after this second asynchronous
                        // step fetches the player profile. A failure here still ends in onError,
                        // even though the account was obtained.
                        Games.getPlayersClient(activity, account).getCurrentPlayer()
                                .addOnSuccessListener(new OnSuccessListener<Player>() {
                                    @Override
                                    public void onSuccess(Player player) {
                                        // The player is cached before the callback runs, so code
                                        // reacting to onSuccess sees mWAPlayer already set.
                                        mWAPlayer = ggPlay2WAPlayer(player);
                                        if (callback != null) {
                                            callback.onSuccess(200, "Sign in google game success", mWAPlayer);
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        if (callback != null) {
                                            callback.onError(400, "Sigin Google Game failure: " + e.getMessage(),
                                                    null, e);
                                        }
                                    }
                                });
                    } catch (ApiException exception) {
                        if (callback != null) {
                            String msg = GoogleSignInStatusCodes.getStatusCodeString(exception.getStatusCode());
                            callback.onError(400, msg, null, null);
                        }
                    }

                } else {
                    LogUtil.e(WAGGConstants.TAG, "Sign in google game canceled");
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
                return true;
            }
        });

        // On RESULT_OK, sign-in restarts directly without repeating the availability check. Its
        // result then arrives at the RC_SIGN_IN handler above, so the same callback receives the
        // final outcome.
        registerCallbackImpl(RC_RESOLVE_ERROR, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent intent) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        signInGoogleGame(activity);
                        break;
                    case Activity.RESULT_CANCELED:
                        if(callback != null) {
                            callback.onCancel();
                        }
                        break;
                    default:
                        if(callback != null) {
                            callback.onError(400, "Sign in google game failed with unknown error", null, null);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Builds a new client on every call with the default games sign-in options, replacing any
     * earlier client that signOut would use.
     */
    private void signInGoogleGame(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        // The result comes back under RC_SIGN_IN and is handled by the handler
        // registerLoginCallback installed.
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Returns null for a null player. The display name fills both the display name and the name,
     * and the title is always blank.
     */
    private WAPlayer ggPlay2WAPlayer(Player ggPlayer) {
        if(ggPlayer == null) {
            return null;
        }

        // The constructor argument tags the player's platform; the remaining fields are copied one
        // to one from the Google player.
        WAPlayer player = new WAPlayer("GOOGLE");
        player.setPlayerId(ggPlayer.getPlayerId());
        String displayName = ggPlayer.getDisplayName();
        player.setDisplayName(displayName);
        player.setName(displayName);
        player.setTitle("");

        // Level info is copied only when present. The current and next levels are each copied only
        // when non-null, so either can be missing from the result.
        PlayerLevelInfo levelInfo = ggPlayer.getLevelInfo();
        if (levelInfo != null) {
            WAPlayerLevelInfo waPlayerLevelInfo = new WAPlayerLevelInfo();
            PlayerLevel currentLevel = levelInfo.getCurrentLevel();
            if(currentLevel != null) {
                WAPlayerLevel waPlayerLevel = new WAPlayerLevel();
                waPlayerLevel.setLevelNumber(currentLevel.getLevelNumber());
                waPlayerLevel.setMaxXp(currentLevel.getMaxXp());
                waPlayerLevel.setMinXp(currentLevel.getMinXp());
                waPlayerLevelInfo.setCurrentLevel(waPlayerLevel);
            }
            long currentXpTotal = levelInfo.getCurrentXpTotal();
            waPlayerLevelInfo.setCurrentXpTotal(currentXpTotal);
            long lastLeveUpTime = levelInfo.getLastLevelUpTimestamp();
            waPlayerLevelInfo.setLastLevelUpTimestamp(lastLeveUpTime);
            PlayerLevel nextPlayerLevel = levelInfo.getNextLevel();
            if(nextPlayerLevel != null) {
                WAPlayerLevel waNextPlayerLevel = new WAPlayerLevel();
                waNextPlayerLevel.setLevelNumber(nextPlayerLevel.getLevelNumber());
                waNextPlayerLevel.setMaxXp(nextPlayerLevel.getMaxXp());
                waNextPlayerLevel.setMinXp(nextPlayerLevel.getMinXp());
                waPlayerLevelInfo.setNextLevel(waNextPlayerLevel);
            }
            waPlayerLevelInfo.setMaxLevel(levelInfo.isMaxLevel());
            player.setLevelInfo(waPlayerLevelInfo);
        }
        player.setBannerImageLandScapeUri(ggPlayer.getBannerImageLandscapeUri());
        player.setBannerImageLandScapeUrl(ggPlayer.getBannerImageLandscapeUrl());
        player.setBannerImagePortraitUri(ggPlayer.getBannerImagePortraitUri());
        player.setBannerImagePortraitUrl(ggPlayer.getBannerImagePortraitUrl());
        player.setHiResImageUri(ggPlayer.getHiResImageUri());
        player.setHiResImageUrl(ggPlayer.getHiResImageUrl());
        player.setIconImageUri(ggPlayer.getIconImageUri());
        player.setIconImageUrl(ggPlayer.getIconImageUrl());
        player.setLastPlayedWithTimestamp(ggPlayer.getLastPlayedWithTimestamp());
        player.setRetrievedTimestamp(ggPlayer.getRetrievedTimestamp());
        player.setHasHiResImage(ggPlayer.hasHiResImage());
        player.setHasIconImage(ggPlayer.hasIconImage());
        return player;
    }

    /**
     * Returns null, not an empty list, for a null or empty buffer. Type maps standard to 0 and
     * incremental to 1; step fields are filled only for incremental achievements. State maps
     * hidden to 2, revealed to 1 and unlocked to 0. For example, a hidden incremental achievement
     * at 3 of 10 steps becomes type 1, state 2, currentSteps 3, totalSteps 10.
     */
    private List<WAAchievement> parseFromGGAchievements(AchievementBuffer buffer) {
        if(buffer == null || buffer.getCount() < 1) {
            return null;
        }
        List<WAAchievement> lists = new ArrayList<>();

        // Entries are views into the buffer, so every value is copied into a WAAchievement here,
        // before the caller releases the buffer.
        for(Achievement ggAchievement : buffer) {
            if(ggAchievement == null) {
                continue;
            }
            WAAchievement waAchievement = new WAAchievement();
            waAchievement.setAchievementId(ggAchievement.getAchievementId());
            waAchievement.setName(ggAchievement.getName());
            // A type outside these two cases leaves the WAAchievement type unset.
            switch (ggAchievement.getType()) {
                case Achievement.TYPE_STANDARD:
                    waAchievement.setType(0);
                    break;
                case Achievement.TYPE_INCREMENTAL:
                    waAchievement.setType(1);
                    waAchievement.setCurrentSteps(ggAchievement.getCurrentSteps());
                    waAchievement.setFormattedCurrentSteps(ggAchievement.getFormattedCurrentSteps());
                    waAchievement.setFormattedTotalSteps(ggAchievement.getFormattedTotalSteps());
                    waAchievement.setTotalSteps(ggAchievement.getTotalSteps());
                    break;
            }
            // A state outside these three cases leaves the WAAchievement state unset.
            switch (ggAchievement.getState()) {
                case Achievement.STATE_HIDDEN:
                    waAchievement.setState(2);
                    break;
                case Achievement.STATE_REVEALED:
                    waAchievement.setState(1);
                    break;
                case Achievement.STATE_UNLOCKED:
                    waAchievement.setState(0);
                    break;
            }
            waAchievement.setDescription(ggAchievement.getDescription());
            waAchievement.setLastUpdatedTimestamp(ggAchievement.getLastUpdatedTimestamp());
            waAchievement.setRevealedImageUri(ggAchievement.getRevealedImageUri());
            waAchievement.setUnlockedImageUri(ggAchievement.getUnlockedImageUri());
            waAchievement.setXpValue(ggAchievement.getXpValue());
            lists.add(waAchievement);
        }
        return lists;
    }

    /**
     * Delegates to the shared WACallbackManager singleton, which keeps handlers keyed by request
     * code.
     */
    private void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback) {
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, callback);
    }
}
