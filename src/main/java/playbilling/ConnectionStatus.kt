package playbilling

/** State of the connection to Google Play Billing. */
enum class ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED }
