package com.facebook.react.modules.core;

/** Stands in for React Native's DeviceEventManagerModule. */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
