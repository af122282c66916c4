/*
 * Starts the ad tracker the way an app would and checks the events that reach an EventCollector
 * server: install and launch events, retries after a failed send, purchase tracking, the install
 * referrer and the advertising id. FreshProcessRunner gives each test a new sandbox, because the
 * tracker starts only once per process. setUp grants the network permissions and points
 * AdCore.EVENTS_URL at the collector. The helpers drive the main looper until events arrive or the
 * on-disk journal marks entries as removed, and calling AdCore.start() again stands in for a later
 * launch of the app.
 */
package com.kakao.ad

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import com.android.vending.billing.InAppBillingService
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.kakao.ad.app.PrefStore
import com.kakao.ad.app.SdkInitializer
import com.kakao.ad.core.AdCore
import com.lorlato.gogocar.TestSettings
import example.tracking.EventCollector
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.time.Duration

/** The tracker as the app starts it: SdkInitializer.initialize on the application, activities for the foreground. */
@RunWith(FreshProcessRunner::class)
class AdTrackerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds the path from the current application's files directory.
     */
    private val journal get() = File(app.filesDir, "kakaoad_cache/event_journal")
    private lateinit var collector: EventCollector

    @Before
    fun setUp() {
        // normal permissions are granted at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        collector = EventCollector.start()
        TestSettings.set(AdCore.EVENTS_URL, collector.url())
    }

    @After
    fun tearDown() = collector.stop()

    /**
     * Runs queued main-thread work and sleeps until done() holds or the time runs out; a timeout
     * does not fail, so the assertions after it report the failure.
     */
    private fun idleUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun events(count: Int): List<JSONObject> {
        idleUntil { collector.events().size >= count }
        // Keeps running for another 300 ms so that any extra events arrive and break the
        // exact-count checks.
        idleUntil(300) { false }
        return collector.events().map { JSONObject(it) }
    }

    private fun codes(events: List<JSONObject>) = events.map { it.getString("event_code") }

    private fun removedFromCache(count: Int) {
        // Counts journal lines in the REMOVED state, that is, events that were sent and then
        // dropped from the cache.
        idleUntil { journal.readLines().count { it.endsWith(" REMOVED") } >= count }
        assertEquals(count, journal.readLines().count { it.endsWith(" REMOVED") })
    }

    @Test
    fun installAndLaunchOnFirstForegroundThenLaunchOnlyOnLaterStart() {
        SdkInitializer.initialize(app)
        SdkInitializer.initialize(app)   // a second call does nothing
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        // Both events come from the first activity reaching the foreground.
        val events = events(2)
        assertEquals(listOf("AppInstall", "AppLaunch"), codes(events))
        with(events[0]) {
            assertEquals("YOUR_APP_KEY", getString("track_id"))
            assertEquals(app.packageName, getJSONObject("site").getString("identifier"))
            assertTrue(getJSONObject("site").has("app_version"))
            assertEquals("AA", getJSONObject("sdk").getString("type"))
            assertEquals("0.3.9", getJSONObject("sdk").getString("version"))
            // no Play services here: no advertising id, tracking counts as limited
            assertEquals("Y", getJSONObject("device").getString("dnt"))
            assertFalse(has("ad_id"))
            assertEquals("3G", getJSONObject("device").getString("network"))
        }

        // background, then foreground again: same process, nothing more
        first.pause().stop()
        // Lets a second pass so that the tracker sees the app go to the background before the next
        // activity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(2, events(2).size)

        // a later start: sent events are out of the cache, the app is known as installed
        removedFromCache(2)
        // Entries already sent are gone from the cache, so this start adds only a launch event and
        // no second install event.
        AdCore.getInstance().start()
        assertEquals(listOf("AppInstall", "AppLaunch", "AppLaunch"), codes(events(3)))
    }

    @Test
    fun failedSendIsRetriedWhenWifiConnects() {
        // A collector that was started and stopped gives a URL where no server listens, so each
        // send fails.
        val down = EventCollector.start().also { it.stop() }
        TestSettings.set(AdCore.EVENTS_URL, down.url())
        SdkInitializer.initialize(app)
        Robolectric.buildActivity(Activity::class.java).setup()
        idleUntil { ShadowLog.getLogsForTag("KakaoAdCore").any { it.msg.startsWith("Failed to send a event") } }
        // Waits a while longer to show that no event got through.
        idleUntil(500) { false }
        assertEquals(0, collector.events().size)

        TestSettings.set(AdCore.EVENTS_URL, collector.url())
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Reports a connected Wi-Fi network; the broadcast below is what tells the tracker to try
        // again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        // The two cached events are sent in order, once each, after the retry.
        assertEquals(listOf("AppInstall", "AppLaunch"), codes(events(2)))
    }

    @Test
    fun purchaseOfKnownProductIsTrackedUnknownIsNot() {
        // The price is in micros: 1,200,000,000 / 1,000,000 gives the 1200.0 checked below.
        InAppBillingService.getInstance().addProduct("inapp", "gem_100", "100 gems", 1_200_000_000L, "KRW")
        SdkInitializer.initialize(app)
        Robolectric.buildActivity(Activity::class.java).setup()
        events(2)

        // A product the billing service does not know adds no event, so exactly one InAppPurchase
        // event follows.
        AdCore.getInstance().handlePurchaseData("{\"productId\":\"no_such_product\"}")
        AdCore.getInstance().handlePurchaseResult(Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\"}"))

        val events = events(3)
        assertEquals(listOf("AppInstall", "AppLaunch", "InAppPurchase"), codes(events))
        with(events[2].getJSONObject("params")) {
            assertEquals(1, getInt("total_quantity"))
            assertEquals(1200.0, getDouble("total_price"), 0.0)
            assertEquals("KRW", getString("currency"))
            val product = getJSONArray("products").getJSONObject(0)
            assertEquals("100 gems", product.getString("name"))
            assertEquals(1, product.getInt("quantity"))
            assertEquals(1200.0, product.getDouble("price"), 0.0)
        }
    }

    @Test
    fun installReferrerIsStoredAndSentAsRefUrl() {
        // a Play Store that knows how this app was installed
        val component = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        // An installed package, an intent that resolves to its service, and a bound binder whose
        // c() returns install_referrer make up the referrer service the tracker binds to.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = component.packageName
            longVersionCode = 80837300
        })
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = component.packageName; name = component.className } })
        shadowOf(app).setComponentNameAndServiceForBindService(component, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", "utm_source=test") }
        })

        SdkInitializer.initialize(app)
        Robolectric.buildActivity(Activity::class.java).setup()
        events(2)
        removedFromCache(2)
        // The test expects the referrer on the event of the later start, as page.ref_url.
        AdCore.getInstance().start()

        assertEquals("utm_source=test", events(3)[2].getJSONObject("page").getString("ref_url"))
    }

    @Test
    fun trackingAllowedSendsAdvertisingId() {
        SdkInitializer.initialize(app)
        // an advertising id looked up a moment ago, tracking not limited
        PrefStore.putLong("kakao_ad_tracker_cached_time", System.currentTimeMillis())
        PrefStore.putString("kakao_ad_tracker_adid", "38400000-8cf0-11bd-b23e-10b96e40000d")
        PrefStore.putBoolean("kakao_ad_tracker_limited", false)
        Robolectric.buildActivity(Activity::class.java).setup()

        events(2).forEach {
            assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", it.getString("ad_id"))
            assertEquals("N", it.getJSONObject("device").getString("dnt"))
        }
    }
}
