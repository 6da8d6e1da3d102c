/*
 * Collects an ID card number and name, checks them locally, and sends them with the login platform
 * and token to a real-name authentication endpoint on a background task. The arguments bundle
 * drives the flow: its real-name type decides whether a "next time" button appears and what result
 * a back press returns, and it may carry the platform and token, which otherwise come from the
 * stored login session. On success the session's real-name status is set to 0, login data is added
 * to the arguments and RESULT_OK is returned; on failure an error fragment is opened. Skipping, or
 * backing out with a non-2 type, returns result code 2 with the arguments copied.
 */
package com.wa.sdk.wa.user.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * user real name auth Fragment
 */

public class RealNameAuthFragment extends BaseFragment {

    /**
     * Set in initView, so submit relies on onCreateView having run first.
     */
    private EditText mEtIDNo;

    private EditText mEtIdName;

    /**
     * The bundle becomes the arguments read later under the keys extra_real_name_type,
     * extra_login_platform and extra_ghw_token, and is echoed back in result intents.
     */
    public static RealNameAuthFragment newInstance(Bundle data) {
        RealNameAuthFragment fragment = new RealNameAuthFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wa_sdk_fragment_real_name_auth, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Here a missing type defaults to 2, so a bundle without the key cancels. Any other type
        // returns code 2 with the arguments copied. With null arguments no result is set before
        // exit.
        Bundle arguments = getArguments();
        if (arguments != null) {
            int nRealNameType = arguments.getInt("extra_real_name_type", 2);
            if (2 == nRealNameType) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtras(arguments);
                setResult(2, data);
            }
        }
        exit();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every listener is registered in initView.
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackPressed();
        } else if (R.id.iv_real_name_agreement_and_privacy_policy == id) {
            openUserAgreement();
        } else if (R.id.btn_real_name_auth_next_time == id) {
            // Same result code 2 as a back press with a non-2 type. Extras are copied only when
            // arguments exist, otherwise the intent is empty.
            Intent data = new Intent();
            Bundle arguments = getArguments();
            if (arguments != null) {
                data.putExtras(arguments);
            }
            setResult(2, data);
            exit();
        } else if (R.id.btn_real_name_auth_submit_auth == id) {
            submit();
         }
    }

    private void initView(View view) {
        ImageButton ibtnBack = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);
        TextView tvTitle = view.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setText(R.string.wa_sdk_real_name_auth);
        mEtIDNo = view.findViewById(R.id.et_real_name_auth_id_no);
        mEtIdName = view.findViewById(R.id.et_real_name_auth_id_name);
        TextView tvAgreement = view.findViewById(R.id.iv_real_name_agreement_and_privacy_policy);
        tvAgreement.setOnClickListener(this);
        String strAgreementUrl = WASdkOnlineParameter.getInstance().getUserAgreementUrl();
        // An empty online agreement URL hides the link. Its click listener stays registered, but a
        // gone view receives no clicks.
        if (StringUtil.isEmpty(strAgreementUrl)) {
            tvAgreement.setVisibility(View.GONE);
        }
        View btnSubmitAuth = view.findViewById(R.id.btn_real_name_auth_submit_auth);
        btnSubmitAuth.setOnClickListener(this);

        Bundle arguments = getArguments();
        // The next-time button and spacer are only touched when arguments exist and are non-empty;
        // otherwise they keep their layout defaults.
        if (arguments != null && !arguments.isEmpty()) {
            int nRealNameType = arguments.getInt("extra_real_name_type", 1);
            Button btnNextTime = view.findViewById(R.id.btn_real_name_auth_next_time);
            View viewSpace = view.findViewById(R.id.view_real_name_auth_btn_space);
            // Type 1, which is also the default here when the key is absent, shows the skip
            // option; any other value hides it together with its spacer.
            if (1 == nRealNameType) {
                btnNextTime.setOnClickListener(this);
                btnNextTime.setVisibility(View.VISIBLE);
                viewSpace.setVisibility(View.VISIBLE);
            } else {
                btnNextTime.setVisibility(View.GONE);
                viewSpace.setVisibility(View.GONE);
            }
        }
    }

    private void openUserAgreement() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String strAgreementUrl = WASdkOnlineParameter.getInstance().getUserAgreementUrl();
        Uri uri = Uri.parse(strAgreementUrl);
        intent. setData(uri);
        try {
            // Failures such as no app being able to open the URL are logged, not rethrown, so the
            // screen stays put.
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
        }
    }

    private void submit() {
        // Checks run in order: number present, at least 18 characters (longer input passes), then
        // name present. The first failure shows a toast and stops.
        String strIDNo = mEtIDNo.getText().toString().trim();
        if (StringUtil.isEmpty(strIDNo)) {
            showShortToast(R.string.wa_sdk_id_card_number_hint);
            return;
        }
        if (strIDNo.length() < 18) {
            showShortToast(R.string.wa_sdk_id_card_number_invalid);
            return;
        }
        String strIdName = mEtIdName.getText().toString().trim();
        if (StringUtil.isEmpty(strIdName)) {
            showShortToast(R.string.wa_sdk_id_card_name_hint);
            return;
        }

        Bundle arguments = getArguments();
        String strLoginPlatform = arguments.getString("extra_login_platform", "");
        String strToken = arguments.getString("extra_ghw_token", "");
        // Only an empty platform switches to the stored session, and then both platform and token
        // come from it, replacing any token from the arguments.
        if (StringUtil.isEmpty(strLoginPlatform)) {
            WALoginSession session = new WALoginSession(getActivity());
            strLoginPlatform = session.getLoginPlatform();
            strToken = session.getToken();
        }
        // Both values are required; a missing one asks the user to log in instead of sending a
        // request.
        if (StringUtil.isEmpty(strToken) || StringUtil.isEmpty(strLoginPlatform)) {
            showShortToast(R.string.wa_sdk_need_login);
            return;
        }

        // The argument order is a contract: doInBackground reads ID number, name, platform and
        // token from indexes 0 to 3.
        new RealNameAuthTask().execute(strIDNo, strIdName, strLoginPlatform, strToken);
    }

    /**
     * Builds and posts the signed request off the main thread, then handles the outcome in
     * onPostExecute on the main thread.
     */
    private class RealNameAuthTask extends AsyncTask<String, Integer, WAResult<String>> {

        @Override
        protected WAResult<String> doInBackground(String... strings) {
            WAResult<String> result;

            String strToken;
            String strIDName;
            String strIDNo;
            String strLoginPlatform;
            // Fewer than four strings skips the request and returns code 400.
            if (strings != null && strings.length >= 4) {
                strIDNo = strings[0];
                strIDName = strings[1];
                strLoginPlatform = strings[2];
                strToken = strings[3];
            } else {
                LogUtil.e(WASdkConstants.TAG, "RealNameAuth--Real name auth error: parameter error!");
                return new WAResult<>(400, "Parameter error");
            }

            //sign string
            StringBuilder signSource = new StringBuilder();
            //AppId SDK分配APP的ID
            signSource.append(WASdkProperties.getInstance().getSdkAppId());
            //AppKey SDK分配APP的密钥
            signSource.append(WASdkProperties.getInstance().getSdkAppKey());
            //SdkVer SDK版本号
            signSource.append(WASdkVersion.SDK_VER);
            //ClientId 客户端唯一标识
            signSource.append(WASdkProperties.getInstance().getClientId());
            //账号第三方平台内容
            signSource.append(strLoginPlatform);
            //token 第三方平台用户token
            signSource.append(strToken);
            //idName
            signSource.append(strIDName);
            //idCard
            signSource.append(strIDNo);

            // The sign is the MD5 hex of appId, appKey, SDK version, clientId, platform, token,
            // name and ID number joined in that order with no separators, so the order of the
            // appends above must not change. If MD5 is unavailable, sign stays null and the
            // request is still sent.
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(signSource.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "RealNameAuth--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "RealNameAuth--sign:" + sign);

            // A TreeMap keeps the parameter keys in alphabetical order. The app key is not sent;
            // it only feeds the sign.
            SortedMap<String, Object> params = new TreeMap<>();
            //应用 ID
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            //客户端唯一标识
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            //系统信息
            params.put("os", WASdkProperties.getInstance().getOS());
            //版本号
            params.put("sdkVer", WASdkVersion.SDK_VER);
            //关联类型
            params.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
            //SDK所有登录的第三方渠道标识
            params.put("platform", strLoginPlatform);
            //通过第三方渠道登录，在成功之后返回的 token
            params.put("ghwToken", strToken);
            params.put("realName", strIDName);
            params.put("idCard", strIDNo);
            //sign  osign
            params.put("osign", sign);

            result = new WAResult<>();
            try {
                // Posts the sorted parameters to the SDK base URL plus the real-name path.
                HttpResult<String> response = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() +
                                WASdkConstants.URL_REAL_NAME_AUTH, params);
                String responseBody = response.getResponseData();
                // Success needs both HTTP 200 and a body code of 200. optInt yields 0 when "code"
                // is missing, so such a body counts as failure.
                if (200 == response.getResponseCode()) {
                    JSONObject jo = new JSONObject(responseBody);

                    int nResultCode = jo.optInt("code");
                    String strMessage = jo.optString("msg", null);
                    result.setCode(nResultCode);
                    if (200 == nResultCode) {
                        if (strMessage == null) {
                            strMessage = "Get data success";
                        }
                        result.setMessage(strMessage);
                        // On success the result data is the returned ghwToken, or "" when absent.
                        String strGHWToken = jo.optString("ghwToken", "");
                        result.setData(strGHWToken);
                    } else {
                        if (strMessage == null) {
                            strMessage = "Http request error: " + nResultCode;
                        }
                        result.setMessage(strMessage);
                    }
                } else {
                    // Error bodies are parsed as JSON too. A non-JSON body throws and is handled
                    // by the catch below.
                    JSONObject jo = new JSONObject(responseBody);
                    int nResultCode = jo.optInt("code");
                    String strMessage = jo.optString("msg", null);
                    result.setCode(nResultCode);
                    if (strMessage == null) {
                        strMessage = "http request error: " + nResultCode;
                    }
                    result.setMessage(strMessage);
                }
            } catch (Exception e) {
                // Any exception, including network or JSON parse errors, becomes code 400 with the
                // exception text as the message.
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult<String> authResult) {
            super.onPostExecute(authResult);
            // A cancelled task sets no result and leaves the fragment open.
            if (isCancelled()) {
                return;
            }
            // Any code other than 200, such as 400 from the catch, opens the error fragment. No
            // result is set, so this fragment stays on the stack.
            if (authResult == null || 200 != authResult.getCode()) {
                openNewFragment(RealNameErrorFragment.newInstance(null));
                return;
            }
            //update wa login data storage
            WALoginSession session = new WALoginSession(getActivity());
            // The session is updated before the result is returned, so callers that read the
            // session see the status 0.
            session.saveRealNameStatus(0);
            Intent data = new Intent();
            Bundle arguments = getArguments();
            if (arguments != null) {
                // This writes into the fragment's own arguments bundle, then copies it into the
                // intent. With null arguments, RESULT_OK is returned without extras.
                arguments.putParcelable("extra_login_result_data", session.getLoginData());
                data.putExtras(arguments);
            }
            setResult(Activity.RESULT_OK, data);
            exit();
        }
    }

}
