/*
 * Lets the user edit a local playlist's name, description, cover image and song order, then writes
 * the changes to the music database. A PlaylistDetailLoader supplies the playlist and its songs.
 * The first load keeps the stored playlist as originalPlaylist and copies its editable fields into
 * editedPlaylist, which the header text watchers and the cover flow then update. Picking a cover
 * is a chain of activity results: gallery pick or camera capture, then the system crop action,
 * whose output file becomes the new cover path. Save and Back both compare the edits with the
 * snapshot and hand any differences to SavePlaylistTask on a background executor; isSaving blocks
 * a second save until that task reports back.
 */
package com.meizu.media.music.fragment.detail

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.Loader
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.facebook.drawee.view.SimpleDraweeView
import com.meizu.media.common.utils.Utils
import com.meizu.media.music.adapter.base.ListRecyclerAdapter
import com.meizu.media.music.adapter.detail.EditableSongAdapter
import com.meizu.media.music.adapter.holder.ItemViewHolder
import com.meizu.media.music.constants.AppContextHolder
import com.meizu.media.music.constants.ImageConstants
import com.meizu.media.music.data.MusicContent
import com.meizu.media.music.data.MusicDatabaseHelper
import com.meizu.media.music.fragment.AddMusicFragment
import com.meizu.media.music.fragment.FragmentContainerActivity
import com.meizu.media.music.loader.playlist.PlaylistDetailLoader
import com.meizu.media.music.util.MusicDialogUtil
import com.meizu.media.music.util.MusicTools
import com.meizu.media.music.util.ParallelAsyncTask
import com.meizu.media.music.util.RecyclerViewPadding
import com.meizu.media.music.util.TempFileManager
import com.meizu.media.music.util.dialog.DialogHelper
import com.meizu.media.music.util.drawable.FrescoUtils
import com.meizu.media.music.util.drawable.CoverLoader as ImageCacheUtils
import com.meizu.media.music.util.fragment.FragmentUtils
import com.meizu.media.music.util.menuchoice.ChoiceState
import com.meizu.media.music.widget.FilterEditText
import com.meizu.media.music.widget.item.DragSortItemView
import com.ruiwei.media.music.R
import flyme.support.v7.app.ShowAtBottomAlertDialog
import flyme.support.v7.app.AlertDialog
import flyme.support.v7.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.util.regex.Pattern

class LocalPlaylistEditFragment : BaseDetailFragment<Cursor>() {
    /**
     * Request codes that onActivityResult dispatches on; REQUEST_PERMISSION is matched only in
     * onRequestPermissionsResult for the camera permission.
     */
    private val requestGallery = 1
    private val requestCamera = 2
    private val requestCrop = 3
    private val REQUEST_PERMISSION = 201

    /**
     * originalPlaylist is the snapshot that edits are diffed against, and editedPlaylist holds the
     * pending edits. Both go into the instance state, so typed edits survive recreation, and
     * onLoadFinished seeds them only while editedPlaylist is still null.
     */
    private var originalPlaylist: MusicContent.Playlist? = null
    private var editedPlaylist: MusicContent.Playlist? = null
    /**
     * Cursor from the latest load; hasSongChanges reads the stored song order from it.
     */
    private var cursor: Cursor? = null
    /**
     * True from saveChanges until SavePlaylistTask runs its onFinished. While it is true, Back is
     * swallowed and Save does nothing.
     */
    private var isSaving = false
    /**
     * Set once a cropped cover is accepted. It forces the cover columns into the update even when
     * the new path equals the stored one.
     */
    private var coverChanged = false

    private var nameEdit: FilterEditText? = null
    private var descriptionEdit: FilterEditText? = null

    private var adapter: EditableSongAdapter? = null
    private var loader: PlaylistDetailLoader? = null
    private var emptyViewHolder: RecyclerView.ViewHolder? = null
    private var progressDialog: com.meizu.common.app.ProgressDialog2? = null
    /**
     * Progress dialog and its delayed dismiss task, both created in saveChanges and handed to
     * SavePlaylistTask, which clears its own copies when it finishes.
     */
    private var dismissRunnable: Runnable? = null

    override fun getDetailName(): String {
        return getString(R.string.edit_playlist)
    }

    override fun getEmptyText(): String {
        return resources.getString(R.string.tap_to_add_songs)
    }

    /**
     * COVER_CHANGE is handled in onIntentReceived by redrawing the song rows.
     */
    override fun getBroadcastActions(): Array<String> {
        return arrayOf("mz.music.action.COVER_CHANGE", LocalPlaylistEditFragment::class.java.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        // The playlist id drives the loader, the temp file names for covers, and every database
        // write; it is -1 when no arguments were given.
        itemId = if (arguments != null) arguments.getLong("list_id") else -1L

        if (savedInstanceState != null) {
            // Restores the pending edits and the snapshot, so the next load does not overwrite
            // what the user typed.
            editedPlaylist = savedInstanceState.get(BUNDLE_CONTENT_PLAYLIST) as MusicContent.Playlist?
            originalPlaylist = savedInstanceState.get(BUNDLE_ORI_PLAYLIST) as MusicContent.Playlist?
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, so the header's name and
        // description fields stay reachable.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        FragmentUtils.setMusicActivityFlag(this, false)

        setHasOptionsMenu(true)
    }

    /**
     * Reuses the playlist menu but shows only the save item, with publish hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        inflater?.inflate(com.ruiwei.media.music.R.menu.playlist_menu, menu)
        menu?.findItem(R.id.publish_play_list)?.isVisible = false
        menu?.findItem(R.id.playlist_save)?.isVisible = true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            val id = item.itemId
            if (id == R.id.playlist_save) {
                // Despite its name, this call runs the save flow and closes the editor.
                setupSharedElementCallback()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (editedPlaylist != null) {
            outState.putParcelable(BUNDLE_CONTENT_PLAYLIST, editedPlaylist)
        }
        if (originalPlaylist != null) {
            outState.putParcelable(BUNDLE_ORI_PLAYLIST, originalPlaylist)
        }
    }

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
        loader = PlaylistDetailLoader(activity!!, itemId)
        return loader as PlaylistDetailLoader
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (loader is PlaylistDetailLoader) {
            // A playlist for which the loader reports a service id value closes the editor without
            // showing any content.
            if (loader.hasServiceIdValue()) {
                finishFragment()
                return
            }
            val playlist = loader.playlist ?: return

            // Only the first load seeds the two playlist objects. Later reloads, for example after
            // songs are added or removed, keep the typed edits and the original snapshot.
            if (editedPlaylist == null) {
                originalPlaylist = playlist
                editedPlaylist = MusicContent.Playlist()
                editedPlaylist!!.tags = (playlist.tags)
                editedPlaylist!!.name = (playlist.name)
                editedPlaylist!!.type = (playlist.type)
                editedPlaylist!!.description = (playlist.description)
                editedPlaylist!!.middleImageUrl = (playlist.middleImageUrl)
            }
            this.cursor = data
            val songMapUnions = loader.songs

            // The empty-state footer is removed first and re-added only when there are no songs,
            // so it never appears twice.
            mRecyclerView.removeFooterView(emptyViewHolder)
            val isEmpty = songMapUnions.isNullOrEmpty()
            if (isEmpty) {
                mRecyclerView.addFooterView(emptyViewHolder)
            }

            // The adapter's song list is the mutable order that dragging edits and that
            // SavePlaylistTask later writes.
            adapter?.swapData(loader.songs)

        }
        setContentVisibility(true, false)
        super.onLoadFinished(loader, data)
    }

    override fun initHeaders() {
        addCoverHeader()
        createEmptyView()
    }

    /**
     * Cover and edit-icon clicks go to onClick; only cover_edit is handled there, and other ids
     * fall through to the base class.
     */
    override fun addCoverHeader(): RecyclerView.ViewHolder? {
        val header = LayoutInflater.from(activity).inflate(R.layout.detail_playlist_edit_header, mRecyclerView, false)
        val cover = header.findViewById<View>(R.id.cover)
        coverView = cover as SimpleDraweeView
        val nameEdit = header.findViewById<View>(R.id.edit_name_view)
        this.nameEdit = nameEdit as FilterEditText
        val descriptionEdit = header.findViewById<View>(R.id.playlist_edit_introduce)
        this.descriptionEdit = descriptionEdit as FilterEditText
        val funcContainer = header.findViewById<View>(R.id.detail_top) as LinearLayout
        funcContainer.setPadding(0, MusicTools.getWindowPaddingTop(), 0, 0)
        coverView?.setOnClickListener(this)
        val editView = header.findViewById<View>(R.id.cover_edit) as ImageView
        editView.setOnClickListener(this)
        headerViewHolder = ItemViewHolder(header)
        mRecyclerView.addHeaderView(headerViewHolder)
        return headerViewHolder
    }

    /**
     * Fills the header from editedPlaylist rather than from the database row, so restored or typed
     * edits are what the user sees.
     */
    override fun bindData(songs: Cursor) {
        if (editedPlaylist == null)
            return

        // The loader's cover Uris are used only as a fallback when the playlist has no cover path
        // of its own.
        val coverUris = loader?.notifyContentChanged()
        val middleImageUrl = editedPlaylist!!.middleImageUrl
        // Caps the name at 30 characters.
        nameEdit?.filters = arrayOf(InputFilter.LengthFilter(30))
        val name = MusicDatabaseHelper.getPlaylistDisplayName(activity, editedPlaylist!!.name, editedPlaylist!!.type)
        nameEdit?.setText(name) //编辑框内容
        if (name != null && name.isNotEmpty()) {
            nameEdit?.setSelection(nameEdit?.text?.length ?: 0)
        }
        // Playlists of type 1 keep their name read-only; buildContentValues and onDestroyView then
        // skip the name field entirely.
        nameEdit?.isEnabled = (editedPlaylist!!.type != 1)
        nameEdit?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            // Mirrors every edit into editedPlaylist, so onSaveInstanceState captures text that
            // has not been saved yet.
            override fun afterTextChanged(editable: Editable?) {
                val content = editedPlaylist
                content?.let {
                    val etName = nameEdit
                    it.name = etName?.filterText
                }
            }
        })

        // 修改 后改介绍
        val etIntro: FilterEditText? = headerViewHolder?.itemView?.let { it.findViewById<View>(R.id.playlist_edit_introduce) as FilterEditText }

        etIntro?.setText(editedPlaylist!!.description)
        if (editedPlaylist!!.description != null && editedPlaylist!!.description!!.isNotEmpty() && etIntro != null) {
            etIntro.setSelection(etIntro.text!!.length)
        }

        if (etIntro != null) {
            etIntro.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    val content = editedPlaylist
                    if (content != null) {
                        content.description = etIntro.filterText
                    }
                }
            })
        }

        val countView = headerViewHolder?.itemView?.let { it.findViewById<View>(R.id.count) as TextView }
        countView?.text = getString(
                R.string.songs_count, songs?.count ?: 0)

        if (Utils.isEmpty(middleImageUrl)) {
            if (coverUris == null || coverUris.isEmpty()) {
                return
            }

            FrescoUtils.loadImageUris(coverView, 0, 2, *coverUris)
        } else {
            if (middleImageUrl!!.startsWith("http://") || middleImageUrl.startsWith("https://")) {
                FrescoUtils.loadImageUris(coverView, 0, 2, Uri.parse(middleImageUrl))
            } else {
                FrescoUtils.loadImageUris(coverView, 0, 2, Uri.parse("file://" + middleImageUrl))
            }
        }
    }

    override fun setupListPadding() {
        RecyclerViewPadding.applyBottomPadding(mRecyclerView, false)
    }

    /**
     * The adapter is created once and reused when the view is rebuilt, so a reordered list
     * survives view recreation.
     */
    override fun setupAdapter() {
        if (adapter == null) {
            adapter = EditableSongAdapter(activity!!, this)
        }

        mRecyclerView.adapter = adapter
        // A long press on a song row drags it; the adapter's order is what Save compares and writes.
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(list: android.support.v7.widget.RecyclerView, holder: android.support.v7.widget.RecyclerView.ViewHolder): Int {
                // Only DragSortItemView rows get vertical drag flags. Headers and footers get 0,
                // so they cannot be moved, and no swipe direction is enabled.
                return makeMovementFlags(if (holder.itemView is DragSortItemView) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0)
            }

            override fun canDropOver(list: android.support.v7.widget.RecyclerView, current: android.support.v7.widget.RecyclerView.ViewHolder, target: android.support.v7.widget.RecyclerView.ViewHolder): Boolean {
                return target.itemView is DragSortItemView
            }

            override fun onMove(list: android.support.v7.widget.RecyclerView, source: android.support.v7.widget.RecyclerView.ViewHolder, target: android.support.v7.widget.RecyclerView.ViewHolder): Boolean {
                val songs = adapter?.data ?: return false
                val from = source.adapterPosition
                val to = target.adapterPosition
                // Adapter positions count the header views but the data list does not. With one
                // header, a move from position 3 to position 1 takes data[2] and inserts it at
                // data[0].
                songs.add(to - mRecyclerView.headerViewsCount, songs.removeAt(from - mRecyclerView.headerViewsCount))
                list.adapter?.notifyItemMoved(from, to)
                return true
            }

            override fun onSwiped(holder: android.support.v7.widget.RecyclerView.ViewHolder, direction: Int) {}
        }).attachToRecyclerView(mRecyclerView)
    }

    /**
     * Returning true consumes Back. During a save it is always consumed. With no cover, field,
     * per-song name or order changes it returns false, so normal navigation happens.
     */
    override fun onBackPressed(): Boolean {
        if (isSaving) {
            return true
        } else if (isVisible && originalPlaylist != null) {
            val values = buildContentValues(false)
            val nameOverrides = adapter?.buildDescriptionMap()
            val hasSongChanges = hasSongChanges()
            if (values == null && nameOverrides == null && !hasSongChanges) {
                return false
            }

            val builder = AlertDialog.Builder(activity as Context, com.meizu.media.common.R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)
            builder.setTitle(R.string.save_playlist_content)
            builder.setPositiveButton(R.string.menu_save_playlist_name, DialogInterface.OnClickListener { dialogInterface, i ->
                saveChanges(activity!!, values, nameOverrides, hasSongChanges, Runnable { finishFragment() })
            })
            // On discard, a cover file created during this edit is deleted so the cropped image is
            // not left behind.
            builder.setNegativeButton(R.string.playlist_discard, DialogInterface.OnClickListener { dialog, which ->
                if (!Utils.equals(editedPlaylist?.middleImageUrl, originalPlaylist?.middleImageUrl)) {
                    val file = File(editedPlaylist?.middleImageUrl ?: null)
                    if (file.exists())
                        file.delete()
                }
                finishFragment()
            })
            val alertDialog = builder.create()
            DialogHelper.show(alertDialog as Dialog)
            MusicDialogUtil.dismissDialog(alertDialog)
            return true
        } else {
            return false
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.cover_edit -> showCoverPicker()

                // Removes the row's song from this playlist on the thread pool. The song id comes
                // from the view tag and is passed with the playlist id as params[0] and params[1].
                R.id.delete -> {
                    val id = v.tag as? Long
                    object : AsyncTask<Long?, Void, Void>() {

                        override fun doInBackground(vararg params: Long?): Void? {
                            val id = params[0]
                            val playlistId = params[1]
                            if (id != null && playlistId != null) {
                                MusicDatabaseHelper.removeSongsFromPlaylist(getContext(), longArrayOf(id), playlistId)
                            }

                            return null
                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, itemId)
                }
            }
        }

        super.onClick(v)
    }

    /**
     * Save: with nothing changed it just closes; otherwise it saves and closes only after the task
     * reports success.
     */
    private fun setupSharedElementCallback() {
        if (isSaving) {
            return
        }

        val values = buildContentValues(false)
        val nameOverrides = adapter?.buildDescriptionMap()
        val hasSongChanges = hasSongChanges()
        if (values == null && nameOverrides == null && !hasSongChanges) {
            finishFragment()
            return
        }

        saveChanges(activity!!, values, nameOverrides, hasSongChanges, Runnable { finishFragment() })
    }

    override fun setupActionBar() {
        val itemName = getDetailName()
        val actionBar = getActionBar()
        if (actionBar != null && !Utils.isEmpty(itemName)) {
            actionBar.c()
            actionBar.a(itemName)
            actionBar.b(null)
            actionBar.b(0)
            actionBar.b(true)
            actionBar.d(false)
            actionBar.c(false)
            actionBar.a(true)
            actionBar.a(0f)
        }
    }

    /**
     * Every OK result creates two temp files named from the playlist id: a "-temp" jpg for camera
     * output and a tmp file for the crop output. From Android N on, file Uris cannot be handed to
     * other apps, so both are replaced with FileProvider Uris.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val tempFile = TempFileManager.getInstance().createTempFile(itemId.toString() + "-temp", "jpg")
            var srcUri: Uri? = Uri.fromFile(tempFile)

            val dstFile = TempFileManager.getInstance().createTempFile(itemId.toString(), "tmp")
            var dstUri: Uri? = Uri.fromFile(dstFile)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                srcUri = FileProvider.getUriForFile(AppContextHolder.context, "com.ruiwei.media.music.fileprovider", tempFile)
                dstUri = FileProvider.getUriForFile(AppContextHolder.context, "com.ruiwei.media.music.fileprovider", dstFile)
            }

            if (requestCode == requestGallery) {
                var confirmedUri = data?.data
                if (confirmedUri != null) {
                    // Google Photos URIs are rewritten to the matching media provider path
                    if (confirmedUri.authority == "com.google.android.apps.photos.contentprovider") {
                        // A path such as /x/external/images/media/42/ORIGINAL/y becomes
                        // external/images/media/42 under authority "media". It is rewritten only
                        // when both markers are present and in that order.
                        val path = confirmedUri.path!!
                        val mediaIndex = path.indexOf("external/")
                        val originIndex = path.indexOf("/ORIGINAL")
                        if (mediaIndex >= 0 && originIndex >= 0 && originIndex > mediaIndex) {
                            val mediaPath = path.substring(mediaIndex, originIndex)
                            val builder = confirmedUri.buildUpon()
                            builder.path(mediaPath)
                            builder.authority("media")
                            confirmedUri = builder.build()
                        }
                    }
                    startCrop(confirmedUri, dstUri)
                }
            } else if (requestCode == requestCamera) {
                // Crops the "-temp" jpg, built from the same name that captureCameraPhoto used as
                // the camera output.
                startCrop(srcUri, dstUri)
            } else if (requestCode == requestCrop) {
                // When the crop returns a content Uri, the file it points to is moved onto
                // dstFile. The provider entry is deleted only if that move succeeds; failures are
                // logged and the size check still runs.
                if (data?.data?.scheme == "content") {
                    val context = activity!!.applicationContext
                    val path = MusicTools.getPathFromUriAfterKitKat(context, data!!.data)
                    try {
                        val fileFrom = File(path!!)
                        if (fileFrom.renameTo(dstFile)) {
                            //删除临时cache图
                            context.contentResolver.delete(data.data!!, null, null)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Crops over 512000 bytes are rejected with a dialog, and the cover stays
                // unchanged.
                if (dstFile.length() > 512000L) {
                    MusicDialogUtil.showTitleDialogDefault(activity, R.string.playlist_edit_pic)
                    return
                }

                // An accepted crop reloads the header cover in the background, points
                // editedPlaylist at the crop file and deletes the camera temp file. Nothing is
                // written to the database until save.
                if (data != null) {
                    val coverHolder = headerViewHolder
                    val coverView = coverHolder?.itemView?.let { it.findViewById<View>(R.id.cover) as SimpleDraweeView }
                    val uri = Uri.parse("file://" + dstFile.absolutePath)

                    ParallelAsyncTask.execute(CoverLoader(uri, coverView))

                    coverChanged = true
                    editedPlaylist?.middleImageUrl = dstFile.absolutePath

                    if (tempFile.exists()) {
                        tempFile.delete()
                    }

                }
            }
        }
    }

    /**
     * Returns null when there is no snapshot or nothing differs. Otherwise it returns the changed
     * columns plus sync_state, which combines a flag bit per changed field with the stored sync
     * state.
     */
    private fun buildContentValues(forceUpdate: Boolean): ContentValues? {
        if (originalPlaylist == null) {
            return null
        }

        val changes = ContentValues()
        var flags = 0
        val middleImageUrl = editedPlaylist?.middleImageUrl
        // The cover counts as unchanged only if the path matches the snapshot and no crop has been
        // accepted.
        if (Utils.equals(middleImageUrl, originalPlaylist?.middleImageUrl) && !coverChanged) {
            flags = flags or 0x3

        } else {
            changes.put("image_url", middleImageUrl)
            changes.put("middle_image_url", middleImageUrl)
            flags = flags or 0x1 or 0x2 or 0x40
        }

        // 修改后改名称
        val name: String?
        if (nameEdit == null || nameEdit!!.isEnabled) {
            // The name is compared only when the field is editable or not yet created.
            name = nameEdit?.filterText
            if (!Utils.equals(name, originalPlaylist?.name)) {
                changes.put("name", name)
                flags = flags or 0x10
            }
        }

        val etIntro: FilterEditText? = headerViewHolder?.itemView?.let { it.findViewById<View>(R.id.playlist_edit_introduce) as FilterEditText }

        val description = etIntro?.filterText

        if (!Utils.equals(description, originalPlaylist?.description)) {
            changes.put("description", description)
            flags = flags or 0x20
        }

        if (changes.size() == 0)
            return null
        else {
            // the low four bits of the stored sync state decide how the new flags are merged
            val syncState = originalPlaylist?.syncState ?: 0
            // Stored low nibble 3: the new flags are ORed in, so stored 0x13 plus new 0x20 gives
            // 0x33. Nibble 0 or 1: the new flags are used as they are. Any other nibble: the
            // stored state replaces the new flags, so stored 0x02 stays 0x02.
            when (syncState and 0xF) {
                3 -> flags = flags or syncState
                0, 1 -> {}
                else -> flags = syncState
            }

            changes.put("sync_state", flags)
            // This writes back into originalPlaylist, so each call, including the one from
            // onBackPressed, changes the state the next call merges with.
            originalPlaylist?.syncState = flags
            return changes
        }
    }

    /**
     * Compares the adapter's current order with the order in the loaded cursor. It returns false
     * if the cursor is missing or closed or the adapter is empty, and true at the first index
     * whose song id differs.
     */
    private fun hasSongChanges(): Boolean {
        if (cursor == null || cursor!!.isClosed || adapter != null && adapter!!.itemCount == 0)
            return false
        else {
            val union = MusicContent.getList(cursor, MusicContent.SongMapUnion::class.java)
            val count = adapter?.itemCount ?: 0
            for (i in 0 until count) {
                val id = union[i].mId
                if (adapter == null || id != adapter!!.getItemId(i)) {
                    return true
                }
            }

            return false
        }
    }

    /**
     * With nothing to save it runs onSuccess straight away. A progress dialog is shown only when
     * there is no snapshot or the playlist is published.
     */
    private fun saveChanges(context: Context, values: ContentValues?, nameOverrides: LongSparseArray<String>?, updatePositions: Boolean, onSuccess: Runnable?) {
        if (values == null && nameOverrides == null && !updatePositions) {
            onSuccess?.run()
        } else {
            if (originalPlaylist == null || originalPlaylist!!.isPublished) {
                progressDialog = MusicDialogUtil.createProgressDialog(activity, null, false, null)
                dismissRunnable = MusicDialogUtil.postDismissDelayed(progressDialog as Dialog?, 500L)
            }

            isSaving = true
            val task = SavePlaylistTask(values, itemId, originalPlaylist, adapter, nameOverrides, updatePositions, progressDialog, dismissRunnable, onSuccess)
            // Runs on the main thread in onPostExecute, before the success callback or error
            // toast, so a failed save can be retried.
            task.onFinished = Runnable { isSaving = false }
            task.executeOnExecutor(ParallelAsyncTask.PARALLEL_EXECUTOR)
        }
    }

    /**
     * Asks the system crop activity for a square JPEG of DEFAULT_COVER_IMAGE_SIZE written to
     * outputUri. The grant flags and ClipData let it write to a FileProvider Uri. A null input or
     * output does nothing.
     */
    private fun startCrop(uri: Uri?, outputUri: Uri?) {
        if (uri != null && outputUri != null) {
           val intent = Intent("com.android.camera.action.CROP")
            intent.setDataAndType(uri, "image/*")
            intent.putExtra("crop", "true")
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("output", outputUri) // uri地址
            val size = ImageConstants.DEFAULT_COVER_IMAGE_SIZE
            intent.putExtra("outputX", size)
            intent.putExtra("outputY", size)
            intent.putExtra("scale", true)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            intent.putExtra("noFaceDetection", true)
            intent.putExtra("scaleUpIfNeeded", true)
            intent.putExtra("return-path-if-too-large", true)

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.clipData = ClipData.newRawUri("output", outputUri)
            FragmentUtils.startActivityForResult(this, intent, requestCrop)
        }
    }

    /**
     * Bottom sheet with two choices: index 0 opens the gallery picker, and the other choice opens
     * the camera, asking for permission first if needed.
     */
    private fun showCoverPicker() {
        val items = arrayOf(getString(R.string.from_gallery), getString(R.string.from_camera))
        val colors = arrayOf(resources.getColorStateList(R.color.mz_theme_color_firebrick), resources.getColorStateList(R.color.mz_theme_color_firebrick))
        val builder = ShowAtBottomAlertDialog.Builder(getContext()).b(items, DialogInterface.OnClickListener { dialog, which ->
            if (which == 0) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = "android.intent.action.PICK"
                FragmentUtils.startActivityForResult(this@LocalPlaylistEditFragment, intent, requestGallery)
            } else {
                if (hasCameraPermission()) {
                    captureCameraPhoto()
                } else {
                    requestCameraPermission()
                }
            }
        }, true, colors)
        val dialog = builder.create()
        val listColorDialog = dialog.listView
        listColorDialog.overScrollMode = View.OVER_SCROLL_NEVER
        DialogHelper.show(dialog as Dialog)
    }

    private fun hasCameraPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestCameraPermission() {
        if (activity != null) {
            requestPermissions(arrayOf<String>(Manifest.permission.CAMERA), REQUEST_PERMISSION)
        }
    }

    /**
     * The camera opens only if the permission is now granted; a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION && activity != null && hasCameraPermission()) {
            captureCameraPhoto()
        }
    }

    /**
     * Capture starts only while external storage is mounted. On N and later the FileProvider Uri
     * is used only if the temp file already exists.
     */
    private fun captureCameraPhoto() {
        val shareFile = TempFileManager.getInstance().createTempFile(itemId.toString() + "-temp", "jpg")
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            var outputUri = Uri.fromFile(shareFile)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && shareFile != null && shareFile.exists()) {
                outputUri = FileProvider.getUriForFile(AppContextHolder.context, "com.ruiwei.media.music.fileprovider", shareFile)
            }

            intent.putExtra("output", outputUri)
            FragmentUtils.startActivityForResult(this, intent, requestCamera)
        }
    }

    /**
     * Copies the current field text into editedPlaylist before the view goes away, so a rebuilt
     * view and the saved state keep the edits.
     */
    override fun onDestroyView() {
        if (editedPlaylist != null) {
            var name: String? = null
            if (nameEdit == null || nameEdit!!.isEnabled) {
                name = nameEdit?.filterText
                if (editedPlaylist != null) {
                    editedPlaylist!!.name = name
                }
            }

            val etIntro: FilterEditText? = headerViewHolder?.itemView?.let { it.findViewById<View>(R.id.playlist_edit_introduce) as FilterEditText }

            var description: String? = null
            if (etIntro != null) {
                description = etIntro.filterText
            }

            if (editedPlaylist != null) {
                editedPlaylist!!.description = (description)
            }
        }
        super.onDestroyView()
    }

    /**
     * The footer hint opens the add-songs screen when tapped. It is added at once, and
     * onLoadFinished later removes or keeps it depending on whether the list is empty.
     */
    private fun createEmptyView(): RecyclerView.ViewHolder {
        val footer = LayoutInflater.from(activity).inflate(R.layout.playlist_empty_layout, mRecyclerView, false)
        val hintText = footer.findViewById<View>(R.id.empty_text) as TextView
        hintText.text = getEmptyText()
        hintText.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                openAddMusic()
            }
        })
        emptyViewHolder = ItemViewHolder(footer)

        mRecyclerView.addFooterView(emptyViewHolder)
        return emptyViewHolder as RecyclerView.ViewHolder
    }

    /**
     * Opens the add-songs screen for this playlist by passing its id.
     */
    override fun openAddMusic() {
        val args = Bundle()
        args.putLong("new_create_list_id", itemId)
        FragmentContainerActivity.launchFragment(activity, AddMusicFragment::class.java, args)
    }

    /**
     * Returns null because the list uses its own EditableSongAdapter, set up in setupAdapter.
     */
    override fun createAdapter(): ListRecyclerAdapter<Cursor>? {
        return null
    }

    /**
     * A cover change broadcast redraws the song rows.
     */
    override fun onIntentReceived(intent: Intent) {
        when (intent.action) {
            "mz.music.action.COVER_CHANGE" ->
                adapter?.notifyDataSetChanged()
        }
    }

    override fun onFooterItemClick(parent: RecyclerView, view: View, position: Int, id: Long) {

    }

    @Subscribe
    fun onEventMainThread(choiceManager: ChoiceState) {

    }

    /**
     * Waits one second, then evicts the cached image for the Uri and reloads it into the view once
     * eviction is done, so the old bitmap cached for that path is not shown.
     */
    private class CoverLoader(private val uri: Uri, private val view: SimpleDraweeView?) : Runnable {

        override fun run() {
            Thread.sleep(1000)

            ImageCacheUtils.evictCoverAndNotify(this.uri, Runnable { FrescoUtils.loadImageUris(view, 0, 2, uri) })
        }
    }

    /**
     * Nested rather than inner, so it holds only the values passed in. doInBackground returns null
     * on success or a string resource id that onPostExecute shows as a toast.
     */
    class SavePlaylistTask(private val values: ContentValues?, private val listId: Long, private val playlist: MusicContent.Playlist?, private val adapter: EditableSongAdapter?, private val nameOverrides: LongSparseArray<String>?, private val updatePositions: Boolean, private var progressDialog: com.meizu.common.app.ProgressDialog2?, private var dismissRunnable: Runnable?, private val onSuccess: Runnable?) : AsyncTask<Void, Void, Int>() {

        var onFinished: Runnable? = null

        override fun doInBackground(vararg params: Void?): Int? {
            if (values != null) {
                // An empty name, or a name used by another playlist, aborts before anything is
                // written, including the song updates.
                if (values.containsKey("name")) {
                    val name = values.getAsString("name")
                    if (Utils.isEmpty(name)) {
                        return R.string.playlist_name_empty
                    }

                    val exist = MusicDatabaseHelper.getPlaylistByName(AppContextHolder.context, name)
                    if (exist != null && exist.mId != listId) {
                        return R.string.playlist_name_exist
                    }
                }

                // Moves the new cover onto a jpg named from the playlist id, repoints both image
                // columns at it and evicts its cached image. If the move fails, the original path
                // is stored.
                if (values.containsKey("image_url")) {
                    val file = TempFileManager.getInstance().createTempFile(listId.toString(), "jpg")
                    val src = File(values.getAsString("image_url"))
                    if (src.renameTo(file)) {
                        values.put("image_url", file.absolutePath)
                        values.put("middle_image_url", file.absolutePath)
                        ImageCacheUtils.evictCover(Uri.parse("file://" + file.absolutePath))
                    }
                }
                playlist?.update(AppContextHolder.context, values)
            }

            // For each song row: apply any per-song name override, set sync state 3 on a row whose
            // state is 0, and when the order changed, store a countdown timestamp. Three songs get
            // 3, 2, 1 from top to bottom. Rows that are not found still use up a number.
            val data = adapter?.data as List<MusicContent.SongMapUnion>?
            if (data != null) {
                var size = data.size
                for (songMapUnion: MusicContent.SongMapUnion in data) {
                    val playlistSong = MusicDatabaseHelper.getPlaylistSong(AppContextHolder.context, songMapUnion.mId, listId)
                    val description: String? = nameOverrides?.get(songMapUnion.mId)
                    if (playlistSong != null) {
                        if (description != null) {
                            // Removes every run of two or more whitespace characters entirely, so
                            // "a  b" becomes "ab".
                            playlistSong.setDescription(Pattern.compile("\\s{2,}").matcher(description).replaceAll(""))
                            if (playlistSong.getSyncState() == 0) {
                                playlistSong.setSyncState(3)
                            }
                        }

                        if (updatePositions) {
                            playlistSong.setTimestamp(size.toLong())
                        }

                        playlistSong.update(AppContextHolder.context, playlistSong.toContentValues())
                    }

                    --size
                }
            }

            return null
        }

        /**
         * Clears isSaving first, then hands the pending dismiss to MusicDialogUtil. On success it
         * runs onSuccess, which closes the editor; otherwise it shows the error string.
         */
        override fun onPostExecute(result: Int?) {
            onFinished?.run()

            if (dismissRunnable != null && progressDialog != null) {
                MusicDialogUtil.replaceDismissTask(dismissRunnable, progressDialog as Dialog)
                dismissRunnable = null
                progressDialog = null
            }

            if (result == null) {
                this.onSuccess?.run()
            } else {
                Toast.makeText(AppContextHolder.context, result, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val BUNDLE_CONTENT_PLAYLIST = "bundle_content_playlist"
        private const val BUNDLE_ORI_PLAYLIST = "bundle_ori_playlist"
    }
}
