package com.ElbeRel.VBRecorderScreenRecorder.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Created lazily on first call. It holds no state, so every caller gets the same instance.
 */
public class ImageUtility {

    private static ImageUtility imageUtility;

    private ImageUtility() {

    }

    public static ImageUtility getInstance() {
        if (imageUtility == null)
            imageUtility = new ImageUtility();

        return imageUtility;
    }

    /**
     * Has the media scanner take the file in. The scan runs in the background.
     */
    public void updateGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Removes the MediaStore row whose data column is the file's path.
     */
    public void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        contentResolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    /**
     * Decodes the image turned upright by its EXIF orientation and scaled, keeping its aspect
     * ratio, to the largest size that fits maxWidth x maxHeight. Large files are first decoded with
     * a power-of-two inSampleSize that still leaves at least that size.
     */
    public Bitmap checkExifAndManageRotation(String path, int maxWidth, int maxHeight) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Width and height as the image stands once turned upright.
        int width = options.outWidth;
        int height = options.outHeight;
        if (rotate == 90 || rotate == 270) {
            width = options.outHeight;
            height = options.outWidth;
        }

        int inSampleSize = 1;
        while (width / (inSampleSize * 2) >= maxWidth || height / (inSampleSize * 2) >= maxHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);

        int decodedWidth = decoded.getWidth();
        int decodedHeight = decoded.getHeight();
        if (rotate == 90 || rotate == 270) {
            decodedWidth = decoded.getHeight();
            decodedHeight = decoded.getWidth();
        }
        float scale = Math.min((float) maxWidth / decodedWidth, (float) maxHeight / decodedHeight);

        // The scale is applied before turning, so it is given on the decoded (unturned) sides.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded,
                Math.round(decoded.getWidth() * scale), Math.round(decoded.getHeight() * scale), true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        if (rotate == 0) {
            return scaled;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
        if (rotated != scaled) {
            scaled.recycle();
        }
        return rotated;
    }

    /**
     * Writes the bitmap to path as a JPEG at quality 100.
     */
    public void saveBitmapToPath(Bitmap bitmap, String path) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
