/*
 * Stand-in for Facebook Account Kit: what the phone-check screen returns (extra
 * "account_kit_log_in_result"): the access token, or cancelled. The stand-in check has no error
 * result, and it always answers with a token, never with an authorization code.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitLoginResult implements Parcelable {
    private final AccessToken accessToken;

    /** A null token is a cancelled check. */
    public AccountKitLoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccountKitError getError() {
        return null;
    }

    public boolean wasCancelled() {
        return accessToken == null;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken == null ? null : accessToken.getAccountId());
        dest.writeString(accessToken == null ? null : accessToken.getToken());
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String accountId = in.readString();
            String token = in.readString();
            return new AccountKitLoginResult(token == null ? null : new AccessToken(accountId, token));
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
