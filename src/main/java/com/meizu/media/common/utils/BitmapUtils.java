/*
 * Decodes images from file paths, content URIs, descriptors or byte arrays into bitmaps sized for
 * a target box. It also reads EXIF orientation, copies selected EXIF tags between files, and
 * scales or round-crops bitmaps. The load methods open a descriptor and hand it to the central
 * decodeBitmap. That method reads only the bounds first, picks a power-of-two sample size, decodes
 * (reusing a pooled bitmap when no sampling is needed), then may redraw the result through
 * getScaledBitmap and drawBitmapScaleToFit. Replaced bitmaps are taken from and returned to
 * BitmapPool by poolType, and a JobContext can cancel a decode through the options object
 * registered with it.
 */
package com.meizu.media.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

public class BitmapUtils{
    /**
     * Holds the same Options object that is passed to BitmapFactory, so cancelling the job asks
     * the decoder to stop the decode using those options.
     */
    private static class DecodeCanceller implements ThreadPool.CancelListener {
        BitmapFactory.Options mOptions;

        public DecodeCanceller(BitmapFactory.Options options) {
            mOptions = options;
        }

        @Override
        public void onCancel() {
            mOptions.requestCancelDecode();
        }
    }

    /**
     * Fit modes for decodeBitmap. FIT_LENGTH_SMALLER picks a sample size so both decoded sides fit
     * inside the target. Values 2 to 5 also redraw the result to exactly the target size and index
     * sS2FArray after subtracting FIT_LENGTH_SCALE_FILL. FIT_PIXEL_COUNT shrinks to about the
     * target's pixel count while keeping the aspect ratio.
     */
    public static final int FIT_LENGTH_SMALLER         = 0;
    public static final int FIT_LENGTH_LARGGER         = 1;
    public static final int FIT_LENGTH_SCALE_FILL      = 2;
    public static final int FIT_LENGTH_SCALE_START     = 3;
    public static final int FIT_LENGTH_SCALE_CENTER    = 4;
    public static final int FIT_LENGTH_SCALE_END       = 5;
    public static final int FIT_PIXEL_COUNT            = 6;

    public static Bitmap loadBitmapFromFile(String filePath, int dstWidth, int dstHeight, int fitOption, int poolType, int cornerRadius) {
        return loadBitmapFromFile(ThreadPool.JOB_CONTEXT_STUB, filePath, dstWidth, dstHeight, fitOption, poolType, cornerRadius);
    }

    /**
     * Returns null when the file cannot be opened or nothing is decoded. The descriptor is closed
     * in finally only after decodeBitmap has returned, because the return value is computed before
     * finally runs.
     */
    public static Bitmap loadBitmapFromFile(ThreadPool.JobContext jc, String filePath, int dstWidth, int dstHeight,
                                            int fitOption, int poolType, int cornerRadius) {
        ParcelFileDescriptor pfd = null;
        try{
            File file = new File(filePath);
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return decodeBitmap(jc, pfd.getFileDescriptor(), dstWidth, dstHeight, fitOption, poolType, cornerRadius);
        }catch(FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            Utils.closeSilently(pfd);
        }
        return null;
    }

    public static Bitmap loadBitmapFromUri(Context ctx, Uri uri, int dstWidth, int dstHeight, int fitOption, int poolType, int cornerRadius) {
        return loadBitmapFromUri(ThreadPool.JOB_CONTEXT_STUB, ctx, uri, dstWidth, dstHeight, fitOption, poolType, cornerRadius);
    }

    /**
     * Opens the URI read-only through the content resolver. A FileNotFoundException gives null,
     * and the descriptor is closed once decodeBitmap has returned.
     */
    public static Bitmap loadBitmapFromUri(ThreadPool.JobContext jc, Context ctx, Uri uri, int dstWidth, int dstHeight,
                                           int fitOption, int poolType, int roundRadius) {
        ParcelFileDescriptor pfd = null;
        try{
            pfd = ctx.getContentResolver().openFileDescriptor(uri, "r");
            return decodeBitmap(jc, pfd.getFileDescriptor(), dstWidth, dstHeight, fitOption, poolType, roundRadius);
        }catch(FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            Utils.closeSilently(pfd);
        }
        return null;
    }

    public static Bitmap decodeBitmap(ThreadPool.JobContext jc, byte[] buffer, int dstWidth, int dstHeight, int fitOption, int poolType, int roundRadius) {
        return decodeBitmap(jc, null, buffer, dstWidth, dstHeight, fitOption, poolType, roundRadius);
    }

    public static Bitmap decodeBitmap(ThreadPool.JobContext jc, FileDescriptor fd, int dstWidth, int dstHeight, int fitOption, int poolType, int roundRadius) {
        return decodeBitmap(jc, fd, null, dstWidth, dstHeight, fitOption, poolType, roundRadius);
    }

    /**
     * A non-null fd is used and buffer is ignored; with both null nothing is decoded and null
     * comes back. The cancel listener is set before any decoding, so a cancel can interrupt both
     * passes.
     */
    public static Bitmap decodeBitmap(ThreadPool.JobContext jc, FileDescriptor fd, byte[] buffer, int dstWidth, int dstHeight, int fitOption, int poolType, int roundRadius) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        jc.setCancelListener(new DecodeCanceller(opts));
        //try to compute the size
        opts.inJustDecodeBounds = true;
        // Bounds pass: with inJustDecodeBounds only outWidth and outHeight are filled and no
        // pixels are allocated.
        if(fd != null) {
            BitmapFactory.decodeFileDescriptor(fd, null, opts);
        }else if(buffer != null){
            BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
        }

        // Checked between the two passes, so a job cancelled during the bounds read skips the full
        // decode.
        if(jc.isCancelled()) {
            return null;
        }

        final int width = opts.outWidth;
        final int height = opts.outHeight;

        //scale factor for FIT_PIXEL_COUNT, -1 when it does not apply
        double dstWHRatio = -1.0f;

        // Example: a 4000x3000 source (12,000,000 pixels) with a 1000x1000 target gives
        // sqrt(1,000,000/12,000,000) ≈ 0.289, later used to scale to about 1154x866. Sources no
        // larger than the target get 1.0 and are not rescaled; an empty size leaves -1.
        if(fitOption == FIT_PIXEL_COUNT) {
            final int srcPCount = width * height;
            if(srcPCount > 0) {
                final int dstPCount = dstWidth * dstHeight;
                dstWHRatio = (srcPCount > dstPCount) ? Math.sqrt((double)dstPCount/srcPCount) : 1.0f;
            }
        }

        // The sample size stays 1 when either target side is zero or negative, so the image
        // decodes at full size.
        opts.inSampleSize = 1;
        if (dstWidth > 0 && dstHeight > 0) {
            // Doubles the sample size until the source divided by it fits inside the target on
            // both sides. Example: 4000x3000 into 1500x1500 goes w 1500→3000→6000, ending at 4 and
            // decoding about 1000x750.
            if(fitOption == FIT_LENGTH_SMALLER) {
                int w = dstWidth;
                int h = dstHeight;
                while (width > w || height > h ) {
                    w *= 2; h *= 2; opts.inSampleSize *= 2;
                }
            }else{
                //use nearest, for each iteration, assume (w/width, h/height), (w*2/width, h*2/height)
                //select it if (w > width && h > height)
                int w = dstWidth * 2;
                int h = dstHeight * 2;
                // Doubles only while one more halving would still leave the width or height at or
                // above the target, so the decode is not smaller than the target on both sides.
                // The same 4000x3000 into 1500x1500 stops at 2, decoding about 2000x1500.
                // FIT_PIXEL_COUNT and the scale modes both use this branch.
                while (width >= w ||	height >= h ) {
                    w *= 2; h *= 2; opts.inSampleSize *= 2;
                }
            }
        }

        opts.inJustDecodeBounds = false;
        opts.inMutable = true;

        BitmapPool pool = null;
        // Only a full-size decode can reuse a pooled bitmap, because the pool is asked for one
        // with exactly the source's width and height.
        if(opts.inSampleSize == 1) {
            pool = BitmapPool.getPool(poolType);
            opts.inBitmap = pool.getBitmap(width, height);
        }

        Bitmap bitmap = null, result = null;
        try{
            // Mode 1 is set for the real decode and restored to 0 in finally, whether the decode
            // succeeds, throws or is swallowed.
            jc.setMode(1);
            if(fd != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
            }else if(buffer != null){
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
            }
            // If the decoder did not decode into the pooled candidate, that candidate goes back to
            // the pool.
            if(pool != null && opts.inBitmap != null && opts.inBitmap != bitmap) {
                pool.recycle(opts.inBitmap);
                opts.inBitmap = null;
            }
        }catch(IllegalArgumentException e) {
            // BitmapFactory throws IllegalArgumentException when a supplied inBitmap cannot take
            // the image. The candidate is then returned to the pool and the decode retried into a
            // new bitmap. Without a candidate the exception propagates, while any other exception
            // leaves bitmap null.
            if(opts.inBitmap != null) {
                Log.w("Utils", "decode fail with a given bitmap, try decode to a new bitmap");
                pool.recycle(opts.inBitmap);
                opts.inBitmap = null;
                if(fd != null) {
                    bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
                }else if(buffer != null){
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opts);
                }
            }else{
                throw e;
            }
        }catch(Exception e) {
            //ignore
        }finally {
            jc.setMode(0);
        }

        // Applies the FIT_PIXEL_COUNT rescale. The new size is computed from the dimensions of the
        // bounds pass, and the decoded bitmap goes back to the pool.
        if(dstWHRatio != -1.0f) {
            if(bitmap != null && dstWHRatio != 1.0f) {
                bitmap = getScaledBitmap(bitmap, (int)(width * dstWHRatio), (int)(height * dstWHRatio),
                        0, Matrix.ScaleToFit.FILL, poolType, true);
            }
        }

        // A final redraw happens for scale modes whose bitmap differs from the target size, or for
        // any mode when a corner radius is requested.
        if(bitmap != null && ((fitOption >= FIT_LENGTH_SCALE_FILL && fitOption <= FIT_LENGTH_SCALE_END
                && (bitmap.getWidth() != dstWidth || bitmap.getHeight() != dstHeight)) || roundRadius > 0))
        {
            // Modes outside 2 to 5 that only need rounded corners are drawn with CENTER.
            // Subtracting FIT_LENGTH_SCALE_FILL maps 2, 3, 4, 5 onto FILL, START, CENTER, END.
            fitOption = (fitOption >= FIT_LENGTH_SCALE_FILL && fitOption <= FIT_LENGTH_SCALE_END) ? fitOption : FIT_LENGTH_SCALE_CENTER;
            result = getScaledBitmap(bitmap, dstWidth, dstHeight, roundRadius, sS2FArray[fitOption - FIT_LENGTH_SCALE_FILL], poolType, true);
        }
        // Falls back to the decoded bitmap when no redraw was done or the redraw produced null.
        return (result == null) ? bitmap : result;
    }

    /**
     * A missing tag reads as -1. Any value other than the three rotations, or an IOException,
     * yields 0.
     */
    public static int getBitmapOrientation(String filePath) {
        int degree = 0;
        try{
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
                default: break;
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Opens the URI as a stream and parses it with the stream walker below. An unopenable URI
     * gives 0, and the stream is closed in finally.
     */
    public static int getBitmapOrientation(Context ctx, Uri uri) {
        int orientation = 0;
        InputStream is = null;
        try {
            is = ctx.getContentResolver().openInputStream(uri);
            orientation = getBitmapOrientation(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            Utils.closeSilently(is);
        }
        return orientation;
    }

    /**
     * True only when a single read call returns exactly len bytes. A short read or an IOException
     * counts as failure, which makes the caller give up with 0.
     */
    private static boolean read(InputStream inStream, byte[] buf, int len) {
        try {
            return inStream.read(buf, 0, len) == len;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds an int from len bytes. Big-endian reads forward from offset; little-endian starts at
     * the last byte and walks back. Example: bytes 12 34 give 0x1234 big-endian and 0x3412
     * little-endian.
     */
    private static int pack(byte[] buf, int offset, int len, boolean littleEndian) {
        int step = 1;
        if (littleEndian) { offset += len - 1; step = -1; }

        int value = 0;
        while (len-- > 0) {
            value = (value << 8) | (buf[offset] & 0xff); offset += step;
        }
        return value;
    }

    /**
     * Scans JPEG segments from the stream's current position without ExifInterface, so it works on
     * any InputStream. Each malformed or truncated structure returns 0, the same result as an
     * unrotated image.
     */
    public static int getBitmapOrientation(InputStream inStream) {
        if(inStream == null) return 0;
        byte[] buf = new byte[8]; int length = 0;
        // Walk the JPEG markers looking for the EXIF segment.
        while (read(inStream, buf, 2) && (buf[0] & 0xFF) == 0xFF) {
            // The loop runs only while each two-byte read starts with the 0xFF marker prefix;
            // anything else ends the scan.
            final int marker = buf[1] & 0xFF;
            // Check if the marker is a padding.
            if (marker == 0xFF) continue;
            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) continue;
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) return 0;
            // Get the length and check if it is reasonable.
            if (!read(inStream, buf, 2)) return 0;
            // The big-endian segment length counts its own two bytes, so subtracting 2 leaves the
            // payload size.
            length = pack(buf, 0, 2, false);
            if (length < 2) return 0;
            length -= 2;
            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 6) {
                // Reads the six-byte APP1 header. On a match the loop breaks with length holding
                // the bytes left in the segment, which form the EXIF blob. A non-matching APP1
                // falls through and its remainder is skipped.
                if (!read(inStream, buf, 6)) return 0;
                length -= 6;
                if (pack(buf, 0, 4, false) == 0x45786966 && pack(buf, 4, 2, false) == 0) {
                    break;
                }
            }
            // Skip other markers.
            try {
                inStream.skip(length);
            } catch (IOException e) {
                return 0;
            }
            // Forget the skipped segment's length so a scan that ends without EXIF yields 0.
            length = 0;
        }

        // Sanity check.
        if (length <= 8) return 0;

        // Read the whole EXIF blob.
        byte[] exif = new byte[length];
        // The blob starts with a byte-order header followed by a four-byte offset to the first
        // IFD.
        if (!read(inStream, exif, length)) return 0;

        // Identify the byte order.
        int offset = 0, tag = pack(exif, offset, 4, false);
        // Only these two headers are accepted; the first selects little-endian for every later
        // pack call.
        if (tag != 0x49492A00 && tag != 0x4D4D002A) return 0;
        boolean littleEndian = (tag == 0x49492A00);

        // Get the offset and check if it is reasonable.
        int count = pack(exif, offset + 4, 4, littleEndian) + 2;
        // count is the IFD offset plus 2, so offset ends just past the IFD's two-byte entry count.
        // Example: offset 8 gives 10, the smallest accepted, and the entry count is read from
        // bytes 8 and 9.
        if (count < 10 || count > length) return 0;
        offset += count; length -= count;

        // Get the count and go through all the elements.
        count = pack(exif, offset - 2, 2, littleEndian);
        // Each IFD entry is 12 bytes, with the value field starting at byte 8 of the entry. The
        // length check stops before an entry that would run past the blob.
        while (count-- > 0 && length >= 12) {
            // Get the tag and check if it is orientation.
            tag = pack(exif, offset, 2, littleEndian);
            // Orientation values 1, 3, 6 and 8 map to 0, 180, 90 and 270 degrees; any other value
            // returns 0.
            if (tag == 0x0112) {
                int orientation = pack(exif, offset + 8, 2, littleEndian);
                switch (orientation) {
                    case 1: return 0;
                    case 3: return 180;
                    case 6: return 90;
                    case 8: return 270;
                }
                return 0;
            }
            offset += 12; length -= 12;
        }

        // Orientation was not found.
        return 0;
    }

    /**
     * Tags copied unchanged from the source file when present. Width, height, orientation and
     * F-number are handled separately in copyExif.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_GPS_PROCESSING_METHOD};

    /**
     * Formats the current time for TAG_DATETIME when copyExif is told not to keep the date; kk
     * gives hours 1 to 24.
     */
    private static SimpleDateFormat DATE_TAKEN_FORMAT = new SimpleDateFormat("yyyy:MM:dd kk:mm:ss");

    /**
     * Writes into newPath's EXIF the given width and height, an undefined orientation, the listed
     * tags from oldPath and, optionally, a new date. Any Throwable is printed and swallowed.
     * Because saveAttributes is the last step, a failure before it leaves newPath's attributes
     * unchanged.
     */
    public static void copyExif(String oldPath, String newPath, int width, int height, boolean keepDateTime) {
        try {
            ExifInterface oldExif = new ExifInterface(oldPath);
            ExifInterface newExif = new ExifInterface(newPath);
            //reset the width/height/orientation
            newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
            newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
            //copy tags from the old exif
            for(String tag : EXIF_TAGS) {
                String value = oldExif.getAttribute(tag);
                if(value != null) {
                    newExif.setAttribute(tag, value);
                }
            }

            // Runs after the tag loop, so it overrides any date copied from the old file.
            if(!keepDateTime) {
                long date = System.currentTimeMillis();
                String dateTaken = DATE_TAKEN_FORMAT.format(date);
                newExif.setAttribute(ExifInterface.TAG_DATETIME, dateTaken);
            }
            // Rewrites the F-number as a rational in rounded tenths: 2.8 becomes (int)(28.5) = 28,
            // stored as 28/10. An unparsable value is skipped and the rest is still saved.
            String value = oldExif.getAttribute(ExifInterface.TAG_F_NUMBER);
            if (value != null) {
                try {
                    float fnum = Float.parseFloat(value);
                    newExif.setAttribute(ExifInterface.TAG_F_NUMBER,
                            String.valueOf((int) (fnum * 10 + 0.5f)) + "/10");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            newExif.saveAttributes();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reuses the pooled bitmap of that size only when its config equals the requested one; a null
     * or mismatched bitmap leads to a new allocation.
     */
    public static Bitmap createBitmap(int width, int height, int poolType, Bitmap.Config config) {
        Bitmap bitmap = BitmapPool.getPool(poolType).getBitmap(width, height);
        Bitmap.Config bitmapConfig = (bitmap == null) ? null : bitmap.getConfig();
        return (bitmapConfig == null || bitmapConfig != config) ? Bitmap.createBitmap(width, height, config)
                : bitmap;
    }

    /**
     * Returns an ARGB_8888 bitmap of dstWidth x dstHeight, using a pooled one if it already has
     * that config and a new one otherwise. The source is drawn in, then returned to the pool when
     * recycleSrc is set, so callers must not use src afterwards. A null src gives null.
     */
    public static Bitmap getScaledBitmap(Bitmap src, int dstWidth, int dstHeight, int cornerRadius, Matrix.ScaleToFit scaleToFit, int poolType, boolean recycleSrc) {
        if(src == null) return null;
        //get the target bitmap
        Bitmap dst = BitmapPool.getPool(poolType).getBitmap(dstWidth, dstHeight);
        Bitmap.Config dstConfig = (dst == null) ? null : dst.getConfig();

        if(dstConfig == null || dstConfig != Bitmap.Config.ARGB_8888) {
            dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        }
        if(dst != null) {
            drawBitmapScaleToFit(new Canvas(dst), 0, 0, dstWidth, dstHeight, src, cornerRadius, scaleToFit);
        }
        if(recycleSrc) {
            BitmapPool.getPool(poolType).recycle(src);
        }
        return dst;
    }

    /**
     * Picks a source rectangle with the destination's aspect ratio and draws it into the
     * destination, cropping rather than letterboxing; FILL stretches the whole bitmap. right and
     * bottom act as the destination width and height in the comparison.
     */
    public static void drawBitmapScaleToFit(Canvas canvas, int left, int top, int right, int bottom, Bitmap bitmap, int cornerRadius, Matrix.ScaleToFit scaleToFit) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        int bwidth = bitmap.getWidth(), bheight = bitmap.getHeight();
        int srcLeft = 0, srcTop = 0, srcRight = bwidth, srcBottom = bheight;
        if(scaleToFit != Matrix.ScaleToFit.FILL) {
            // Compares aspect ratios by cross-multiplying. Example: a 400x300 bitmap into 200x200
            // gives 80,000 against 60,000, so the source is wider and its width is cropped to
            // 60,000/200 = 300 with srcLeft 50.
            int srcArea = bwidth * bottom;
            int dstArea = right * bheight;
            if (srcArea > dstArea) {
                float factor = ((float) dstArea) / bottom;
                final int width = Math.round(factor);
                // Wider sources are centred horizontally for every mode; START, CENTER and END
                // choose only the vertical crop of taller sources.
                srcLeft = (bwidth - width) / 2;
                srcRight = srcLeft + width;
            } else if (srcArea < dstArea) {
                final float factor = ((float) srcArea) / right;
                final int height = Math.round(factor);
                if (scaleToFit == Matrix.ScaleToFit.START) srcTop = 0;
                else if (scaleToFit == Matrix.ScaleToFit.CENTER) srcTop = (bheight - height) / 2;
                else srcTop = bheight - height;
                srcBottom = srcTop + height;
            }
        }

        Rect src = new Rect(srcLeft, srcTop, srcRight, srcBottom);
        RectF dst = new RectF(left, top, right, bottom);


        //to draw round corners bitmap
        if(cornerRadius > 0) {
            // The mask is built in this order: clear the destination rectangle, paint an opaque
            // rounded rectangle, then switch to SRC_IN so the bitmap drawn below keeps pixels only
            // inside the rounded shape.
            paint.setColor(0xFF424242);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRect(dst, paint);
            paint.setXfermode(null);
            canvas.drawRoundRect(dst, cornerRadius, cornerRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    /**
     * Indexed by fitOption minus FIT_LENGTH_SCALE_FILL, so its order must match the constants 2 to
     * 5.
     */
    private static final Matrix.ScaleToFit sS2FArray[] = {
            Matrix.ScaleToFit.FILL,
            Matrix.ScaleToFit.START,
            Matrix.ScaleToFit.CENTER,
            Matrix.ScaleToFit.END
    };
}
