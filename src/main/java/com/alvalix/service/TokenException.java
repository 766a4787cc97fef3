package com.alvalix.service;

/**
 * A result code telling that the user token is no longer valid.
 */
public class TokenException extends Exception {
}
