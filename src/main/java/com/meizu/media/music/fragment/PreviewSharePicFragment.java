/*
 * Shows the current track's lyrics as a preview picture, with a header holding the cover, title
 * and artist/album, and a footer line under them. Tapping save or share draws a second, offscreen
 * copy of the same list into a bitmap on the UI thread. A background task then writes that bitmap
 * as a JPEG and asks the media scanner to index it. A share tap also passes the file path on to
 * sharing. initViews, run from onActivityCreated, must run before any tap, because it fixes
 * picPath and the track fields. The rendered bitmap is cached across taps until onDestroyView
 * recycles it.
 */
package com.meizu.media.music.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.common.app.ProgressDialog2;
import com.meizu.media.common.utils.ActionBarUtils;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.constants.ImageConstants;
import com.meizu.media.music.feature.playback.holder.CoverLoader;
import com.meizu.media.music.fragment.base.BaseFragment;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.OperationUtils;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.fragment.FragmentUtils;
import com.ruiwei.media.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PreviewSharePicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each picture is written into this folder under the public Pictures directory, with a
     * millisecond timestamp as the file name.
     */
    public static final String sharePicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/MusicSharePic/";
    private View rootView = null;
    private ListView listView = null;
    private Bitmap cachedBitmap = null;
    private String picPath = null;
    private String title = null;
    private String artist = null;
    private String album = null;
    /**
     * Holds the latest save task so that a new tap can cancel the one before it.
     */
    private AsyncTask<Void, Void, Boolean> saveTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preview_pic_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentUtils.setMusicActivityFlag(this, false);
        MusicTools.setNavigationBarColor(getActivity().getWindow(), Color.WHITE, true);
        initViews();
    }

    @Override
    protected void applyWindowStyle() {
        super.applyWindowStyle();
        ActionBarUtils.setDarkStatusBarIcon(getActivity(), true);
        setTitleShown(255);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.preview_pic_title);
    }

    /**
     * The file name is chosen once here, so every save made in this view targets the same path.
     * The track fields are read before setupListView because the header is filled from them.
     */
    private View initViews() {
        picPath = sharePicDir + System.currentTimeMillis() + ".jpg";
        listView = (ListView) rootView.findViewById(android.R.id.list);
        TextView saveText = (TextView) rootView.findViewById(R.id.save_text);
        TextView shareText = (TextView) rootView.findViewById(R.id.share_text);

        saveText.setOnClickListener(this);

        shareText.setOnClickListener(this);
        MusicTools.setViewClickEffect(0, new View[]{saveText});

        title = PlayingStateHelper.getCurrentTitle();
        artist = PlayingStateHelper.getCurrentArtist();
        album = PlayingStateHelper.getCurrentAlbum();

        setupListView(listView);

        return rootView;
    }

    /**
     * Used for both the visible list and the offscreen save_list, so each call inflates its own
     * header, footer and adapter. The header and footer are added as non-selectable.
     */
    private void setupListView(ListView listView) {
        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.preview_share_pic_header, null, false);
        TextView footer = createFooterView();
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footer, null, false);
        ArrayList<String> list = getArguments().getStringArrayList("lrc_content");
        // Without the "lrc_content" argument the adapter gets an empty list, so only the header
        // and footer show.
        if (list == null) {
            list = new ArrayList<String>();
        }
        Resources res = getResources();
        String unknownArtist = res
                .getString(R.string.unknown_artist);
        String unknownAlbum = res.getString(R.string.unknown_album);
        ImageView imageView = (ImageView) header.findViewById(R.id.preview_image);
        TextView titleText = (TextView) header.findViewById(R.id.preview_title);
        TextView artistAlbumText = (TextView) header.findViewById(R.id.preview_artist_ablum);

        titleText.setText(title);
        artistAlbumText.setText(MusicStringUtil.formatArtistAlbum(artist, album, unknownArtist, unknownAlbum));
        Bitmap bitmap = CoverLoader.getInstance().result.bitmap;
        // A recycled bitmap would throw when drawn, so in that case the cover is left unset and
        // only a warning is logged.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(Bitmap.createBitmap(bitmap));
        }else{
            Log.w("@@@", "the cover is null or recycled!");
        }

        LrcAdapter adapter = new LrcAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setLines(list);
    }

    @Override
    public void onClick(View view) {
        // Save and share take the same path; the view id is carried into the task to decide
        // afterwards whether to share.
        int id = view.getId();
        saveInBackground(id);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cachedBitmap != null) {
            Log.v("@@@", "recycle : bitmap");
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * Rendering happens here on the UI thread because views must be drawn on the main thread; only
     * the file write runs in the background. The thread-pool executor keeps this task from queuing
     * behind other AsyncTasks.
     */
    private void saveInBackground(int id){
        final ProgressDialog2 dialog = MusicDialogUtil.createProgressDialog(getActivity(), getString(R.string.wait_tip), true, null);
        final Runnable dismissTask = MusicDialogUtil.postDismissDelayed(dialog, 0L);

        final Bitmap listBitmap = renderListBitmap();
        // cancel(true) interrupts the earlier task, but that task checks isCancelled only once,
        // before it starts writing.
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveTask = new AsyncTask<Void, Void, Boolean> (){
            @Override
            protected Boolean doInBackground(Void... params) {
                if (isCancelled()) {
                    return false;
                }
                // savePic returns false when rendering ran out of memory and gave a null bitmap.
                boolean result = savePic(listBitmap);
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSaved(result);
            }

            // The dialog is dismissed whatever the result. isAdded guards against the fragment
            // having detached during the save, when getActivity would be null.
            protected void onSaved(Boolean result) {
                MusicDialogUtil.replaceDismissTask(dismissTask, dialog);
                // Share hands on the picture once the save is done (a picture saved before stays).
                if (id == R.id.share_text && isAdded()) {
                    OperationUtils.shareImage(getActivity(), picPath);
                }
            }
        };
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Renders the lyric list offscreen into a bitmap, cached until the view is destroyed.
    private Bitmap renderListBitmap() {
        // Repeated taps reuse the first rendering instead of drawing the list again.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return cachedBitmap;
        }
        ListView offscreenListView = (ListView) rootView.findViewById(R.id.save_list);
        setupListView(offscreenListView);
        // The width is forced to exactly ImageConstants.WINDOW_WIDTH. An unspecified height lets
        // the list measure itself at full length rather than at the screen's height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(ImageConstants.WINDOW_WIDTH, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = offscreenListView.getMeasuredWidth();
        int height = getContentHeight();
        offscreenListView.measure(widthSpec, heightSpec);
        offscreenListView.layout(0, 0, width, height);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.v("@@@", "OutOfMemoryError");
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        // JPEG has no alpha, so the bitmap is filled with opaque light gray first; otherwise
        // transparent areas would come out black.
        bitmap.eraseColor(0xfffafafa);
        Canvas canvas = new Canvas(bitmap);
        // Turns on anti-aliasing and bitmap filtering for everything the list draws onto this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        offscreenListView.draw(canvas);
        cachedBitmap = bitmap;
        return cachedBitmap;
    }

    /**
     * Estimates the full height from the visible list: the height of child 1, the first lyric row
     * after the header, times the adapter count, plus the header and footer dimens and 200 px.
     * Because a header was added, getAdapter returns a wrapper whose count also includes the
     * header and footer. For example, 10 lines with 60 px rows gives 12 × 60 = 720, plus the
     * dimens and 200. If the list has no children yet, only the dimens and the 200 px remain.
     */
    private int getContentHeight() {
        int height = 0;
        if (listView.getChildCount() > 0) {
            View child = listView.getChildAt(1);
            height += child.getHeight() * listView.getAdapter().getCount();
        }
        height += getResources().getDimensionPixelOffset(
                R.dimen.previewpicfragment_footer_view_height);
        height += getResources().getDimensionPixelOffset(
                R.dimen.previewpicfragment_header_view_height);
        return height + 200;
    }

    /**
     * Returns true only when the JPEG was written at full quality. A null bitmap, an existing
     * file, a folder that cannot be created or any exception all give false. The stream is closed
     * in every case.
     */
    private boolean savePic(Bitmap bmp) {
        if (bmp == null) {
            return false;
        }
        boolean result = false;
        FileOutputStream fos = null;
        try {

            File file = new File(picPath);
            File parent = file.getParentFile();
            // && binds tighter than ||, so mkdirs is tried only when the file is new and its
            // folder is missing.
            if (file.exists() || !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            if(result){
                // Indexing the new file lets gallery and share targets find it through the media
                // store.
                MediaScannerConnection.scanFile(AppContextHolder.context, new String[]{
                    picPath
                }, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(fos);
        }
        return result;
    }

    /**
     * setTextSize(float) takes sp, so the pixel dimension is divided by scaledDensity to keep its
     * pixel size. For example, 42 px at a scaledDensity of 3 becomes 14 sp, which renders as 42
     * px.
     */
    private TextView createLyricView() {
        Resources res = getActivity().getResources();
        TextView view = new TextView(getActivity());
        int paddingLeft = res.getDimensionPixelOffset(R.dimen.previewpicfragment_header_view_paddingleft);
        int paddingTop = res.getDimensionPixelOffset(R.dimen.previewpicfragment_item_paddingtop);
        int textSize = res.getDimensionPixelOffset(R.dimen.previewpicfragment_item_textsize);
        view.setPadding(paddingLeft, paddingTop, paddingLeft, 0);
        view.setTextSize(
                textSize / res.getDisplayMetrics().scaledDensity);
        view.setTextColor(getResources().getColor(R.color.black_60));
        return view;
    }

    /**
     * Built like a lyric row, but with its own padding, size and lighter color, and a fixed
     * attribution string.
     */
    private TextView createFooterView() {
        Resources res = getActivity().getResources();
        TextView view = new TextView(getActivity());
        int paddingLeft = res.getDimensionPixelOffset(R.dimen.previewpicfragment_header_view_paddingleft);
        int paddingTop = res.getDimensionPixelOffset(R.dimen.previewpicfragment_footer_paddingtop);
        int textSize = res.getDimensionPixelOffset(R.dimen.previewpicfragment_footer_textsize);
        view.setPadding(paddingLeft, paddingTop, paddingLeft, 0);
        view.setTextSize(
                textSize / res.getDisplayMetrics().scaledDensity);
        view.setTextColor(getResources().getColor(R.color.black_30));
        view.setText(getResources().getString(R.string.share_from_meizu));
        return view;
    }

    /**
     * Keeps its own copy of the lines and shows each one in a plain TextView from createLyricView.
     */
    private class LrcAdapter extends BaseAdapter {
        private ArrayList<String> lines = new ArrayList<String>();
        private Context context;

        public LrcAdapter(Context context) {
            this.context = context;
        }

        /**
         * Clearing before addAll replaces the rows instead of appending to them;
         * notifyDataSetChanged redraws the list.
         */
        public void setLines(ArrayList<String> lines) {
            this.lines.clear();
            this.lines.addAll(lines);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            // A recycled row view is reused and only its text is reset.
            if (view == null) {
                view = createLyricView();
            }
            view.setText((String) getItem(position));
            return view;
        }

        /**
         * All rows are disabled, so lyric lines cannot be tapped or highlighted.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }

}
