package com.facebook.react.uimanager;

/** Stands in for React Native's ViewManager. */
public abstract class ViewManager {
}
