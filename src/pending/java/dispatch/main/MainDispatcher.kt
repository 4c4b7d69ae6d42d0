/*
 * Abstract base, subclassable only within its module, that must expose an immediate
 * MainDispatcher.
 */
package dispatch.main

import ta.J0_2
import ta.W_2

abstract class MainDispatcher internal constructor() : J0_2(), W_2 {

    abstract val immediate: MainDispatcher
}
