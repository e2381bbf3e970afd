package com.facebook.react.bridge;

/** Stands in for React Native's Promise. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    default void reject(String code, Throwable throwable) { reject(code, throwable.getMessage()); }
}
