/*
 * A serializable reply carrying a success flag, the next transaction number, location and supplier
 * lists, and settings.
 */
package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a no-argument instance reports success with empty values.
 */
@Serializable
data class BoReturBeliInitResponse(
    val success: Boolean = true,
    val nextNoTrx: String = "",
    val lokasiList: List<String> = emptyList(),
    val suppliers: List<BoPembelianSupplierRef> = emptyList(),
    val settings: BoPembelianSettings = BoPembelianSettings()
)
