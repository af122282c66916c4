/*
 * Unit-tests the tracker's event journal and billing JSON parsers with plain JUnit and a temporary
 * folder. The journal tests add entries with explicit times, then check which entries are kept, in
 * what order they are handed out, and that a trim is saved to disk. The parser tests check that
 * fields are read from valid JSON and that bad JSON gives empty or zero defaults.
 */
package com.kakao.ad

import com.kakao.ad.billing.PurchaseData
import com.kakao.ad.billing.SkuDetails
import com.kakao.ad.tracker.EventJournal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class CacheAndBillingRulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun journalDropsExpiredThenOldestOverSizeAndKeepsThatOnDisk() {
        val dir = folder.root.path
        val now = System.currentTimeMillis()
        // The limits are a size of 10 and an age of 1000 ms.
        val journal = EventJournal(dir, maxCachingSize = 10, maxCachingTime = 1000)
        // 5000 ms old, so it is past the 1000 ms age limit.
        journal.addEntry(now - 5000, "old")
        journal.addEntry(now - 20, "aaaaaa")
        // Two entries of six characters each; the test expects the older of them, "aaaaaa", to be
        // dropped for the size limit.
        journal.addEntry(now - 10, "bbbbbb")

        journal.trimToLimits()

        // A second instance over the same directory shows that the trim was written to disk.
        val reopened = EventJournal(dir, maxCachingSize = 10, maxCachingTime = 1000)
        assertEquals("bbbbbb", reopened.openNextEntry()!!.data)
        assertNull(reopened.openNextEntry())
    }

    @Test
    fun journalHandsOutOldestFirstAndAClosedEntryAgain() {
        val journal = EventJournal(folder.root.path)
        val now = System.currentTimeMillis()
        journal.addEntry(now, "second")
        // Added second but with the earlier time; entries come out in time order, not in the order
        // they were added.
        journal.addEntry(now - 1, "first")

        val first = journal.openNextEntry()!!
        assertEquals("first", first.data)
        // Closing an entry without removing it makes it the next entry handed out.
        first.close()
        val again = journal.openNextEntry()!!
        assertEquals("first", again.data)
        again.remove()
        assertEquals("second", journal.openNextEntry()!!.data)
        assertNull(journal.openNextEntry())
    }

    @Test
    fun purchaseAndSkuJsonAreReadAndBadJsonGivesDefaults() {
        assertEquals("gem_100", PurchaseData("{\"orderId\":\"GPA.1\",\"productId\":\"gem_100\"}").getProductId())
        // JSON that does not parse gives an empty product id instead of an exception.
        assertEquals("", PurchaseData("not json").getProductId())

        val sku = SkuDetails("{\"title\":\"100 gems\",\"price_amount_micros\":1200000000,\"price_currency_code\":\"KRW\"}")
        assertEquals("100 gems", sku.getTitle())
        assertEquals(1_200_000_000L, sku.getPriceAmountMicros())
        assertEquals("KRW", sku.getPriceCurrencyCode())
        val bad = SkuDetails("{")
        assertEquals(0L, bad.getPriceAmountMicros())
        assertEquals("", bad.getPriceCurrencyCode())
    }
}
