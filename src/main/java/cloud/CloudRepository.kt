package cloud

import app.backend.Backend
import app.backend.items.ItemResult
import kotlinx.coroutines.flow.StateFlow

/**
 * The purchase server as the app sees it: every call goes to [backend] and returns its answer of
 * in-app purchases and subscriptions (Backend, a Java interface, declares them as Object).
 */
class CloudRepository private constructor(private val backend: Backend) {

    /** True while the server is answering a call. */
    val loading: StateFlow<Boolean> get() = backend.client

    /** The purchases the server has recorded for the signed-in user. */
    suspend fun fetchStatus(): ItemResult = backend.close() as ItemResult

    suspend fun registerInApp(product: String, purchaseToken: String): ItemResult =
        backend.query(product, purchaseToken) as ItemResult

    suspend fun registerSubs(product: String, purchaseToken: String): ItemResult =
        backend.fetch(product, purchaseToken) as ItemResult

    suspend fun transferInApp(product: String, purchaseToken: String): ItemResult =
        backend.insert(product, purchaseToken) as ItemResult

    suspend fun transferSubs(product: String, purchaseToken: String): ItemResult =
        backend.update(product, purchaseToken) as ItemResult

    companion object {
        @Volatile
        private var instance: CloudRepository? = null

        fun getInstance(backend: Backend): CloudRepository =
            instance ?: synchronized(this) {
                instance ?: CloudRepository(backend).also { instance = it }
            }
    }
}
