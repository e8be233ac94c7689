/*
 * Starts a Netty HTTP server whose three GET back-office routes share one RegistryService over the
 * data folder. main takes the folder from KEIKOPOS_DATA (default "data") and the port from PORT
 * (default 8080). module installs JSON content negotiation before routing, so handler responses
 * are sent as JSON.
 */
package snr.keikopos.server

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.io.File
import snr.keikopos.server.backoffice.boAkunDaftar
import snr.keikopos.server.backoffice.boBiayaDaftar
import snr.keikopos.server.backoffice.respondBoPenjualanInit

fun main() {
    val registryService = RegistryService(File(System.getenv("KEIKOPOS_DATA") ?: "data"))
    // A PORT value that is not an integer makes toInt throw, so startup fails instead of using
    // 8080.
    val port = System.getenv("PORT")?.toInt() ?: 8080
    embeddedServer(Netty, port) { module(registryService) }.start(wait = true)
}

/**
 * The registry is a parameter so the tests can serve a temporary data folder through these same
 * routes.
 */
fun Application.module(registryService: RegistryService) {
    install(ContentNegotiation) { json() }
    routing {
        get("/backoffice/akun") { boAkunDaftar(registryService) }
        get("/backoffice/biaya") { boBiayaDaftar(registryService) }
        get("/backoffice/penjualan/init") { respondBoPenjualanInit(registryService) }
    }
}
