/*
 * Declares a data backend whose query, insert, update, delete, fetch and close calls each take a
 * Continuation and return Object (the Kotlin shape of suspend functions), plus a StateFlow of a
 * Boolean client state. SHARED is one process-wide holder; its getBackend builds a BackendImpl on
 * the first call and returns that same instance afterwards.
 */
package app.backend;

import kotlin.coroutines.Continuation;

import backendimpl.BackendImpl;

import kotlinx.coroutines.flow.StateFlow;

public interface Backend {

	final BackendHolder SHARED = BackendHolder.SHARED;

	StateFlow<Boolean> getClient();

	Object query(String query, String table, Continuation continuation);
	Object insert(String query, String table, Continuation continuation);
	Object update(String query, String table, Continuation continuation);
	Object close(Continuation continuation);
	Object delete(String query, String table, Continuation continuation);
	Object fetch(String query, String table, Continuation continuation);

	public final class BackendHolder {
		/**
		 * Volatile so that the unlocked read in getBackend sees a fully built instance published
		 * by another thread.
		 */
		private static volatile Backend backend;
		final static BackendHolder SHARED;

		static {
			SHARED = new BackendHolder();
		}

		private BackendHolder() {

		}

		// Lazily creates the shared backend instance (double-checked locking).
		public final Backend getBackend() {
			Backend backend = this.backend;
			if (backend != null) return backend;
			synchronized (this) {
				// Read again under the lock because another thread may have stored an instance
				// between the first check and taking the lock.
				backend = this.backend;
				if (backend == null) {
					backend = new BackendImpl();
					this.backend = backend;
				}
				return backend;
			}
		}
	}

}
