/* Stand-in for Realm App Services (io.realm.mongodb), a server that is not served here: users log in locally, and a
 * synced Realm is a local Realm file of the user that nothing uploads. */
package io.realm.mongodb;

public enum ErrorCode { UNKNOWN, INVALID_SESSION, INVALID_SCHEMA_CHANGE, CLIENT_RESET }
