package com.alvalix.service;

/**
 * Result codes of the queue server: "0000" is success.
 */
public class CheckResult {
    public static boolean checkSusscess(String code) throws TokenException {
        return "0000".equals(code);
    }
}
