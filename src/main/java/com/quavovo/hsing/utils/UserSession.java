package com.quavovo.hsing.utils;

/**
 * Fields of the signed-in session that LogoutHelper resets.
 */
public class UserSession {
    public static String userName = "";
    public static String password = "";
    public static String mobile = "";
    public static String nickname = "";
    public static String headImage = "";
    public static String email = "";
    public static String token = "";
}
