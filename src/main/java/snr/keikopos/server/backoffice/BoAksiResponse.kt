/*
 * Serializable reply holding a success flag and a message.
 */
package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

@Serializable
data class BoAksiResponse(val success: Boolean, val message: String)
