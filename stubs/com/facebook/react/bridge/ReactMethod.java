package com.facebook.react.bridge;

/** Stands in for React Native's ReactMethod. */
public @interface ReactMethod {
}
