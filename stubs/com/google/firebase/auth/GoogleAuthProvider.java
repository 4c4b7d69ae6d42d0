// Stand-in for Firebase Auth's GoogleAuthProvider, which is not served here. The credential names the Google user
// by the "sub" claim of the Google ID token (or, when the token cannot be read as a JWT, by the token itself).
package com.google.firebase.auth;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }

            @Override
            String subject() {
                if (idToken == null) return accessToken;
                String[] parts = idToken.split("\\.");
                try {
                    String claims = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
                    return new JSONObject(claims).getString("sub");
                } catch (Exception e) {
                    return idToken;
                }
            }

            @Override
            String email() {
                if (idToken == null) return null;
                try {
                    String claims = new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
                    return new JSONObject(claims).optString("email", null);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }
}
