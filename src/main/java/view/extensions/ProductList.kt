package view.extensions

import com.android.billingclient.api.Purchase

/** A list of Google Play purchases. */
typealias ProductList = List<Purchase>
