// Stand-in for Remote Config's ConfigUpdateListenerRegistration, which is not served here.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {
    void remove();
}
