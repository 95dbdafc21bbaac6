/*
 * Stand-in for Facebook Account Kit: an error with its type.
 */
package com.facebook.accountkit;

public final class AccountKitError {
    public enum Type {
        /**
         * This stub has only this type, while Account Kit lists several more error types.
         */
        LOGIN_INVALIDATED("No account is signed in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return errorType + ": " + errorType.getMessage();
    }
}
