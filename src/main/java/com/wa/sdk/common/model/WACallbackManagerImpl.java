package com.wa.sdk.common.model;

import android.content.Intent;

/**
 * Types shared by the components that start activities for a result and WACallbackManager, which
 * hands the results back.
 */
public class WACallbackManagerImpl {

    /** Receives the result of an activity started with the request code it was registered under. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * One request code per kind of request. Codes start at 0xface and stay below 0xffff, so a
     * FragmentActivity accepts them too.
     */
    public enum RequestCodeOffset {
        GoogleLoginPickAccount,
        GoogleLoginError,
        GoogleLogin,
        SignInGameServicePickAccount,
        SignInGameServiceError,
        DisplayAchievement,
        GoogleIabBilling,
        GoogleServiceError;

        private static final int BASE_REQUEST_CODE = 0xface;

        public int toRequestCode() {
            return BASE_REQUEST_CODE + ordinal();
        }
    }
}
