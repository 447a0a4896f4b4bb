/*
 * A screen for editing one song's title, artist and album that also lists lyric candidates for
 * that song. onCreate copies the arguments into songInfo and registers id3Listener, and
 * createLayout builds the cover header, the three edit headers, the adapter and a sliding lyric
 * panel. SongLyricLoader finds the song's lyric off the main thread, and applyLoadResult copies
 * the loader's state into the adapter. Text edits toggle the save item through hasChanges. Saving,
 * from the menu or from the back dialog, runs EditInfoFragment$7, and incoming ID3 changes for the
 * same path reload everything. The cover header becomes visible only after both onContentReady and
 * applyLoadResult have run, in either order.
 */
package com.meizu.media.music.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore.Audio;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.data.MusicDrawableProvider;
import com.meizu.media.music.data.bean.SongInfo;
import com.meizu.media.music.data.bean.SongInfoBean;
import com.meizu.media.music.fragment.base.BaseListFragment;
import com.meizu.media.music.loader.base.RetainingLoader;
import com.meizu.media.music.player.MainThreadPlaybackListener;
import com.meizu.media.music.player.PlaybackListener;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.ListUtils;
import com.meizu.media.music.util.LyricUtils;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.MusicInfoUtils;
import com.meizu.media.music.util.MusicStringUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.MusicUtils;
import com.meizu.media.music.util.drawable.FrescoUtils;
import com.meizu.media.music.util.fragment.FragmentUtils;
import com.meizu.media.music.widget.EditLyricUpView;
import com.meizu.media.music.widget.SlidingUpLayout;
import com.meizu.media.music.widget.lyric.LrcContent;
import com.meizu.media.music.widget.lyric.LrcParser;
import com.meizu.media.musicuxip.UsageStats;
import com.ruiwei.media.music.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class EditInfoFragment extends BaseListFragment implements SlidingUpLayout.SlidingListener {
    /**
     * Set from getActivity() in createLayout and later used by hasChanges, the lyric task and the
     * save task, so those depend on the view having been created.
     */
    Context context;
    private MenuItem saveMenuItem;

    /**
     * Created in addHeaderViews. These are package-visible because the save task reads them.
     */
    EditText editTitle;
    EditText editArtist;
    EditText editAlbum;

    /**
     * Set by onContentReady, while isLoadFinished is set by applyLoadResult. Whichever runs second
     * finds the other flag true and shows the cover header.
     */
    boolean isLoadStarted;
    boolean isLoadFinished;

    private String unknownArtist;
    private String unknownAlbum;
    private String unknownSong;

    //header
    private View coverHeader;
    private SimpleDraweeView coverImage;
    /**
     * Holds the tags being edited against: hasChanges compares the fields to it, and id3Listener
     * overwrites it. The same object is handed to the loader, so tag updates here are seen by the
     * next load.
     */
    SongInfo songInfo = new SongInfo();

    private EditInfoSongListAdapter songAdapter;
    private ListView listView = null;
    /**
     * Stays null until onCreateLoader runs or applyLoadResult adopts a loader. The cover click
     * handler and the lyric task dereference it without checks.
     */
    private SongLyricLoader loader;
    private EditLyricUpView lyricUpView;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The data is the Boolean returned by SongLyricLoader.loadSongLyrics, which is true when
        // there is nothing to list.
        applyLoadResult(loader, (Boolean) data);
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        loader = new SongLyricLoader(getActivity(), songInfo);
        return loader;
    }

    public void applyLoadResult(Loader<Boolean> loader, Boolean empty) {
        setEmptyViewVisible(empty);
        setLoadStartedState(true, isResumed());

        // A loader kept by the loader manager is taken over when onCreateLoader did not run here.
        if (this.loader == null) {
            this.loader = (SongLyricLoader) loader;
        }

        // The rows come from the loader's fields, not from data, because data only carries the
        // empty flag.
        songAdapter.setData(this.loader.getLrcContent(), this.loader.getSongBeans());
        songAdapter.setLyricSelected(this.loader.hasLyrics());
        isLoadFinished = true;
        if(isLoadStarted && getView() != null) {
            coverHeader.setVisibility(View.VISIBLE);
        }
        ListUtils.addEmptyView(listView);
    }

    @Override
    protected void onContentReady() {
        isLoadStarted = true;
        if(isLoadFinished && getView() != null) {
            coverHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getEmptyTitle() {
        return getResources().getString(R.string.no_lyc_title);
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Arguments are required, since readArguments dereferences the bundle directly.
        readArguments();
        try {
            // The listener is registered for the whole fragment life, from onCreate to onDestroy,
            // so it can fire while no view exists.
            PlaybackServiceProxy.getProxy().addListener(id3Listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            PlaybackServiceProxy.getProxy().removeListener(id3Listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void readArguments() {
        Bundle b = getArguments();
        // The tags are read under MediaStore Audio.Media column keys, and the path under
        // "song_uri".
        songInfo.album = b.getString(Audio.Media.ALBUM);
        songInfo.artist = b.getString(Audio.Media.ARTIST);
        songInfo.title = b.getString(Audio.Media.TITLE);
        songInfo.uri = b.getString("song_uri");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentUtils.setMusicActivityFlag(this, false);
        // The window resizes for the keyboard while this screen is shown, and onDestroyView
        // switches it back to adjust-nothing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other menus, leaving only the playlist menu with
        // publishing hidden.
        menu.clear();
        inflater.inflate(R.menu.playlist_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.publish_play_list);
        menuItem.setVisible(false);

        saveMenuItem = menu.findItem(R.id.playlist_save);
        saveMenuItem.setVisible(true);
        // Save starts disabled until updateSaveState sees a real change.
        saveMenuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.playlist_save) {
            // Without changes the press falls through to the superclass.
            if (hasChanges()) {
                MusicTools.hideIme(getActivity());
                saveInfo();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.edit_info_fragment_title);
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return createLayout(inflater, container);
    }

    @Override
    public boolean onBackPressed() {
        // An open lyric panel closes first. With unsaved edits, the back press is consumed and a
        // dialog decides. Save writes and then closes; discard closes without writing.
        if (lyricUpView != null && lyricUpView.onBackPressed()) {
            return true;
        } else if (hasChanges()) {
            MusicDialogUtil.showTwoButtonDialog(getActivity(), R.string.save_playlist_content,
                    R.string.menu_save_playlist_name,
                    R.string.playlist_discard,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveInfo();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishFragment();
                        }
                    });
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        Activity activity = getActivity();

        // editTitle is null when no view was ever created, and the keyboard is hidden through its
        // window token.
        if (activity != null && editTitle != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        super.onDestroyView();
    }

    /**
     * Set when an ID3 change arrives while the fragment is not resumed. onResume then reloads once
     * and clears it.
     */
    private boolean needsInfoRefresh = false;

    @Override
    public void onResume() {
        super.onResume();

        if(needsInfoRefresh) {
            reloadSongInfo();
            needsInfoRefresh = false;
        }

    }

    @Override
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        // A cover change only reloads the header image. A lyric change reruns the lyric lookup
        // without restarting the loader.
        if (Utils.equals(action, "mz.music.action.COVER_CHANGE")) {

            FrescoUtils.loadImageUris(coverImage, 0, 2,
                    MusicDrawableProvider.externalUri(songInfo.uri));
        } else if (Utils.equals(action, "mz.music.action.LYRIC_CHANGE")) {
            loadLyricsAsync();
        }
    }

    @Override
    protected String[] getIntentActions() {
        return new String[] { "mz.music.action.COVER_CHANGE", "mz.music.action.LYRIC_CHANGE" };
    }

    @Override
    protected void setupListView() {
        ListUtils.applyListPaddingWithTitle(listView, false);
        listView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected Bundle getListArguments() {
        return getArguments();
    }

    private View createLayout(LayoutInflater inflater, ViewGroup container) {

        context = getActivity();
        unknownArtist = getResources().getString(R.string.unknown_artist);
        unknownAlbum = getResources().getString(R.string.unknown_album);
        unknownSong = getResources().getString(R.string.unknown_song);

        FrameLayout frameLayout = (FrameLayout) inflater.inflate(
                R.layout.music_list_content, container, false);


        // Init header view
        coverHeader = inflater.inflate(R.layout.edit_header_cover_layout, null, false);
        // Hidden until both load flags are true, so the header does not show over an unfinished
        // list.
        coverHeader.setVisibility(View.INVISIBLE);

        coverImage = (SimpleDraweeView) coverHeader.findViewById(R.id.image_edit_cover);
        FrescoUtils.loadImageUris(coverImage, 0, 2,
                MusicDrawableProvider.externalUri(songInfo.uri));

        // Set cover change listener
        coverHeader.findViewById(R.id.cover_edit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UsageStats.recordEvent(EditInfoFragment.this, "editThumb", null);
                        MusicTools.hideIme(getActivity());
                        Bundle args = new Bundle();
                        // The cover URLs come from the loader's song beans, and a null list gives
                        // an empty ArrayList.
                        List<SongInfoBean> datas = loader.getSongBeans();
                        ArrayList<String> urls = new ArrayList<String>();
                        int size = datas != null ? datas.size() : 0;
                        for (int index = 0; index < size; ++index) {
                            urls.add(datas.get(index).mCoverPath);
                        }
                        args.putStringArrayList("net_cover_url", urls);
                        args.putString("url", songInfo.uri);
                        FragmentContainerActivity.launchFragment(
                                EditInfoFragment.this.getActivity(),
                                EditThumbFragment.class, args);
                    }

                });

        listView = (ListView) frameLayout.findViewById(android.R.id.list);
        // The cover header is added before the four headers from addHeaderViews, and
        // onListItemClick subtracts the header count to get adapter rows.
        listView.addHeaderView(coverHeader);

        // The adapter survives view recreation and is reattached to each new list.
        if (songAdapter == null) {
            songAdapter = new EditInfoSongListAdapter(getActivity());
        }
        setAdapter(songAdapter);
        addHeaderViews(listView,inflater);
        // This must follow addHeaderViews, since the fields exist only then. Its setText calls
        // fire the watcher, and updateSaveState tolerates a null menu item.
        fillEditTexts();

        // The chosen lyric row is previewed and applied in this panel over the list.
        lyricUpView = new EditLyricUpView(getActivity());
        lyricUpView.setVisibility(View.GONE);
        lyricUpView.addSlidingListener(this);
        frameLayout.addView(lyricUpView);

        //Set empty view
        styleEmptyView(frameLayout);

        return frameLayout;
    }

    private void styleEmptyView(View layout) {
        // One hundred units, converted by Utils.convertDimension, become the empty text's top
        // padding.
        int height = Utils.convertDimension(100);
        View emptyView = layout.findViewById(R.id.media_empty_view);

        if (emptyView != null) {
            TextView emptyText = (TextView) emptyView.findViewById(R.id.media_empty_text);
            emptyText.setTextColor(getResources().getColor(R.color.empty_view_text_color));
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.editinfofragment_have_no_lrc_textsize));
            emptyText.setPadding(0, height, 0, 0);
        }
    }

    private void addHeaderViews(ListView list, LayoutInflater inflater) {
        //add header
        View titleView = inflater.inflate(R.layout.edit_info_title_header, null, false);
        View artistView = inflater.inflate(R.layout.edit_info_artist_header, null, false);
        View albumView=inflater.inflate(R.layout.edit_info_album_header, null, false);
        View listTitle = inflater.inflate(R.layout.edit_info_header, null, false);
        // Added as non-selectable rows, so only the adapter's rows act as list items.
        list.addHeaderView(titleView, null, false);
        list.addHeaderView(artistView, null, false);
        list.addHeaderView(albumView, null, false);
        list.addHeaderView(listTitle, null, false);

        editTitle = (EditText) titleView.findViewById(R.id.edit_title);
        editArtist = (EditText) artistView.findViewById(R.id.edit_artist);
        editAlbum = (EditText)albumView.findViewById(R.id.edit_album);

        // One watcher is shared by all three fields, and each edit re-evaluates the save state.
        editTitle.addTextChangedListener(textWatcher);
        editArtist.addTextChangedListener(textWatcher);
        editAlbum.addTextChangedListener(textWatcher);
    }

    private void fillEditTexts() {
        editTitle.setText(MusicTools.checkString(songInfo == null ? null :  songInfo.title,unknownSong) );
        editArtist.setText(MusicTools.checkString(songInfo == null ? null : songInfo.artist, unknownArtist));
        editAlbum.setText(MusicTools.checkString(songInfo == null ? null : songInfo.album, unknownAlbum));
    }

    private void loadLyricsAsync() {
        new AsyncTask<Void, Void, LrcContent>() {
            // Computed by the same rule as SongLyricLoader: a database row decides when present
            // (true only with a lyric URL), and otherwise a found lyric counts.
            boolean lyricFound = false;

            @Override
            protected LrcContent doInBackground(Void... params) {
                return loadLyric(params);
            }

            @Override
            protected void onPostExecute(LrcContent lyrcontent) {
                showLyric(lyrcontent);
            }

            protected LrcContent loadLyric(Void... path) {
                LrcContent lrcContent = loadLrcContent(context.getApplicationContext(),songInfo);
                MusicContent.SongLyric dbLyric = MusicDatabaseHelper.getSongExtraByPath(context.getApplicationContext(), songInfo.uri);
                if (dbLyric != null) {
                    lyricFound = dbLyric.getLyricUrl() != null;
                } else if (lrcContent != null) {
                    lyricFound = true;
                }
                return lrcContent;
            }

            protected void showLyric(LrcContent lyrcontent) {
                // Stores the result in the loader, so a later applyLoadResult or click sees the
                // new lyric. The loader's song beans are reused unchanged.
                loader.setLrcContent(lyrcontent);
                songAdapter.setLyricSelected(lyricFound);
                songAdapter.setData(lyrcontent, loader.getSongBeans());
            }
        }.execute();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSaveState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            updateSaveState();
        }
    };

    private void updateSaveState() {
        // Example: with the title field "  ", the trim gives length 0, so save stays disabled even
        // if the artist changed.
        boolean saveEnabled = editTitle.getText().toString().trim().length() != 0 && hasChanges();
        if(saveMenuItem != null) {
            saveMenuItem.setEnabled(saveEnabled);
        }
    }

    /**
     * The title is compared trimmed, while artist and album are compared after checkUnknownName. A
     * null original tag never counts as changed. Example: original title "Song" with field "Song "
     * gives no change.
     */
    private boolean hasChanges() {
        String originTitle = songInfo.title;
        String originArtist = songInfo.artist;
        String originAlbum = songInfo.album;
        return (originTitle != null && !originTitle.equals(editTitle.getText().toString().trim()))
                    || (originArtist != null && !originArtist.equals(MusicTools.checkUnknownName(context, editArtist.getText().toString())))
                || (originAlbum != null && !originAlbum.equals(MusicTools.checkUnknownName(context, editAlbum.getText().toString())));
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasChanges()) {
                MusicTools.hideIme(getActivity());
                saveInfo();
            }
        }
    };

    private void saveInfo() {
        // Each call starts a new task, and that task closes the fragment when it finishes.
        new EditInfoFragment$7(this).execute();
    }

    private void setEmptyViewVisible(boolean empty) {
        if(getView() != null) {
            View emptyView = getView().findViewById(R.id.empty_song_lyric_view);
            View lrcTitle = getView().findViewById(R.id.lrc_title_layout);
            // empty=true shows the no-lyric view and hides the lyric title, and false does the
            // reverse.
            if(empty) {
                emptyView.setVisibility(View.VISIBLE);
                lrcTitle.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                lrcTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    private PlaybackListener.Stub id3Listener = new MainThreadPlaybackListener(){
        @Override
        public void onID3InfoChangedInMainThread(String artist, String album,
                String title, String path, long albumid, String albumName) {
            // The listener outlives the view, so changes arriving without a view are ignored.
            if(getView() == null) {
                return;
            }
            // Only tags of the song being edited (same path) are taken, when artist, album or
            // title differ; its path stays.
            if (CommonUtils.isEqual(songInfo.uri, path) && isDifferentFrom(artist, album, title)) {
                songInfo.artist = artist;
                songInfo.album = album;
                songInfo.title = title;
                songInfo.albumId = albumid;

                // When resumed, the reload runs now; otherwise it is deferred to onResume through
                // needsInfoRefresh.
                if(isResumed()) {
                    reloadSongInfo();
                } else {
                    needsInfoRefresh = true;
                }
            }
        }
    };

    private void reloadSongInfo() {
        if(!Utils.isEmpty(songInfo.uri)) {
            // Destroying loader 0 makes the initLoader in startLoading build a new one through
            // onCreateLoader, which replaces the loader field. With an empty uri, the existing
            // loader is reused.
            getLoaderManager().destroyLoader(0);
        }
        setContentVisible(false);
        setLoadStartedState(false, true);
        startLoading(songInfo);
        // The fields are reset to the new tags, so unsaved edits are replaced.
        fillEditTexts();
    }

    private boolean isDifferentFrom(String artist, String album, String title) {
        return !CommonUtils.isEqual(songInfo.artist, artist)
                || !CommonUtils.isEqual(songInfo.album, album)
                || !CommonUtils.isEqual(songInfo.title, title);
    }

    private void startLoading(SongInfo info) {
        getLoaderManager().initLoader(0, getListArguments(), this);
        // onContentChanged forces a fresh load even when initLoader returned an existing loader.
        loader.setSongInfo(info);
        loader.onContentChanged();
        FrescoUtils.loadImageUris(coverImage, 0, 2,
                MusicDrawableProvider.externalUri(info.uri));
    }

    @Override
    public void start() {
        // Called as the lyric panel starts sliding. Editing stays off until end() re-enables it.
        setEditingEnabled(false);
    }

    @Override
    public void end() {
        setEditingEnabled(true);
    }

    /**
     * This class is static and keeps its results in fields that the fragment reads after loading,
     * rather than returning them as data.
     */
    private static class SongLyricLoader extends RetainingLoader {
        private Context context;
        private SongInfo songInfo = new SongInfo();
        private boolean lyricsFound = false;
        private List<SongInfoBean> songBeans = new ArrayList<SongInfoBean>();
        private LrcContent lrcContent = null;

        public SongLyricLoader(Context context, SongInfo songInfo) {
            super(context);
            this.context = context;
            this.songInfo = songInfo;
        }

        public void setSongInfo(SongInfo songInfo) {
            this.songInfo = songInfo;
        }

        public void setLrcContent(LrcContent lrcContent) {
            this.lrcContent = lrcContent;
        }

        public LrcContent getLrcContent() {
            return lrcContent;
        }

        public boolean hasLyrics() {
            return lyricsFound;
        }

        public List<SongInfoBean> getSongBeans() {
            return songBeans;
        }

        /**
         * Clears only the flag and the beans. lrcContent is overwritten later in loadSongLyrics,
         * except when the uri is empty.
         */
        public void resetState() {
            lyricsFound = false;
            if (songBeans == null) {
                songBeans = new ArrayList<SongInfoBean>();
            }
            songBeans.clear();
        }

        /**
         * Returns true when there are no beans and no lyric. With an empty uri it returns false
         * before any lookup, so the empty view stays hidden.
         */
        public Boolean loadSongLyrics() {
            resetState();// Clear existing data

            if(Utils.isEmpty(songInfo.uri)) {
                return false;
            }

            lrcContent = loadLrcContent(context, songInfo);

            MusicContent.SongLyric dbLyric = MusicDatabaseHelper.getSongExtraByPath(context, songInfo.uri);
            if (dbLyric != null) {
                // A database row takes precedence: with it, lyrics count as found only when it has
                // a lyric URL, whatever was parsed.
                lyricsFound = dbLyric.getLyricUrl() != null ? true : false;
            } else if (lrcContent != null) {
                lyricsFound = true;
            }

            boolean empty = (songBeans == null || songBeans.isEmpty())
                    && lrcContent == null;

            return empty;
        }

        @Override
        public Object loadInBackground() {
            return loadSongLyrics();
        }
    }

    private void setEditingEnabled(boolean enabled) {
        editTitle.setEnabled(enabled);
        editArtist.setEnabled(enabled);
        editAlbum.setEnabled(enabled);
    }

    /**
     * The lookup first tries a lyric file: names are built from the tags and the MediaStore title,
     * and MusicInfoUtils.findExistingPath is given those names and candidate URLs. Without a file,
     * bytes from MusicUtils.getThumbnail are parsed instead. The method returns null when neither
     * gives content.
     */
    private static LrcContent loadLrcContent(Context context, SongInfo songInfo) {
        LrcContent lrcContent = null;

        // Load default lyric file
        String songTitle =MusicInfoUtils.getTitleFromMediaStore(context, songInfo.uri);
        String[] names =LyricUtils.buildLyricFileNames(songInfo.artist,songInfo.album, songInfo.title, songTitle);
        String[] urls =LyricUtils.getLyricUrls(context, songInfo.uri, true);
        String lyricFile =MusicInfoUtils.findExistingPath(urls, names);
        if (lyricFile != null) {
            lrcContent = LrcParser.parse(lyricFile);
        } else {
            byte[] buffer =MusicUtils.getThumbnail(songInfo.uri);
            if (buffer != null) {
                lrcContent = LrcParser.parseContent(buffer);
            }
        }

        return lrcContent;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MusicTools.hideIme(getActivity());

        if(listView == null){
            return;
        }
        int headerCount = listView.getHeaderViewsCount();
        // The click position becomes an adapter index. Example: with five headers, list position 6
        // becomes row 1.
        position -= headerCount;
        // Only row 0, the embedded lyric when present, passes the adapter's selection flag, and
        // other rows pass false.
        boolean selected = false;
        if(position == 0) {
            selected = songAdapter.isLyricSelected();
        }
        String songUri = songInfo.uri;
        Object item = songAdapter.getItem(position);
        boolean hasLyric = songAdapter.hasLyric();
        try {
            lyricUpView.setInfo(selected, songUri, position, item, hasLyric);
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }
        lyricUpView.show();
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    /**
     * Row 0 is the embedded lyric when present, followed by beans whose parsed lyric differs from
     * it. lrcContents and songBeans then stay offset by one.
     */
    class EditInfoSongListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private LrcContent lrcContent = null;
        private List<SongInfoBean> songBeans = new ArrayList<SongInfoBean>();
        private List<LrcContent> lrcContents = new ArrayList<LrcContent>();

        private boolean lyricSelected = false;

        public EditInfoSongListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /*
         * Set the embedded lyric and a list of song beans that carry
         * cover paths and lyrics
         */
        public void setData(LrcContent embeddedLyric, List<SongInfoBean> songBeans) {
            this.songBeans.clear();
            lrcContents.clear();
            this.lrcContent = embeddedLyric;
            if (embeddedLyric != null) {
                lrcContents.add(embeddedLyric);
            }

            if (songBeans != null && songBeans.size() > 0) {
                for (SongInfoBean b : songBeans) {
                    try {
                        // A null bean gives null and is skipped. An exception while encoding or
                        // parsing is caught, which skips only that bean.
                        LrcContent lrc = b == null ? null : LrcParser.parseContent(b.mLyric.getBytes("UNICODE"));
                        // Beans are checked only against the embedded lyric, not against each
                        // other, so two equal bean lyrics both appear.
                        if ((lrc != null) && !LyricUtils.isSameLyricContent(this.lrcContent, lrc)) {
                            lrcContents.add(lrc);
                            this.songBeans.add(b);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
        }

        public boolean hasLyric() {
            // True only for a non-null embedded lyric with at least one line.
            return lrcContent != null && lrcContent.size() != 0 ? true : false;
        }

        public void setLyricSelected(boolean selected) {
            lyricSelected = selected;
        }

        public boolean isLyricSelected() {
            return lyricSelected;
        }

        public int getCount() {
            return lrcContents.size();
        }

        public Object getItem(int position) {
            if (position < getCount() && position >= 0) {
                if(lrcContent != null) {
                    // Items differ in type: with an embedded lyric, index 0 is the LrcContent and
                    // index n is songBeans[n-1]; without one, index n is songBeans[n].
                    return position != 0 ? songBeans.get(position - 1) : lrcContent;
                } else {
                    return songBeans.get(position);
                }
            } else {
                return null;
            }
        }

        private LrcContent getLrcAt(int position) {
            if (position < getCount() && position >= 0) {
                return lrcContents.get(position);
            }

            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.edit_info_song_list_item, null);
            }

            TextView songName = (TextView) convertView.findViewById(R.id.item_lrc_song_name);
            TextView artsAlbum = (TextView) convertView.findViewById(R.id.item_arts_ablum);
            ImageView mLine = (ImageView) convertView.findViewById(R.id.line);
            ImageView listIcon = (ImageView) convertView.findViewById(R.id.item_lrc_list_icon);

            int count = getCount();
            // The divider is hidden on the last row only.
            mLine.setVisibility(position == count - 1 ? View.INVISIBLE : View.VISIBLE);

            String title = null;
            String artist = null;
            String album = null;

            LrcContent lrcData = getLrcAt(position);
            if(lrcData != null) {
                title = lrcData.getTitle();
                artist = lrcData.getArtist();
                album = lrcData.getAlbum();
            }

            // The title falls back from the lyric's own title to songInfo.title, then to the
            // MediaStore title for the uri.
            if(Utils.isEmpty(title)) {
                if (!Utils.isEmpty(songInfo.title)) {
                    title = songInfo.title;
                } else {
                    title = MusicInfoUtils.getTitleFromMediaStore(getActivity(), songInfo.uri);
                }
            }

            // With a lyric selected, row 0 gets the chosen mark and other rows an arrow. Otherwise
            // every row gets the plain icon.
            listIcon.setImageResource(lyricSelected ? (position == 0 ? R.drawable.edit_info_lrc_item_choosed
                    : com.meizu.media.common.R.drawable.mz_arrow_next_right) : R.drawable.ic_right_normal);


            songName.setSelected(lyricSelected && position == 0);
            songName.setText(title);
            artsAlbum.setText(MusicStringUtil.formatArtistAlbum(artist, album, unknownArtist, unknownAlbum));

            return convertView;
        }
    }



}
