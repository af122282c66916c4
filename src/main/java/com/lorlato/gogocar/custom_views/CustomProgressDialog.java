/*
 * Builds a title-less, non-cancelable dialog whose only content is an ImageView. It shows a
 * bundled placeholder at once, then starts ImageDownByUrlToBitmap on the given URL and swaps in
 * the bitmap when the task posts back on the main thread.
 */
package com.lorlato.gogocar.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.lorlato.gogocar.R;
import com.lorlato.gogocar.utils.ImageDownByUrlToBitmap;

/**
 * 로딩 이미지(url)를 화면 가운데 보여주는 다이얼로그
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String imageUrl) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the image visible, with no dialog frame
        // behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.loading_placeholder);
        setContentView(imageView);

        new ImageDownByUrlToBitmap(bitmap -> {
            // A failed download delivers null, so the placeholder stays.
            if (bitmap != null) imageView.setImageBitmap(bitmap);
        }).execute(imageUrl);
    }
}
