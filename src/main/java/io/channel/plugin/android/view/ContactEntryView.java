/*
 * Horizontal LinearLayout holding two TextViews set from code: a label, then a value.
 */
package io.channel.plugin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One line of the user's contact: its label and its value.
 */
public class ContactEntryView extends LinearLayout {

    private final TextView key;
    private final TextView value;

    /**
     * Only the inflation constructor exists, so the view is always built with a Context and an
     * AttributeSet.
     */
    public ContactEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        key = new TextView(context);
        value = new TextView(context);
        // A width of 0 with weight 1 gives the label all the width the value's wrapped text
        // leaves, which pushes the value to the right edge.
        addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(value);
    }

    public void setKey(String text) {
        key.setText(text);
    }

    public void setValue(String text) {
        value.setText(text);
    }
}
