/*
 * Stand-in for Facebook Account Kit: the signed-in account.
 */
package com.facebook.accountkit;

public final class Account {
    private final PhoneNumber phoneNumber;

    Account(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
