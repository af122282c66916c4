/*
 * Builds a plug-in screen's top bar in code: a title that fills the free width, with optional back
 * and exit text buttons on either side. Every builder method returns this for chaining, and the
 * order of calls matters. activateBackground colors only the children present when it runs.
 * newText gives buttons made later the title's current text color.
 */
package com.dordavel.channel.plugin.android.activity.base.navigation;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.util.ResUtils;

import io.channel.plugin.android.selector.ColorSelector;

/**
 * The bar at the top of a plug-in screen: back, title and buttons.
 */
public class GlobalNavigation {

    /**
     * EXIT is the only button addButton knows.
     */
    public enum Button {
        EXIT
    }

    private final Activity activity;
    private final LinearLayout view;
    private final TextView title;

    public GlobalNavigation(Activity activity) {
        this.activity = activity;
        view = new LinearLayout(activity);
        view.setGravity(Gravity.CENTER_VERTICAL);
        title = newText("");
        title.setTextSize(18);
        // Zero width with weight 1 makes the title take whatever width the buttons leave.
        view.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
    }

    public View getView() {
        return view;
    }

    public GlobalNavigation activateBackpress() {
        TextView back = newText("\u2039");
        back.setOnClickListener(v -> activity.onBackPressed());
        // Index 0 puts the back button before the title.
        view.addView(back, 0);
        return this;
    }

    /**
     * Paints the bar in the channel's colors.
     */
    public GlobalNavigation activateBackground() {
        view.setBackgroundColor(ColorSelector.getSafeColor());
        // Each child is cast to TextView; every child this class adds is one.
        for (int i = 0; i < view.getChildCount(); i++) {
            ((TextView) view.getChildAt(i)).setTextColor(ColorSelector.getTextColor());
        }
        return this;
    }

    public GlobalNavigation addButton(Button button) {
        if (button == Button.EXIT) {
            TextView exit = newText("\u00d7");
            exit.setOnClickListener(v -> activity.finish());
            // Appended at the end, after the title.
            view.addView(exit);
        }
        return this;
    }

    public GlobalNavigation setTitleKey(String key) {
        title.setText(ResUtils.getString(key));
        return this;
    }

    private TextView newText(String text) {
        TextView textView = new TextView(activity);
        // 16 dp converted to pixels; at density 2.0 this gives 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setTextSize(22);
        // title is still null while the constructor is creating the title itself, so the title
        // keeps its default color.
        if (title != null) {
            // Buttons added later take the title's color.
            textView.setTextColor(title.getCurrentTextColor());
        }
        return textView;
    }
}
