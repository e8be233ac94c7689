package snr.keikopos.server.backoffice

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.time.LocalDate
import org.jdbi.v3.core.Jdbi
import org.jdbi.v3.sqlobject.kotlin.onDemand
import snr.keikopos.server.RegistryService
import snr.keikopos.server.db.Customer
import snr.keikopos.server.db.TenantDb

/** The shop's database, or null when no shop is registered under this email. */
internal fun tenant(registryService: RegistryService, email: String): TenantDb? =
    registryService.dbFile(email)?.let { Jdbi.create("jdbc:sqlite:$it").installPlugins().onDemand<TenantDb>() }

internal fun settingMap(db: TenantDb): Map<String, String> = db.settingDao().selectMap()

// Page size, 20 when missing or not positive
internal fun batasHalaman(raw: String?): Int = raw?.toIntOrNull()?.takeIf { it > 0 } ?: 20

// Page number from 1, 1 when missing or not positive
internal fun nomorHalaman(raw: String?): Int = raw?.toIntOrNull()?.takeIf { it > 0 } ?: 1

/**
 * A missing parameter gives an empty string, so a missing email and a blank one are treated the
 * same.
 */
internal fun RoutingContext.emailDariCall(): String = call.request.queryParameters["email"]?.trim().orEmpty()

/**
 * The status is set before the body is sent. The body uses the ok/pesan shape, not BoAksiResponse.
 */
internal suspend fun RoutingContext.respondGagal(pesan: String) {
    call.response.status(HttpStatusCode.BadRequest)
    call.respond(BoPenjualanAksiResponse(ok = false, pesan = pesan))
}

// Today as yyyy-MM-dd
internal fun boHariIni(): String = LocalDate.now().toString()

/**
 * A missing customer yields null, so no default customer is sent.
 */
internal fun pelangganRef(customer: Customer?): BoReturJualCustomerRef? =
    customer?.let { BoReturJualCustomerRef(it.kode, it.nama) }
