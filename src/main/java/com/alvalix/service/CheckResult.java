package com.alvalix.service;

/**
 * Reads the server's return code.
 */
public class CheckResult {

    private static final String SUCCESS = "0000";
    private static final String TOKEN_ERROR = "E0401";

    /**
     * True for the success code, false for any other answer; a refused user token throws.
     */
    public static boolean checkSusscess(String code) throws TokenException {
        if (TOKEN_ERROR.equals(code)) {
            throw new TokenException("Invalid user token");
        }
        return SUCCESS.equals(code);
    }
}
