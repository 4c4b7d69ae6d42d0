@file:JvmName("AuthHelper")

package app.auth

import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth

/**
 * Funzione d'estensione per ottenere più velocemente l'istanza di FirebaseAuth
 */
fun Firebase.getFirebaseAuth() : FirebaseAuth {
    // Ignores the receiver and always returns the default FirebaseAuth instance.
    return FirebaseAuth.getInstance()
}
