/*
 * Decodes, scales and re-encodes Android bitmaps, and holds one set of Universal Image Loader
 * display options built in the static block. File decoding opens a stream and passes it to
 * decodeFileStream. decodeSampledStream measures the image bounds first, derives a sample size
 * with calculateInSampleSize, then decodes through decodeStreamWithRetry. That method, like
 * decodeFileWithRetry, retries with coarser sampling after an OutOfMemoryError. I/O failures in
 * the decoders are printed and end in a null return.
 */
package com.quavovo.hsing.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quavovo.hsing.HSingApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Set by the static block, but public and non-final, so any caller can replace it for every
     * other user.
     */
    public static DisplayImageOptions displayOptions;

    public static Bitmap loadRawBitmap(int id) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha, which halves memory against ARGB_8888
        // for opaque images.
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inPurgeable = true;
        o.inInputShareable = true;

        // The stream comes from the application instance's Resources; the result is null if the
        // data cannot be decoded.
        return BitmapFactory.decodeStream(HSingApplication.getInstance().getResources().openRawResource(id), null, o);
    }

    /**
     * Returns null when the file cannot be opened; otherwise decodeFileStream decodes the file and
     * closes the stream.
     */
    public static Bitmap loadFileBitmap(File file) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return decodeFileStream(fis);
    }

    /**
     * Decodes through the stream's file descriptor and closes the stream once past the null check.
     * Returns null for null input or when the descriptor cannot be read.
     */
    public static Bitmap decodeFileStream(FileInputStream fis) {
        Bitmap ret = null;
        if (fis != null) {
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inDither = false;
            o.inPurgeable = true;
            // A 16 KB scratch buffer for the decoder.
            o.inTempStorage = new byte[1024 * 16];
            o.inInputShareable = true;
            try {
                ret = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, o);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    public static Bitmap scaleBitmap(Bitmap originBitmap, int newWidth, int newHeight) {
        int width = originBitmap.getWidth();
        int height = originBitmap.getHeight();

        // The x and y factors are independent, so aspect ratio is not kept: 200x100 scaled to
        // 100x100 gives sx 0.5 and sy 1.0.
        float sx = ((float) newWidth / width);
        float sy = ((float) newHeight / height);

        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);

        // The final true turns on filtering so the scaled pixels are smoothed.
        return Bitmap.createBitmap(originBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Expects options already filled by a bounds-only decode. An image no larger than the request
     * gets 1. Otherwise it takes the smaller rounded ratio, then doubles it until the sampled
     * pixel count fits within the cap.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }

            // keep the decoded pixel count within twice the requested area
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Example, 4000x1000 decoded for 400x400: the ratios are 3 and 10, so it starts at 3.
            // 4,000,000 / 9 = 444,444 exceeds the cap of 320,000, so it doubles to 6, and
            // 4,000,000 / 36 = 111,111 fits.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Bounds are read from in and pixels from out, so the caller supplies two streams over the
     * same image. Neither is closed here.
     */
    public static Bitmap decodeSampledStream(InputStream in, InputStream out, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // res and resId are only used when out is null.
        return decodeStreamWithRetry(null, 0, out, options);
    }

    /**
     * Reads the whole stream into memory once so each retry decodes the same bytes. A null stream
     * is replaced by raw resource resId from res.
     */
    public static Bitmap decodeStreamWithRetry(Resources res, int resId, InputStream is, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        int retryCount = 1;

        if (options == null) {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
        }
        if (is == null) {
            is = res.openRawResource(resId);
        }
        byte[] data;
        try {
            data = readAllBytes(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        while (true) {
            try {
                // The sample size is multiplied by the growing retry count, so from 1 the attempts
                // use 1, 2, 8, 64, 1024 and 32768. After that the count passes 32 and null is
                // returned.
                options.inSampleSize *= retryCount;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError e) {
                // Only OutOfMemoryError widens the sampling and counts toward the limit.
                retryCount *= 2;
                if (retryCount > 32) {
                    break;
                }
            }
        }

        return bitmap;
    }

    /**
     * Copies in 16 KB chunks until end of stream; the stream is left open for the caller.
     */
    private static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 16];
        int n;
        while ((n = is.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }

    public static Bitmap decodeResourceStream(Resources res, int resId, InputStream is) {
        // Null options make decodeStreamWithRetry start from sample size 1.
        return decodeStreamWithRetry(res, resId, is, null);
    }

    /**
     * The sample size is set directly to the retry count, so the attempts use 1, 2, 4, 8, 16 and
     * 32. A sixth OutOfMemoryError returns null, and decodeFile itself gives null for a missing or
     * undecodable file.
     */
    public static Bitmap decodeFileWithRetry(String filePath) {
        Bitmap bitmap = null;
        int retryCount = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        while (true) {
            try {
                options.inSampleSize = retryCount;
                bitmap = BitmapFactory.decodeFile(filePath, options);
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError e) {
                retryCount *= 2;
                if (retryCount > 32) {
                    break;
                }
            }
        }

        return bitmap;
    }

    /**
     * Encodes as lossless PNG. With recycle true the bitmap is freed after encoding, so the caller
     * must not draw or reuse it.
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

        // don't keep bitmap in memory
        if (recycle) {
            bitmap.recycle();
        }

        byte[] picBytes = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return picBytes;
    }

    static {
        // No placeholder images for loading, an empty URI or failure. Results are cached in memory
        // and on disk, scaled to the exact target size and decoded as RGB_565, and the view is
        // cleared before each load.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading((Drawable) null)
                .showImageForEmptyUri((Drawable) null)
                .showImageOnFail((Drawable) null)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
