// Stand-in for Remote Config's ConfigUpdate, which is not served here: the keys an update changed.
package com.google.firebase.remoteconfig;

import java.util.Set;

public abstract class ConfigUpdate {
    public abstract Set<String> getUpdatedKeys();
}
