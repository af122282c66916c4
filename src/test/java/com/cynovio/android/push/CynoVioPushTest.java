/*
 * Drives the push SDK end to end against a PushServer that PushTestSupport starts before each
 * test, resetting SDK state before and after. Each test initializes the SDK, usually sets a user
 * id, and then calls register, query, unregister or the tag calls. These go through small wrappers
 * that block until the callback answers and return its result and value. Assertions check both the
 * callback values and what the server stored for the app key and token. Result codes seen here are
 * 0 for success, 100 when uninitialized, 102 for user id problems, 104 with the server down and
 * 105 for no registered token.
 */
package com.cynovio.android.push;

import static com.cynovio.android.push.PushTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.LogBundle;
import com.cynovio.android.logger.storage.LogStorageManager;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.standin.PushServer;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CynoVioPushTest {

    private static final String APP_KEY = "app-key-1";

    private final Context context = RuntimeEnvironment.getApplication();
    private PushServer server;

    /**
     * Each test starts with reset SDK state and a freshly started server; tearDown stops the
     * server and resets again.
     */
    @Before
    public void setUp() throws Exception {
        PushTestSupport.reset();
        server = PushTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        PushTestSupport.reset();
    }

    /**
     * Reads the token FirebaseMessaging currently hands out; getResult does not wait, so the task
     * must already be complete.
     */
    private static String fcmToken() {
        return FirebaseMessaging.getInstance().getToken().getResult();
    }

    /** Runs a call and waits for its callback; the two values the callback got. */
    private static Object[] call(Consumer<BiConsumer<Object, Object>> call) throws Exception {
        // out[0] receives the result object and out[1] the value, filled by the callback on
        // whatever thread delivers it.
        Object[] out = new Object[2];
        call.accept((result, value) -> {
            out[0] = result;
            out[1] = value;
        });
        // The wait checks out[0] alone, so a callback whose first value is null is never treated
        // as answered.
        await(() -> out[0] != null);
        return out;
    }

    private Object[] register(CynoVioPushAgreement agreement) throws Exception {
        // out::accept adapts the BiConsumer to the SDK's callback type, so one helper serves
        // register, query, unregister and the tag calls.
        return call(out -> CynoVioPush.registerToken(context, agreement, out::accept));
    }

    private Object[] query() throws Exception {
        return call(out -> CynoVioPush.queryTokenInfo(context, out::accept));
    }

    private Object[] unregister() throws Exception {
        return call(out -> CynoVioPush.unregisterToken(context, out::accept));
    }

    /**
     * Lets method references such as getUserTag and lambdas that pass a tag set both reach tags as
     * one type.
     */
    private interface TagCall {
        void run(com.cynovio.android.push.tag.UserTagCallback callback);
    }

    private Object[] tags(TagCall tagCall) throws Exception {
        return call(out -> tagCall.run(out::accept));
    }

    /**
     * Every callback here is expected to pass a PushResult first; its code is the number the tests
     * compare.
     */
    private static int code(Object[] out) {
        return ((PushResult) out[0]).getCode();
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void invalidConfigurationLeavesTheSdkUninitializedAndEveryCallAnswers100() throws Exception {
        // An empty app key is the invalid configuration; initialize must leave the SDK
        // uninitialized instead of throwing.
        PushTestSupport.initialize("");
        assertFalse(CynoVioPush.isInitialized());

        // Each of the five calls must still answer through its callback, with code 100, instead of
        // being dropped.
        assertEquals(100, code(register(null)));
        assertEquals(100, code(query()));
        assertEquals(100, code(unregister()));
        assertEquals(100, code(tags(CynoVioPush::getUserTag)));
        assertEquals(100, code(tags(cb -> CynoVioPush.addUserTag(set("a"), cb))));
    }

    @Test
    public void reinitializingReplacesTheDefaultInstanceThatOthersCannotReplace() {
        PushTestSupport.initialize(APP_KEY);
        // A second initialize with the same key must succeed and keep the SDK initialized.
        PushTestSupport.initialize(APP_KEY);
        assertTrue(CynoVioPush.isInitialized());
        try {
            // Creating another FCM instance afterwards must throw IllegalStateException, so only
            // initialize can replace the default instance.
            CynoVioPushInstance.newInstance("FCM", CynoVioPushConfiguration.newBuilder(context, APP_KEY)
                    .setCountry("KR").setLanguage("ko").build());
            fail("the default instance was replaced");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void admInstanceRegistersTheAdmRegistrationId() throws Exception {
        // Initializing with "ADM" selects the ADM push type and its registration id instead of the
        // FCM token.
        CynoVioPush.initialize("ADM", CynoVioPushConfiguration.newBuilder(context, APP_KEY).build());
        CynoVioSdk.setUserId(context, "user-1");

        Object[] out = register(null);

        assertEquals(0, code(out));
        TokenInfo info = (TokenInfo) out[1];
        assertEquals("ADM", info.getPushType());
        // The token is checked only by its prefix; the time zone must be the JVM default.
        assertTrue(info.getToken().startsWith("amzn1.adm-registration"));
        assertEquals(TimeZone.getDefault().getID(), info.getTimeZone());
    }

    @Test
    public void registersTheTokenWithUserAgreementAndDevice() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        CynoVioSdk.setUserId(context, "user-1");

        // Notifications and advertisements are agreed to; night advertisements are left unset and
        // must come back false.
        Object[] out = register(CynoVioPushAgreement.newBuilder(true).setAllowAdvertisements(true).build());

        assertEquals(0, code(out));
        TokenInfo info = (TokenInfo) out[1];
        assertEquals(fcmToken(), info.getToken());
        assertEquals("user-1", info.getUserId());
        assertEquals("KR", info.getCountry());
        assertTrue(info.getAgreement().allowAdvertisements());
        assertFalse(info.getAgreement().allowNightAdvertisements());
        assertNotNull(info.getActivatedDateTime());
        // The server record must carry a non-empty deviceId, which a later test uses as the
        // anonymous user id.
        assertFalse(server.token(APP_KEY, fcmToken()).getString("deviceId").isEmpty());
    }

    @Test
    public void aNewFcmTokenReplacesTheRegisteredOneWhichIsAudited() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        CynoVioSdk.setUserId(context, "user-1");
        register(null);
        String oldToken = fcmToken();

        // Deleting the FCM token and asking again yields a new token, which the SDK must register
        // by itself without a register call.
        FirebaseMessaging.getInstance().deleteToken();
        String newToken = FirebaseMessaging.getInstance().getToken().getResult();

        // The wait covers the asynchronous re-registration. Afterwards the old token must be gone
        // and the new one must keep the user id.
        await(() -> server.token(APP_KEY, newToken) != null);
        assertEquals("user-1", server.token(APP_KEY, newToken).getString("uid"));
        assertNull(server.token(APP_KEY, oldToken));
        // The audit bundle is read from log storage under the audit logger's tag, and its first
        // entry records the replaced token.
        LogBundle audit = LogStorageManager.getInstance().peek(context, PushAuditLogger.NAME_TAG);
        assertEquals("Refresh a token", audit.get(0).getMessage());
        assertEquals(oldToken, audit.get(0).get("oldToken"));
    }

    @Test
    public void withoutAnAgreementTheServersOneIsKeptElseTheDefault() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        CynoVioSdk.setUserId(context, "user-1");

        // A first registration without an agreement gets the defaults: notifications on,
        // advertisements off.
        CynoVioPushAgreement first = ((TokenInfo) register(null)[1]).getAgreement();
        assertTrue(first.allowNotifications());
        assertFalse(first.allowAdvertisements());

        // Once an agreement is stored, a later register(null) keeps the server's values
        // (notifications off, advertisements on) instead of the defaults.
        register(CynoVioPushAgreement.newBuilder(false).setAllowAdvertisements(true).build());
        CynoVioPushAgreement kept = ((TokenInfo) register(null)[1]).getAgreement();
        assertFalse(kept.allowNotifications());
        assertTrue(kept.allowAdvertisements());
    }

    @Test
    public void withoutAUserIdTheServersOneIsKeptElseTheDeviceId() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        // Without an SDK user id, the registered user id is the deviceId the server stored.
        TokenInfo anonymous = (TokenInfo) register(null)[1];
        assertEquals(server.token(APP_KEY, fcmToken()).getString("deviceId"), anonymous.getUserId());

        CynoVioSdk.setUserId(context, "user-1");
        register(null);
        // Clearing the SDK user id afterwards keeps the server's "user-1" instead of falling back
        // to the device id.
        CynoVioSdk.setUserId(context, null);
        assertEquals("user-1", ((TokenInfo) register(null)[1]).getUserId());
    }

    @Test
    public void queryAnswersTheRegisteredTokenElse105() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        // A query for a token that was never registered answers 105.
        assertEquals(105, code(query()));

        CynoVioSdk.setUserId(context, "user-1");
        register(null);
        Object[] out = query();
        assertEquals(0, code(out));
        assertEquals(fcmToken(), ((TokenInfo) out[1]).getToken());

        // A restarted server holds no registrations, so the same query answers 105; with the
        // server stopped, it answers 104.
        server.stop();
        server = PushTestSupport.startServer();
        assertEquals(105, code(query()));
        server.stop();
        assertEquals(104, code(query()));
        // Restarting leaves a running server for tearDown to stop.
        server = PushTestSupport.startServer();
    }

    @Test
    public void unregisterRemovesTheTokenOnceThenAnswersNoToken() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        CynoVioSdk.setUserId(context, "user-1");
        register(null);
        String token = fcmToken();

        Object[] out = unregister();
        assertEquals(0, code(out));
        // The value of a successful unregister is the removed token.
        assertEquals(token, out[1]);
        assertNull(server.token(APP_KEY, token));
        assertEquals(105, code(query()));

        // A second unregister still succeeds with code 0, but its value is null because no token
        // remains.
        out = unregister();
        assertEquals(0, code(out));
        assertNull(out[1]);
    }

    @Test
    public void userTagsAreSetAddedRemovedAndCleared() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        CynoVioSdk.setUserId(context, "user-1");
        register(null);

        // Each tag call answers with the full tag set after the change: set replaces, add unions,
        // remove subtracts, and removeAllTags empties.
        assertEquals(set("a", "b"), tags(cb -> CynoVioPush.setUserTag(set("a", "b"), cb))[1]);
        assertEquals(set("a", "b", "c"), tags(cb -> CynoVioPush.addUserTag(set("c"), cb))[1]);
        assertEquals(set("b", "c"), tags(cb -> CynoVioPush.removeUserTag(set("a"), cb))[1]);
        assertEquals(set("b", "c"), tags(CynoVioPush::getUserTag)[1]);
        assertEquals(set(), tags(CynoVioPush::removeAllTags)[1]);
        assertEquals(set(), tags(CynoVioPush::getUserTag)[1]);

        tags(cb -> CynoVioPush.setUserTag(set("d"), cb));
        // Setting an empty set succeeds and clears the tags, just as removeAllTags does.
        Object[] out = tags(cb -> CynoVioPush.setUserTag(Collections.emptySet(), cb));
        assertEquals(0, code(out));
        assertEquals(set(), tags(CynoVioPush::getUserTag)[1]);
    }

    @Test
    public void tagsNeedAUserIdTheServerKnows() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        // Without an SDK user id, tag calls answer 102 with "User ID is not set."
        Object[] out = tags(CynoVioPush::getUserTag);
        assertEquals(102, code(out));
        assertEquals("User ID is not set.", ((PushResult) out[0]).getMessage());

        CynoVioSdk.setUserId(context, "stranger");
        // A user id the server has no registration for also answers 102, with a different message.
        out = tags(cb -> CynoVioPush.addUserTag(set("a"), cb));
        assertEquals(102, code(out));
        assertEquals("UserId not found.", ((PushResult) out[0]).getMessage());
    }

    @Test
    public void aTenantRegistersItsOwnTokenAndUser() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        CynoVioSdk.setUserId(context, "user-1");
        // The tenant's own user id replaces the SDK user id in the registration.
        CynoVioPush.setTenant(new CynoVioPushTenant.Builder("t1").setUserId("tenant-user").build());

        TokenInfo info = (TokenInfo) register(null)[1];
        // The registered token is the FCM token with "#tenant=t1" appended, and query and
        // unregister answer with that same suffixed token.
        String tagged = fcmToken() + "#tenant=t1";
        assertEquals(tagged, info.getToken());
        assertEquals("tenant-user", info.getUserId());
        assertEquals(tagged, ((TokenInfo) query()[1]).getToken());

        assertEquals(tagged, unregister()[1]);
        assertNull(server.token(APP_KEY, tagged));
    }

    @Test
    public void aNewSdkUserIdReregistersARegisteredToken() throws Exception {
        PushTestSupport.initialize(APP_KEY);
        CynoVioSdk.setUserId(context, "user-1");
        register(null);

        // Changing the SDK user id alone must move the server's registration to "user-2"; no
        // register call follows.
        CynoVioSdk.setUserId(context, "user-2");

        await(() -> "user-2".equals(server.token(APP_KEY, fcmToken()).optString("uid")));
    }

    @Test
    public void tokenInfoDefaultsTheAdAgreementsByLanguage() throws Exception {
        // The JSON has no isAdAgreement field, so the advertisement agreements must come from the
        // language default.
        JSONObject json = new JSONObject().put("pushType", "FCM").put("token", "t").put("uid", "u")
                .put("country", "KR").put("timezoneId", "Asia/Seoul")
                .put("activatedDateTime", "2024-05-01T09:30:00.000+09:00").put("isNotificationAgreement", true);

        TokenInfo korean = new TokenInfo(json.put("language", "ko"));
        assertFalse(korean.getAgreement().allowAdvertisements());
        // The +09:00 offset is honored: the expected epoch milliseconds are those of the same
        // instant in UTC.
        assertEquals(1714523400000L, korean.getActivatedDateTime().getTime());

        // json.put changes the same object, so this TokenInfo reads the language "en" in place of
        // "ko".
        TokenInfo english = new TokenInfo(json.put("language", "en"));
        assertTrue(english.getAgreement().allowAdvertisements());
        assertTrue(english.getAgreement().allowNightAdvertisements());
        // The object still says "en", yet an explicit isAdAgreement of false overrides that
        // language's default.
        assertFalse(new TokenInfo(json.put("isAdAgreement", false)).getAgreement().allowAdvertisements());
    }
}
