/*
 * Runs SettingsActivity in Robolectric against a ChatService that ChatPluginHarness.boot seeds,
 * and checks its language, version, follow-up contact, texting, translation and sound controls.
 * The tests open the activity, click its views, and where a click starts another activity, next()
 * launches that activity from the recorded intent. Changes made there are awaited in UserStore and
 * then read back from the service's copy of the user. This shows that each change reaches both the
 * plug-in's state and the server, and that the already-open settings screen updates to match. The
 * service is stopped after each test.
 */
package com.dordavel.channel.plugin.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.activity.language_selector.LanguageSelectorActivity;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.view.toggle.CHToggleView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import chatservice.ChatService;
import io.channel.plugin.android.feature.follow_up_contact_settings.FollowUpContactSettingsActivity;
import io.channel.plugin.android.feature.settings.SettingsActivity;

import static com.dordavel.channel.plugin.android.ChatPluginHarness.await;
import static com.dordavel.channel.plugin.android.ChatPluginHarness.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ChatService service;

    @Before
    public void setUp() throws Exception {
        // The user speaks Korean and lists only 'name' in qualifiedFields; the language label and
        // the visible edit button in the first test depend on this.
        service = ChatPluginHarness.boot(
                "channel", "{id:'ch1'}",
                "user", "{language:'ko', profile:{name:'Kim', mobileNumber:'+821012345678'}, qualifiedFields:['name']}",
                "languages", "[{code:'en', localizedName:'English'}, {code:'ko', localizedName:'Korean'}]",
                "profileSchemas", "[{key:'name', name:'Name'}, {key:'mobileNumber', name:'Mobile'}]");
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private JSONObject serviceUser() {
        // The user as the service holds it, which shows what the screen actually sent.
        return (JSONObject) service.get("user");
    }

    /** Starts the screen the activity asked for last, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void showsLanguageAndFollowUpContactAndChangesThem() throws Exception {
        SettingsActivity activity = open();
        TextView language = activity.findViewById(R.id.ch_text_settings_language);
        assertEquals("Korean", language.getText().toString());
        // The version label is read as laid out; nothing in the seeded data sets it.
        assertEquals("v10.0.4", ((TextView) activity.findViewById(R.id.ch_text_settings_version)).getText().toString());

        LinearLayout name = activity.findViewById(R.id.ch_contact_entry_settings_follow_up_name);
        LinearLayout mobile = activity.findViewById(R.id.ch_contact_entry_settings_follow_up_mobile_number);
        assertEquals("Name", ((TextView) name.getChildAt(0)).getText().toString());
        // Each contact entry is a row with the schema's display name at child 0 and the value at
        // child 1.
        assertEquals("Kim", ((TextView) name.getChildAt(1)).getText().toString());
        // The stored number "+821012345678" is expected with spaces and dashes added for display.
        assertEquals("+82 10-1234-5678", ((TextView) mobile.getChildAt(1)).getText().toString());
        // Neither the schemas nor the profile have an email, and its entry is expected to be
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ch_contact_entry_settings_follow_up_email).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ch_layout_settings_follow_up_contact_settings_header).getVisibility());
        View edit = activity.findViewById(R.id.ch_button_settings_edit_follow_up_contact);
        assertEquals(View.VISIBLE, edit.getVisibility());

        // The user's mobile number is not qualified: edit it; the screen follows the updated user.
        edit.performClick();
        FollowUpContactSettingsActivity followUp = next(activity, FollowUpContactSettingsActivity.class);
        View form = followUp.findViewById(android.R.id.content);
        ((EditText) ((LinearLayout) ((android.view.ViewGroup) form).getChildAt(0)).getChildAt(1)).setText("+821099998888");
        assertTrue(clickText(form, "Save"));
        // Saving does not finish at once, so the store is polled until it holds the new number.
        await(() -> "+821099998888".equals(UserStore.get().user.get().getProfile().get("mobileNumber")));
        // The name on the service stays as seeded after the mobile number is saved.
        assertEquals("Kim", serviceUser().getJSONObject("profile").getString("name"));
        // The row read before the edit screen opened now shows the new number, so the settings
        // screen follows the store without being reopened.
        assertEquals("+82 10-9999-8888", ((TextView) mobile.getChildAt(1)).getText().toString());

        // With both fields qualified, the edit button is hidden as soon as the store changes.
        UserStore.get().user.set(new User(new JSONObject("{qualifiedFields:['name', 'mobileNumber']}")));
        assertEquals(View.GONE, edit.getVisibility());

        activity.findViewById(R.id.ch_option_settings_language).performClick();
        LanguageSelectorActivity selector = next(activity, LanguageSelectorActivity.class);
        ListView list = (ListView) ((android.view.ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        // Item 0 is English, the first seeded language.
        shadowOf(list).performItemClick(0);
        await(() -> "en".equals(UserStore.get().user.get().getLanguage()));
        assertEquals("en", serviceUser().getString("language"));
        // The same label now shows the new language's localizedName.
        assertEquals("English", language.getText().toString());
    }

    @Test
    public void unsubscribingAsksFirstAndResubscribingIsAtOnce() throws Exception {
        SettingsActivity activity = open();
        CHToggleView texting = activity.findViewById(R.id.ch_switch_settings_texting_subscribe);
        // Unchecked here means unsubscribeTexting is not set; later in this test the toggle is
        // checked exactly when the user is unsubscribed.
        assertFalse(texting.isChecked());

        texting.performClick();
        // Answering "No" must leave the toggle and the service's user both unchanged.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No"));
        assertFalse(texting.isChecked());
        assertFalse(serviceUser().optBoolean("unsubscribeTexting"));

        texting.performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        await(() -> UserStore.get().user.get().getUnsubscribeTexting());
        assertTrue(serviceUser().getBoolean("unsubscribeTexting"));
        assertTrue(texting.isChecked());

        // Clears the recorded dialog so the null check below can prove that resubscribing opens no
        // dialog.
        ShadowDialog.reset();
        texting.performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        await(() -> !UserStore.get().user.get().getUnsubscribeTexting());
        assertFalse(serviceUser().getBoolean("unsubscribeTexting"));
        assertFalse(texting.isChecked());
    }

    @Test
    public void switchesLastAcrossARestart() {
        SettingsActivity activity = open();
        android.widget.Switch translation = activity.findViewById(R.id.ch_switch_settings_translation);
        android.widget.Switch sound = activity.findViewById(R.id.ch_switch_settings_sound_vibrate);
        // Both switches start on when nothing has been stored on the device.
        assertTrue(translation.isChecked() && sound.isChecked());
        translation.performClick();
        sound.performClick();
        assertFalse(SettingsStore.get().showTranslation.get());

        // A restart: the stores are new, and the plug-in's start reads the settings from the device.
        SettingsStore.get().showTranslation.set(true);
        // Setting both values back to true means only a read from device storage can turn them off
        // again after initialize.
        SettingsStore.get().raiseSoundVibrate.set(true);
        ChannelIO.initialize(RuntimeEnvironment.getApplication());
        activity = open();
        assertFalse(((android.widget.Switch) activity.findViewById(R.id.ch_switch_settings_translation)).isChecked());
        assertFalse(((android.widget.Switch) activity.findViewById(R.id.ch_switch_settings_sound_vibrate)).isChecked());
    }

    @Test
    public void closesWithoutAChannel() {
        ChannelStore.get().channelState.set(null);
        // With no channel state, the activity is expected to finish as soon as it opens.
        assertTrue(open().isFinishing());
    }
}
