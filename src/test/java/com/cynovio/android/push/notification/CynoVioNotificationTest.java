/*
 * Tests how pushed data messages become notifications, listener calls and events sent to the local
 * push server. Each test resets the SDK, starts a server and initializes with "app-key-1". The
 * receive, click and action listeners all append to one list, heard, so assertions read the calls
 * by position. push delivers a RemoteMessage through FirebaseMessaging and idles the main looper,
 * and notifications reads what the shadow notification manager holds. eventSent scans the server's
 * events for a type with message id "m-1". Tests that need API 30 set SDK_INT by reflection and
 * restore it in a finally block.
 */
package com.cynovio.android.push.notification;

import static com.cynovio.android.push.PushTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.cynovio.android.push.CynoVioPush;
import com.cynovio.android.push.CynoVioPushMessageReceiver;
import com.cynovio.android.push.PushTestSupport;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.ReplyActionListener;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.CynoVioRemoteMessage;
import com.cynovio.standin.PushServer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CynoVioNotificationTest {

    /**
     * Buttons in display order: open app, reply with a hint, dismiss; the tests index notification
     * actions by this order, so the reply is index 1.
     */
    private static final String BUTTONS = "[{\"name\":\"Open\",\"type\":\"OPEN_APP\"},"
            + "{\"name\":\"Reply\",\"type\":\"REPLY\",\"hint\":\"Your answer\"},{\"name\":\"Later\",\"type\":\"DISMISS\"}]";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Collects, in call order, the foreground flag from the receive listener, then the message
     * from the click listener and the PushAction from the action listener.
     */
    private final List<Object> heard = new ArrayList<>();
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.reset();
        server = PushTestSupport.startServer();
        PushTestSupport.initialize("app-key-1");
        CynoVioPush.setOnReceiveMessageListener((message, foreground) -> heard.add(foreground));
        CynoVioNotification.setOnClickListener(heard::add);
        CynoVioNotification.setOnActionListener(heard::add);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        PushTestSupport.reset();
    }

    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Pairs alternate key and value; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    private void push(String... pairs) {
        // Fails the test if delivery is not accepted, then idles the main looper so work posted
        // during delivery is done before anything is checked.
        assertTrue(FirebaseMessaging.getInstance().deliver(context, new RemoteMessage("sender-1", data(pairs))));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private boolean eventSent(String type) {
        for (JSONObject event : server.events()) {
            // Only events for message "m-1" match, so pushes sent without a messageId never
            // satisfy it.
            if (type.equals(event.optString("eventType")) && "m-1".equals(event.optString("messageId"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backgroundMessageIsNotifiedAndItsTapAndButtonsReachTheListeners() throws Exception {
        push("messageId", "m-1", "title", "Sale", "body", "Today only", "buttons", BUTTONS);

        Notification notification = notifications().get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.actions.length);
        assertEquals("Reply", notification.actions[1].title);
        // The receive listener got false for foreground; no activity has been started in this
        // test.
        assertEquals(false, heard.get(0));
        await(() -> eventSent("RECEIVED"));

        // Creating an activity from the content intent's saved intent stands for the tap; the
        // click listener's message becomes heard[1].
        Robolectric.buildActivity(Activity.class, shadowOf(notification.contentIntent).getSavedIntent()).create();
        assertEquals("Sale", ((CynoVioPushMessage) heard.get(1)).getTitle());
        await(() -> eventSent("OPENED"));

        // Playing the first button reports an OPEN_APP action on the default channel, and the
        // notification is removed afterwards.
        Robolectric.buildActivity(Activity.class, shadowOf(notification.actions[0].actionIntent).getSavedIntent()).create();
        PushAction action = (PushAction) heard.get(2);
        assertEquals(PushAction.ActionType.OPEN_APP, action.getActionType());
        assertEquals(CynoVioNotification.DEFAULT_CHANNEL_ID, action.getNotificationChannel());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void replyButtonHandsTheTextToTheActionAndReplyListeners() {
        List<ReplyActionListener.ReplyActionResult> replies = new ArrayList<>();
        CynoVioNotification.setReplyActionListener((ctx, result) -> replies.add(result));
        push("messageId", "m-1", "title", "Question", "buttons", BUTTONS);

        Notification.Action reply = notifications().get(0).actions[1];
        // The reply action's saved intent is filled with "yes" as a RemoteInput result under the
        // input's own result key, then handed directly to NotificationActionReceiver.
        Intent intent = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle answer = new Bundle();
        answer.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "yes");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(reply.getRemoteInputs()[0].getResultKey()).build()}, intent, answer);
        new NotificationActionReceiver().onReceive(context, intent);
        // Idling lets the action and reply listeners run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // heard[0] is the receive flag, so the action is at index 1.
        PushAction action = (PushAction) heard.get(1);
        assertEquals(PushAction.ActionType.REPLY, action.getActionType());
        assertEquals("yes", action.getUserText().toString());
        assertEquals("yes", replies.get(0).getUserInput().toString());
        // The reply result's extras carry the message data, so "title" reads back "Question".
        assertEquals("Question", replies.get(0).getExtras().get("title"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void inTheForegroundOnlyTheForegroundOptionNotifies() {
        // setup drives the activity to resumed, so the app counts as in the foreground and the
        // first push shows nothing.
        Robolectric.buildActivity(Activity.class).setup();

        push("title", "Hello");
        assertTrue(notifications().isEmpty());
        assertEquals(true, heard.get(0));

        // With the foreground option enabled, the same push does post a notification.
        CynoVioNotification.setDefaultOptions(context, new CynoVioNotificationOptions.Builder().enableForeground(true).build());
        push("title", "Hello");
        assertEquals(1, notifications().size());
    }

    @Test
    public void anAppReceiverTakesTheMessageInsteadOfANotification() {
        ComponentName component = new ComponentName(context, AppReceiver.class);
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(component);
        // Adds an app receiver for the MESSAGE_EVENT action to the shadow package manager; with it
        // present the SDK broadcasts instead of notifying.
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(component, new IntentFilter("com.toast.android.push.MESSAGE_EVENT"));

        push("title", "Hello");

        assertTrue(notifications().isEmpty());
        // The broadcast names the registered component explicitly; the test then calls onReceive
        // itself on a new AppReceiver.
        Intent broadcast = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(component, broadcast.getComponent());
        AppReceiver receiver = new AppReceiver();
        receiver.onReceive(context, broadcast);
        assertEquals("Hello", receiver.received.getMessage().getTitle());
        assertEquals("sender-1", receiver.received.getSenderId());
        // Only the receive listener ran; no click or action was recorded.
        assertEquals(1, heard.size());
    }

    @Test
    public void onApi30EachContentIntentOfAnAppReceiverKeepsItsOwnMessage() {
        // The saved value is restored in the finally block, so an exception cannot leave other
        // tests running as API 30.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        List<PendingIntent> taps = new ArrayList<>();
        try {
            for (String title : new String[]{"First", "Second"}) {
                CynoVioRemoteMessage message = new CynoVioRemoteMessage("ch", new CynoVioPushMessage(data("title", title)), "sender-1");
                // Two content intents for two different messages; the first must still carry
                // "First", which shows the second did not replace the first's extras.
                taps.add(new AppReceiver().getContentIntent(context, message, new Intent(context, Activity.class).putExtra("title", title)));
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // On API 30 the returned PendingIntent wraps the app's own one, which is stored under
        // CONTENT_INTENT_KEY in its saved intent.
        PendingIntent first = shadowOf(taps.get(0)).getSavedIntent().getParcelableExtra(CynoVioNotificationService.CONTENT_INTENT_KEY);
        assertEquals("First", shadowOf(first).getSavedIntent().getStringExtra("title"));
    }

    /**
     * Keeps the last message passed to onMessageReceived so the test can read it after calling
     * onReceive.
     */
    public static class AppReceiver extends CynoVioPushMessageReceiver {
        CynoVioRemoteMessage received;

        @Override
        public void onMessageReceived(Context context, CynoVioRemoteMessage message) {
            received = message;
        }
    }

    @Test
    public void defaultOptionsAndChannelNameShapeTheNotification() {
        CynoVioNotificationOptions options = new CynoVioNotificationOptions.Builder()
                .setPriority(-1).setColor(0xFF336699).setVibratePattern(new long[]{0, 100}).enableBadge(false).build();
        CynoVioNotification.setDefaultOptions(context, options);
        CynoVioNotification.setDefaultChannelName(context, "Offers");
        // getDefaultOptions must return options equal to those just set.
        assertEquals(options, CynoVioNotification.getDefaultOptions(context));

        push("title", "Hello");

        Notification notification = notifications().get(0);
        assertEquals(0xFF336699, notification.color);
        assertEquals(Notification.BADGE_ICON_NONE, notification.getBadgeIconType());
        NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId());
        assertEquals("Offers", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertArrayEquals(new long[]{0, 100}, channel.getVibrationPattern());
        assertFalse(channel.canShowBadge());
    }

    @Test
    public void aUrlMessageOpensItsUrl() {
        // A clickAction URL makes the content intent an ACTION_VIEW whose data is that URL.
        push("messageId", "m-1", "title", "News", "clickAction", "https://news.example/1");

        Intent intent = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://news.example/1"), intent.getData());
    }

    @Test
    public void onApi30TheTapGoesThroughTheNotificationService() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Only delivery runs at API 30; the content intent built then targets a service rather
        // than an activity.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            push("messageId", "m-1", "title", "News", "clickAction", "https://news.example/1");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        PendingIntent contentIntent = notifications().get(0).contentIntent;
        assertTrue(shadowOf(contentIntent).isService());

        // Calling onHandleIntent with the saved intent stands for the tap: the click listener gets
        // the message as heard[1], and an activity is started for the URL.
        CynoVioNotificationService service = Robolectric.buildService(CynoVioNotificationService.class).create().get();
        service.onHandleIntent(shadowOf(contentIntent).getSavedIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("News", ((CynoVioPushMessage) heard.get(1)).getTitle());
        assertEquals(Uri.parse("https://news.example/1"), shadowOf(context).getNextStartedActivity().getData());
        await(() -> eventSent("OPENED"));
    }

    @Test
    public void optionsJsonKeepsUnsetValuesAndTellsAMissingPriority() throws Exception {
        CynoVioNotificationOptions options = new CynoVioNotificationOptions.Builder().setLights(0xFFFF0000, 100, 200)
                .setSound(Uri.parse("content://sound/1")).build();
        // Rebuilding from toJSONObject keeps unset values unset: color stays NOT_CONFIGURED and
        // the vibration pattern stays null.
        CynoVioNotificationOptions copy = new CynoVioNotificationOptions(options.toJSONObject());
        assertEquals(options, copy);
        assertEquals(CynoVioNotificationOptions.NOT_CONFIGURED, copy.getColor());
        assertNull(copy.getVibratePattern());

        // An empty JSON object gives priority NOT_CONFIGURED, the badge enabled and the foreground
        // option disabled.
        CynoVioNotificationOptions empty = new CynoVioNotificationOptions(new JSONObject());
        assertEquals(CynoVioNotificationOptions.NOT_CONFIGURED, empty.getPriority());
        assertTrue(empty.isBadgeEnabled());
        assertFalse(empty.isForegroundEnabled());
    }

    @Test
    public void pushActionMapsButtonTypesByNameAndRejectsUnknownOnes() {
        assertEquals(PushAction.ActionType.OPEN_URL, PushAction.ActionType.from(ButtonInfo.ButtonType.OPEN_URL));
        // Both the empty string and lower-case "open_app" must throw, so names match only exactly.
        for (String name : new String[]{"", "open_app"}) {
            try {
                PushAction.ActionType.from(name);
                fail(name);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // The UNKNOWN button type has no action type and must throw.
            PushAction.ActionType.from(ButtonInfo.ButtonType.UNKNOWN);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
