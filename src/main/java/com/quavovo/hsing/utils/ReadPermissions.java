/*
 * List that starts with the user_friends and public_profile read permissions.
 */
package com.quavovo.hsing.utils;

import java.util.ArrayList;

final class ReadPermissions extends ArrayList<String> {
    ReadPermissions(){
        add("user_friends");
        add("public_profile");
    }
}
