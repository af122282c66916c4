/*
 * Binds the `ch_ayp_empty_layout` layout, whose root must be a `FrameLayout`, and exposes only
 * that root. Both `inflate` overloads end in `bind`, which checks and casts the view.
 */
package com.dordavel.channel.plugin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dordavel.channel.plugin.android.R;

public final class ChAypEmptyLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ChAypEmptyLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChAypEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChAypEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with `parent` only for layout params and is attached by hand, so the
    // inflated root is returned rather than the parent. If `attachToParent` is true and `parent`
    // is null, `addView` throws.
    View root = inflater.inflate(R.layout.ch_ayp_empty_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChAypEmptyLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws `ClassCastException` if the root is not a `FrameLayout`.
    return new ChAypEmptyLayoutBinding((FrameLayout) rootView);
  }
}
