/*
 * Runnable that performs ContactSync.uploadContacts when an executor runs it.
 */
package com.quavovo.hsing.utils;

final class ContactSyncTask implements Runnable {
    ContactSyncTask() {
    }

    public void run() {
        ContactSync.uploadContacts();
    }
}
