package com.alvalix.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers for HttpRequest, sent in the order they were added.
 */
public class HttpHeader {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void add(String name, String value) {
        headers.put(name, value);
    }

    Map<String, String> getHeaders() {
        return headers;
    }
}
