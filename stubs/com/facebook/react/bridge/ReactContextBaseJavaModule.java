package com.facebook.react.bridge;

/** Stands in for React Native's ReactContextBaseJavaModule. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
}
