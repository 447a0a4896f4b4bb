/*
 * Writes the title, artist and album typed into the owning fragment's edit fields to its song and
 * then closes the fragment. doInBackground reads the three fields, passes artist and album through
 * checkUnknownName, and hands them to updateSongInfo with songInfo.uri. When that returns 1 and
 * the song matches the playing state, the same tags are also pushed to the playback service.
 * onPostExecute calls finishFragment without looking at the result, so the screen closes after a
 * failed write too. The fragment's context, songInfo and edit fields must be set before execute,
 * since doInBackground reads them all.
 */
package com.meizu.media.music.fragment;

import android.os.RemoteException;

import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.CommonUtils;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.MusicUtils;
import com.meizu.media.music.util.ParallelAsyncTask;
import com.meizu.media.music.util.PlayingStateHelper;

import org.aspectj.lang.JoinPoint;

class EditInfoFragment$7 extends ParallelAsyncTask {
   final EditInfoFragment fragment;

   EditInfoFragment$7(EditInfoFragment fragment) {
      this.fragment = fragment;
   }

   protected void doInBackground() {
      int ret;
      try {
      ret = MusicUtils.updateSongInfo(AppContextHolder.context,  this.fragment.songInfo.uri,
              MusicTools.checkUnknownName( this.fragment.context,  this.fragment.editArtist.getText().toString()),
               this.fragment.editTitle.getText().toString(),
              MusicTools.checkUnknownName( this.fragment.context,  this.fragment.editAlbum.getText().toString()));
      } catch (Throwable t) {
         // updateSongInfo declares Throwable; a failed write counts as -1, its failure value.
         ret = -1;
      }
      String playingPath = PlayingStateHelper.getPlayingState().getArtist();
      // Only a result of exactly 1 counts as a successful write here. The playing-state value from
      // getArtist() must equal the edited uri, so the service is updated only for the song being
      // edited.
      if (ret == 1 && CommonUtils.isEqual(playingPath,  this.fragment.songInfo.uri)) {
         try {
            PlaybackServiceProxy.getProxy().setId3Info(
                    MusicTools.checkUnknownName( this.fragment.context,  this.fragment.editArtist.getText().toString()),
                     this.fragment.editTitle.getText().toString(),
                     MusicTools.checkUnknownName( this.fragment.context,  this.fragment.editAlbum.getText().toString()));
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }
   }

   static final void handleException(EditInfoFragment$7 task, RemoteException e, JoinPoint joinPoint) {
      e.printStackTrace();
   }

   protected void onPostExecute() {
      this.fragment.finishFragment();
   }
}
