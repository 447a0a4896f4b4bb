/*
 * Shows every folder that holds a MediaStore external audio entry as a checkable list, and saves
 * the checked folders and a header switch state to preferences. FilterFileCursorLoader turns the
 * per-file query into one row per parent directory, with a pinyin-based sort key and an alphabet
 * label, and FilterFolderAdapter binds those rows and indexes them by section. When a load
 * arrives, updateFileList adds the header and the empty footer, enters multi-choice mode and
 * re-checks rows whose paths are in the set read in onCreateView. The dirty flag, set by the first
 * check change or switch toggle after loading, enables the save button and makes cancel or back
 * ask before discarding. Saving writes the "filter_folder" set and the "filter_60music" flag, then
 * sends a local broadcast.
 */
package com.meizu.media.music.fragment.local;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.meizu.common.widget.Switch;
import com.meizu.media.common.data.PinyinSortCursor;
import com.meizu.media.common.utils.HanziToPinyin;
import com.meizu.media.common.utils.ThreadPool;
import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppConstants;
import com.meizu.media.music.adapter.base.CursorRecyclerAdapter;
import com.meizu.media.music.data.QueryManager;
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment;
import com.meizu.media.music.loader.base.ThrottlingCursorLoader;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.LocalBroadcastUtils;
import com.meizu.media.music.util.MLog;
import com.meizu.media.music.util.MusicAlphabetIndexer;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.MusicPathUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.RecyclerViewPadding;
import com.meizu.media.music.util.SharedPrefManager;
import com.meizu.media.music.util.SortKeyUtils;
import com.meizu.media.music.util.ToastHelper;
import com.meizu.media.music.util.alphabet.AlphabetSectionHelper;
import com.meizu.media.music.util.dialog.DialogHelper;
import com.meizu.media.music.util.menuchoice.choice.RecyclerChoice;
import com.meizu.media.music.util.menuchoice.executor.AbsMenuExecutor;
import com.meizu.media.music.util.menuchoice.executor.ChoiceCallback;
import com.meizu.media.music.util.menuchoice.executor.ChoiceParams;
import com.meizu.media.music.util.menuchoice.executor.SelectionMenuExecutor;
import com.meizu.media.music.util.menuchoice.multichoice.BaseChoice;
import com.meizu.media.music.util.menuchoice.multichoice.RecyclerViewChoice;
import com.meizu.media.music.widget.item.base.BaseSongItem;
import com.meizu.media.musicuxip.UsageStats;
import com.ruiwei.media.music.R;

import flyme.support.v7.view.g;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerFastScrollLetter;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterFileFragment extends BaseRecyclerViewFragment {

    private FilterFolderAdapter folderAdapter;
    private Loader<Cursor> loader = null;
    private RecyclerChoice multiChoiceCallback = null;
    /**
     * Folder paths read from preferences in onCreateView; updateFileList compares each row's
     * parent path against them to restore check marks, and skips the restore when the set is null.
     */
    private Set<String> filteredFolders = new HashSet<>();
    private FilterHeaderViewHolder filterHeader;
    private FileEmptyViewHolder emptyHolder;
    /**
     * dirty means an unsaved edit is pending and the save button is enabled. loadFinished stays
     * false until the first list load has restored its checks, so those programmatic checks do not
     * count as user edits.
     */
    Boolean dirty = false, loadFinished = false;
    private RecyclerFastScrollLetter fastScroller;
    private Switch filterSwitch;
    private TextView saveButton;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Read before the views and loader exist, so the saved selection is in place by the time
        // updateFileList runs.
        filteredFolders = SharedPrefManager.getStringSet(8, "filter_folder", AppConstants.SCAN_EXCLUDED_DIRS);
        return inflater.inflate(R.layout.pinned_header_recyclerview_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fastScroller = (RecyclerFastScrollLetter) view.findViewById(R.id.fastscroller);
        // Fast scrolling stays off even though the adapter implements SectionIndexer.
        fastScroller.setFastScrollerEnabled(false);
        initFilterHeader();
        initEmptyView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader is built once and reused, so later calls with any id return the same
        // instance.
        if (loader == null) {
            String[] cols = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    "bucket_display_name"
            };
            // The query asks only for id, file path and bucket name, limited to entries with a
            // non-empty title. The rows are sorted by path, but FilterFileCursorLoader re-sorts
            // its folder rows by alphabet label anyway.
            String mSelection = QueryManager.buildBaseSelection("title!=''", true);
            loader = new FilterFileCursorLoader(
                    getActivity(),
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    cols, mSelection, null, 
                    MediaStore.Audio.Media.DATA);
        }
        return loader;
    }

    /**
     * Runs for every finished load. The header, multi-choice and check-restore steps run only when
     * the adapter reports that swapCursor took the cursor.
     */
    public void updateFileList(Loader<Cursor> loader, Cursor data) {
        // Each added view is guarded by a count check, so repeated loads never stack a second
        // header or footer.
        if (folderAdapter.swapCursor(data)) {
            if (getRecyclerView().getHeaderViewsCount() == 0) {
                getRecyclerView().addHeaderView(filterHeader);
            }
            if (!getRecyclerView().isInMutiChoiceState()) {
                getRecyclerView().startMultiChoice();
            }
            // The empty-state footer is added only for a non-null cursor with no rows, and only if
            // no footer is present yet.
            if (data != null && !data.moveToFirst() && data.getCount() == 0
                    && getRecyclerView().getFooterViewsCount() == 0)
            getRecyclerView().addFooterView(emptyHolder);
            // Restores check marks by matching each folder row's path, which the loader replaced
            // with the parent directory, against every stored folder. The list is in multi-choice
            // state by this point.
            if (data != null && data.moveToFirst()) {
                do {
                    // The header sits at list position 0, so cursor row 0 is list position 1.
                    // saveFilter subtracts the same 1.
                    int location = data.getPosition() + 1;
                    String path = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (null != filteredFolders) {
                        for (String folder : filteredFolders) {
                            if (CommonUtils.isEqual(path, folder)) {
                                getRecyclerView().setItemChecked(location, true);
                            }
                        }
                    }
                } while(data.moveToNext());

            }
            // Both flags are set after the restore loop. On the first load loadFinished is still
            // false while the checks are applied, so onItemCheckedStateChanged does not mark the
            // screen dirty.
            loadFinished = true;
            dirty = false;
        }
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        folderAdapter.swapCursor(null);
    }

    @Override
    protected void setupMultiChoiceCallback() {
        // The choice callback is created once and binds the recycler view, the executor and the
        // custom action-mode hooks below.
        if(multiChoiceCallback == null) {
            RecyclerViewChoice mChoices = new RecyclerViewChoice(0, mRecyclerView);
            FilterSongsExecutor executor = new FilterSongsExecutor(getActivity(), mChoices);
            multiChoiceCallback = new RecyclerChoice(getActivity(), executor, true, true,
                    null, mChoices) {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // If the action mode is a g, it gets an anonymous listener whose a() returns
                    // false; the default action-mode setup still runs afterwards.
                    if (mode instanceof g) {
                        g flymeMode = (g) mode;
                        flymeMode.a(new flyme.support.v7.view.b_2.a_2() {
                            @Override
                            public boolean a() {
                                return false;
                            }
                        });
                    }
                    return super.onCreateActionMode(mode, menu);
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // Only the first user change after loading enables the save button. Later
                    // changes find dirty already true and skip this.
                    if (!dirty && loadFinished) {
                        saveButton.setTextColor(getResources().getColor(R.color.music_color));
                        saveButton.setClickable(true);
                        dirty = true;
                    }
                    super.onItemCheckedStateChanged(mode, position, id, checked);
                }

                @Override
                public void onFinishClicked() {
                    // Saving happens before finishFragment, so the preferences and the broadcast
                    // are written while the fragment is still attached.
                    saveFilter();
                    finishFragment();
                }

                @Override
                public void onCancelClicked(ActionMode mode) {
                    confirmQuit();
                }

                @Override
                public void onFinishViewCreated(TextView view) {
                    // Keeps the action bar's finish view as the save button. It starts gray and
                    // unclickable until a change sets dirty. The switch listeners also use this
                    // field, so they rely on this callback having run first.
                    saveButton = view;
                    view.setText(R.string.save_filter);
                    view.setTextColor(getResources().getColor(R.color.normal_gray_text_color));
                    view.setClickable(false);
                }

                @Override
                public void onTitleViewCreated(TextView view) {
                    view.setText(R.string.menu_filter_file);
                }
            };
            // Lets the title set in onTitleViewCreated stand in place of a default title.
            multiChoiceCallback.setCustomTitle(true);
        }
    }

    @Override
    protected void setupListPadding() {
        RecyclerViewPadding.applyBottomPadding(mRecyclerView, false);
    }

    @Override
    protected void setupAdapter() {
        if (folderAdapter == null) {
            folderAdapter = new FilterFolderAdapter(getActivity());
        }
        setAdapter(folderAdapter);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.no_music);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_filter_file);
    }

    @Override
    protected String[] getBroadcastActions() {
        return new String[] {
            "mz.music.action.COVER_CHANGE"
        };
    }

    @Override
    protected void onIntentReceived(Intent intent) {
        String action = intent.getAction();
        // Only the one subscribed action is handled; it rebinds all visible rows.
        if (Utils.equals(action, "mz.music.action.COVER_CHANGE")) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    private void initFilterHeader() {
        View filterHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.filter_file_header, null);
        filterHeader = new FilterHeaderViewHolder(filterHeaderView);
        filterSwitch = (Switch) filterHeaderView.findViewById(R.id.audio_filter_switch);
        // The switch starts from the stored "filter_60music" flag in preference group 3, with true
        // passed as the default argument; saveFilter writes it back to the same key.
        filterSwitch.setChecked(SharedPrefManager.getBoolean(3, "filter_60music", true));
        filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Any toggle, whether a direct tap or a row click, marks the screen dirty and
                // enables saving, unlike check changes which also need loadFinished.
                if (!dirty) {
                    saveButton.setTextColor(getResources().getColor(R.color.music_color));
                    saveButton.setClickable(true);
                    dirty = true;
                }
            }
        });
        filterHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click anywhere on the header row flips the switch. The switch's own listener
                // then fires too, so the dirty check here only repeats it.
                Boolean check = !filterSwitch.isChecked();
                filterSwitch.setChecked(check);
                if (!dirty) {
                    saveButton.setTextColor(getResources().getColor(R.color.music_color));
                    saveButton.setClickable(true);
                    dirty = true;
                }
            }
        });
    }

    private void initEmptyView() {
        View filterEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.file_empty_layout, null);
        emptyHolder = new FileEmptyViewHolder(filterEmptyView);
        TextView noFileView = (TextView) filterEmptyView.findViewById(R.id.file_empty_text);
        noFileView.setText(R.string.no_file_fliter);
    }

    @Override
    public boolean onBackPressed() {
        confirmQuit();
        return true;
    }

    /**
     * Wraps the inflated empty-state layout so it can be added as a list footer. itemView is set
     * only when the inflated root is a BaseSongItem.
     */
    class FileEmptyViewHolder extends RecyclerView.ViewHolder {
        BaseSongItem itemView;
        public FileEmptyViewHolder(View view) {
            super(view);
            if (view instanceof BaseSongItem) {
                itemView = (BaseSongItem) view;
            }
        }
    }

    /**
     * Wraps the inflated header layout holding the switch, so it can be added as the list's header
     * view.
     */
    class FilterHeaderViewHolder extends RecyclerView.ViewHolder {
        BaseSongItem itemView;
        public FilterHeaderViewHolder(View view) {
            super(view);
            if (view instanceof BaseSongItem) {
                itemView = (BaseSongItem) view;
            }
        }
    }

    /**
     * Background loader that collapses per-file audio rows into one row per folder, with the
     * columns the adapter and section indexer read.
     */
    @SuppressLint("DefaultLocale")
    private static class FilterFileCursorLoader extends ThrottlingCursorLoader {

        private String sectionAlphabet = "alphabet";
        private AlphabetSectionHelper sorter;

        public FilterFileCursorLoader(Context context, Uri uri, String[] projection,
                                      String selection, String[] selectionArgs, String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
            // The label helper is built from the same fast_scroll_alphabet string that
            // FilterFolderAdapter gives its indexer, so labels and sections line up.
            sorter = new AlphabetSectionHelper(context.getResources().getString(R.string.fast_scroll_alphabet));
        }

        @Override
        public Cursor loadInBackground() {
            Cursor filterDirectories = null;
            try {
                // A failed query is only logged. filterDirectories then stays null and an empty
                // result cursor is returned.
                filterDirectories = super.loadInBackground();
            } catch (Exception ex) {
                MLog.logError("FilterFileCursorLoader query exception:" + ex.getMessage());
            }
            String[] cols = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE_KEY,
                    "bucket_display_name",
                    sectionAlphabet
            };
            ArrayMap<String, String> nameMap = new ArrayMap<>();
            MatrixCursor filterResult = new MatrixCursor(cols);
            List<String> pathlist = new ArrayList<String>();
            // Every source row builds a full output row, but only the first file seen in each
            // directory is added.
            if (filterDirectories != null) {
                try {
                    if (filterDirectories.moveToFirst()) {
                        //get column index
                        int music_fileId = filterDirectories.getColumnIndex(MediaStore.Audio.Media._ID);
                        int music_dataId = filterDirectories.getColumnIndex(MediaStore.Audio.Media.DATA);
                        int music_folderNameId = filterDirectories.getColumnIndex("bucket_display_name");
                        do {
                            Object[] row = new Object[filterResult.getColumnCount()];
                            String fileID = filterDirectories.getString(music_fileId);
                            String path = filterDirectories.getString(music_dataId);
                            // Drops the file name. For example "/x/Music/a.mp3" becomes
                            // "/x/Music". Every path is expected to contain a "/".
                            String parentPath = path.substring(0, path.lastIndexOf("/"));
                            String folderName = nameMap.get(path.substring(0, path.lastIndexOf("/")));
                            if (folderName == null) {
                                folderName = filterDirectories.getString(music_folderNameId);
                            }

                            // The sort key comes from the first letter of the first pinyin token's
                            // target, upper-cased. A letter outside A–Z, such as a leading digit,
                            // becomes an empty string before keyFor is called. With no tokens, the
                            // whole folder name is keyed instead.
                            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(folderName);
                            String sortKey;
                            if (tokens != null && tokens.size() > 0) {
                                String firstChar = tokens.get(0).target.toUpperCase().substring(0, 1);
                                if (!firstChar.matches("[A-Z]")) {
                                    firstChar = "";
                                }
                                sortKey = SortKeyUtils.AudioKeys.keyFor(firstChar);
                            } else {
                                sortKey = SortKeyUtils.AudioKeys.keyFor(folderName);
                            }
                            // For a file directly in ROOT_DIR, the shown name is replaced by the
                            // root_folder string. The sort key was already computed from the
                            // bucket name.
                            if (CommonUtils.isEqual(parentPath, AppConstants.ROOT_DIR)) {
                                folderName = MusicTools.getString(R.string.root_folder);
                            }

                            // Output cells are filled by column name. The extra "alphabet" column
                            // falls through to the last branch and gets the section label for the
                            // sort key.
                            for (int i = 0; i < row.length; i++) {
                                if (filterResult.getColumnName(i)
                                        .equals(MediaStore.Audio.Media._ID)) {
                                    row[i] = fileID;
                                } else if (filterResult.getColumnName(i)
                                        .equals(MediaStore.Audio.Media.DATA)) {
                                    row[i] = parentPath;
                                } else if (filterResult.getColumnName(i)
                                        .equals("bucket_display_name")) {
                                    row[i] = folderName;
                                } else if (filterResult.getColumnName(i)
                                        .equals(MediaStore.Audio.Media.TITLE_KEY)) {
                                    row[i] = sortKey;
                                } else {
                                    row[i] = sorter.getLabelForKey(sortKey);
                                }
                            }
                            // Deduplication checks the whole list of seen directories, so it works
                            // whatever order the source rows arrive in. Example: "/x/Music/a.mp3"
                            // and "/x/Music/b.mp3" give one row.
                            if (!pathlist.contains(parentPath)) {
                                pathlist.add(parentPath);
                                filterResult.addRow(row);
                            }
                        } while (filterDirectories.moveToNext());
                    }
                } finally {
                    Utils.closeSilently(filterDirectories);
                }
            }
            Utils.closeSilently(filterDirectories);
            // The folder rows are returned wrapped in PinyinSortCursor, which is given the
            // "alphabet" label column as its sort column.
            return new PinyinSortCursor(filterResult, sectionAlphabet);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        updateFileList(loader, (Cursor) data);
    }

    /**
     * With unsaved edits, shows a dialog whose abandon button finishes the fragment and whose
     * cancel button does nothing, leaving the user on the screen. Without edits, it leaves at
     * once.
     */
    public void confirmQuit() {
        if (dirty) {
            MusicDialogUtil.showTwoButtonDialog(getActivity(),
                R.string.quit_filter_toast,
                R.string.dialog_abandon, android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finishFragment();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
            );
        } else {
            finishFragment();
        }
    }

    /**
     * Persists both settings and announces the change. It is called only from the finish action,
     * and finishFragment follows it.
     */
    public void saveFilter() {
        SharedPrefManager.setBoolean(3, "filter_60music", filterSwitch.isChecked());
        UsageStats.recordEvent(this, "filter",String.valueOf(filterSwitch.isChecked()));
        // The sparse array may hold positions that were unchecked, so only entries whose value is
        // true are read.
        SparseBooleanArray checkSet = getRecyclerView().getCheckedItemPositions();
        int length = checkSet.size();
        Set<String> selectedFolder = new HashSet<String>();
        for (int i = 0; i < length; i++) {
            if (checkSet.valueAt(i)) {
                // The list position minus the header offset gives the cursor row. Rows the adapter
                // cannot position to return null and are skipped.
                Cursor cursor = folderAdapter.moveToCursorPosition(checkSet.keyAt(i) - 1);
                if (cursor != null) {
                    selectedFolder.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                }
            }
        }
        // The stored set replaces the previous one entirely. It holds the parent-directory paths
        // from the DATA column, and onCreateView reads the same format back in.
        SharedPrefManager.setStringSet(8, "filter_folder", selectedFolder);
        LocalBroadcastUtils.sendBroadcastAction("mz.music.action.FILTER_FOLDER_CHANGED");
    }

    /**
     * Executor for the multi-choice menu; it shows a blocking progress dialog around the action
     * and then closes the screen.
     */
    private class FilterSongsExecutor extends SelectionMenuExecutor<MzRecyclerView> {
        private ProgressDialog progressDialog;
        private BaseChoice<MzRecyclerView> callback;

        public FilterSongsExecutor(Context context, BaseChoice<MzRecyclerView> choices) {
            super(context, choices, R.menu.filter_songs_menu);
            callback = choices;
        }

        /**
         * The action_finish item is always hidden; the visibility of other menu items is left
         * untouched, whatever isVisible is passed.
         */
        @Override
        public void setItemVisible(Menu menu, int index, boolean isVisible) {
            MenuItem item = menu.getItem(index);
            int id = item.getItemId();
            if (id == R.id.action_finish) {
                item.setVisible(false);
            }
        }

        /**
         * The progress dialog is blocking: it cannot be cancelled by back or an outside touch, and
         * stays up until onExecuted cancels it.
         */
        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(null);
            progressDialog.setProgressStyle(0);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            DialogHelper.show(progressDialog);
        }

        /**
         * Dismisses the progress dialog, shows any "message" string passed back in args, and then
         * always finishes the fragment.
         */
        @Override
        public void onExecuted(@NonNull AbsMenuExecutor executor, int menuOpType, int result, long execCount, Bundle args) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            if (args != null) {
                String msg = args.getString("message");
                if (msg != null) {
                    ToastHelper.showToastText(msg);
                }
            }

            // Multi-choice mode is ended only for operation type 1, before the fragment is
            // finished.
            if (menuOpType == 1) {
                callback.finishMultiChoice();
            }
            finishFragment();
        }

        @Override
        public ChoiceParams createParams(int choiceOpType, @NonNull ChoiceCallback callback) {
            ChoiceParams params = new ChoiceParams();
            params.setCallback(this);
            params.setCancelable(false);
            return params;
        }

        /**
         * Does no background work and reports result 1 for every operation.
         */
        @Override
        public int doExecuteAction(ThreadPool.JobContext jc, int choiceOpType, int callbackOpType, long callbackArg, Bundle inParams, Bundle outParams) {
            return 1;
        }
    }

    /**
     * Binds folder rows to BaseSongItem views and answers section queries through a
     * MusicAlphabetIndexer built over the sort-key column.
     */
    private class FilterFolderAdapter extends CursorRecyclerAdapter implements SectionIndexer {
        private int pathColumn = -1, nameColumn = -1;
        private SectionIndexer sectionIndexer;
        private Map<String, String> sectionTitles = new ArrayMap<>();
        private int sectionCount = 0;
        private String sdPathName, storagePathName;
        private int[] sectionPositions;
        private String[] sectionLetters = new String[]{
                "", "", "", "", "", "", ""
        };

        public FilterFolderAdapter(Context c) {
            super(c);
            Resources resources = c.getResources();
            sdPathName = resources.getString(R.string.sd_path_name);
            storagePathName = resources.getString(R.string.storage_path_name);
        }

        @Override
        protected void onDataChanged(Cursor data) {
            updateColumnIndices((Cursor) data);
        }

        @Override
        protected void updateColumnIndices(Cursor cursor) {
            super.updateColumnIndices(cursor);
            // Indices and sections are rebuilt only for a valid cursor. Otherwise the previous
            // indexer and column indices stay in place.
            if (isCursorValid(cursor)) {
                pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                nameColumn = cursor.getColumnIndex("bucket_display_name");
                // Sections are computed from the TITLE_KEY column, which the loader fills with the
                // folder sort key, not a song title.
                sectionIndexer = new MusicAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE_KEY)
                        , mContext.getResources().getString(R.string.fast_scroll_alphabet));
                sectionCount = sectionIndexer.getSections().length;
                sectionPositions = new int[sectionCount];
                // Caches the first position of each section. For example, with 27 sections the
                // array holds 27 starting row positions.
                for (int i = 0; i < sectionCount; i++) {
                    sectionPositions[i] = sectionIndexer.getPositionForSection(i);
                }
            }
        }

        @Override
        protected void bindItemView(View itemView, int type, Cursor cursor) {
            int pos = cursor.getPosition();
            String path = cursor.getString(pathColumn);
            String name = cursor.getString(nameColumn);
            BaseSongItem item = (BaseSongItem) itemView;
            item.setTitle(name);
            item.setComment(getDisplayPath(path));
            item.setIconDefault(R.drawable.defult_folder_icon);
            item.setMenuVisible(false);

            // Records the entry for this row's section. Taking section % 7 keeps the index within
            // the seven-entry sectionLetters array.
            if (sectionIndexer != null) {
                int section = sectionIndexer.getSectionForPosition(pos);
                Object keyAlpha = sectionIndexer.getSections()[section];
                if (keyAlpha != null) {
                    sectionTitles.put(keyAlpha.toString(), sectionLetters[section % 7]);
                }
            }
            // Rows show their selection state whenever the multi-choice callback has been created.
            item.select(multiChoiceCallback != null);
        }

        @Override
        protected View newView(ViewGroup parent, int type) {
            BaseSongItem item = new BaseSongItem(parent.getContext());
            item.setIconFrame(false, false);
            item.setMenuVisible(false);
            return item;
        }

        @Override
        public Object[] getSections() {
            return sectionIndexer != null ? sectionIndexer.getSections() : null;
        }

        @Override
        public int getPositionForSection(int section) {
            return sectionIndexer != null ? sectionIndexer.getPositionForSection(section) : 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
        }

        /**
         * Shortens a folder path for the comment line by replacing a known root prefix with a
         * readable name. Empty or null paths come back as they are.
         */
        private String getDisplayPath(String path) {
            if (TextUtils.isEmpty(path)) {
                return path;
            }
            // ROOT_DIR is tested before the SD card root, so a path matching both gets the storage
            // name. Example: ROOT_DIR + "/Music" shows as storagePathName + "/Music".
            if (path.startsWith(AppConstants.ROOT_DIR)) {
                return storagePathName + path.substring(AppConstants.ROOT_DIR.length());
            } else if (path.startsWith(MusicPathUtils.getSdCardRoot())) {
                return sdPathName + path.substring(MusicPathUtils.getSdCardRoot().length());
            }
            return path;
        }

    }
}
