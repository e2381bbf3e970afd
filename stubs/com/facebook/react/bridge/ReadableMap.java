package com.facebook.react.bridge;

import java.util.HashMap;

/** Stands in for React Native's ReadableMap: a plain map. */
public class ReadableMap extends HashMap<String, Object> {
    public String getString(String name) { return (String) get(name); }

    public void putString(String key, String value) { put(key, value); }

    public void putDouble(String key, double value) { put(key, value); }
}
