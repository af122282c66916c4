/*
 * Typed references to the chat start layout, whose root is a CardView. bind casts the root and
 * finds the image, inner layout and text children by id. inflate inflates the layout and attaches
 * it to a parent only when asked.
 */
package com.dordavel.channel.plugin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.dordavel.channel.plugin.android.R;

/**
 * View binding for ch_plugin_view_chat_start, whose root is the card.
 */
public final class ChPluginViewChatStartBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView chCardChatStartButton;

  @NonNull
  public final ImageView chImageChatStartButton;

  @NonNull
  public final LinearLayout chLayoutChatStartButton;

  @NonNull
  public final TextView chTextChatStartButton;

  private ChPluginViewChatStartBinding(@NonNull CardView rootView, @NonNull ImageView chImageChatStartButton,
      @NonNull LinearLayout chLayoutChatStartButton, @NonNull TextView chTextChatStartButton) {
    this.rootView = rootView;
    // The card is the root, so it reuses rootView rather than a lookup.
    this.chCardChatStartButton = rootView;
    this.chImageChatStartButton = chImageChatStartButton;
    this.chLayoutChatStartButton = chLayoutChatStartButton;
    this.chTextChatStartButton = chTextChatStartButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChPluginViewChatStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the parent only supplies layout params; adding
    // happens below on request.
    View root = inflater.inflate(R.layout.ch_plugin_view_chat_start, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChPluginViewChatStartBinding bind(@NonNull View rootView) {
    // Throws ClassCastException if the root is not a CardView; missing child ids give null fields.
    return new ChPluginViewChatStartBinding((CardView) rootView,
        rootView.findViewById(R.id.ch_image_chat_start_button),
        rootView.findViewById(R.id.ch_layout_chat_start_button),
        rootView.findViewById(R.id.ch_text_chat_start_button));
  }
}
