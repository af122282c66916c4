/*
 * Downloads an image from a URL as a Bitmap, re-encodes it as JPEG and saves it either to the
 * shared image collection through MediaStore or to the app's private files, and can read a private
 * file back as a Bitmap. The external path checks storage permission, creates a MediaStore entry,
 * opens a write descriptor and then hands the download to ImageDownByUrlToBitmap, whose callback
 * writes the bytes and then removes or publishes the entry, reporting by toast. The internal path
 * reports success or failure through the listener set with setICallbackListener, which is state
 * shared by every caller of the single instance.
 */
package com.lorlato.gogocar.custom_class;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lorlato.gogocar.R;
import com.lorlato.gogocar.custom_interface.IImgDownCallbackListener;
import com.lorlato.gogocar.utils.CommonLog;
import com.lorlato.gogocar.utils.ImageDownByUrlToBitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDownloadManager {

    static ImageDownloadManager instance;
    /**
     * Created on the first call and reused after that, so the listener field is shared by all
     * callers.
     */
    public static ImageDownloadManager getInstance() {
        if (instance == null) {
            instance = new ImageDownloadManager();
        }

        return instance;
    }

    /**
     * Encodes at JPEG quality 100 into memory; any exception, including a null bitmap, yields
     * null, which saveToInternalStorage treats as a failed save.
     */
    private byte[] bitmapToByteArray(Bitmap bitmap) {

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            return stream.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Without storage permission it only starts the permission request and returns, so nothing is
     * downloaded and the caller must call again once permission is granted.
     */
    public void saveToExternalStorage(Context context, String imgUrl, String filename) {
        //background task
        //저장공간 접근 권한 없으면 권한 체크
        if (!PermissionChecker.getInstance().hasExternalStoragePermission(context)) {
            PermissionChecker.getInstance().startPermissionRequestActivity(context);
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // IS_PENDING = 1 keeps the new entry hidden from other apps until the write
                // completes; the flag is set only on Q and above, where the column exists.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
            }
            ContentResolver resolver = context.getContentResolver();
            // The entry is created before any download, so it is the callback that decides whether
            // it stays.
            Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try {
                // A null item from insert makes this throw, which the inner catch reports.
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(item, "w", null);
                if (pfd != null) {
                    new ImageDownByUrlToBitmap(bitmap -> {
                        byte[] byteArray = bitmapToByteArray(bitmap);
                        boolean written = false;

                        // Naming pfd as a resource closes both the stream and the descriptor on
                        // every outcome, before the entry is deleted or published below.
                        try (pfd; FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
                            fos.write(byteArray);
                            written = true;
                            Toast.makeText(context, context.getString(R.string.string_download_complete),  Toast.LENGTH_SHORT).show();
                        } catch (FileNotFoundException e) {
                            Toast.makeText(context, context.getString(R.string.string_download_error), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (IOException e) {
                            Toast.makeText(context, context.getString(R.string.string_download_error), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (Exception e) {
                            Toast.makeText(context, context.getString(R.string.string_download_error), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        // A failed write removes its entry; a written one is published.
                        if (!written) {
                            resolver.delete(item, null, null);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Clearing first makes the update change only IS_PENDING instead of
                            // resending the display name and MIME type.
                            values.clear();
                            values.put(MediaStore.Images.Media.IS_PENDING, 0);
                            resolver.update(item, values, null, null);
                        }
                    }).execute(imgUrl);
                } else {
                    CommonLog.e("[ERROR] ParcelFileDescriptor is null");
                    Toast.makeText(context, context.getString(R.string.string_download_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.string_download_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.string_download_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Reached on every path past the permission check, before the callback runs, so it also
        // follows an error toast when setup fails.
        Toast.makeText(context,context.getString(R.string.string_downloading),  Toast.LENGTH_SHORT).show();
    }

    /**
     * Used only by saveToInternalStorage; while null, no result is reported.
     */
    IImgDownCallbackListener mICallbackListener = null;
    public void setICallbackListener(IImgDownCallbackListener listener) {
        mICallbackListener = listener;
    }

    public void saveToInternalStorage(Context context, String imgUrl, String filename) {
        //background task
        try {
            // Unlike the external path, no permission check is needed, as the file goes to the
            // app's own storage.
            new ImageDownByUrlToBitmap(bitmap -> {
                byte[] byteArray = bitmapToByteArray(bitmap);

                if (byteArray == null) {
                    // instanceof is false for null, so this also skips the report when no listener
                    // is set.
                    if (mICallbackListener instanceof IImgDownCallbackListener) {
                        mICallbackListener.onCallbackSaveToInternalStorage(false, context, imgUrl);
                    }

                    return;
                }

                try {
                    // MODE_PRIVATE writes into the app's files directory, replacing any file of
                    // the same name; that is the directory getInternalStorageBitmap reads from.
                    try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                        fos.write(byteArray);
                    }

                    if (mICallbackListener instanceof IImgDownCallbackListener) {
                        mICallbackListener.onCallbackSaveToInternalStorage(true, context, imgUrl);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                    if (mICallbackListener instanceof IImgDownCallbackListener) {
                        mICallbackListener.onCallbackSaveToInternalStorage(false, context, imgUrl);
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    if (mICallbackListener instanceof IImgDownCallbackListener) {
                        mICallbackListener.onCallbackSaveToInternalStorage(false, context, imgUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (mICallbackListener instanceof IImgDownCallbackListener) {
                        mICallbackListener.onCallbackSaveToInternalStorage(false, context, imgUrl);
                    }
                }
            }).execute(imgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded, as decodeFile does, and also
     * when an exception is thrown.
     */
    public Bitmap getInternalStorageBitmap(Context context, String filename) {
        try {
            return BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
