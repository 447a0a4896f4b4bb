/*
 * Configures and starts Fresco's image pipeline with a bitmap memory cache sized to one eighth of
 * the heap and a disk cache in a folder under external storage. initFresco builds both
 * configurations and must run before Fresco is used. The disk cache folder name comes from
 * getImageCachePath, which reports a failed package lookup through a prepared AspectJ join point.
 * That join point is built in a static initializer, so it exists before any failure can be
 * reported.
 */
package com.meizu.media.music.util.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.references.ResourceReleaser;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.MusicApplication;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FrescoHelper {
    // Join point of the catch clause in getImageCachePath()
    private static JoinPoint.StaticPart exceptionHandlerPart;

    static {
        // This block comes first in the class, so it runs before the other static fields are set
        // and exceptionHandlerPart is ready before any call to getImageCachePath.
        initJoinPoints();
    }

    private final static int maxMemory = ((int) Runtime.getRuntime().maxMemory());
    /**
     * Runtime.maxMemory is the heap limit in bytes; a 256 MB heap gives a cacheSize of 33,554,432
     * bytes.
     */
    private static final int cacheSize = maxMemory / 8;
    private static BitmapHolder bitmapHolder = new BitmapHolder();

    private static void initJoinPoints() {
        Factory factory = new Factory("FrescoBuilder.java", FrescoHelper.class);
        exceptionHandlerPart = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.util.drawable.FrescoBuilder",
                        "java.lang.IllegalArgumentException", "<missing>"), 106);
    }

    public static void initFresco(Context context) {
        // Arguments in order are max cache bytes, max entries (unbounded), max eviction queue
        // bytes, max eviction queue entries (unbounded) and a 10 MB cap on a single entry.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(cacheSize,
                Integer.MAX_VALUE,
                cacheSize,
                Integer.MAX_VALUE,
                10 * 1024 * 1024);
        // Returns the same params object on every call, so the limits never change after startup.
        Supplier<MemoryCacheParams> paramsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return getMemoryCacheParams();
            }

            public MemoryCacheParams getMemoryCacheParams() {
                return memoryCacheParams;
            }
        };

        // The three cache sizes are 104,857,600, 62,914,560 and 20,971,520 bytes.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())
                .setBaseDirectoryName(FrescoHelper.getImageCachePath())
                .setMaxCacheSize(100L * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(60L * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(20L * 1024 * 1024)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();

        // The main disk cache resolves to the external storage root plus the path from
        // getImageCachePath; the no-op trimmable registries mean neither cache is shrunk by
        // registry trim events, and downsampling plus resize and rotate for network images are
        // switched on.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(paramsSupplier)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build();
        // Has to run before any drawee view is inflated or the pipeline is used.
        Fresco.initialize(context, config);
    }

    public static String getImageCachePath() {
        // Starts empty, so the lookup below always runs.
        String packageName = "";
        if (TextUtils.isEmpty(packageName)) {
            try {
                Context context = MusicApplication.getInstance();
                packageName = context.getPackageName();
            } catch (IllegalArgumentException e) {
                JoinPoint joinPoint = Factory.makeJP(exceptionHandlerPart, null, null, e);
                ExceptionReporter.getInstance().report(joinPoint, e);
            }
        }
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        // E.g. package "a.b" gives "Android/data/a.b/imagecache".
        return "Android/data/" + packageName + "/imagecache";
    }

    public static CloseableReference<Bitmap> getCachedBitmap(PlatformBitmapFactory pool, int with, int height) {
        // The caller owns the returned reference and must close it to release the bitmap; "with"
        // is the width in pixels.
        return pool.createBitmap(with, height);
    }

    private static class BitmapHolder {

        /**
         * Releasing recycles the bitmap, so it must not be drawn or read afterwards.
         */
        private final ResourceReleaser<Bitmap> recycler = new ResourceReleaser<Bitmap>() {
            @Override
            public void release(Bitmap bitmap) {
                bitmap.recycle();
            }
        };
    }
}
