package com.dordavel.channel.plugin.android.view.toggle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch that tells its listener whether a change came from the user or from the code.
 */
public class CHToggleView extends Switch {

    public interface OnCheckedValueChangedListener {
        void onCheckedValueChanged(CHToggleView view, boolean value, boolean fromUser);
    }

    private OnCheckedValueChangedListener listener;

    public CHToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedValueChangedListener(OnCheckedValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the value; notify false keeps the listener out of it.
     */
    public void setChecked(boolean checked, boolean notify) {
        // Goes through the one-argument setChecked, not toggle, so this path never reports
        // fromUser true.
        setChecked(checked);
        if (notify && listener != null) {
            listener.onCheckedValueChanged(this, checked, false);
        }
    }

    @Override
    public void toggle() {
        // A click reaches toggle through performClick, so reporting here marks it as from the
        // user; the value is read after the flip.
        super.toggle();
        if (listener != null) {
            listener.onCheckedValueChanged(this, isChecked(), true);
        }
    }
}
