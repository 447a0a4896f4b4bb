/*
 * Loads images into Fresco SimpleDraweeViews and can redraw each decoded bitmap into one of
 * several fixed cover layouts. A load turns its URIs into one ImageRequest each, resized according
 * to mode and, when type is positive, given one shared ImagePostprocessor. It then installs a
 * controller that shows the first request able to deliver an image. Several layouts take a tint
 * from a "c=r,g,b" query parameter of the URI, read by getColorFromUriStr and parseColor.
 * Exceptions caught while parsing or clearing caches are reported to the AspectJ ExceptionReporter
 * through join point parts built in the static initializer.
 */
package com.meizu.media.music.util.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.util.CoverUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.render.BlurRender;
import com.ruiwei.media.music.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

public class FrescoUtils {

    // Static parts of the join points used to report handled exceptions
    static {
        // The static fields assigned here are declared further down without initializers, so these
        // values survive class initialization; giving any of those declarations an initializer
        // such as "= null" would run after this block and overwrite the value.
        Factory factory = new Factory("FrescoUtils.java", FrescoUtils.class);
        substringJoinPoint = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 180);
        queryJoinPoint = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 180);
        exceptionPoint1 = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 227);
        exceptionPoint2 = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 227);
        exceptionPoint3 = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 227);
        exceptionPoint4 = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 227);
        zipUrlExecution = factory.makeESJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "getZipUrlFromUriStr", "com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.String", "uriStr", "", "java.lang.String"), 204);
        zipUrlPrintCall = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 228);
        clearCacheJoinPoint = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "<missing>"), 838);
        splitJoinPoint = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 180);
        loopJoinPoint = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 180);
        isEmptyJoinPoint = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 180);
        parseJoinPoint = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 180);
        getColorExecution = factory.makeESJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("9", "getColorFromUriStr", "com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.String", "uriStr", "", "int"), 153);
        printStackTraceCall = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 181);
        parseColorJoinPoint = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "<missing>"), 192);
        exceptionPoint5 = factory.makeSJP(JoinPoint.EXCEPTION_HANDLER, factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoUtils", "java.lang.Exception", "e"), 227);
    }

    public static void loadImage(SimpleDraweeView image, int mode, String uriStr) {
        // Type 0 means createRequests attaches no postprocessor, so the image is shown only
        // resized according to mode.
        loadImage(image, 0, mode, uriStr);
    }

    public static void loadImage(SimpleDraweeView image, int type, int mode, String uriStr) {
        // An empty string becomes a one-element array holding null. createRequests skips null
        // entries, returns an empty array, and the view is then cleared.
        Uri uri = Utils.isEmpty(uriStr) ? null : Uri.parse(uriStr);
        loadImageUris(image, type, mode, uri);
    }

    public static void loadImageUris(SimpleDraweeView image, int type, int mode, Uri... uris) {
        if (image == null) {
            return;
        }
        // The URIs kept under R.id.fresco_tag are compared with the new ones, so asking again for
        // the same URIs in the same order returns without rebuilding the controller.
        Uri[] preUris = (Uri[]) image.getTag(R.id.fresco_tag);
        // A null varargs array bypasses the comparison and always goes on to clear the view.
        if (uris != null && urisEqual(preUris, uris)) {
            return;
        }

        // A null result (no URIs) and an empty result (every URI null) are handled the same way
        // below.
        ImageRequest[] requests = createRequests(type, mode, uris);
        if (requests == null || requests.length == 0) {
            CoverLoader.bindViewUris(image, null);
            image.setImageURI((String) null);
        } else {
            CoverLoader.bindViewUris(image, uris);
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // Fresco tries the requests in order and shows the first one that can be served.
            // Passing the old controller lets the builder reuse it instead of building a new one
            // from scratch.
            PipelineDraweeController controller = (PipelineDraweeController) builder
                    .setFirstAvailableImageRequests(requests)
                    .setOldController(image.getController())
                    .setAutoPlayAnimations(true)
                    .build();
            image.setController(controller);
        }
    }

    /**
     * Scans the URIs in order and returns the first nonzero tint. Color.rgb always sets alpha to
     * 0xFF, so a parsed tint is never 0, and 0 therefore means that no URI carried a usable color.
     */
    public static int getColorFromUris(Uri[] uris) {
        if (uris != null) {
            for (Uri uri : uris) {
                int color = getColorFromUriStr(uri == null ? null : uri.toString());
                if (color != 0) {
                    return color;
                }
            }
        }
        return 0;
    }

    private static JoinPoint.StaticPart substringJoinPoint;
    private static JoinPoint.StaticPart queryJoinPoint;
    private static JoinPoint.StaticPart splitJoinPoint;
    private static JoinPoint.StaticPart loopJoinPoint;
    private static JoinPoint.StaticPart isEmptyJoinPoint;
    private static JoinPoint.StaticPart parseJoinPoint;
    private static JoinPoint.StaticPart printStackTraceCall;

    public static int getColorFromUriStr(String uriStr) {
        try {
            Exception error;
            // A failing step is reported to its own handler join point and to those of all enclosing steps
            parseFailed:
            {
                uriCheckFailed:
                {
                    boolean uriEmpty;
                    try {
                        uriEmpty = Utils.isEmpty(uriStr);
                    } catch (Exception e) {
                        error = e;
                        break uriCheckFailed;
                    }
                    if (uriEmpty) {
                        return 0;
                    }
                    splitFailed:
                    {
                        queryFailed:
                        {
                            String query;
                            boolean queryEmpty;
                            try {
                                query = Uri.parse(uriStr).getQuery();
                                queryEmpty = Utils.isEmpty(query);
                            } catch (Exception e) {
                                error = e;
                                break queryFailed;
                            }
                            if (queryEmpty) {
                                return 0;
                            }
                            String[] queries;
                            try {
                                queries = query.split("&");
                                if (queries == null || queries.length <= 0) {
                                    return 0;
                                }
                            } catch (Exception e) {
                                error = e;
                                break splitFailed;
                            }
                            searchFailed:
                            {
                                String value = null;
                                boolean valueEmpty;
                                try {
                                    for (String q : queries) {
                                        // The first segment containing "c=" anywhere is chosen,
                                        // and its first two characters are dropped afterwards
                                        // whatever they are.
                                        if (q.contains("c=")) {
                                            value = q;
                                            break;
                                        }
                                    }
                                    valueEmpty = Utils.isEmpty(value);
                                } catch (Exception e) {
                                    error = e;
                                    break searchFailed;
                                }
                                if (valueEmpty) {
                                    return 0;
                                }
                                String c;
                                boolean colorEmpty;
                                try {
                                    c = value.substring("c=".length());
                                    colorEmpty = Utils.isEmpty(c);
                                } catch (Exception e) {
                                    error = e;
                                    JoinPoint joinPoint = Factory.makeJP(substringJoinPoint, null, null, error);
                                    ExceptionReporter.aspectOf().onExceptionHandled(joinPoint, error);
                                    break searchFailed;
                                }
                                if (colorEmpty) {
                                    return 0;
                                }
                                try {
                                    // parseColor catches its own exceptions and returns 0 for
                                    // anything other than exactly three comma-separated integers.
                                    return parseColor(c);
                                } catch (Exception e) {
                                    error = e;
                                    break parseFailed;
                                }
                            }
                            JoinPoint joinPoint = Factory.makeJP(queryJoinPoint, null, null, error);
                            ExceptionReporter.aspectOf().onExceptionHandled(joinPoint, error);
                        }
                        JoinPoint joinPoint = Factory.makeJP(splitJoinPoint, null, null, error);
                        ExceptionReporter.aspectOf().onExceptionHandled(joinPoint, error);
                    }
                    JoinPoint joinPoint = Factory.makeJP(loopJoinPoint, null, null, error);
                    ExceptionReporter.aspectOf().onExceptionHandled(joinPoint, error);
                }
                JoinPoint joinPoint = Factory.makeJP(isEmptyJoinPoint, null, null, error);
                ExceptionReporter.aspectOf().onExceptionHandled(joinPoint, error);
            }
            JoinPoint joinPoint = Factory.makeJP(parseJoinPoint, null, null, error);
            ExceptionReporter.aspectOf().onExceptionHandled(joinPoint, error);
            JoinPoint printJoinPoint = Factory.makeJP(printStackTraceCall, null, error);
            ExceptionReporter reporter = ExceptionReporter.aspectOf();
            Object[] state = {error, printJoinPoint};
            // The exception and the print-stack-trace join point are packed into the state array
            // handed to the reporter. After reporting, the method falls through and returns 0 like
            // the other failure paths.
            reporter.onPrintStackTrace(new ExceptionHandlingRunnable(state).linkClosureAndJoinPoint(16), getColorExecution);
            return 0;
        } catch (Throwable t) {
            // Anything thrown by the reporting itself, including checked exceptions, propagates
            // unchanged through rethrow without being wrapped.
            throw rethrow(t);
        }
    }

    private static JoinPoint.EnclosingStaticPart getColorExecution;
    private static JoinPoint.StaticPart parseColorJoinPoint;

    /**
     * "12,34,56" gives Color.rgb(12, 34, 56). Two or four parts return 0. A non-numeric part
     * throws NumberFormatException, which is reported and also gives 0. A null c throws inside the
     * try and is handled the same way.
     */
    public static int parseColor(String c) {
        try {
            String[] colors = c.split(",");
            if (colors != null && colors.length == 3) {
                return Color.rgb(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
            }
        } catch (Exception e) {
            JoinPoint joinPoint = Factory.makeJP(parseColorJoinPoint, null, null, e);
            ExceptionReporter.aspectOf().onExceptionHandled(joinPoint, e);
        }
        return 0;
    }

    /**
     * One postprocessor instance is shared by every request of the call, and each request gets it
     * only when type is positive. Mode 1, 2 or 3 asks Fresco to downscale to 200, 400 or 800
     * pixels square; any other mode requests full size. The same mode value also reaches the
     * postprocessor as its size, which createDimmedCover reads.
     */
    private static ImageRequest[] createRequests(int type, int mode, Uri... uris) {
        if (uris == null || uris.length == 0) {
            return null;
        }

        ImagePostprocessor postprocessor = new ImagePostprocessor(type, mode, uris);
        List<ImageRequest> requests = new ArrayList<>();
        for (Uri uri : uris) {
            if (uri != null) {
                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
                if (type > 0) {
                    builder.setPostprocessor(postprocessor);
                }
                switch (mode) {
                    case 1:
                        builder.setResizeOptions(new ResizeOptions(200, 200));
                        break;
                    case 2:
                        builder.setResizeOptions(new ResizeOptions(400, 400));
                        break;
                    case 3:
                        builder.setResizeOptions(new ResizeOptions(800, 800));
                        break;
                }
                requests.add(builder.build());
            }
        }
        // Null entries are left out, so the array can be shorter than uris, or empty.
        return requests.toArray(new ImageRequest[0]);
    }

    /**
     * Two nulls count as equal and one null as unequal. Elements are compared by their string
     * form, position by position, so the same URIs in a different order count as different.
     */
    private static boolean urisEqual(Uri[] uris1, Uri[] uris2) {
        if (uris1 == null && uris2 == null) {
            return true;
        } else if (uris1 == null || uris2 == null) {
            return false;
        }
        if (uris1.length != uris2.length) {
            return false;
        }
        for (int i = 0, length = uris1.length; i < length; ++i) {
            String uri1 = uris1[i] == null ? null : uris1[i].toString();
            String uri2 = uris2[i] == null ? null : uris2[i].toString();
            if (!Utils.equals(uri1, uri2)) {
                return false;
            }
        }
        return true;
    }

    private static JoinPoint.StaticPart exceptionPoint5;
    private static JoinPoint.StaticPart exceptionPoint1;
    private static JoinPoint.StaticPart exceptionPoint2;
    private static JoinPoint.StaticPart exceptionPoint3;
    private static JoinPoint.StaticPart exceptionPoint4;

    private static JoinPoint.StaticPart clearCacheJoinPoint;

    /**
     * Runs only when ImagePipelineFactory.getInstance() is non-null. Any exception is reported and
     * swallowed, so callers never see a failure.
     */
    public static void clearCache() {
        try {
            if (ImagePipelineFactory.getInstance() != null) {
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        } catch (Exception e) {
            JoinPoint joinPoint = Factory.makeJP(clearCacheJoinPoint, null, null, e);
            ExceptionReporter.aspectOf().onExceptionHandled(joinPoint, e);
        }
    }

    private static JoinPoint.EnclosingStaticPart zipUrlExecution;
    private static JoinPoint.StaticPart zipUrlPrintCall;

    /**
     * Prints the stack trace and ignores the join point argument.
     */
    static final void logException(Exception e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    /**
     * T is inferred as an unchecked type at the call site, so any Throwable can be thrown without
     * being declared. The RuntimeException return type lets callers write "throw rethrow(t)", so
     * no return is needed after the call.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Fresco postprocessor that replaces the decoded bitmap with one of the layouts below, picked
     * by the low byte of style. Each layout method returns a cloned reference to a buffer it
     * allocated and closes its own references in finally; the clone keeps the buffer alive for
     * Fresco after those closes. For example, type 0x050D selects style 13 with flags 5, the
     * middle-right cell of the grid.
     */
    public static class ImagePostprocessor extends BasePostprocessor {

        private int style = 0;
        private int flags = 0;
        private Uri[] imageUris = null;
        private int size;

        // The low byte of style selects the effect, the second byte is the grid cell index
        public ImagePostprocessor(int style, int size, Uri... uris) {
            this.style = style & 0x000000FF;
            this.flags = (style & 0x0000FF00) >> 8;
            this.imageUris = uris;
            this.size = size;
        }

        @Override
        public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
            super.process(destBitmap, sourceBitmap);
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            // Styles not listed here fall through to BasePostprocessor's default processing.
            switch (style) {
                case 1:
                    return createReflectionCover(sourceBitmap, bitmapFactory);
                case 2:
                    return createTallCard(sourceBitmap, bitmapFactory);
                case 4:
                case 5:
                    return createShortCard(sourceBitmap, bitmapFactory);
                case 6:
                    return createCircleCover(sourceBitmap, bitmapFactory);
                case 8:
                    return createCircleOnColorCover(sourceBitmap, bitmapFactory);
                case 9:
                    return createBannerCover(sourceBitmap, bitmapFactory, imageUris);
                case 10:
                    return createColorGlow(bitmapFactory, imageUris);
                case 12:
                    return createTintedCover(sourceBitmap, bitmapFactory, imageUris);
                case 13:
                    return createGridCell(sourceBitmap, flags, bitmapFactory);
                case 14:
                    return createBorderedCircleCover(sourceBitmap, bitmapFactory);
                case 15:
                    return createBlurredCircleCover(sourceBitmap, bitmapFactory);
                case 16:
                    return createDimmedCover(sourceBitmap, bitmapFactory, size, imageUris);
                case 17:
                    return createFadedBlurCover(sourceBitmap, bitmapFactory);
                default:
                    return super.process(sourceBitmap, bitmapFactory);
            }
        }

        /**
         * The source is copied at its own size, then a translucent color is painted over the whole
         * frame with the default source-over mode. Size 3 (mode 3, the 800-pixel requests) uses
         * alpha 0xCC black; every other size uses the alpha 0xE6 color.
         */
        private CloseableReference<Bitmap> createDimmedCover(Bitmap bitmap, PlatformBitmapFactory bitmapFactory, int size, Uri... uris) {
            CloseableReference<Bitmap> out = null;
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                int bgColor = size == 3 ? 0xCC000000 : 0xE6D80302;
                out = bitmapFactory.createBitmap(width, height);
                Canvas canvas = new Canvas(out.get());
                canvas.drawBitmap(bitmap, 0, 0, new Paint());
                canvas.drawColor(bgColor);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * Builds a 312x450 frame. The center square of the cover is drawn at alpha 65 into a
         * 150x150 scratch buffer, blurred, and stretched over the whole frame. A 219-pixel circle
         * of the cover is then placed on top with the same left and top inset: (312 - 219) / 2 =
         * 46 in integer division.
         */
        private CloseableReference<Bitmap> createBlurredCircleCover(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            CloseableReference<Bitmap> out = bitmapFactory.createBitmap(312, 450);
            CloseableReference<Bitmap> termp = bitmapFactory.createBitmap(150, 150);
            CloseableReference<Bitmap> temp2 = null;
            try {
                Bitmap bitmap = out.get();
                Bitmap source1 = termp.get();
                Canvas canvas = new Canvas(source1);
                Paint paint = new Paint();
                paint.setAlpha(65);
                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect(0, 0, source1.getWidth(), source1.getHeight()), paint);

                BlurRender.blur(source1, 40, 0, 40);
                canvas = new Canvas(bitmap);
                canvas.drawBitmap(source1, null,
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);

                float left = (bitmap.getWidth() - 219) / 2;
                float top = left;
                temp2 = FrescoHelper.getCachedBitmap(bitmapFactory, 219, 219);
                // The returned bitmap is the pixel buffer held by temp2, so it must be drawn
                // before the finally block closes temp2.
                sourceBitmap = clipToShape(sourceBitmap, temp2, 1, 219, 219);
                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect((int) left, (int) top, (int) (left + 219), (int) (top + 219)), null);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(temp2);
                CloseableReference.closeSafely(termp);
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * The output has the size of one cell of a 3x3 grid over the source's center square, with
         * the cell pixels copied 1:1.
         */
        private CloseableReference<Bitmap> createGridCell(Bitmap sourceBitmap, int index, PlatformBitmapFactory bitmapFactory) {
            CloseableReference<Bitmap> out = null;
            try {
                Rect rect = getGridCellRect(CoverUtils.getCenterSquareRect(sourceBitmap), index);
                out = bitmapFactory.createBitmap(rect.width(), rect.height());
                Bitmap bitmap = out.get();
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(sourceBitmap, rect, new Rect(0, 0, rect.width(), rect.height()), null);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * Index runs 0..8 in reading order: index / 3 picks the band from the top and index % 3
         * the band from the left. For a 300x300 square, index 5 gives w = h = 100, a vertical band
         * of 1 and a horizontal band of 2, so Rect(200, 100, 300, 200). Integer division drops
         * leftover pixels, so with a width of 301 the last column ends at pixel 300.
         */
        private Rect getGridCellRect(Rect rect, int index) {
            int w = rect.width() / 3;
            int h = rect.height() / 3;
            int col = index / 3;
            int row = index % 3;
            return new Rect(rect.left + w * row, rect.top + h * col, rect.left + w * (row + 1), rect.top + h * (col + 1));
        }

        /**
         * The frame is filled with the URI's tint and the source is laid over it at alpha 20 of
         * 255, so the tint dominates. A missing tint is 0, which leaves the background
         * transparent.
         */
        private CloseableReference<Bitmap> createTintedCover(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory, Uri... uris) {
            CloseableReference<Bitmap> out = null;
            try {
                out = bitmapFactory.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                Bitmap bitmap = out.get();
                Canvas canvas = new Canvas(bitmap);
                int color = getColorFromUris(uris);
                canvas.drawColor(color);
                Paint paint = new Paint();
                paint.setAlpha(20);
                canvas.drawBitmap(sourceBitmap, 0, 0, paint);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * Builds a 984x192 banner. Both axes of the source are scaled by 984 divided by that axis,
         * so a 500x300 source becomes about 984x984. Rows 396 to 587 of that image are cut as the
         * strip, which needs the scaled height to reach 588. The strip is laid at alpha 19 over
         * the brightened tint, and a circle cover scaled to 120x120 is drawn at (36, 36).
         */
        private CloseableReference<Bitmap> createBannerCover(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory, Uri... uris) {
            final int WIDTH = 984;
            final int HEIGHT = 192;
            CloseableReference<Bitmap> out = bitmapFactory.createBitmap(WIDTH, HEIGHT);
            try {
                //resize bitmap
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();

                float scaleWidth = ((float) WIDTH) / width;
                float scaleHeight = ((float) WIDTH) / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizeBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);

                //create banner cover bitmap
                resizeBitmap = Bitmap.createBitmap(resizeBitmap, 0, 396, WIDTH, HEIGHT);
                Bitmap bitmap = out.get();
                Canvas canvas = new Canvas(bitmap);
                int color = getColorFromUris(uris);
                color = MusicTools.getBrightColor(color);
                canvas.drawColor(color);
                Paint paint = new Paint();
                paint.setAlpha(19);
                canvas.drawBitmap(resizeBitmap, 0, 0, paint);

                CloseableReference<Bitmap> preCover = createCircleCover(sourceBitmap, bitmapFactory);
                Bitmap coverBitmap = preCover.get();
                int coverWidth = coverBitmap.getWidth();
                int coverHeight = coverBitmap.getHeight();
                int newCoverWidth = 120;
                int newCoverHeight = 120;
                float scaleCoverWidth = ((float) newCoverWidth) / coverWidth;
                float scaleCoverHeight = ((float) newCoverHeight) / coverHeight;
                Matrix newMatrix = new Matrix();
                newMatrix.postScale(scaleCoverWidth, scaleCoverHeight);
                Bitmap finalCover = Bitmap.createBitmap(coverBitmap, 0, 0, coverWidth, coverHeight, newMatrix, true);
                canvas.drawBitmap(finalCover, 36, 36, null);
                // preCover is closed only after finalCover, which may share its pixels, has been
                // drawn.
                CloseableReference.closeSafely(preCover);

                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * Builds a 540x665 card on a blurred, stretched copy of the cover. The fractions place a
         * square slot of about 109.5..430.5 horizontally and 163.6..484.9 vertically, and both
         * sides round to 321. The cover is clipped to a rounded rectangle (clipToShape style 0) of
         * that size.
         */
        private CloseableReference<Bitmap> createTallCard(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            CloseableReference<Bitmap> out = bitmapFactory.createBitmap(540, 665);
            CloseableReference<Bitmap> termp = bitmapFactory.createBitmap(150, 150);
            CloseableReference<Bitmap> temp2 = null;
            try {
                Bitmap bitmap = out.get();
                Bitmap source1 = termp.get();
                Canvas canvas = new Canvas(source1);
                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect(0, 0, source1.getWidth(), source1.getHeight()), null);
                BlurRender.blur(source1, 40, 0, 40);

                canvas = new Canvas(bitmap);
                canvas.drawBitmap(source1, null,
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                float left = 0.20277777f * w;
                float right = w * 0.7972222f;
                float top = 0.24604966f * h;
                float bottom = h * 0.72911966f;
                temp2 = FrescoHelper.getCachedBitmap(bitmapFactory, Math.round(right - left), Math.round(bottom - top));
                sourceBitmap = clipToShape(sourceBitmap, temp2, 0, Math.round(right - left), Math.round(bottom - top));
                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom)), null);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(temp2);
                CloseableReference.closeSafely(termp);
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * Builds a 540x563 card like createTallCard but with a lower slot. left = 73 * 540 / 360 =
         * 109.5, right = 430.5, top = 175.66 and bottom = 496.94, so the clipped cover is 321x321.
         * The destination is truncated to 109..430 by 175..496, also 321 on each side. Style 4
         * clips to a circle and style 5 to a rounded rectangle.
         */
        private CloseableReference<Bitmap> createShortCard(Bitmap sourceBitmap,
                                                           PlatformBitmapFactory bitmapFactory) {
            CloseableReference<Bitmap> out = bitmapFactory.createBitmap(540, 563);
            CloseableReference<Bitmap> termp = bitmapFactory.createBitmap(150, 150);
            CloseableReference<Bitmap> temp2 = null;
            try {
                Bitmap bitmap = out.get();
                Bitmap source1 = termp.get();
                Canvas canvas = new Canvas(source1);
                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect(0, 0, source1.getWidth(), source1.getHeight()), null);
                BlurRender.blur(source1, 40, 0, 40);

                canvas = new Canvas(bitmap);
                canvas.drawBitmap(source1, null,
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                boolean isRound = (style == 4);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                float left = 73f * w / 360f;
                float right = 287f * w / 360f;
                float top = 0.312f * h;
                float bottom = 0.88266665f * h;
                temp2 = FrescoHelper.getCachedBitmap(bitmapFactory, Math.round(right - left), Math.round(bottom - top));
                sourceBitmap = clipToShape(sourceBitmap, temp2, isRound ? 1 : 0, Math.round(right - left), Math.round(bottom - top));
                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect((int) left, (int) top, (int) right, (int) bottom), null);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(temp2);
                CloseableReference.closeSafely(termp);
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * Builds a 300x463 image: the cover's center square fills the top 300x300. Rows 137..300
         * (163 rows) are shrunk about threefold into a 100x55 scratch buffer, flipped vertically
         * about that buffer's center, blurred, and stretched back into the 163-row band below the
         * cover as a reflection.
         */
        private CloseableReference<Bitmap> createReflectionCover(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            CloseableReference<Bitmap> out = bitmapFactory.createBitmap(300, 300 + 163);
            CloseableReference<Bitmap> temp2 = bitmapFactory.createBitmap(100, 55);
            try {
                Bitmap bitmap = out.get();
                Bitmap source2 = temp2.get();
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect(0, 0, 300, 300), null);
                Canvas canvas2 = new Canvas(source2);
                canvas2.drawBitmap(bitmap, new Rect(0, 137, 300, 300), new Rect(0, 0, source2.getWidth(), source2.getHeight()), null);
                Matrix matrix = new Matrix();
                matrix.setScale(1, -1, source2.getWidth() / 2, source2.getHeight() / 2);
                canvas2.drawBitmap(source2, matrix, null);
                BlurRender.blur(source2, 40, 0, 1);
                canvas.drawBitmap(source2, new Rect(0, 0, source2.getWidth(), source2.getHeight()), new Rect(0, 300, 300, 300 + 163), null);

                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
                CloseableReference.closeSafely(temp2);
            }
        }

        /**
         * The output is a square whose side is the source's shorter side. It is cleared to
         * transparent first so that the corners outside the circle stay empty whatever the buffer
         * held. The opaque circle then acts as a mask, and SRC_IN keeps the source only inside it.
         * For a side of 301, size >> 1 gives a center and radius of 150.
         */
        private CloseableReference<Bitmap> createCircleCover(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            int size = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            CloseableReference<Bitmap> out = FrescoHelper.getCachedBitmap(bitmapFactory, size, size);
            try {
                Bitmap bitmap = out.get();
                bitmap.eraseColor(0x0);
                Canvas canvas = new Canvas(bitmap);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawCircle(size >> 1, size >> 1, size >> 1, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * A circle is filled and stroked with the 20% white color, with radius size/2 - w/2 and
         * stroke width w, so its outer edge sits about at the square's edge. The circle cover is
         * then drawn inset by w on every side, leaving a ring w pixels wide around it.
         */
        private CloseableReference<Bitmap> createBorderedCircleCover(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            int size = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            CloseableReference<Bitmap> out = FrescoHelper.getCachedBitmap(bitmapFactory, size, size);
            try {
                Bitmap bitmap = out.get();
                bitmap.eraseColor(0x0);

                CloseableReference<Bitmap> cirBitmap = createCircleCover(sourceBitmap, bitmapFactory);
                Bitmap circleBitmap = cirBitmap.get();
                int w = MusicTools.dipToPx(1);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(MusicTools.getColor(R.color.white_20));
                paint.setStrokeWidth(w);
                canvas.drawCircle(size >> 1, size >> 1, (size >> 1) - (w >> 1), paint);

                canvas.drawBitmap(circleBitmap, CoverUtils.getCenterSquareRect(circleBitmap),
                        new Rect(w, w, bitmap.getWidth() - w, bitmap.getHeight() - w), null);
                CloseableReference.closeSafely(cirBitmap);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * Fills a 400x400 square with the cover's dominant color and clips drawing to a circle of
         * radius 131 centered at (200, 165.5). The destination Rect(69, 35, 331, 297) is that
         * circle's 262-pixel bounding box, 200 ± 131 horizontally and 165.5 ± 131 vertically after
         * rounding, so the cover fills the circle exactly.
         */
        private CloseableReference<Bitmap> createCircleOnColorCover(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            CloseableReference<Bitmap> out = bitmapFactory.createBitmap(400, 400);
            try {
                Bitmap bitmap = out.get();
                Canvas canvas = new Canvas(bitmap);
                int color = CoverUtils.getDominantColor(sourceBitmap, 0);
                Paint paint = new Paint();
                paint.setColor(color);
                canvas.drawRect(0, 0, 400, 400, paint);
                Path path = new Path();
                path.addCircle(200, 165.5f, 131, Path.Direction.CW);
                canvas.clipPath(path);

                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect(69, 35, 331, 297), null);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * Ignores the decoded bitmap. The top half of a 360x180 frame, 90 rows, is filled with the
         * brightened URI tint, and a shadow of the same color with a blur radius of 90 spreads a
         * glow into the lower half.
         */
        private CloseableReference<Bitmap> createColorGlow(PlatformBitmapFactory bitmapFactory, Uri... uris) {
            CloseableReference<Bitmap> out = bitmapFactory.createBitmap(360, 180);
            try {
                Bitmap bitmap = out.get();
                Canvas canvas = new Canvas(bitmap);
                int color = getColorFromUris(uris);
                color = MusicTools.getBrightColor(color);
                Paint paint = new Paint();
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                int shadowColor = Color.alpha(color);
                paint.setShadowLayer(bitmap.getHeight() / 2, 0, 0, color);
                canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight() / 2, paint);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * The center square is copied and blurred. The gradient runs from opaque at the top to
         * transparent at the bottom, and DST_IN multiplies the image's alpha by it, so the cover
         * fades out downward. The MIRROR mode has no effect, because the rectangle lies entirely
         * within the gradient's range.
         */
        private CloseableReference<Bitmap> createFadedBlurCover(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            int size = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            CloseableReference<Bitmap> out = bitmapFactory.createBitmap(size, size);
            try {
                Bitmap bitmap = out.get();
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(sourceBitmap, CoverUtils.getCenterSquareRect(sourceBitmap),
                        new Rect(0, 0, size, size), null);
                BlurRender.blur(bitmap, 40, 0xFFFFFFFF, 195);
                Paint paint = new Paint();
                paint.setShader(new LinearGradient(0, 0, 0, size,
                        0xFFFFFFFF, 0x00000000, Shader.TileMode.MIRROR));
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRect(0, 0, size, size, paint);
                return CloseableReference.cloneOrNull(out);
            } finally {
                CloseableReference.closeSafely(out);
            }
        }

        /**
         * Masks map's center square into the buffer held by refBitmap, scaled to width x height,
         * and returns that same buffer. The caller must keep refBitmap open while it uses the
         * result. Style 0 masks with a rounded rectangle of corner radius 4 and style 1 with a
         * circle of radius width/2. Any other style draws no mask, so SRC_IN leaves the result
         * fully transparent.
         */
        private Bitmap clipToShape(Bitmap map, CloseableReference<Bitmap> refBitmap, int style, int width, int height) {
            Bitmap bitmap = refBitmap.get();
            bitmap.eraseColor(0x0);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            if (style == 0) {
                canvas.drawRoundRect(new RectF(0, 0, width, height), 4, 4, paint);
            } else if (style == 1) {
                int cx = width / 2;
                int cy = height / 2;
                int radius = width / 2;
                canvas.drawCircle(cx, cy, radius, paint);
            }
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(map, CoverUtils.getCenterSquareRect(map),
                    new Rect(0, 0, width, height),
                    paint);
            return bitmap;
        }

        @Override
        public String getName() {
            // Every instance returns the same name whatever its style, flags or URIs.
            return "postprocessor";
        }
    }
}
