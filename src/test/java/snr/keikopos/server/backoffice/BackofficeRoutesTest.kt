/*
 * Integration tests that create a throwaway SQLite shop from schema.sql plus inserted rows and
 * serve it through the real module with Ktor's test engine. Each response is decoded from JSON and
 * compared with expected DTOs. The tests cover account paging and filtering, the expense list,
 * email checks and sales start-up defaults and derived values. They also check that DTOs decode
 * when fields are missing or null.
 */
package snr.keikopos.server.backoffice

import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.server.testing.ApplicationTestBuilder
import io.ktor.server.testing.testApplication
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.serialization.json.Json
import org.jdbi.v3.core.Jdbi
import snr.keikopos.server.RegistryService
import snr.keikopos.server.module

/**
 * The mixed-case email relies on RegistryService lowercasing it to find the lower-case file
 * created in withShop.
 */
private const val TOKO = "/backoffice/%s?email=Toko@Contoh.id"
/**
 * Two-digit year, month and day, as they appear inside the expected transaction and order numbers.
 */
private val hari = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"))

// A shop database made from schema.sql plus the given rows, served by the real module
private fun withShop(rows: String, block: suspend ApplicationTestBuilder.() -> Unit) {
    val dir = Files.createTempDirectory("keikopos").toFile()
    // The file name must be the lowercased email plus .db, or dbFile returns null and every route
    // answers 404.
    Jdbi.create("jdbc:sqlite:${File(dir, "toko@contoh.id.db")}").useHandle<Exception> {
        // schema.sql is read relative to the working directory, so the tests must run from the
        // project root.
        it.createScript(File("src/main/resources/schema.sql").readText() + rows).execute()
    }
    testApplication {
        application { module(RegistryService(dir)) }
        block()
    }
}

/**
 * Decodes the body without checking the status, so an error body fails only when it does not fit
 * T.
 */
private suspend inline fun <reified T> ApplicationTestBuilder.ambil(url: String): T =
    Json.decodeFromString(client.get(url).bodyAsText())

class BackofficeRoutesTest {
    @Test
    fun akunIsPagedAndFilteredWithTotalCount() = withShop(
        "INSERT INTO akun VALUES ('1101',1,'Kas','D',5,1,0),('1102',2,'Bank BCA','D',0,1,0)," +
            "('1103',2,'Bank Mandiri','D',0,1,0),('4101',3,'Penjualan','K',0,0,1);"
    ) {
        val akun = TOKO.format("akun")
        // pageSize=0 and page=-1 are not positive, so batasHalaman and nomorHalaman fall back to
        // 20 and 1 and all four accounts come back.
        val semua = ambil<BoCoaDaftar>("$akun&pageSize=0&page=-1")
        // The inserted 5 arrives as 5.0 because that field is a Double.
        assertEquals(BoCoaBaris("1101", 1, "Kas", "D", 5.0, 1, 0), semua.aktual.first())
        assertEquals(4 to 4, semua.aktual.size to semua.count)
        // Page 2 of size 3 skips three rows, leaving only 4101. count stays 4 because it is the
        // total, not the page size.
        assertEquals(BoCoaDaftar(semua.aktual.drop(3), 4), ambil("$akun&page=2&pageSize=3"))
        // The leading space (%20) must be ignored for both "Bank" accounts to match
        // case-insensitively. Page 2 of size 1 then holds 1103, and count is 2.
        val bank = ambil<BoCoaDaftar>("$akun&q=%20bank&pageSize=1&page=2")
        assertEquals(listOf("1103") to 2, bank.aktual.map { it.kodeAkun } to bank.count)
    }

    @Test
    fun biayaListsAllOrFiltered() = withShop("INSERT INTO biaya VALUES ('1','LST','Listrik'),('2','AIR',NULL);") {
        val biaya = TOKO.format("biaya")
        // Ordered by kode, so AIR comes before LST although it was inserted second. Its null nama
        // stays null.
        assertEquals(BoBiayaDaftar(listOf(BoBiayaBaris("2", "AIR", null), BoBiayaBaris("1", "LST", "Listrik")), 2), ambil(biaya))
        assertEquals(listOf("LST"), ambil<BoBiayaDaftar>("$biaya&q=lis").aktual.map { it.kode })
    }

    // Uses no rows, since email checks happen before any table is read.
    @Test
    fun blankEmailIs400AndUnknownShopIs404() = withShop("") {
        for (route in listOf("akun", "biaya", "penjualan/init")) {
            // %20 decodes to a space, which emailDariCall trims to an empty email.
            val blank = client.get("/backoffice/$route?email=%20")
            assertEquals(HttpStatusCode.BadRequest, blank.status, route)
            // The email is well formed, but no file exists for it.
            assertEquals(HttpStatusCode.NotFound, client.get("/backoffice/$route?email=lain@contoh.id").status, route)
        }
        // The akun route replies with BoAksiResponse, while penjualan/init uses
        // BoPenjualanAksiResponse, so the two error shapes and messages differ.
        assertEquals(BoAksiResponse(false, "Email toko wajib diisi"), ambil("/backoffice/akun"))
        assertEquals(BoPenjualanAksiResponse(false, "email wajib diisi"), ambil("/backoffice/penjualan/init"))
    }

    @Test
    fun penjualanInitOnEmptyShopGivesDefaults() = withShop("") {
        val init = ambil<BoPenjualanInitResponse>(TOKO.format("penjualan/init"))
        // The defaults expected when the setting table has no rows.
        val settings = BoPenjualanSettings(
            "INCLUDED", "RATA_RATA", 0.0, "SEMUA", false, true, true, true, true, false, true, true, true, 0.0, true,
            "Terima kasih atas kunjungan Anda"
        )
        assertEquals(settings, init.settings)
        // TK is the fallback location when the lokasi table is empty.
        assertEquals(listOf("TK"), init.lokasiList)
        assertNull(init.customerDefault)
        // Without terminalId the transaction prefix is K1, and the first number of the day ends in
        // 0001.
        assertEquals("K1${hari}0001" to "SO${hari}0001", init.nextNoTrx to init.nextNoOrder)
    }

    @Test
    fun penjualanInitReadsTheShop() = withShop(
        """
        INSERT INTO perusahaan VALUES ('Toko Keiko','Jl. Mawar 1','021','01.234',1,11.0,'RETAIL');
        INSERT INTO akun_group VALUES (1,1),(2,2);
        INSERT INTO akun_header VALUES (10,1,'Kas dan Bank'),(11,1,'Kas Kecil'),(20,2,'Bank Pinjaman');
        INSERT INTO akun VALUES ('1101',10,'BCA','D',0,1,0),('1102',11,'Kas','D',0,1,0),('2101',20,'Utang Bank','K',0,1,0);
        INSERT INTO lokasi VALUES ('GD'),('TK2');
        INSERT INTO customer VALUES ('001','Budi'),('000','Umum');
        INSERT INTO customer_type VALUES ('R','Reguler',1,2,1),('G','Grosir',0,1,1),('X','Lama',0,0,0);
        INSERT INTO jual VALUES ('K2${hari}0042'),('K1${hari}0050');
        INSERT INTO jual_order_head VALUES ('SO${hari}0007','Ani'),('SO0001010009','Ani'),('SO0001010010',' '),('x','Bayu');
        INSERT INTO setting VALUES ('ppn.tipe','EXCLUDED'),('hpp.metode',''),('pos.autoQty','0'),
            ('pos.flexiblePrice','1'),('wajibSalesOrder','true'),('point.konversi','1000');
        """
    ) {
        // terminalId=K2 switches the transaction prefix from K1 to K2.
        val init = ambil<BoPenjualanInitResponse>(TOKO.format("penjualan/init") + "&terminalId=K2")
        assertEquals("Toko Keiko", init.perusahaan?.naPer)
        // Only 1101 qualifies. 1102 sits under header 11 and 2101 under header 20 of group 2, and
        // both are expected to be excluded.
        assertEquals(listOf(BoPenjualanBank("1101", "BCA", "1101 - BCA")), init.banks)
        assertEquals(listOf("GD", "TK2"), init.lokasiList)
        // Ordered by sortOrder, with the inactive X left out.
        assertEquals(listOf("G", "R"), init.customerTypes.map { it.id })
        // Distinct and sorted. The space-only name is dropped, but the order "x" still adds Bayu.
        assertEquals(listOf("Ani", "Bayu"), init.salesmen)
        // Customer 000 is expected as the default, although it was inserted after 001.
        assertEquals(BoReturJualCustomerRef("000", "Umum"), init.customerDefault)
        // The highest K2 number today ends in 0042, so the next is 0043. Today's highest order
        // ends in 0007, giving 0008. Orders from other dates are ignored.
        assertEquals("K2${hari}0043" to "SO${hari}0008", init.nextNoTrx to init.nextNoOrder)
        // The copy starts from the actual settings, so only these six fields are really checked.
        // Empty hpp.metode falls back to RATA_RATA, "0" reads as false, "1" and "true" read as
        // true, and "1000" becomes 1000.0.
        val expected = init.settings.copy(
            ppnTipe = "EXCLUDED", hppMetode = "RATA_RATA", posAutoQty = false, posFlexiblePrice = true,
            wajibSalesOrder = true, pointKonversi = 1000.0
        )
        assertEquals(expected, init.settings)
    }

    @Test
    fun dtosDecodeMissingAndNullFields() {
        // "{}" can decode only if every field of these three DTOs has a default value.
        assertEquals(BoPembelianInitResponse(), Json.decodeFromString("{}"))
        assertEquals(BoReturBeliInitResponse(), Json.decodeFromString("{}"))
        assertEquals(BoReturJualInitResponse(), Json.decodeFromString("{}"))
        // An explicit JSON null decodes to null for these nullable fields.
        assertNull(Json.decodeFromString<BoAksesBaris>("""{"id":"1","level":"A","permissions":null}""").permissions)
        assertNull(Json.decodeFromString<BoUsersBaris>("""{"id":"1","userId":"u","userName":"U","level":null}""").level)
        assertNull(Json.decodeFromString<BoBiayaBaris>("""{"id":"1","kode":"K","nama":null}""").nama)
        // A field missing from the JSON also decodes to null.
        assertNull(Json.decodeFromString<BoEdcBaris>("""{"id":"1","noAccount":"9"}""").bank)
    }
}
