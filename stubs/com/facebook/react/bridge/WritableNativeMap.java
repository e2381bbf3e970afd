package com.facebook.react.bridge;

/** Stands in for React Native's WritableNativeMap. */
public class WritableNativeMap extends WritableMap {
}
