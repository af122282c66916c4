/*
 * Boots the plug-in against a chat service for channel "ch1" and makes the chat button visible
 * while one activity is current. It then checks that the activity set up next shows the button and
 * the first one shows none.
 */
package com.dordavel.channel.plugin.android;

import android.app.Activity;
import android.view.ViewGroup;

import com.dordavel.channel.plugin.android.view.button.ChatStartButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chatservice.ChatService;

import static org.junit.Assert.assertEquals;

/** The plug-in side: the chat button follows the current screen (the app's page start is in AppStartTest). */
@RunWith(RobolectricTestRunner.class)
public class ChannelButtonTest {

    /**
     * Started fresh for each test by setUp and stopped in tearDown, so no test sees another's
     * data.
     */
    private ChatService service;

    @Before
    public void setUp() throws Exception {
        service = ChatPluginHarness.boot("channel", "{id:'ch1'}");
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void shownButtonMovesToTheNextScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelIO.setChannelButtonVisible(true);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, buttons(first));
        assertEquals(1, buttons(second));
    }

    private static int buttons(Activity activity) {
        // Counts only direct children of the content frame; a ChatStartButton nested deeper would
        // not be counted.
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ChatStartButton) {
                count++;
            }
        }
        return count;
    }
}
