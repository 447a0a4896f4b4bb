/*
 * Lets the user pick a cover for the song whose address arrives as the "url" argument. ThumbLoader
 * builds the candidate image URIs in the background and records where the local section starts;
 * deliverLoadResult hands both to ThumbAdapter, which lays them out three to a row and titles the
 * first row of each section. Tapping a cell marks it and enables the save item. Saving runs an
 * AsyncTask that turns the chosen URI into a stored cover value, writes it to the song's SongCover
 * row, then reloads cover caches and finishes the fragment.
 */
package com.meizu.media.music.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.MusicApplication;
import com.meizu.media.music.activity.MusicResolveActivity;
import com.meizu.media.music.adapter.base.ListDataAdapter;
import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.data.request.FlowWrapedHttp;
import com.meizu.media.music.feature.playback.holder.CoverLoader;
import com.meizu.media.music.fragment.base.BaseGridFragment;
import com.meizu.media.music.loader.base.RetainingLoader;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.CoverUtils;
import com.meizu.media.music.util.ListUtils;
import com.meizu.media.music.util.MusicPathUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.MusicUtils;
import com.meizu.media.music.util.PlayingStateHelper;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.meizu.media.music.util.fragment.FragmentUtils;
import com.ruiwei.media.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditThumbFragment extends BaseGridFragment {

    private ThumbAdapter adapter;
    private ThumbLoader loader;
    private MenuItem saveItem;
    /**
     * Song address taken from the loader arguments; saving and cache eviction both use it.
     */
    private String sourceUrl;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        deliverLoadResult(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
        // A fragment instance that already has an adapter keeps it, along with its selection.
        if (adapter == null)
            adapter = new ThumbAdapter(getActivity());
        setAdapter(adapter);
        FragmentUtils.setMusicActivityFlag(this, false);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.edit_local_thumb_fragment_title);
    }

    @Override
    protected void initGridView() {
        GridView gridView = getGridView();
        // Three columns match the padding to multiples of 3 in ThumbLoader and the position / 3
        // row arithmetic in ThumbAdapter.
        gridView.setNumColumns(3);
        gridView.setSelector(com.meizu.media.common.R.color.transparent);
        int padding = getResources().getDimensionPixelOffset(R.dimen.editthumbfragment_padding_left);
        ListUtils.applyListPadding(gridView, 0, padding, padding - MusicTools.getDimens(R.dimen.miniplayerfragment_height_51));
    }

    @Override
    protected Bundle getLoaderArguments() {
        return getArguments();
    }

    @Override
    public Loader<List<Uri>> onCreateLoader(int arg0, Bundle arg1) {
        // Without arguments the previous sourceUrl is kept.
        if (arg1 != null) {
            sourceUrl = arg1.getString("url");
        }
        loader = new ThumbLoader(getActivity(), sourceUrl);
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.save_cover_or_lyric_menu, menu);
        saveItem = menu.findItem(R.id.edit_cover_or_lyric_save_btn);
        // Stays disabled until a cell is tapped, so saving always has a selected position.
        saveItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit_cover_or_lyric_save_btn) {
            saveThumb(sourceUrl, adapter.getSelectedUri());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("unchecked")
    public void deliverLoadResult(Loader<List<Uri>> loader, List<Uri> data) {
        // The base class handles the result first; the adapter is filled only when this instance
        // created the loader, and data is null when no song matches the url.
        super.onLoadFinished((Loader) loader, data);
        if (this.loader != null) {
            adapter.setThumbs(data, this.loader.headerCount);
        }
    }

    public static class ThumbLoader extends RetainingLoader {
        private String url;
        /**
         * Index of the first local cover cell, always a multiple of 3 and at least 3 because the
         * default cover starts the first row.
         */
        private int headerCount;

        public ThumbLoader(Context context, String url) {
            super(context);
            this.url = url;
        }

        /**
         * Returns null when no song exists for the url. Order: default cover, embedded art if
         * present, online cover files, then local cover files if the SD card is mounted. Each part
         * is padded to a multiple of 3 so its last row is full. For example, 1 + 1 + 5 images = 7,
         * padded with 2 placeholders to 9.
         */
        public List<Uri> buildThumbs() {
            if (MusicDatabaseHelper.getOrCreateSongByAddress(getContext(), url, false) == null) {
                return null;
            }
            List<Uri> thumbs = new ArrayList<Uri>();
            thumbs.add(MusicDrawableProvider.resourceUri(R.drawable.cover_default_mid));
            if (MusicUtils.getAlbumArt(url) != null) {
                thumbs.add(MusicDrawableProvider.embeddedUri(url));
            }
            List<Uri> onlines = listImageUris(AppConstants.shareCacheDir);
            if (onlines != null) {
                thumbs.addAll(onlines);
            }
            // The local covers start a row of their own, under their header.
            while (thumbs.size() % 3 != 0) {
                // Placeholders are recognized in bindView by this path and drawn as blank cells.
                thumbs.add(Uri.parse("empty_uri"));
            }
            // With no local covers after it, headerCount equals the list size and no cell gets the
            // local title.
            headerCount = thumbs.size();
            if (MusicTools.getSDCardInstance().isMounted()) {
                List<Uri> locals = listImageUris(MusicPathUtils.getLocalCoverDir());
                if (locals != null) {
                    thumbs.addAll(locals);
                }
            }
            while (thumbs.size() % 3 != 0) {
                thumbs.add(Uri.parse("empty_uri"));
            }
            return thumbs;
        }

        /**
         * Returns null when the directory is missing or cannot be listed, otherwise a possibly
         * empty list of .jpg and .jpeg files in listing order, matched case-sensitively; a name
         * that defaultCoverPath ends with is skipped.
         */
        private List<Uri> listImageUris(String pathname) {
            File f = new File(pathname);
            if (f.exists()) {
                String[] files = f.list();
                if (files != null) {
                    List<Uri> uris = new ArrayList<Uri>();
                    for (String s : files) {
                        if (s != null && (s.endsWith(".jpg") || s.endsWith(".jpeg"))) {

                            if (MusicResolveActivity.defaultCoverPath.endsWith(s)) {
                                continue;
                            }
                            // The path is concatenated directly, so pathname must end with a
                            // separator.
                            uris.add(Uri.fromFile(new File(pathname + s)));
                        }
                    }
                    return uris;
                }
            }
            return null;
        }

        @Override
        public Object loadInBackground() {
            // Runs on the loader's background thread, so the database lookup and directory scans
            // stay off the UI thread.
            return buildThumbs();
        }
    }

    private static class ThumbAdapter extends ListDataAdapter<Uri> {
        private int localHeaderPos;
        /**
         * -1 means nothing is selected.
         */
        private int selectedPos;

        public ThumbAdapter(Context context) {
            super(context, null);
            localHeaderPos = 0;
            selectedPos = -1;
        }

        public void setThumbs(List<Uri> thumbs, int localHeaderPos) {
            super.setData(thumbs);
            this.localHeaderPos = localHeaderPos;
        }

        public void obtainRecycledView(int position) {
            // Redraws every cell so the mask leaves the old selection and appears on the new one.
            selectedPos = position;
            notifyDataSetChanged();
        }

        public Uri getSelectedUri() {
            return getItem(selectedPos);
        }

        /** The grid a new cell is made for, so that the cell keeps its own height. */
        private ViewGroup parent;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // newView inflates with this field, so it holds the grid from the latest getView call.
            this.parent = parent;
            return super.getView(position, convertView, parent);
        }

        @Override
        protected View newView(Context context, int position, List<Uri> list) {
            return LayoutInflater.from(context).inflate(R.layout.edit_thumb_item, parent, false);
        }

        @Override
        protected void bindView(View view, Context context, int position, Uri data) {
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.thumb_image);
            TextView title = (TextView) view.findViewById(R.id.thumb_title);
            View masker = view.findViewById(R.id.masker);
            // Reset on each bind because recycled cells keep the state of their last position.
            image.setVisibility(View.INVISIBLE);
            masker.setVisibility(View.GONE);
            int row = position / 3;
            // Only the first row of each section keeps the title area; e.g. with localHeaderPos 9,
            // positions 0-2 and 9-11 show it, with text only at 0 and 9, while position 5 hides
            // it.
            if (row != 0 && row != (localHeaderPos / 3)) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
            }
            // Placeholder and null cells stop here with an empty title, no icon, a hidden image
            // and no mask.
            if (data == null || "empty_uri".equals(data.getPath())) {
                title.setText(null);
                title.setCompoundDrawables(null, null, null, null);
                return;
            }
            image.setVisibility(View.VISIBLE);
            if (selectedPos == position) {
                masker.setVisibility(View.VISIBLE);
            }
            FrescoUtils.loadImageUris(image, 0, 2, data);
            // localHeaderPos is never 0 once data is set, so the online and local headers never
            // fall on the same cell.
            if (position == localHeaderPos) {
                title.setText(R.string.edit_local_thumb_title);
            } else {
                if (position == 0)
                    title.setText(R.string.edit_online_thumb_title);
                else
                    title.setText(null);
            }
            title.setCompoundDrawables(null, null, null, null);
            if (position == localHeaderPos || position == 0) {
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // natural size first.
                Drawable hot = context.getResources().getDrawable(R.drawable.hot_search);
                hot.setBounds(0, 0, hot.getMinimumWidth(), hot.getMinimumHeight());
                title.setCompoundDrawables(hot, null, null, null);
            }
            return;
        }
    }

    @Override
    public void onGridItemClick(GridView arg0, View arg1, int arg2, long arg3) {
        adapter.obtainRecycledView(arg2);
        saveItem.setEnabled(true);
    }

    private void saveThumb(final String url, final Uri uri) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                MusicApplication app = MusicApplication.getInstance();
                String string = uri.toString();
                if (string == null) {
                    return false;
                }
                String coverFile = null;
                if (string.startsWith("http")) {
                    coverFile = resolveThumbPath(url, string);
                } else if (string.startsWith("file")) {
                    coverFile = Uri.decode(string.substring(7));
                } else if (string.startsWith("res")) {
                    coverFile = "default";
                } else if (string.startsWith("content")) {
                    coverFile = "embedded";
                }
                // An unmatched prefix or a failed download writes nothing and reports false.
                if (Utils.isEmpty(coverFile)) {
                    return false;
                }
                MusicContent.SongCover songCover = MusicDatabaseHelper.getAlbumByPath(app, url);
                if (songCover != null) {
                    String oldDir = songCover.getCoverUrl();
                    // The same cover already stored counts as success with no write.
                    if (CommonUtils.isEqual(coverFile, oldDir)) {
                        return true;
                    }
                    songCover.setCoverUrl(coverFile);
                    songCover.update(app, songCover.toContentValues());
                } else {
                    // With no cover row, one is created only when a MediaStore song exists at the
                    // address; otherwise nothing is saved, yet true is returned.
                    MusicContent.MediaStoreSong song = MusicDatabaseHelper.getAudioByPath(app, url);
                    if (song != null) {
                        MusicContent.SongCover cover = new MusicContent.SongCover();
                        cover.setCoverUrl(coverFile);
                        // For an album named "<unknown>" the key comes from cover.hashCode() and
                        // is written to both the cover and the song's album_id; otherwise the
                        // cover takes the song's existing album id.
                        if ("<unknown>".equals(song.getAlbum())) {
                            long key = cover.hashCode();
                            cover.setAlbumKey(key);
                            song.setAlbumId(key);
                            ContentValues cv = new ContentValues();
                            cv.put("album_id", key);
                            song.update(app, cv);
                        } else {
                            long key = song.getAlbumId();
                            cover.setAlbumKey(key);
                        }
                        cover.save(app);
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread; onSaved does not read the result, so success and failure
                // both reload covers and finish.
                onSaved(result);
            }

            protected void onSaved(Boolean result) {
                CoverLoader.getInstance().reload();
                // The fragment finishes only when the eviction callback runs.
                com.meizu.media.music.util.drawable.CoverLoader.evictCoverAndNotify(MusicDrawableProvider.externalUri(sourceUrl), new Runnable() {
                    @Override
                    public void run() {
                        finishFragment();
                    }
                });
            }
        }.execute();
    }

    private String resolveThumbPath(String url, String string) {
        String fileName = null;
        // The file name comes from the current playback state's artist, album and title, not from
        // url; the first non-empty name, placed under the cover directory, is used.
        String[] coverFiles = CoverUtils.getCoverFileNames(PlayingStateHelper.getCurrentArtist(), PlayingStateHelper.getCurrentAlbum(), PlayingStateHelper
                .getCurrentTitle(), null);
        for (String name : coverFiles) {
            if (!Utils.isEmpty(name)) {
                fileName = MusicPathUtils.getCoverDir() + name;
                break;
            }
        }
        if (fileName == null) {
            return null;
        }
        // Returns the path only when downloadFile gives a non-null result; null makes saveThumb
        // report false.
        if (FlowWrapedHttp.getInstance().downloadFile(string, fileName, true) != null) {
            return fileName;
        }
        return null;
    }
}
