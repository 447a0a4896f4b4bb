/*
 * Shows a bottom-anchored dialog describing one audio file and lets a caller wait until the user
 * picks an action, then returns a numeric result code. showForResult starts the activity in a new
 * task and waits on a shared lock until onDestroy sets the destroyed flag and notifies. The click
 * and cancel handlers set the shared resultCode: 4 for edit, 3 for the filter-file view, 2 for
 * cancel, and -1 when no choice is made. Since onDestroy must run before the wait can end, the
 * calling thread must not be the one that runs this activity's lifecycle.
 */
package com.meizu.media.music

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.meizu.media.common.R
import com.meizu.media.music.activity.base.BaseDialogActivity
import com.meizu.media.music.util.MLog
import com.meizu.media.music.util.MusicPathUtils
import flyme.support.v7.app.a
import flyme.support.v7.c.b

class AudioInfoDialogForResult : BaseDialogActivity() {

    private var dialog: a? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The code is reset here so a value from an earlier showing is never returned. If the
        // activity finishes without a choice, the caller gets -1.
        resultCode = -1

        val bundle = getIntent().getBundleExtra("audio_info_key")
        // With no info bundle the activity finishes at once. onDestroy still releases the waiting
        // caller, which then receives -1.
        if (bundle == null) {
            finish()
            return
        }

        b.a(getWindow(), true, true)
        val title = bundle!!.getString("title")
        val bitrate = bundle.getInt("bitRate")
        val size = bundle.getLong("size")
        val uri = bundle.getString("song_uri")

        val builder = a.a(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_ShowAtBottom)
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(com.ruiwei.media.music.R.layout.audio_info_dialog, null)
        val editBtn = view.findViewById<TextView>(com.ruiwei.media.music.R.id.audio_info_edit)!!
        editBtn.setOnClickListener {
            resultCode = 4
            finish()
        }

        val filterTxt = view.findViewById<TextView>(com.ruiwei.media.music.R.id.song_filter_file)!!
        filterTxt.setOnClickListener {
            resultCode = 3
            finish()
        }

        var index: Int
        var suffix: String? = null
        if (uri != null) {
            // For "/sdcard/a.mp3" the last dot is at 9, so the suffix is "mp3". With no dot,
            // lastIndexOf gives -1 and the whole uri is used.
            index = uri.lastIndexOf(".") + 1
            suffix = uri.substring(index, uri.length)
        }

        (view.findViewById<android.view.View>(com.ruiwei.media.music.R.id.song_name) as TextView).text = title
        (view.findViewById<android.view.View>(com.ruiwei.media.music.R.id.song_suffix) as TextView).text = suffix
        // Code 1 shows 320Kbps and 2 shows 780Kbps. Any other value, including 0 from a missing
        // key, shows 128Kbps.
        suffix = if (bitrate== 1) "320Kbps" else if (bitrate==2) "780Kbps" else "128Kbps"
        (view.findViewById<android.view.View>(com.ruiwei.media.music.R.id.song_bit_rate) as TextView).text = suffix
        (view.findViewById<android.view.View>(com.ruiwei.media.music.R.id.song_size) as TextView).text = formatSize(size)
        suffix = null
        if (uri != null) {
            // Keeps the directory part: "/sdcard/a.mp3" becomes "/sdcard".
            index = uri.lastIndexOf("/")
            suffix = uri.substring(0, index)
        }
        (view.findViewById<android.view.View>(com.ruiwei.media.music.R.id.song_file_path) as TextView).text = MusicPathUtils.replacePathPrefix(suffix)

        builder.setView(view)
        builder.setNegativeButton(R.string.mc_cancel) { _, _ -> resultCode = 2 }
        builder.setOnCancelListener(DialogInterface.OnCancelListener {
            resultCode = 2
        })
        // Every dismissal, whether from a button, a cancel or a list item, ends the activity. That
        // leads to onDestroy, which wakes the waiting caller.
        builder.setOnDismissListener(DialogInterface.OnDismissListener {
            finish()
        })
        dialog = builder.create()
        dialog?.a(0, 0, 0, 0)
        dialog?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null) {
            dialog!!.dismiss()
        }
        dialog = null

        // The flag is set under the lock, and notifyAll wakes the thread blocked in showForResult.
        synchronized(lock) {
            destroyed = true
            lock.notifyAll()
        }
    }

    /**
     * 500 gives "500B" and 2048 gives "2KB". 1048576 gives "1024KB" because the check is strictly
     * greater. 3000000 gives 2929 KB, then 2929/1024 ≈ 2.86 gives "2.9MB".
     */
    private fun formatSize(size: Long): String {
        var text = ""
        if(size < 1024) {
            text = "" + size + "B"
        } else if((size / 1024) > 1024) {
            val value = (size / 1024).toFloat() / 1024
            text = String.format("%.1fMB", value)
        } else {
            val sizeKB = size / 1024
            text = "" + sizeKB + "KB"
        }

        return text
    }

    companion object {
        /**
         * These fields are shared by every instance, so only one showing at a time gets a
         * meaningful result.
         */
        private var resultCode = -1
        private val lock = Object()
        private var destroyed = false

        fun showForResult(context: Context?, fileInfo: Bundle?): Int {
            if (context == null) return 2
            val intent = Intent(context, AudioInfoDialogForResult::class.java)
            if (fileInfo != null) {
                intent.putExtra("audio_info_key", fileInfo)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The flag is cleared before starting, so a previous instance's true value cannot end
            // the wait early.
            synchronized(lock) { destroyed = false }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                MLog.logError("class AudioInfoDialogForResult startActivity exception:" + e.message)
                return 2
            }

            // Blocks until the dialog activity is destroyed.
            synchronized(lock) {
                try {
                    // The loop re-checks the flag, so a wakeup before destruction keeps waiting.
                    while (!destroyed) {
                        lock.wait()
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }

            return resultCode
        }
    }

}
