/*
 * Serializable record holding id and level strings plus permissions text that may be null.
 */
package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

@Serializable
data class BoAksesBaris(
    val id: String,
    val level: String,
    val permissions: String?
)
