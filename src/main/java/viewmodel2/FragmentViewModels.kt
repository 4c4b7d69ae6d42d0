/*
 * Builds lazy, fragment-scoped view model delegates. fragmentViewModels wraps caller-supplied
 * store, extras and optional factory producers in a ViewModelLazy. Without a factory it falls back
 * to the fragment's default factory. getStoreOwner forces a lazily created store owner.
 */
package viewmodel2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Resolves the store owner held by a lazy delegate.
 */
internal fun getStoreOwner(owner: Lazy<ViewModelStoreOwner>): ViewModelStoreOwner {
    return storeOwner(owner)
}

internal fun <VM : ViewModel> Fragment.fragmentViewModels(
    viewModelClass: KClass<VM>,
    storeProducer: () -> ViewModelStore,
    extrasProducer: () -> CreationExtras,
    factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> {
    // The fallback lambda reads the fragment's default factory only when ViewModelLazy first
    // creates the view model, not when the delegate is declared.
    val factoryProducer = factoryProducer ?: { defaultViewModelProviderFactory }

    return ViewModelLazy(viewModelClass, storeProducer, factoryProducer, extrasProducer)
}

private fun storeOwner(owner: Lazy<ViewModelStoreOwner>): ViewModelStoreOwner {
    // Reading value runs the lazy initializer on first access; later calls return the same owner.
    return owner.value
}
