package snr.keikopos.server

import java.io.File

/** Registry of shops: each shop's database is the SQLite file `<email>.db` in the data folder. */
class RegistryService(private val dataDir: File) {
    /** The shop's database file, or null when no shop is registered under this email. */
    fun dbFile(email: String): File? = File(dataDir, "${email.lowercase()}.db").takeIf { it.isFile }
}
