package com.alvalix.service;

/**
 * The server refused the user token.
 */
public class TokenException extends Exception {

    public TokenException(String message) {
        super(message);
    }
}
