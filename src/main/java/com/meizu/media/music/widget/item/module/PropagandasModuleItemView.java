/*
 * Shows an image loaded from a URL in an inflated layout, with an ActiveView that can take the
 * image's place. The constructor inflates the layout and finds the image and ripple views;
 * setImgUri loads into the image, while setActiveView finds the ActiveView lazily through
 * initActiveView, clips it to rounded corners on Lollipop and later, and shows it instead of the
 * image.
 */
package com.meizu.media.music.widget.item.module;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.activeview.views.ActiveView;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.ruiwei.media.music.R;

public class PropagandasModuleItemView extends RelativeLayout implements View.OnClickListener {

    private SimpleDraweeView mDraweeView;
    public ImageView mRippleView;
    private ActiveView mActiveView;

    private Context mContext;
    private View mRoot;
    private ViewOutlineProvider mViewOutlineProvider;

    public PropagandasModuleItemView(Context context) {
        super(context);
        // With a null context every field stays null, so setImgUri and setActiveView do nothing.
        if (context == null) {
            return;
        }

        mContext = context;
        mRoot = createView(context);
        mDraweeView = (SimpleDraweeView) mRoot.findViewById(R.id.propagandas_img);
        mRippleView = (ImageView) mRoot.findViewById(R.id.propagandas_img_ripple);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRippleView.setBackgroundResource(com.meizu.media.common.R.drawable.mz_item_image_background);
        }
    }

    public final View createView(Context context) {
        // With this as root the layout is attached here and inflate returns this, so mRoot is the
        // view itself.
        return LayoutInflater.from(context).inflate(R.layout.module_propagandas_item, this);
    }

    public void setImgUri(String url) {
        // Null or empty URLs are ignored, leaving any previous image in place.
        if (!TextUtils.isEmpty(url) && mDraweeView != null) {
            FrescoUtils.loadImage(mDraweeView, 3, url);
        }
    }

    public void setActiveView(String activeUrl) {
        // Only null is rejected here; an empty string still reaches updateResource.
        if (activeUrl == null || mDraweeView == null) {
            return;
        }
        initActiveView();
        if (mActiveView == null)
            return;
        // The image is hidden before loading, and it is shown again if updateResource throws,
        // which is logged.
        mDraweeView.setVisibility(GONE);
        mActiveView.setVisibility(VISIBLE);
        try {
            mActiveView.updateResource(activeUrl);
        } catch (Exception e) {
            Log.w("MusicPropagandasModule", "Exception message: " + e.getMessage());
            mActiveView.setVisibility(GONE);
            mDraweeView.setVisibility(VISIBLE);
        }
    }

    /**
     * Stays null until initActiveView has run, directly or through setActiveView.
     */
    public ActiveView getActiveView() {
        return mActiveView;
    }

    public void initActiveView() {
        // Looked up once and kept for later calls.
        if (mActiveView == null) {
            mActiveView = (ActiveView) mRoot.findViewById(R.id.propagandas_activeview);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One outline provider is created and reused; it rounds the view's current bounds with
            // a dipToPx(2.0F) radius whenever the outline is queried, and clipping makes the
            // ActiveView's content follow those corners.
            if (mViewOutlineProvider == null) {
                mViewOutlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), MusicTools.dipToPx(2.0F));
                        }
                    }
                };
            }
            mActiveView.setOutlineProvider(mViewOutlineProvider);
            mActiveView.setClipToOutline(true);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
