/*
 * A frame layout base whose constructors all fill binding from the subclass's initBinding, so
 * subclasses can use binding from their own constructors onward.
 */
package com.dordavel.channel.plugin.android.viewbinding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

/**
 * A view that holds its own view binding, made by initBinding as it is built.
 */
public abstract class JavaBaseView<B extends ViewBinding> extends FrameLayout {

    protected B binding;

    public JavaBaseView(@NonNull Context context) {
        super(context);
        binding = initBinding();
    }

    public JavaBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        binding = initBinding();
    }

    public JavaBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = initBinding();
    }

    /**
     * This runs inside the super constructor, before the subclass's own field initializers, so it
     * must not rely on those fields.
     */
    public abstract B initBinding();
}
