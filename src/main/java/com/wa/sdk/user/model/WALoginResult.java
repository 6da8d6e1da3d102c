/*
 * Carries the outcome of a login: the WAResult code and message plus user and platform
 * identifiers, tokens, binding flags and status numbers. It implements Parcelable so instances can
 * be passed between Android components. writeToParcel and the private Parcel constructor must
 * handle the fields in exactly the same order, and both store booleans as the ints 1 or 0.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

public final class WALoginResult extends WAResult implements Parcelable {
    /**
     * The Android framework uses this to rebuild instances from a Parcel through the private
     * constructor and to allocate arrays of them.
     */
    public static final Creator<WALoginResult> CREATOR = new Creator<WALoginResult>() {
        public WALoginResult createFromParcel(Parcel source) {
            return new WALoginResult(source);
        }

        public WALoginResult[] newArray(int size) {
            return new WALoginResult[size];
        }
    };
    private String userId;
    private String token;
    private String platformUserId;
    private String platformToken;
    private String platform;
    private boolean isBindMobile;
    private boolean isBindUser;
    private boolean isFirstLogin;
    /**
     * userStatus defaults to 1 and the two Rna values default to 0, unless they are set or read
     * from a parcel.
     */
    private int userStatus = 1;
    private int loginRna = 0;
    private int paymentRna = 0;
    private String userFlag;

    public WALoginResult() {

    }

    /**
     * Reads values in the order writeToParcel wrote them: code, message, the five strings,
     * isBindMobile, isFirstLogin, the three ints, userFlag, and isBindUser last. If one side
     * changes without the other, every later field is read from the wrong position.
     */
    private WALoginResult(Parcel in) {
        setCode(in.readInt());
        setMessage(in.readString());

        userId = in.readString();
        token = in.readString();
        platformUserId = in.readString();
        platformToken = in.readString();
        platform = in.readString();
        // Only the exact int 1 reads as true, and any other value gives false.
        isBindMobile = in.readInt() == 1;
        isFirstLogin = in.readInt() == 1;
        userStatus = in.readInt();
        loginRna = in.readInt();
        paymentRna = in.readInt();
        userFlag = in.readString();
        // isBindUser is read last, after userFlag, because that is where writeToParcel puts it.
        isBindUser = in.readInt() == 1;
    }

    /**
     * Sets only the identifiers, tokens and platform, and the flags and status numbers keep their
     * field defaults.
     */
    public WALoginResult(String userId, String token, String platformUserId, String platformToken, String platform) {
        this.userId = userId;
        this.token = token;
        this.platformUserId = platformUserId;
        this.platformToken = platformToken;
        this.platform = platform;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.isFirstLogin = firstLogin;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isBindMobile() {
        return isBindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        isBindMobile = bindMobile;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getLoginRna() {
        return loginRna;
    }

    public void setLoginRna(int loginRna) {
        this.loginRna = loginRna;
    }

    public int getPaymentRna() {
        return paymentRna;
    }

    public void setPaymentRna(int paymentRna) {
        this.paymentRna = paymentRna;
    }

    public String getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public boolean isBindUser() {
        return isBindUser;
    }

    public void setBindUser(boolean bindUser) {
        isBindUser = bindUser;
    }

    @Override
    public int describeContents() {
        // Reports no special contents, because only ints and strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass code and message go first, so the constructor can restore them with
        // setCode and setMessage before reading this class's fields.
        dest.writeInt(getCode());
        dest.writeString(getMessage());

        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(platformUserId);
        dest.writeString(platformToken);
        dest.writeString(platform);
        dest.writeInt(isBindMobile ? 1 : 0);
        dest.writeInt(isFirstLogin ? 1 : 0);
        dest.writeInt(userStatus);
        dest.writeInt(loginRna);
        dest.writeInt(paymentRna);
        dest.writeString(userFlag);
        dest.writeInt(isBindUser ? 1 : 0);
    }

    @Override
    public String toString() {
        // Lists every field, including both tokens, and then appends the superclass string.
        return "WALoginResult{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", platformToken='" + platformToken + '\'' +
                ", platform='" + platform + '\'' +
                ", isBindMobile=" + isBindMobile +
                ", isFirstLogin=" + isFirstLogin +
                ", userStatus=" + userStatus +
                ", loginRna=" + loginRna +
                ", paymentRna=" + paymentRna +
                ", userFlag=" + userFlag +
                ", bindUser=" + isBindUser +
                "} " + super.toString();
    }
}
