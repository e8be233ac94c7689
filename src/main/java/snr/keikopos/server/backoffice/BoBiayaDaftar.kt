/*
 * Handles a backoffice request that lists a store's expense entries without paging. It applies the
 * same email check and tenant lookup, with 400 and 404 answers, then loads every expense or only
 * those matching q. Each row is reduced to id, kode and nama before responding.
 */
package snr.keikopos.server.backoffice

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlinx.serialization.Serializable
import snr.keikopos.server.RegistryService

/** Daftar biaya, dengan filter opsional. */
internal suspend fun RoutingContext.boBiayaDaftar(registryService: RegistryService) {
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
    // An absent or whitespace-only q trims to empty and selects the unfiltered list.
    val q = call.request.queryParameters["q"]?.trim().orEmpty()
    val dao = db.biayaDao()
    val rows = if (q.isEmpty()) {
        dao.selectAllList()
    } else {
        dao.selectFiltered(q)
    }
    // Every matching row is sent at once, so count is simply the list size.
    call.respond(
        BoBiayaDaftar(
            aktual = rows.map { BoBiayaBaris(it.id, it.kode, it.nama) },
            count = rows.size
        )
    )
}

/**
 * Here count always equals the size of aktual.
 */
@Serializable
data class BoBiayaDaftar(val aktual: List<BoBiayaBaris>, val count: Int)
