// Stand-in for Remote Config's FirebaseRemoteConfigValue, which is not served here: one config value as text.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    /** "true", "1", "yes", "y", "on" are true; "false", "0", "no", "n", "off", "" and a missing key are false. */
    public boolean asBoolean() {
        if (value == null) return false;
        switch (value.toLowerCase()) {
            case "true": case "1": case "yes": case "y": case "on":
                return true;
            case "false": case "0": case "no": case "n": case "off": case "":
                return false;
            default:
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
        }
    }
}
