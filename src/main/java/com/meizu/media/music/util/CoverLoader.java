/*
 * Loads cover bitmaps through Glide in one of two ways: blocking (loadBitmap, loadRoundedBitmap),
 * or asynchronously through a CoverTarget that forwards the result to a Kotlin callback. One
 * static cachedBitmap holds the default cover used as a fallback. CoverTarget reads and fills it
 * when a load fails, using drawableToBitmap to rasterise the default drawable. On the blocking
 * path, checked exceptions are rethrown unchecked through sneakyThrow.
 */
package com.meizu.media.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ruiwei.media.music.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CoverLoader {
    /**
     * Fallback default-cover bitmap shared with CoverTarget, which fills it on a failed load when
     * it is empty or recycled.
     */
    private static Bitmap cachedBitmap;

    public static final CoverLoader INSTANCE = new CoverLoader();

    private static final String TAG = "CoverLoader";

    private CoverLoader() {
    }

    public final Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public final void setCachedBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }

    public final Bitmap loadBitmap(Context mContext, int cornerRadius, int resId, Uri uri) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        
        // Fixed 600x600 size, the same size that loadCoverInto requests.
        return loadRoundedBitmap(mContext, cornerRadius, 600, 600, resId, uri);
    }

    public final Bitmap loadRoundedBitmap(Context mContext, int cornerRadius, int width, int height, int resId, Uri uri) {
        // The null check on mContext sits inside the try, so its exception goes through the catch
        // and is rethrown unchanged.
        try {
            Bitmap bitmap = null;
            Intrinsics.checkParameterIsNotNull(mContext, "mContext");
            if (uri == null) {
                return null;
            }else{
                FutureTarget submit = Glide.with(mContext).asBitmap().load(uri).placeholder(resId).override(width, height).diskCacheStrategy(DiskCacheStrategy.DATA).apply(RequestOptions.bitmapTransform( new RoundedCorners(cornerRadius))).submit();
                Intrinsics.checkExpressionValueIsNotNull(submit, "Glide.with(mContext).asB\u2026                .submit()");
                // get() blocks the calling thread until Glide delivers the rounded bitmap;
                // interrupt and execution failures land in the catch below.
                bitmap = (Bitmap) submit.get();
            }
            return bitmap;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final void loadCover(Context mContext, Uri uri, Function1<? super Bitmap, Unit> function1) {
        Intrinsics.checkParameterIsNotNull(mContext, "mContext");
        // With a null uri, no load starts and function1 is never invoked.
        if (uri == null) {
            return;
        } else {
            loadCoverInto(mContext, uri, function1);
        }
    }

    /**
     * Asynchronous: CoverTarget later passes function1 the loaded bitmap, or on failure the shared
     * default cover; a null context or uri returns without calling it.
     */
    public final void loadCoverInto(Context context, Uri uri, Function1<? super Bitmap, Unit> function1) {
        if (context == null) {
            return;
        } else if (uri == null) {
            return;
        } else {
            Glide.with(context).asBitmap().load(uri).placeholder(R.drawable.bq_default_cover).override(600, 600).diskCacheStrategy(DiskCacheStrategy.DATA).into((Target) new CoverTarget(function1));
        }
    }

    public final Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable == null) {
            return null;
        }
        bitmap = null;
        Bitmap createBitmap;
        Canvas canvas;
        try {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable reports no intrinsic size (-1), so a 2x2 bitmap is used and
                // filled by draw.
                bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                Intrinsics.checkExpressionValueIsNotNull(bitmap, "Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)");
            } else {
                // A drawable that reports 0 or -1 here makes createBitmap throw; the catch then
                // returns null.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Intrinsics.checkExpressionValueIsNotNull(bitmap, "Bitmap.createBitmap(intr\u2026 Bitmap.Config.ARGB_8888)");
            }
            createBitmap = bitmap;
            canvas = new Canvas(createBitmap);
            // The bounds match the canvas, so the drawable fills the whole bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }catch (Exception e){
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    // Rethrows checked exceptions from FutureTarget.get() without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // sees no fall-through; the cast is erased, so the original throwable is thrown as is.
        throw (T) thrown;
    }
}
