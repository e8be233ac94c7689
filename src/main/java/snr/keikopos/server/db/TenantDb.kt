/*
 * Declares the JDBI SqlObject interfaces for one shop's SQLite database. TenantDb hands out one
 * DAO per table through @CreateSqlObject. Each DAO method binds its parameters by name into its
 * SQL and maps the rows to the return type. tenant in BoHelper creates it on demand with plugins
 * installed.
 */
package snr.keikopos.server.db

import org.jdbi.v3.sqlobject.CreateSqlObject
import org.jdbi.v3.sqlobject.config.KeyColumn
import org.jdbi.v3.sqlobject.config.ValueColumn
import org.jdbi.v3.sqlobject.statement.SqlQuery
import snr.keikopos.server.backoffice.BoBiayaBaris
import snr.keikopos.server.backoffice.BoCoaBaris
import snr.keikopos.server.backoffice.BoPenjualanCustomerType
import snr.keikopos.server.backoffice.BoPenjualanPerusahaan

/** A shop's own database (see src/main/resources/schema.sql). */
interface TenantDb {
    @CreateSqlObject fun akunDao(): AkunDao
    @CreateSqlObject fun akunGroupDao(): AkunGroupDao
    @CreateSqlObject fun akunHeaderDao(): AkunHeaderDao
    @CreateSqlObject fun biayaDao(): BiayaDao
    @CreateSqlObject fun customerDao(): CustomerDao
    @CreateSqlObject fun customerTypeDao(): CustomerTypeDao
    @CreateSqlObject fun jualDao(): JualDao
    @CreateSqlObject fun jualOrderHeadDao(): JualOrderHeadDao
    @CreateSqlObject fun lokasiDao(): LokasiDao
    @CreateSqlObject fun perusahaanDao(): PerusahaanDao
    @CreateSqlObject fun settingDao(): SettingDao
}

/**
 * A row matches when :q appears anywhere in kodeAkun or nama. SQLite LIKE ignores case for ASCII.
 * % and _ inside q act as wildcards. An empty q matches every row where either column is not null.
 */
private const val CARI_AKUN = "WHERE kodeAkun LIKE '%' || :q || '%' OR nama LIKE '%' || :q || '%'"

interface AkunDao {
    @SqlQuery("SELECT * FROM akun ORDER BY kodeAkun")
    fun selectAllList(): List<BoCoaBaris>

    /**
     * offset is the number of rows skipped: page p of size n skips (p - 1) * n, so page 2 of size
     * 3 skips 3.
     */
    @SqlQuery("SELECT * FROM akun ORDER BY kodeAkun LIMIT :limit OFFSET :offset")
    fun selectPaged(limit: Int, offset: Long): List<BoCoaBaris>

    /**
     * This must use the same filter as countFiltered, or a page and its reported total would
     * disagree.
     */
    @SqlQuery("SELECT * FROM akun $CARI_AKUN ORDER BY kodeAkun LIMIT :limit OFFSET :offset")
    fun selectFilteredPaged(q: String, limit: Int, offset: Long): List<BoCoaBaris>

    @SqlQuery("SELECT COUNT(*) FROM akun")
    fun selectCount(): Long

    @SqlQuery("SELECT COUNT(*) FROM akun $CARI_AKUN")
    fun countFiltered(q: String): Long
}

data class AkunGroup(val id: Int)

interface AkunGroupDao {
    /**
     * Returns only group ids. The callers link them to akun_header through groupId.
     */
    @SqlQuery("SELECT id FROM akun_group WHERE categoryId = :categoryId")
    fun selectByCategoryId(categoryId: Int): List<AkunGroup>
}

data class AkunHeader(val id: Int, val groupId: Int, val nama: String)

interface AkunHeaderDao {
    @SqlQuery("SELECT * FROM akun_header")
    fun selectAllList(): List<AkunHeader>
}

interface BiayaDao {
    @SqlQuery("SELECT * FROM biaya ORDER BY kode")
    fun selectAllList(): List<BoBiayaBaris>

    /**
     * Uses the same substring match as CARI_AKUN, but on kode and nama, and without paging.
     */
    @SqlQuery("SELECT * FROM biaya WHERE kode LIKE '%' || :q || '%' OR nama LIKE '%' || :q || '%' ORDER BY kode")
    fun selectFiltered(q: String): List<BoBiayaBaris>
}

data class Customer(val kode: String, val nama: String)

interface CustomerDao {
    /**
     * Null when no customer has this kode.
     */
    @SqlQuery("SELECT * FROM customer WHERE kode = :kode")
    fun selectByKode(kode: String): Customer?

    @SqlQuery("SELECT * FROM customer")
    fun selectAllList(): List<Customer>
}

interface CustomerTypeDao {
    /**
     * Inactive types are left out, and the rest are ordered by sortOrder. The test shows G (1)
     * before R (2), with X dropped.
     */
    @SqlQuery("SELECT * FROM customer_type WHERE isActive = 1 ORDER BY sortOrder")
    fun selectAllActive(): List<BoPenjualanCustomerType>
}

interface JualDao {
    /**
     * MAX compares the text, which is correct for the number order only when counters after the
     * prefix are zero-padded to the same width. It returns null when no noTrx starts with prefix.
     * For example, with prefix K2 plus the date, K1…0050 is ignored.
     */
    @SqlQuery("SELECT MAX(noTrx) FROM jual WHERE noTrx LIKE :prefix || '%'")
    fun getMaxNoTrxWithPrefix(prefix: String): String?
}

interface JualOrderHeadDao {
    /**
     * TRIM drops names made only of spaces, and DISTINCT turns repeated names into one entry.
     */
    @SqlQuery("SELECT DISTINCT salesman FROM jual_order_head WHERE TRIM(salesman) <> '' ORDER BY salesman")
    fun selectSalesmanList(): List<String>

    /**
     * Same prefix rule as JualDao, applied to sales-order numbers.
     */
    @SqlQuery("SELECT MAX(noTrx) FROM jual_order_head WHERE noTrx LIKE :prefix || '%'")
    fun getMaxNoTrxWithPrefix(prefix: String): String?
}

data class Lokasi(val kode: String)

interface LokasiDao {
    @SqlQuery("SELECT kode FROM lokasi ORDER BY kode")
    fun selectAllList(): List<Lokasi>
}

interface PerusahaanDao {
    /**
     * Null when the table is empty. Without ORDER BY, the row taken is whichever SQLite yields
     * first.
     */
    @SqlQuery("SELECT * FROM perusahaan LIMIT 1")
    fun getPerusahaan(): BoPenjualanPerusahaan?
}

interface SettingDao {
    /**
     * Builds a map of each setting row's kode to its nilai.
     */
    @SqlQuery("SELECT kode, nilai FROM setting")
    @KeyColumn("kode")
    @ValueColumn("nilai")
    fun selectMap(): Map<String, String>
}
