/*
 * Serializable record holding id and kode strings plus a nama that may be null.
 */
package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

@Serializable
data class BoBiayaBaris(
    val id: String,
    val kode: String,
    val nama: String?
)
