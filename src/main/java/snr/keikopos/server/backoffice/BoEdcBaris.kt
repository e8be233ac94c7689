package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

/** Baris EDC. */
@Serializable
data class BoEdcBaris(val id: String, val noAccount: String, val bank: String? = null)
