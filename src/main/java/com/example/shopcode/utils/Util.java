/*
 * Static helpers for bytes and images. They encode a Bitmap as PNG bytes, download a URL body,
 * drain an InputStream, read a byte range of a file, decode a thumbnail under a pixel cap and
 * parse an int with a fallback. getHtmlByteArray passes its connection stream to
 * inputStreamToByte, so both return null on failure. No helper keeps state between calls.
 */
package com.example.shopcode.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Util {

    private static final String TAG = "SDK_Sample.Util";

    /**
     * Compression must run before recycling, because a recycled Bitmap can no longer be
     * compressed. When needRecycle is true, the caller must not use bmp afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The body is read only for an HTTP 200 response. On any other code, a malformed URL or an
     * IOException, the stream stays null, inputStreamToByte fails on it, and null is returned.
     */
    public static byte[] getHtmlByteArray(final String url) {
        URL htmlUrl = null;
        InputStream inStream = null;
        try {
            htmlUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) htmlUrl.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = connection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStreamToByte(inStream);
    }

    /**
     * Copies one byte per read() until -1, so the whole body is held in memory. Any exception,
     * including a null stream, gives null rather than a partial array.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * len -1 means the whole file. Null comes back for a null name, a missing file, a negative
     * offset, a non-positive length or a range past the end. Example: a 100-byte file with offset
     * 90 and len 20 gives 110 > 100, so null. Offset 0 with len -1 reads all 100 bytes. An empty
     * file with len -1 gives len 0, so null.
     */
    public static byte[] readFromFile(String fileName, int offset, int len) {
        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "readFromFile: file not found");
            return null;
        }
        if (len == -1) {
            len = (int) file.length();
        }

        Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));

        if (offset < 0) {
            Log.e(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            Log.e(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        if (offset + len > (int) file.length()) {
            Log.e(TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        byte[] b = null;
        try {
            RandomAccessFile in = new RandomAccessFile(fileName, "r");
            b = new byte[len]; // 创建合适文件大小的数组
            // readFully either fills all len bytes starting at offset or throws.
            in.seek(offset);
            in.readFully(b);
            in.close();

        } catch (Exception e) {
            Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Cap of 1920 × 1440 = 2,764,800 on the source pixel count divided by the sample size.
     */
    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;

    /**
     * With crop false, the image is scaled to fit inside width × height. With crop true, it is
     * scaled to cover that box and then center-cropped to exactly that size. A failed decode or
     * running out of memory returns null.
     */
    public static Bitmap extractThumbNail(final String path, final int height, final int width, final boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The bounds-only pass fills outWidth and outHeight without allocating pixels. Every
            // later size calculation depends on those two values.
            options.inJustDecodeBounds = true;
            Bitmap tmp = BitmapFactory.decodeFile(path, options);
            if (tmp != null) {
                tmp.recycle();
            }

            Log.d(TAG, "extractThumbNail: round=" + width + "x" + height + ", crop=" + crop);
            final double beX = options.outHeight * 1.0 / height;
            final double beY = options.outWidth * 1.0 / width;
            Log.d(TAG, "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
            // Crop takes the smaller ratio so the decoded image still covers the target; fit takes
            // the larger. Example: a 4000×3000 source with a 200-wide, 300-high target gives beX =
            // 3000/300 = 10 and beY = 4000/200 = 20. So crop samples by 10 and fit samples by 20.
            options.inSampleSize = (int) (crop ? (beX > beY ? beY : beX) : (beX < beY ? beY : beX));
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            // NOTE: out of memory error
            while (options.outHeight * options.outWidth / options.inSampleSize > MAX_DECODE_PICTURE_SIZE) {
                // In the crop example, 12,000,000 / 10 = 1,200,000 is already under the cap, so
                // this step never runs.
                options.inSampleSize++;
            }

            // One side stays at the requested size and the other follows the source aspect ratio.
            // In the example, crop keeps height 300 and sets width to 300·4000/3000 = 400. Fit
            // keeps width 200 and sets height to 200·3000/4000 = 150.
            int newHeight = height;
            int newWidth = width;
            if (crop) {
                if (beX > beY) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (beX < beY) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }

            // Switched off so the second decode allocates pixels at the chosen sample size.
            options.inJustDecodeBounds = false;

            Log.i(TAG, "bitmap required size=" + newWidth + "x" + newHeight
                    + ", orig=" + options.outWidth + "x" + options.outHeight + ", sample=" + options.inSampleSize);
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            if (bm == null) {
                Log.e(TAG, "bitmap decode failed");
                return null;
            }

            Log.i(TAG, "bitmap decoded size=" + bm.getWidth() + "x" + bm.getHeight());
            // Sampling only shrinks by whole factors, so this step reaches the exact computed
            // size. The unscaled bitmap is recycled only once a replacement exists.
            final Bitmap scale = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
            if (scale != null) {
                bm.recycle();
                bm = scale;
            }

            if (crop) {
                // Shifting the excess right by one centers the window. In the example that is (400
                // − 200) >> 1 = 100 from the left and 0 from the top.
                final Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth() - width) >> 1, (bm.getHeight() - height) >> 1, width, height);
                if (cropped == null) {
                    return bm;
                }

                bm.recycle();
                bm = cropped;
                Log.i(TAG, "bitmap croped size=" + bm.getWidth() + "x" + bm.getHeight());
            }
            return bm;

        } catch (final OutOfMemoryError e) {
            // An out-of-memory error during decoding falls through to the null result instead of
            // propagating.
            Log.e(TAG, "decode bitmap failed: " + e.getMessage());
        }

        return null;
    }

    /**
     * For example, "12" gives 12, while null, "" or "12a" give defValue.
     */
    public static int parseInt(String str, int defValue) {
        try {
            if (str != null && str.length() > 0) {
                return Integer.parseInt(str);
            }
        } catch (Exception e) {
        }
        return defValue;
    }
}
