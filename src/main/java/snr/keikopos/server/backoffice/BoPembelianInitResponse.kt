/*
 * Serializable response types that bundle a next transaction number, location names, code/name
 * reference lists, settings and an optional draft; defaults let absent keys decode to empty
 * values.
 */
package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

/**
 * With no arguments this reports success, with empty lists and a null draft.
 */
@Serializable
data class BoPembelianInitResponse(
    val success: Boolean = true,
    val nextNoTrx: String = "",
    val lokasiList: List<String> = emptyList(),
    val suppliers: List<BoPembelianSupplierRef> = emptyList(),
    val expedisiList: List<BoPembelianExpedisiRef> = emptyList(),
    val settings: BoPembelianSettings = BoPembelianSettings(),
    val draft: BoPembelianTempDraft? = null
)

@Serializable
data class BoPembelianSupplierRef(val kode: String, val nama: String)

@Serializable
data class BoPembelianExpedisiRef(val kode: String, val nama: String)

/**
 * Both settings are free strings rather than enums, so any value decodes unchanged.
 */
@Serializable
data class BoPembelianSettings(val ppnTipe: String = "INCLUDED", val hppMetode: String = "RATA_RATA")

@Serializable
data class BoPembelianTempDraft(val noTrx: String)
