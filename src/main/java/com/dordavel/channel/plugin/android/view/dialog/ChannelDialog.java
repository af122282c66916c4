/*
 * Builds a titleless dialog in code as a vertical column of title, description and button row,
 * padded by 16 dp. Buttons are added by chained calls and share the row's width equally. Each
 * button runs its listener and then dismisses the dialog.
 */
package com.dordavel.channel.plugin.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with a row of buttons; each button closes it. It can't be cancelled otherwise.
 */
public class ChannelDialog extends Dialog {

    private final TextView title;
    private final TextView description;
    private final LinearLayout buttons;
    private final int padding;

    public ChannelDialog(Context context) {
        super(context);
        // This must come before setContentView, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // This is 16 dp in pixels, truncated to an int; at density 2.625 it is 42.
        padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        title.setTextSize(18);
        description = new TextView(context);
        // Half the padding above the description and the full padding below keep it apart from the
        // title and the buttons.
        description.setPadding(0, padding / 2, 0, padding);
        buttons = new LinearLayout(context);
        root.addView(title);
        root.addView(description);
        root.addView(buttons);
        setContentView(root);
    }

    public ChannelDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public ChannelDialog setDescription(String text) {
        description.setText(text);
        return this;
    }

    public ChannelDialog addButton(String text, int backgroundColor, int textColor, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding, 0, padding);
        button.setBackgroundColor(backgroundColor);
        button.setTextColor(textColor);
        // The listener runs before dismiss, and the dialog closes even if the listener does
        // nothing.
        button.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        // Width 0 with weight 1 splits the row evenly, so three buttons each get a third.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return this;
    }
}
