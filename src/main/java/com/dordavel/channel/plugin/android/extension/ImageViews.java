/*
 * Static helpers that tint an ImageView's image with one color for every state. The color is given
 * either as a color int, or as a color resource that ResUtils resolves into one.
 */
package com.dordavel.channel.plugin.android.extension;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.dordavel.channel.plugin.android.util.ResUtils;

public class ImageViews {

    public static void setTint(ImageView imageView, @ColorInt int color) {
        imageView.setImageTintList(ColorStateList.valueOf(color));
    }

    public static void setTintId(ImageView imageView, @ColorRes int colorRes) {
        setTint(imageView, ResUtils.getColor(colorRes));
    }
}
