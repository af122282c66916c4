/*
 * Wraps content views in a frame that holds its own centered progress bar, and switches visibility
 * between the bar and the content by load state.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dordavel.channel.plugin.android.enumerate.LoadState;

/**
 * Shows a progress bar while loading, and its content once loaded.
 */
public class LoadWrapperLayout extends FrameLayout {

    private final ProgressBar progressBar;

    public LoadWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        // The bar is added in the constructor, before any child inflated from XML.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLoadState(LoadState loadState) {
        boolean loading = loadState == LoadState.LOADING;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // While loading, only the progress bar shows. In any other state the bar is gone and
            // every other child is visible.
            child.setVisibility(loading == (child == progressBar) ? VISIBLE : GONE);
        }
    }
}
