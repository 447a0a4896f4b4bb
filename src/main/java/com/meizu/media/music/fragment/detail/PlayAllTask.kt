/*
 * Reads file paths from a cursor in the background, then plays them shuffled, or clears the
 * playing list and shows a no-songs toast when none are found. The paths pass from doInBackground
 * to onPostExecute through the shared Ref holder.
 */
package com.meizu.media.music.fragment.detail

import android.database.Cursor
import com.meizu.media.music.util.CursorUtils
import com.meizu.media.music.util.MusicPlayHelper
import com.meizu.media.music.util.ParallelAsyncTask
import com.meizu.media.music.util.PlaylistHelper
import com.meizu.media.music.util.ToastHelper
import com.ruiwei.media.music.R
import kotlin.jvm.internal.Ref

class PlayAllTask internal constructor(private val paths: Ref.ObjectRef<Array<String>?>, private val cursor: Cursor?) : ParallelAsyncTask() {

    override fun doInBackground() {
        paths.element = CursorUtils.getPathsFromCursor(cursor)
    }

    override fun onPostExecute() {
        if (paths.element != null && paths.element!!.isNotEmpty()) {
            MusicPlayHelper.playPathsShuffled(paths.element!!)
        } else {
            PlaylistHelper.clearPlayingList()
            ToastHelper.showToastResource(R.string.no_songs)
        }
    }
}
