package com.facebook.react.bridge;

/** Stands in for React Native's NativeModule. */
public interface NativeModule {
    String getName();
}
