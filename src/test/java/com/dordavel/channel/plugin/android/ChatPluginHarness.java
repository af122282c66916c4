package com.dordavel.channel.plugin.android;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.lorlato.gogocar.TestSettings;


import java.util.function.BooleanSupplier;

import chatservice.ChatService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points the plug-in, started with the app, at the chat-service stand-in and waits for its work. */
public final class ChatPluginHarness {

    private ChatPluginHarness() {
    }

    /** data: key, JSON, key, JSON, ... for the stand-in (see ChatService). */
    public static ChatService boot(String... data) throws Exception {
        // data must have an even length: keys sit at even indexes with their JSON right after, and
        // an odd count throws on the last key.
        ChatService service = ChatService.start();
        for (int i = 0; i < data.length; i += 2) {
            service.set(data[i], data[i + 1]);
        }
        // Cleared so the wait below sees state loaded from this service, not state left by an
        // earlier test.
        ChannelStore.get().channelState.set(null);
        // The app's start (AppManager.onCreate) started the plug-in; as in a run, the address is set after
        // Application.onCreate, before the posted fetch.
        TestSettings.set(ChannelIO.SERVICE_URL, service.url());
        await(() -> ChannelStore.get().channelState.get() != null);
        return service;
    }

    /** Runs the main looper until done holds (work on the service's worker thread posts back to it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds, before the assertion below fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // The sleep lets the worker thread post; idle then runs what it posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks the first view under root that shows text; false if there is none. */
    public static boolean clickText(View root, String text) {
        // Depth first in child order; contentEquals compares the text by content, so styled text
        // matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
