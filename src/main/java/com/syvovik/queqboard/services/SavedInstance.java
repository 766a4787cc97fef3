package com.syvovik.queqboard.services;

import java.util.HashMap;

/**
 * Values kept in memory for the process, never stored.
 */
public class SavedInstance {
    public static HashMap<String, Object> map = new HashMap<>();
}
