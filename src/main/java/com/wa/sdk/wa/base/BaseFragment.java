/*
 * Base support-library Fragment that owns one loading dialog, shows toasts, and passes result,
 * back, exit and fragment-stack requests to its host activity. The requests are forwarded only
 * when the host is a BaseActivity. Subclasses call these helpers. The dialog is cancelled in
 * onDestroyView, so it does not outlive the fragment's view.
 */
package com.wa.sdk.wa.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.wa.sdk.wa.widget.LoadingDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds at most one dialog at a time. showLoadingDialog reuses it while it is showing, and the
     * cancel and dismiss helpers reset it to null.
     */
    protected LoadingDialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any dialog that is still showing and then drops the reference, so a recreated
        // view starts without one.
        cancelLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * getActivity() returns null once the fragment is detached, so these two setters must only run
     * while the fragment is attached.
     */
    public void setResultCode(int code) {
        getActivity().setResult(code);
    }

    public void setResultWithData(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    /**
     * exitActivity, popBack and addFragment do nothing when the host is not a BaseActivity, and
     * that includes a null host.
     */
    public void exitActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        }
    }

    protected void popBack() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).popBack();
        }
    }

    public void addFragment(Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addFragmentToStack(fragment);
        }
    }

    /**
     * Names RealNameAuthFragment calls for the members above.
     */
    public void onBackPressed() {
        popBack();
    }

    public void setResult(int code) {
        setResultCode(code);
    }

    public void setResult(int resultCode, Intent data) {
        setResultWithData(resultCode, data);
    }

    public void exit() {
        exitActivity();
    }

    public void openNewFragment(Fragment fragment) {
        addFragment(fragment);
    }

    public void showShortToast(int resId) {
        showToast(resId);
    }

    /**
     * Requests cancellation with interruption only when the task exists and is not already
     * cancelled, and a null task is ignored.
     */
    public void cancelTask(AsyncTask task) {
        if (null != task && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    public LoadingDialog showLoadingDialog(String message, boolean cancelable, boolean canceledOnTouchOutside,
                                           DialogInterface.OnCancelListener cancelListener) {
        // If a dialog is already showing, it is returned as is, and the new message, flags and
        // listener are ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return loadingDialog;
        }
        loadingDialog = LoadingDialog.showLoadingDialog(getActivity(),
                message, cancelable, canceledOnTouchOutside, cancelListener);
        return loadingDialog;
    }

    public LoadingDialog showLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        // The default is cancelable, but not by a touch outside the dialog.
        return showLoadingDialog(message, true, false, cancelListener);
    }

    /**
     * Both cancelLoadingDialog and dismissLoadingDialog clear the reference even when nothing was
     * showing, so the next showLoadingDialog builds a new dialog.
     */
    public void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void showToast(int resId) {
        // Skips the toast when the fragment is detached, because there is then no activity to use
        // as the context.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces any filters already on the field with the single SingleByteInputFilter, which also
     * drops a length limit set earlier.
     */
    protected void applyInputFilter(EditText editText) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new SingleByteInputFilter(this);
        editText.setFilters(filters);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing here, and subclasses may override it.
     */
    public void onSetup() {
    }
}
