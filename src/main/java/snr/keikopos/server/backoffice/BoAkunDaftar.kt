/*
 * Handles a backoffice request that lists one store's chart of accounts a page at a time. It reads
 * the store email from the query, resolves that store's database through tenant, and answers 400
 * when the email is blank or 404 when no database is found. Otherwise it loads one page of
 * accounts, filtered by q when given, plus the total match count, and responds with a BoCoaDaftar.
 */
package snr.keikopos.server.backoffice

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlinx.serialization.Serializable
import snr.keikopos.server.RegistryService

/** Daftar COA (chart of account), per halaman, dengan filter opsional. */
internal suspend fun RoutingContext.boAkunDaftar(registryService: RegistryService) {
    // A missing parameter becomes an empty string and so is rejected below as blank.
    val email = call.request.queryParameters["email"]?.trim().orEmpty()
    if (email.isBlank()) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(BoAksiResponse(false, "Email toko wajib diisi"))
        return
    }
    val db = tenant(registryService, email)
    if (db == null) {
        call.response.status(HttpStatusCode.NotFound)
        call.respond(BoAksiResponse(false, "Database toko tidak ditemukan"))
        return
    }
    val q = call.request.queryParameters["q"]?.trim().orEmpty()
    val pageSize = batasHalaman(call.request.queryParameters["pageSize"])
    val page = nomorHalaman(call.request.queryParameters["page"])
    // The product is taken in Long, which avoids Int overflow for large page numbers; page 3 with
    // pageSize 20 skips 40 rows.
    val offset = (page - 1).toLong() * pageSize

    val dao = db.akunDao()
    val rows = if (q.isEmpty()) {
        dao.selectPaged(pageSize, offset)
    } else {
        dao.selectFilteredPaged(q, pageSize, offset)
    }
    // The total uses the same filter choice as the rows, so it counts every matching account
    // across all pages, not just this page.
    val total = if (q.isEmpty()) dao.selectCount() else dao.countFiltered(q)
    call.respond(
        BoCoaDaftar(
            aktual = rows.map {
                BoCoaBaris(
                    kodeAkun = it.kodeAkun,
                    headerId = it.headerId,
                    nama = it.nama,
                    normalPost = it.normalPost,
                    saldoAwal = it.saldoAwal,
                    isBalanceSheet = it.isBalanceSheet,
                    isIncomeStatement = it.isIncomeStatement
                )
            },
            count = total.toInt()
        )
    )
}

/**
 * aktual carries only the current page, while count is the total across pages.
 */
@Serializable
data class BoCoaDaftar(val aktual: List<BoCoaBaris>, val count: Int)
