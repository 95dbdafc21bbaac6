/*
 * Membership tests for two fixed sets of integer type codes: eight values in the first group and
 * three in the second.
 */
package com.quavovo.hsing.utils;

public class TypeChecker {

    public static boolean isTypeGroupOne(int type){
        return type == 35 || type == 40 || type == 41 || type == 50 || type == 51
                || type == 52 || type == 53 || type == 54;
    }

    public static boolean isTypeGroupTwo(int type){
        return type == 101 || type == 102 || type == 103;
    }
}
