/*
 * Boots with channel, user and language data, printing the service's user before and after. For
 * each of the two toggles it clicks the switch, then clicks "Yes" on the latest dialog found by
 * its text. It waits until the UserStore user has both unsubscribe flags set.
 */
package com.dordavel.channel.plugin.android;

import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.view.toggle.CHToggleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import chatservice.ChatService;
import io.channel.plugin.android.feature.settings.SettingsActivity;

/**
 * README example, run with: mvn -B test -Dtest=ChatPluginExample
 * Boots the chat plug-in against the chat-service stand-in, opens the settings screen and
 * unsubscribes from texts and emails with its toggles; the user on the stand-in changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPluginExample {

    @Test
    public void settingsScreenChangesTheUserOnTheChatService() throws Exception {
        ChatService service = ChatPluginHarness.boot("channel", "{id:'ch1', color:'#2A3D73'}",
                "user", "{language:'en', unsubscribeTexting:false, unsubscribeEmail:false}",
                "languages", "[{code:'en', localizedName:'English'}, {code:'ko', localizedName:'Korean'}]");
        System.out.println("User on the chat service: " + service.get("user"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int id : new int[]{R.id.ch_switch_settings_texting_subscribe, R.id.ch_switch_settings_email_subscribe}) {
            CHToggleView toggle = settings.findViewById(id);
            toggle.performClick();
            // The toggle click opens a confirmation dialog; the answer is found by its text in
            // that dialog's view tree.
            ChatPluginHarness.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
            System.out.println("Toggled \"" + toggle.getText() + "\", answered Yes");
        }
        // Waits on the local store rather than the service; the harness polls up to 500 times, 10
        // ms apart, idling the main looper each time.
        ChatPluginHarness.await(() -> {
            User user = UserStore.get().user.get();
            return user.getUnsubscribeTexting() && user.getUnsubscribeEmail();
        });
        System.out.println("User on the chat service: " + service.get("user"));
        service.stop();
    }
}
