package com.wa.sdk.wa.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wa.sdk.wa.R;

/**
 * Hosts the SDK's screens as fragments in the container wa_sdk_fl_content of its layout. The first
 * fragment added is the root; back on the root leaves the activity.
 */
public class BaseActivity extends FragmentActivity {

    public void exit() {
        finish();
    }

    public void popBack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            exit();
        }
    }

    /**
     * The first fragment becomes the root; later ones go on the back stack.
     */
    public void addFragmentToStack(Fragment fragment) {
        addFragment(fragment, 0, 0);
    }

    protected void addFragment(Fragment fragment, int enterAnim, int exitAnim) {
        FragmentManager manager = getSupportFragmentManager();
        boolean root = manager.findFragmentById(R.id.wa_sdk_fl_content) == null;
        FragmentTransaction transaction = manager.beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim)
                .replace(R.id.wa_sdk_fl_content, fragment);
        if (!root) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
