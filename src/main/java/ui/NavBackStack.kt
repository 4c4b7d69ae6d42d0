package ui

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

/** Navigates with the whole back stack cleared (written from its caller, AccountActivity's page switch). */
fun NavOptionsBuilder.clearBackStack(navController: NavController) {
    popUpTo(navController.graph.id) { inclusive = true }
}
