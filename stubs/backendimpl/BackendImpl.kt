// Stand-in for the purchase-verification server behind app.backend.Backend, which is not served
// here. It cannot check a purchase token with Google Play, so it registers nothing and answers
// that nothing is owned (unpaid); the loading flag is raised while a call is answered.
package backendimpl

import app.backend.Backend
import app.backend.items.ItemResult
import kotlinx.coroutines.flow.MutableStateFlow

class BackendImpl : Backend {
    private val loading = MutableStateFlow(false)

    override fun getClient(): MutableStateFlow<Boolean> = loading

    private fun answer(): ItemResult {
        loading.value = true
        try {
            return ItemResult(emptyList(), emptyList())
        } finally {
            loading.value = false
        }
    }

    override suspend fun query(query: String, table: String): ItemResult = answer()
    override suspend fun insert(query: String, table: String): ItemResult = answer()
    override suspend fun update(query: String, table: String): ItemResult = answer()
    override suspend fun close(): ItemResult = answer()
    override suspend fun delete(query: String, table: String): ItemResult = answer()
    override suspend fun fetch(query: String, table: String): ItemResult = answer()
}
