/*
 * Serializable DTOs for the sales-screen start-up payload. BoPenjualanInitResponse bundles company
 * data, settings, banks, locations, customer types, salesmen, a default customer and the next
 * transaction and order numbers. The other classes are its parts, plus an ok/pesan error body.
 */
package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

@Serializable
data class BoPenjualanInitResponse(
    val perusahaan: BoPenjualanPerusahaan?,
    val settings: BoPenjualanSettings,
    val banks: List<BoPenjualanBank>,
    val lokasiList: List<String>,
    val customerTypes: List<BoPenjualanCustomerType>,
    val salesmen: List<String>,
    val customerDefault: BoReturJualCustomerRef?,
    val nextNoTrx: String,
    val nextNoOrder: String
)

/**
 * Error body that respondGagal in BoHelper sends with status 400.
 */
@Serializable
data class BoPenjualanAksiResponse(val ok: Boolean, val pesan: String)

/**
 * The tests expect label to be kodeAkun and nama joined by " - ", for example "1101 - BCA".
 */
@Serializable
data class BoPenjualanBank(val kodeAkun: String, val nama: String, val label: String)

/**
 * isDefault is an Int, not a Boolean, and sortOrder sets the list order.
 */
@Serializable
data class BoPenjualanCustomerType(val id: String, val nama: String, val isDefault: Int, val sortOrder: Int)

@Serializable
data class BoPenjualanPerusahaan(
    val naPer: String,
    val alamat: String?,
    val tlp: String?,
    val npwp: String?,
    val pkp: Int,
    val ppnVal: Double,
    val tipeUsaha: String?
)

/**
 * Every field is non-null, so each setting needs a value even when the setting table lacks its
 * key.
 */
@Serializable
data class BoPenjualanSettings(
    val ppnTipe: String,
    val hppMetode: String,
    val pointKonversi: Double,
    val tampilanStokPencarian: String,
    val wajibSalesOrder: Boolean,
    val posAutoQty: Boolean,
    val posAutoSatuan: Boolean,
    val posAutoDisc: Boolean,
    val posManualPrice: Boolean,
    val posFlexiblePrice: Boolean,
    val posSellBelowLowest: Boolean,
    val posJualStokKosong: Boolean,
    val posMultiLokasi: Boolean,
    val posVoidSupervisorLimit: Double,
    val posPeringatanPiutang: Boolean,
    val strukFooter: String
)
