// Stand-in for Firebase Auth's GetTokenResult, which is not served here: holds the ID token string.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
