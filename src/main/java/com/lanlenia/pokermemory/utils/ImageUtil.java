/*
 * Loads, scales, greys, rotates and saves Android bitmaps for the app's image handling. The
 * scaleImageFile and scaleImageUriTo decoders share a two-pass pattern: a bounds-only decode fills
 * BitmapFactory.Options, getScaleSampleSize turns those dimensions into an inSampleSize, and a
 * second decode produces the reduced bitmap. The bitmapCompress overloads chain resizeBitmap and
 * the bitmap-writing scaleImageFile to store a JPEG whose longer side is 1000 pixels under
 * GlobalVars.sdcardCachePath, where getBitmapFromName reads it back by name. Several methods
 * recycle bitmaps they are given, so callers must not reuse an input after passing it to them.
 */
package com.lanlenia.pokermemory.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.lanlenia.pokermemory.GlobalVars;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {

    /**
     * Decodes the full-size image behind the URI through MediaStore; any exception, such as a
     * missing file or unreadable data, is printed and yields null.
     */
    public static Bitmap getBitmapFromUri(ContentResolver cr, Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds a sharded image URL on a fixed host from the first two characters of the digest, then
     * the next two, then the whole digest plus .jpg, e.g. abcd12 gives ab/cd/abcd12.jpg; blank
     * input or four characters or fewer give an empty string, not null.
     */
    public static String getUrlByMd5(String md5) {
        StringBuilder stringBuilder = new StringBuilder();
        if (StringUtil.isNotBlank(md5) && md5.length() > 4) {
            stringBuilder.append("http://media.example/")
                    .append(md5.substring(0, 2))
                    .append("/")
                    .append(md5.substring(2, 4))
                    .append("/")
                    .append(md5)
                    .append(".jpg");
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the image that bitmapCompress cached under the same name; a missing file raises
     * FileNotFoundException, which is an IOException, so the result is null.
     */
    public static Bitmap getBitmapFromName(String imgName) {
        String imagePath = GlobalVars.sdcardCachePath + imgName + ".jpg";
        File imgFile = new File(imagePath);
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(imgFile);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //生成黑白图片（饱和度置 0）
    public static final Bitmap grey(Bitmap bitmap) {
        // Draws the source through a saturation-0 colour matrix onto a new ARGB_8888 bitmap of the
        // same size; the source itself is left untouched and is not recycled.
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        Bitmap bmpGrey = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrey);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrey;
    }

    public static Bitmap getBitmapFromResources(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Picks the compression format by enum name from the output file's extension; only an
     * extension that exactly matches a constant such as PNG or WEBP selects that format, and
     * anything else, including lowercase jpg or a failing lookup, falls back to JPEG.
     */
    private static Bitmap.CompressFormat getCompressFormat(File file) {
        Bitmap.CompressFormat result;
        try {
            result = Bitmap.CompressFormat.valueOf(FileUtil.getFileExtensionFromName(file.getName()));
        } catch (Exception ex) {
            result = Bitmap.CompressFormat.JPEG;
        }
        return result;
    }

    /**
     * Chooses an inSampleSize from bounds-decoded dimensions so the decoded image stays near the
     * target size; null options or a non-positive target give 1, meaning no subsampling.
     */
    public static int getScaleSampleSize(BitmapFactory.Options opt,
                                         int targetScaleSize) {
        if (opt == null || targetScaleSize <= 0) {
            return 1;
        }

        int w = opt.outWidth;
        int h = opt.outHeight;
        // Starts from the larger per-side ratio using integer division, e.g. 1000x500 with target
        // 300 gives max(3, 1) = 3.
        int sampleSize = Math.max(w / targetScaleSize, h / targetScaleSize);

        // Zero means both sides are already below the target, so the image is decoded at full
        // size.
        if (sampleSize == 0) {
            sampleSize = 1;
        } else if (sampleSize > 1) {
            // Each check lowers the sample by one when that side exceeds the target but would
            // shrink below it; for 1000x500 and target 300 the width gives 1000 / 3 = 333 and
            // keeps 3, while the height gives 500 / 3 = 166, so the result becomes 2.
            if (w > targetScaleSize && w / sampleSize < targetScaleSize) {
                sampleSize -= 1;
            }
            if (sampleSize > 1 && h > targetScaleSize && h / sampleSize < targetScaleSize) {
                sampleSize -= 1;
            }
        }
        return sampleSize;
    }

    /**
     * Returns the image decoded with a sample size for the target, or null when the file is
     * missing or not a regular file, the size is not positive, or decoding fails.
     */
    public static Bitmap scaleImageFile(File imageFile, int size) {
        if (imageFile != null && imageFile.isFile() && imageFile.exists() && size > 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels, which getScaleSampleSize needs before the real decode.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opt);
            opt.inSampleSize = getScaleSampleSize(opt, size);
            // Must be cleared again, otherwise the second decode would also return no bitmap.
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opt);
        }
        return null;
    }

    /**
     * Decodes a subsampled copy of imageFile and writes it to outputFile at quality 100; returns
     * true once compress has run without an I/O exception, whatever compress itself returns.
     */
    public static boolean scaleImageFile(File imageFile, File outputFile, int size) {
        boolean saved = false;
        if (imageFile != null && imageFile.isFile() && imageFile.exists() && outputFile != null && size > 0) {
            Bitmap bitmap = scaleImageFile(imageFile, size);
            if (bitmap == null) {
                return false;
            }
            FileOutputStream out = null;
            try {
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                }
                out = new FileOutputStream(outputFile);
                bitmap.compress(getCompressFormat(outputFile), 100, out);
                saved = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The decoded bitmap belongs to this method alone, so it is recycled whether or not
            // writing succeeded.
            bitmap.recycle();
            return saved;
        }

        return saved;
    }

    /**
     * Writes the given bitmap at the given quality and then recycles it even on failure, so the
     * caller must not draw it afterwards; a null bitmap returns false, and only the immediate
     * parent directory is created, through mkdir.
     */
    public static boolean scaleImageFile(Bitmap bitmap, File outputFile, int quality) {
        boolean saved = false;
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File parent = outputFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdir();
            }
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            out = new FileOutputStream(outputFile);
            bitmap.compress(getCompressFormat(outputFile), quality, out);
            saved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        bitmap.recycle();
        return saved;
    }

    /**
     * Same two-pass subsampled decode as the File version but through a content URI's file
     * descriptor; returns null for null arguments, a non-positive size or a descriptor that cannot
     * be opened.
     */
    public static Bitmap scaleImageUriTo(ContentResolver resolver, Uri imageUri, int targetSize) {
        if (resolver != null && imageUri != null && targetSize > 0) {
            ParcelFileDescriptor parcelFileDescriptor;
            try {
                parcelFileDescriptor = resolver.openFileDescriptor(imageUri, "r");
            } catch (IOException e) {
                return null;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            opt.inJustDecodeBounds = true;
            // Bounds-only pass on the descriptor; the same descriptor is decoded again below with
            // the computed sample size.
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opt);
            opt.inSampleSize = getScaleSampleSize(opt, targetSize);
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opt);
            try {
                // Closed only after the second decode, because both passes read through it.
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Recycles the input bitmap unless it is the one returned (scale 1), so only the returned
     * bitmap stays usable.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, float scale) {
        //Adjust the image size
        Matrix matrix = new Matrix();
        // One factor for both axes keeps the aspect ratio; the final true argument asks
        // createBitmap for filtered sampling.
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (resizedBitmap != bitmap) {
            bitmap.recycle();
        }
        System.gc();
        return resizedBitmap;
    }

    /**
     * Names the file after the current local time in yyyyMMddHHmmss form, so two calls within the
     * same second share one name and the later write overwrites the earlier file.
     */
    public static String bitmapCompress(Bitmap bitmap) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = formatter.format(new Date());
        return bitmapCompress(bitmap, date);
    }

    /**
     * Returns the cache path of the written JPEG, or null when the bitmap is null or resizing
     * throws; the path is returned even if the write reported failure, because the boolean from
     * scaleImageFile is ignored.
     */
    public static String bitmapCompress(Bitmap bitmap, String imgName) {
        String imagePath = null;
        Bitmap resized;
        try {
            float scaleW = 1000 / (float) bitmap.getWidth();
            float scaleH = 1000 / (float) bitmap.getHeight();
            // Takes the smaller factor so the longer side becomes exactly 1000 pixels, e.g.
            // 4000x3000 gives 0.25 and 0.333, picks 0.25 and yields 1000x750; images smaller than
            // that are enlarged.
            float scale = (scaleW > scaleH) ? scaleH : scaleW;
            resized = ImageUtil.resizeBitmap(bitmap, scale);
        } catch (Exception e) {
            return imagePath;
        }
        try {
            imagePath = GlobalVars.sdcardCachePath + imgName + ".jpg";
            // Quality 60 trades detail for a smaller file; this call also recycles resized.
            ImageUtil.scaleImageFile(resized,
                    new File(imagePath), 60);
        } catch (Exception e) {
            try {
                Log.e("test", e.toString());
            } catch (Exception e2) {
                return imagePath;
            }
        }
        // bitmap is already recycled by resizeBitmap and resized by scaleImageFile. The isRecycled
        // checks keep these calls from recycling them twice.
        try {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!resized.isRecycled()) {
                resized.recycle();
            }
        } catch (Exception e) {
            // 回收失败时仍返回已生成的路径
        }
        return imagePath;
    }

    /**
     * Decodes the file at full size and stores it under a timestamp name; an undecodable path
     * gives a null bitmap, which bitmapCompress turns into a null result.
     */
    public static String bitmapCompress(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmapCompress(bitmap);
    }

    /**
     * 照片角度调整
     */
    public static Bitmap adjustPhotoRotation(Bitmap bmp, final int degree) {
        // Turns the bitmap into a new ARGB_8888 bitmap; 90 and 180 are handled explicitly and any
        // other degree is laid out as a 270-degree turn, with width and height swapped for every
        // angle except 180. The input is not recycled.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix matrix;
        float translateX, translateY;

        matrix = new Matrix();
        // Rotating about the centre leaves the image partly off-canvas, so the translation read
        // back below is replaced with one that moves the original top-left corner to a chosen spot
        // on the new canvas.
        matrix.setRotate(degree, (float) width / 2, (float) height / 2);
        // For 90 degrees that spot is x = old height, y = 0; on a 400x300 bitmap the corner lands
        // at (300, 0), the top-right of the 300x400 canvas, and the original bottom-left lands at
        // (0, 0).
        if (degree == 90) {
            translateX = bmp.getHeight();
            translateY = 0;
        } else if (degree == 180) {
            translateX = bmp.getWidth();
            translateY = bmp.getHeight();
        } else {
            // Here the original top-left goes to x = 0, y = old width, the bottom-left of the
            // swapped canvas, as a 270-degree turn requires.
            translateX = 0;
            translateY = bmp.getWidth();
        }

        float[] values = new float[9];
        matrix.getValues(values);
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];

        // Subtracting the rotation's own offset x1, y1 makes the final translation equal exactly
        // translateX, translateY.
        matrix.postTranslate(translateX - x1, translateY - y1);
        Bitmap canvasBitmap = degree == 180 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(bmp.getHeight(), bmp.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bmp, matrix, paint);

        return canvasBitmap;
    }
}
