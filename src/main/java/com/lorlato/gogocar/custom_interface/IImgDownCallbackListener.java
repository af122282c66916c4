/*
 * Callback carrying a success flag, a context and an image URL after a save.
 */
package com.lorlato.gogocar.custom_interface;

import android.content.Context;

public interface IImgDownCallbackListener {
    void onCallbackSaveToInternalStorage(boolean isSuccess, Context context, String imgUrl);
}
