/*
 * Stand-in for Facebook Account Kit: the settings of the phone-check screen. The stand-in screen
 * uses the default country code (when it is a calling code) to fill its country field; it takes
 * any country, so the SMS whitelist and the title are not kept.
 */
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitConfiguration implements Parcelable {
    final String defaultCountryCode;

    private AccountKitConfiguration(String defaultCountryCode) {
        this.defaultCountryCode = defaultCountryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultCountryCode);
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            return new AccountKitConfiguration(in.readString());
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };

    public static class AccountKitConfigurationBuilder {
        private String defaultCountryCode;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
        }

        public AccountKitConfigurationBuilder setSMSWhitelist(String[] countryCodes) {
            return this;
        }

        public AccountKitConfigurationBuilder setDefaultCountryCode(String countryCode) {
            defaultCountryCode = countryCode;
            return this;
        }

        public AccountKitConfigurationBuilder setTitleType(AccountKitActivity.TitleType titleType) {
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(defaultCountryCode);
        }
    }
}
