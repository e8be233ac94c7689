/*
 * Serializable reply carrying the next transaction number, location names, customer references and
 * settings.
 */
package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode as success with empty values.
 */
@Serializable
data class BoReturJualInitResponse(
    val success: Boolean = true,
    val nextNoTrx: String = "",
    val lokasiList: List<String> = emptyList(),
    val customers: List<BoReturJualCustomerRef> = emptyList(),
    val settings: BoPembelianSettings = BoPembelianSettings(),
)

/**
 * Neither field has a default, so each customer entry needs kode and nama to decode.
 */
@Serializable
data class BoReturJualCustomerRef(val kode: String, val nama: String)
