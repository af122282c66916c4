/*
 * Shows a start-chat button drawn from an inflated layout with a card, a background layout, an
 * icon and a label, styled by a `StartButtonState`. Each time the view is attached, `setTheme`
 * reads colors from `ColorSelector`, stores the text color, builds a left-to-right gradient, and
 * calls `applyTheme`. `setState` sets the icon and label for the new state and then calls
 * `applyTheme` again. Card clicks go through `onClick` to the listener stored by the overridden
 * `setOnClickListener`.
 */
package com.dordavel.channel.plugin.android.view.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.bind.Binder;
import com.dordavel.channel.plugin.android.databinding.ChPluginViewChatStartBinding;
import com.dordavel.channel.plugin.android.enumerate.StartButtonState;
import com.dordavel.channel.plugin.android.extension.ImageViews;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.Utils;
import com.dordavel.channel.plugin.android.viewbinding.JavaBaseView;

import io.channel.plugin.android.selector.ColorSelector;

@SuppressLint("ViewConstructor")
public class ChatStartButton extends JavaBaseView<ChPluginViewChatStartBinding>
        implements View.OnClickListener {

    /**
     * Null until the first `onAttachedToWindow`, so calling `setState(ENABLED)` before attaching
     * sets a null background.
     */
    private GradientDrawable gradientDrawable;
    /**
     * Used for the ENABLED icon tint and text until `setTheme` replaces it.
     */
    private int textColor = Color.WHITE;
    /**
     * Starts as ENABLED, but the icon and label are set only when `setState` is called.
     */
    private StartButtonState state = StartButtonState.ENABLED;

    private View.OnClickListener listener;
    private Binder channelBinder;

    @Override
    public ChPluginViewChatStartBinding initBinding() {
        // Inflated with attach set to true, so the layout becomes a child of this view.
        return ChPluginViewChatStartBinding.inflate(LayoutInflater.from(getContext()), this, true);
    }

    public ChatStartButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ChatStartButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatStartButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The click handler is set on the inner card, not on this view, so only card taps reach
        // `onClick`.
        binding.chCardChatStartButton.setOnClickListener(this);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        //넘치는 UI(카드 그림자 등)를 잘라내지 않도록 false로 설정
        setClipChildren(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //붙을 때마다 현재 채널 색상으로 테마를 다시 적용
        setTheme(ColorSelector.getSafeColor(), ColorSelector.getGradientColor(), ColorSelector.getTextColor());
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Only stores the listener and does not call the superclass, so this view itself never
        // gets a click handler.
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // `isEnabled` is the View's enabled flag and not `state`, so the DISABLED state alone does
        // not block clicks.
        if (this.listener != null && isEnabled()) {
            this.listener.onClick(v);
        }
    }

    private void setTheme(int startColor, int endColor, int textColor) {
        this.textColor = textColor;

        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        applyTheme();
    }

    public void setState(StartButtonState state) {
        this.state = state;

        // ENABLED and DIMMED share the same icon and label and differ only in the colors set by
        // `applyTheme`.
        switch (state) {
            case ENABLED:
            case DIMMED:
                binding.chImageChatStartButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.ch_icon_send_filled));
                binding.chTextChatStartButton.setText(ResUtils.getString(getContext(), "ch.chat.start_new_chat"));
                break;
            case DISABLED:
                binding.chImageChatStartButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.ch_icon_hand_wave));
                binding.chTextChatStartButton.setText(ResUtils.getString(getContext(), "ch.chat.disabled_chat"));
                break;
        }

        applyTheme();
    }

    private void applyTheme() {
        // Only ENABLED uses the channel gradient, the theme text color and a 6dp elevation. DIMMED
        // and DISABLED share a grey background and no elevation, and differ only in the darkest or
        // dark text shade.
        switch (state) {
            case ENABLED:
                binding.chLayoutChatStartButton.setBackground(gradientDrawable);
                ImageViews.setTint(binding.chImageChatStartButton, textColor);
                binding.chTextChatStartButton.setTextColor(textColor);
                binding.chCardChatStartButton.setCardElevation(Utils.dpToPx(6));
                break;
            case DIMMED:
                binding.chLayoutChatStartButton.setBackgroundColor(ResUtils.getColor(R.color.ch_bg_black_lighter));
                ImageViews.setTintId(binding.chImageChatStartButton, R.color.ch_txt_black_darkest);
                binding.chTextChatStartButton.setTextColor(ResUtils.getColor(R.color.ch_txt_black_darkest));
                binding.chCardChatStartButton.setCardElevation(0);
                break;
            case DISABLED:
                binding.chLayoutChatStartButton.setBackgroundColor(ResUtils.getColor(R.color.ch_bg_black_lighter));
                ImageViews.setTintId(binding.chImageChatStartButton, R.color.ch_txt_black_dark);
                binding.chTextChatStartButton.setTextColor(ResUtils.getColor(R.color.ch_txt_black_dark));
                binding.chCardChatStartButton.setCardElevation(0);
                break;
        }
    }
}
