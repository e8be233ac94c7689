/*
 * Builds the startup payload for the back-office sales screen of one store, found by the caller's
 * email. It reads company data and settings, bank accounts, locations, active customer types,
 * salesmen and a default customer, then works out the next sale and sales-order numbers. A blank
 * email or an unknown store database ends the request early with a failure reply. Setting values
 * are read from a string map, with hard-coded defaults whenever a key is missing.
 */
package snr.keikopos.server.backoffice

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import snr.keikopos.server.RegistryService

internal suspend fun RoutingContext.respondBoPenjualanInit(registryService: RegistryService) {
    val email = emailDariCall()
    if (email.isBlank()) {
        respondGagal("email wajib diisi")
        return
    }
    // The ifBlank covers a present but empty parameter and the elvis covers a missing one, so both
    // fall back to terminal "K1".
    val terminalId = call.request.queryParameters["terminalId"]?.trim()
        ?.ifBlank { "K1" }
        ?: "K1"

    val db = tenant(registryService, email)
    // Any call without a database for this email gets a 404 with ok=false, before any data is
    // read.
    if (db == null) {
        call.response.status(HttpStatusCode.NotFound)
        call.respond(BoPenjualanAksiResponse(ok = false, pesan = "Database toko tidak ditemukan"))
        return
    }

    val perusahaan = db.perusahaanDao().getPerusahaan()
    val setting = settingMap(db)

    // Bank accounts: accounts under headers named "BANK" within the category-1 groups
    val bankGroupIds = db.akunGroupDao().selectByCategoryId(1).map { it.id }.toSet()
    // The name match ignores case, so headers named "Bank" or "bank" count too.
    val bankHeaderIds = db.akunHeaderDao().selectAllList()
        .filter { it.groupId in bankGroupIds && it.nama.contains("BANK", ignoreCase = true) }
        .map { it.id }.toSet()
    val banks = db.akunDao().selectAllList()
        .filter { it.headerId in bankHeaderIds }
        .map { BoPenjualanBank(it.kodeAkun, it.nama, "${it.kodeAkun} - ${it.nama}") }

    // When no location rows exist, the client still gets the single location "TK".
    val lokasi = db.lokasiDao().selectAllList().map { it.kode }.ifEmpty { listOf("TK") }
    val custTypes = db.customerTypeDao().selectAllActive().map {
        BoPenjualanCustomerType(it.id, it.nama, it.isDefault, it.sortOrder)
    }
    val salesmen = db.jualOrderHeadDao().selectSalesmanList()
    // Prefers the customer with code "000", then the first customer in the list, else null.
    val customerDefault = db.customerDao().selectByKode("000") ?: db.customerDao().selectAllList().firstOrNull()

    // Next numbers: prefix + yyMMdd + 4-digit running sequence
    val datePart = boHariIni().replace("-", "").takeLast(6)
    val trxPrefix = terminalId + datePart
    val lastTrx = db.jualDao().getMaxNoTrxWithPrefix(trxPrefix)
    // A last number ending in "0041" gives 42, which pads to "0042". With no match or a
    // non-numeric tail, the sequence starts at "0001".
    val nextSeq = (lastTrx?.takeLast(4)?.toIntOrNull() ?: 0) + 1
    val nextNoTrx = trxPrefix + nextSeq.toString().padStart(4, '0')

    // Order numbers take the fixed "SO" prefix instead of the terminal id, so all terminals share
    // one order sequence per day.
    val orderPrefix = "SO$datePart"
    val lastOrder = db.jualOrderHeadDao().getMaxNoTrxWithPrefix(orderPrefix)
    val nextOrderSeq = (lastOrder?.takeLast(4)?.toIntOrNull() ?: 0) + 1
    val nextNoOrder = orderPrefix + nextOrderSeq.toString().padStart(4, '0')

    call.respond(
        BoPenjualanInitResponse(
            perusahaan = perusahaan?.let {
                BoPenjualanPerusahaan(
                    naPer = it.naPer, alamat = it.alamat, tlp = it.tlp,
                    npwp = it.npwp, pkp = it.pkp, ppnVal = it.ppnVal,
                    tipeUsaha = it.tipeUsaha
                )
            },
            settings = BoPenjualanSettings(
                ppnTipe = nilaiSetting(setting, "ppn.tipe", "INCLUDED"),
                hppMetode = nilaiSetting(setting, "hpp.metode", "RATA_RATA"),
                pointKonversi = setting["point.konversi"]?.toDoubleOrNull() ?: 0.0,
                tampilanStokPencarian = nilaiSetting(setting, "tampilan.stokPencarian", "SEMUA"),
                wajibSalesOrder = setting["penjualan.wajibSalesOrder"] == "1" ||
                    setting["wajibSalesOrder"] == "true",
                posAutoQty = (setting["pos.autoQty"] ?: "1") != "0",
                posAutoSatuan = (setting["pos.autoSatuan"] ?: "1") != "0",
                posAutoDisc = (setting["pos.autoDisc"] ?: "1") != "0",
                posManualPrice = (setting["pos.manualPrice"] ?: "1") != "0",
                posFlexiblePrice = (setting["pos.flexiblePrice"] ?: "0") == "1",
                posSellBelowLowest = (setting["pos.sellBelowLowest"] ?: "1") != "0",
                posJualStokKosong = (setting["pos.jualStokKosong"] ?: "1") != "0",
                posMultiLokasi = (setting["pos.multiLokasi"] ?: "1") != "0",
                posVoidSupervisorLimit = setting["pos.voidSupervisorLimit"]?.toDoubleOrNull() ?: 0.0,
                posPeringatanPiutang = (setting["pos.peringatanPiutang"] ?: "1") != "0",
                strukFooter = nilaiSetting(setting, "struk.footer", "Terima kasih atas kunjungan Anda")
            ),
            banks = banks,
            lokasiList = lokasi,
            customerTypes = custTypes,
            salesmen = salesmen,
            customerDefault = pelangganRef(customerDefault),
            nextNoTrx = nextNoTrx,
            nextNoOrder = nextNoOrder
        )
    )
}

// Setting value, or the default when it is missing or blank
private fun nilaiSetting(setting: Map<String, String>, kode: String, default: String): String =
    setting[kode]?.takeIf { it.isNotBlank() } ?: default
