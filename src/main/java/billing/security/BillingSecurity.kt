/*
 * Checks that a purchase payload was signed by the holder of the private key matching a bundled
 * RSA public key. verifyPurchase is the only public entry point. It rejects empty inputs and turns
 * the Base64 key into a PublicKey through decodePublicKey. It then hands that key to
 * verifySignature, which Base64-decodes the signature and runs an SHA1withRSA check. Bad key
 * specs, undecodable signatures and signature errors are logged and reported as false, while a
 * missing algorithm is rethrown as RuntimeException.
 */
package billing.security

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Security-related methods for verifying purchase signatures.
 */
object BillingSecurity {

    private const val TAG = "IABUtil/Security"
    /**
     * verifyPurchase decodes this text into a key on every call, and an empty value makes every
     * verification return false.
     */
    private const val BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"

    /**
     * The declared IOException carries key-spec failures; verifyPurchase catches it and returns
     * false.
     */
    @Throws(IOException::class)
    private fun decodePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance("RSA")
            // X509EncodedKeySpec expects a DER SubjectPublicKeyInfo structure, and bytes that do
            // not parse as one raise InvalidKeySpecException, handled below.
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // "RSA" is guaranteed to be available.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg = "Invalid key specification: $e"
            Log.w(TAG, msg)
            // Rewrapped as IOException so the single catch in verifyPurchase covers it.
            throw IOException(msg)
        }
    }

    /**
     * Verifies that the data was signed with the given signature.
     * @param publicKey the public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     */
    private fun verifySignature(
        publicKey: PublicKey,
        signedData: String,
        signature: String?
    ): Boolean {
        val signatureBytes: ByteArray
        try {
            // verifyPurchase has already rejected a null or empty signature, so only malformed
            // Base64 reaches this catch.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Base64 decoding failed.")
            return false
        }

        try {
            val signatureAlgorithm = "SHA1withRSA"
            val sig = Signature.getInstance(signatureAlgorithm)
            sig.initVerify(publicKey)
            // Kotlin's toByteArray encodes as UTF-8, so signedData must be byte-for-byte the
            // string that was signed; reformatted JSON fails verification.
            sig.update(signedData.toByteArray())
            if (!sig.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed...")
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            Log.e(TAG, "Invalid key specification.")
        } catch (e: SignatureException) {
            Log.e(TAG, "Signature exception.")
        }
        // Reached only after an InvalidKeyException or SignatureException has been logged.
        return false
    }

    /**
     * Verifies that the signature matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param signedData signed data in JSON format
     * @param signature signature of the signed data
     */
    fun verifyPurchase(
        signedData: String,
        signature: String?
    ): Boolean {
        // TextUtils.isEmpty treats null and "" alike, which is what lets the nullable signature go
        // on to verifySignature.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) ||
            TextUtils.isEmpty(signature)
        ) {
            Log.w(TAG, "Purchase verification failed: missing data.")
            return false
        }

        // The key is decoded afresh on every call; nothing is cached between calls.
        try {
            return verifySignature(
                decodePublicKey(BASE_64_ENCODED_PUBLIC_KEY),
                signedData, signature
            )
        } catch (e: IOException) {
            Log.e(TAG, "Error generating PublicKey from encoded key: " + e.message)
            return false
        }
    }
}
