/*
 * Checks how ChatStartButton shows each StartButtonState using the colors of channel "ch1", and
 * that disabling the button blocks clicks. ENABLED uses the channel's colors with a gradient
 * background and raised card. DIMMED and DISABLED use fixed resource colors. The helpers read
 * views by id from the activity the button is set into.
 */
package com.dordavel.channel.plugin.android;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;

import com.dordavel.channel.plugin.android.enumerate.StartButtonState;
import com.dordavel.channel.plugin.android.view.button.ChatStartButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chatservice.ChatService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatStartButtonTest {

    private ChatService service;

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void showsEachStateInTheChannelColorsAndDropsClicksWhileDisabled() throws Exception {
        // Color red with gradient blue and text color black: ENABLED must show the gradient colors
        // [RED, BLUE] and black text.
        service = ChatPluginHarness.boot("channel", "{id:'ch1', color:'#FF0000', gradientColor:'#0000FF', textColor:'black'}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatStartButton button = new ChatStartButton(activity);
        activity.setContentView(button);

        button.setState(StartButtonState.ENABLED);
        assertArrayEquals(new int[]{Color.RED, Color.BLUE},
                ((GradientDrawable) activity.findViewById(R.id.ch_layout_chat_start_button).getBackground()).getColors());
        assertText(activity, "Start a new chat", Color.BLACK);
        assertEquals(R.drawable.ch_icon_send_filled, drawableOf(activity));
        assertTrue(card(activity).getCardElevation() > 0);

        // DIMMED uses a flat ColorDrawable from resources and drops the card elevation to 0.
        button.setState(StartButtonState.DIMMED);
        assertEquals(activity.getColor(R.color.ch_bg_black_lighter), ((ColorDrawable) activity
                .findViewById(R.id.ch_layout_chat_start_button).getBackground()).getColor());
        assertText(activity, "Start a new chat", activity.getColor(R.color.ch_txt_black_darkest));
        assertEquals(0, card(activity).getCardElevation(), 0);

        // DISABLED changes both the label text and the icon, to the hand-wave drawable.
        button.setState(StartButtonState.DISABLED);
        assertText(activity, "Chats are closed now", activity.getColor(R.color.ch_txt_black_dark));
        assertEquals(R.drawable.ch_icon_hand_wave, drawableOf(activity));

        boolean[] clicked = {false};
        button.setOnClickListener(v -> clicked[0] = true);
        // With the button disabled, a click on its inner card must not reach the listener; after
        // enabling it, the same click must.
        button.setEnabled(false);
        card(activity).performClick();
        assertFalse(clicked[0]);
        button.setEnabled(true);
        card(activity).performClick();
        assertTrue(clicked[0]);
    }

    private static androidx.cardview.widget.CardView card(Activity activity) {
        return activity.findViewById(R.id.ch_card_chat_start_button);
    }

    private static int drawableOf(Activity activity) {
        android.widget.ImageView image = activity.findViewById(R.id.ch_image_chat_start_button);
        // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void assertText(Activity activity, String text, int color) {
        android.widget.TextView label = activity.findViewById(R.id.ch_text_chat_start_button);
        assertEquals(text, label.getText().toString());
        // getCurrentTextColor gives the color in effect for the view's current state.
        assertEquals(color, label.getCurrentTextColor());
    }
}
