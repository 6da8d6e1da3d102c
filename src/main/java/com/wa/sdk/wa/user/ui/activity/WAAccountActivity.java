package com.wa.sdk.wa.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.user.AccountApi;
import com.wa.sdk.wa.user.ui.fragment.AccountManagerFragment;

/**
 * The account manager (user center). Bind and unbind results reach the game's WAAccountCallback
 * through AccountApi.dispatchBindResult; a login account change (a new account, or a switch) comes
 * back as result code 2 with the WALoginResult under "wa_sdk_extra_data".
 */
public class WAAccountActivity extends BaseActivity {

    public static void start(Activity activity, WAAccountCallback callback) {
        AccountApi.getInstance().setAccountCallback(activity, callback);
        activity.startActivity(new Intent(activity, WAAccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_account);
        if (savedInstanceState == null) {
            addFragmentToStack(AccountManagerFragment.newInstance(getIntent().getExtras()));
        }
    }

    public void setTitleText(int resId) {
        ((TextView) findViewById(R.id.wa_sdk_tv_account_title)).setText(resId);
    }

    public void addFragmentToStackWithAnimation(Fragment fragment) {
        addFragment(fragment, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void setResult(int resultCode, Bundle data) {
        setResult(resultCode, new Intent().putExtras(data));
        if (resultCode == 2) {
            WALoginResult loginResult = data.getParcelable("wa_sdk_extra_data");
            WAAccountCallback callback = AccountApi.getInstance().getAccountCallback();
            if (callback != null && loginResult != null) {
                callback.onLoginAccountChanged(loginResult);
            }
        }
    }

    /** A Google sign-in started by a bind or a switch returns here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WACommonProxy.onActivityResult(requestCode, resultCode, data);
    }
}
