package com.facebook.react.bridge;

/** Stands in for React Native's WritableMap. */
public class WritableMap extends ReadableMap {
}
