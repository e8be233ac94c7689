/*
 * Serializable record pairing a user's id and name with an optional, nullable level.
 */
package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

@Serializable
data class BoUsersBaris(
    val id: String,
    val userId: String,
    val userName: String,
    val level: String?
)
