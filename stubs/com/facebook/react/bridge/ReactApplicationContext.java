package com.facebook.react.bridge;

import android.app.Activity;
import android.content.*;
import android.os.Bundle;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.util.*;

/** Stands in for React Native's ReactApplicationContext. */
public class ReactApplicationContext extends ContextWrapper {
    private final RCTDeviceEventEmitter jsModule;
    private final List<ActivityEventListener> listeners = new ArrayList<>();

    public ReactApplicationContext(Activity currentActivity, RCTDeviceEventEmitter jsModule) {
        super(currentActivity);
        this.jsModule = jsModule;
    }

    public void addActivityEventListener(ActivityEventListener listener) { listeners.add(listener); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        listeners.forEach(listener -> listener.onActivityResult(activity, requestCode, resultCode, data));
    }

    public void startActivityForResult(Intent intent, int code, Bundle bundle) {
        ((Activity) getBaseContext()).startActivityForResult(intent, code, bundle);
    }

    /**
     * Returns the constructor's emitter cast to any asked type, unlike React Native, which looks
     * up a JavaScript module per interface.
     */
    public <T> T getJSModule(Class<T> type) { return type.cast(jsModule); }
}
