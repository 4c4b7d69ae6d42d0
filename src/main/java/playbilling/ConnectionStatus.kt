package playbilling

/** State of the connection to Google Play Billing. */
enum class ConnectionStatus { NOT_CONNECTED, FAILED_TO_CONNECT, CONNECTED }
