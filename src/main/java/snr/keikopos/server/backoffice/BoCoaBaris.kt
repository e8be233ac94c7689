package snr.keikopos.server.backoffice

import kotlinx.serialization.Serializable

/** Baris COA. */
@Serializable
data class BoCoaBaris(
    val kodeAkun: String,
    val headerId: Int,
    val nama: String,
    val normalPost: String,
    val saldoAwal: Double,
    val isBalanceSheet: Int,
    val isIncomeStatement: Int
)
