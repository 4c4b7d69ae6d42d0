// Stand-in for Firebase Auth's AuthCredential, which is not served here: a provider's proof of a user, which the
// FirebaseAuth stand-in turns into a signed-in user.
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();

    /** The provider's id of the user, or null when the credential holds no token. */
    abstract String subject();

    /** The user's e-mail address as the provider states it, or null. */
    String email() {
        return null;
    }
}
