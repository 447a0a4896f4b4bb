/*
 * Background task that looks up or creates the song record for one address and then starts it on
 * the main thread. The background step loads the song and takes the media-store album id when one
 * exists. It also sets the expiry flag from SongUtil.canDelete. Unless the task was cancelled, the
 * post-execute step stores the song and picks a path. With no record it plays by path, and a .cus
 * address goes to cue playback. A fee-mode-7 song with the expiry flag set stops without playing,
 * and any other song plays normally.
 */
package com.meizu.media.music.player;

import android.os.AsyncTask;
import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.data.MusicContent;
import com.meizu.media.music.data.MusicDatabaseHelper;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.media.music.util.MusicTools;
import com.meizu.media.music.util.SongUtil;
import com.ruiwei.media.music.R;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PlaybackService$9 extends AsyncTask
{
  // Join point metadata for the exception-reporting aspect
  private static JoinPoint.StaticPart firstHandlerPart = null;
  private static JoinPoint.StaticPart secondHandlerPart = null;
  private static JoinPoint.StaticPart thirdHandlerPart = null;
  private static JoinPoint.EnclosingStaticPart postExecuteExecutionPart = null;
  private static JoinPoint.StaticPart printStackTraceCallPart = null;
  final PlaybackService playbackService;
  final String address;

  static
  {
    initStaticParts();
  }

  private static void initStaticParts()
  {
    Factory factory = new Factory("PlaybackService.java", PlaybackService$9.class);
    firstHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$17", "java.lang.Exception", "e"), 3484);
    secondHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$17", "java.lang.Exception", "e"), 3484);
    thirdHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$17", "java.lang.Exception", "e"), 3484);
    postExecuteExecutionPart = factory.makeESJP("method-execution",
        factory.makeMethodSig("4", "onPostExecute", "com.meizu.media.music.player.PlaybackService$17",
        "com.meizu.media.music.data.MusicContent$Song", "song", "", "void"), 3440);
    printStackTraceCallPart = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 3486);
  }

  PlaybackService$9(PlaybackService paramPlaybackService, String paramString)
  {
    super();
    this.playbackService = paramPlaybackService;
    this.address = paramString;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    // The raw AsyncTask overrides only cast and delegate, and loadSong never reads its arguments.
    return loadSong((Void[])params);
  }

  @Override
  protected void onPostExecute(Object result)
  {
    applySong((MusicContent.Song)result);
  }

  protected MusicContent.Song loadSong(Void... params)
  {
    // Reset first so that a failed lookup leaves the flag false rather than holding the previous
    // song's value.
    this.playbackService.mFlagSongExpired = false;
    // A null result skips the album and expiry lookups, and the flag stays false.
    MusicContent.Song localSong = MusicDatabaseHelper.getOrCreateSongByAddress(this.playbackService.mContext, this.address, true);
    if (localSong != null)
    {
      this.playbackService.mAlbumId = localSong.getAlbumId();
      // A media-store entry for the same path overrides the song's album id; without one, the
      // song's own id stays.
      MusicContent.MediaStoreSong localMediaStoreSong = MusicDatabaseHelper.getAudioByPath(this.playbackService.mContext, this.address);
      if (localMediaStoreSong != null)
        this.playbackService.mAlbumId = localMediaStoreSong.getAlbumId();
      this.playbackService.mFlagSongExpired = SongUtil.canDelete(localSong);
    }
    // Id 0 is logged when no song was found.
    Log.i("PlaybackService00", "startNewMusic song id: " + (localSong != null ? localSong.mId : 0L) + " address: " + this.address);
    return localSong;
  }

  protected void applySong(MusicContent.Song paramSong)
  {
    try
    {
      // A cancelled task returns before writing any service state, so mCurrentSong keeps its
      // previous value.
      if (isCancelled())
      {
        Log.w("PlaybackService00", "startNewMusic isCancelled and address: " + this.address);
        return;
      }
      this.playbackService.mCurrentSong = paramSong;
      // The labelled blocks route failures. An exception from the setup try is reported three
      // times, one from the play try twice, and one from the fee check once. Every path then
      // prints the trace, resends message 80 and calls skipAfterError with the repeat mode.
      Exception e;
      toLastHandler:
      {
        toMiddleHandler:
        {
          try
          {
            // With no record, the address becomes mData and the text after its last slash becomes
            // the title, e.g. /music/a/b.mp3 gives b.mp3; with no slash, lastIndexOf is -1 and the
            // whole address is the title.
            if (paramSong == null)
            {
              this.playbackService.mData = this.address;
              int lastIndexOf = this.playbackService.mData.lastIndexOf("/");
              this.playbackService.mTitle = this.playbackService.mData.substring(lastIndexOf + 1);
              this.playbackService.playByPath();
              return;
            }
            this.playbackService.mArtist = paramSong.getArtist();
            this.playbackService.mAlbum = paramSong.getAlbum();
            this.playbackService.mTitle = paramSong.getTitle();
            this.playbackService.mMimeType = paramSong.getMimeType();
            this.playbackService.mDuration = ((int)paramSong.getDuration());
            this.playbackService.mData = paramSong.getAddressUrl();
            Log.i("PlaybackService00", "startNewMusic mFlagSongExpired: " + this.playbackService.mFlagSongExpired + " mData: " + this.playbackService.mData + " mDuration: " + this.playbackService.mDuration);
            // A .cus suffix sets play type 1 and saves the queue before openForCue; if that fails,
            // a dialog is shown and the method returns without the error skip.
            if (this.playbackService.mData.endsWith(".cus"))
            {
              this.playbackService.mPlayType = 1;
              this.playbackService.saveQueue(false);
              if (this.playbackService.openForCue(false))
              {
                this.playbackService.resetPlayInfo();
                this.playbackService.openAndPlay();
                return;
              }
              Log.w("PlaybackService00", "openForCue error so playing failed");
              MusicDialogUtil.showMessageDialog(ActivityTracker.getCurrentActivity(), this.playbackService.getString(R.string.play_music_failed));
              return;
            }
          }
          catch (Exception caught)
          {
            e = caught;
            JoinPoint joinPoint = Factory.makeJP(firstHandlerPart, this, null, e);
            ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
            break toMiddleHandler;
          }
          try
          {
            // Fee mode 7 with the expiry flag set ends here without playing or skipping; a rights
            // dialog is shown only when MusicTools.isOverseasIP() is true.
            if ((paramSong.getFeeMode() == 7) && (this.playbackService.mFlagSongExpired))
            {
              if (MusicTools.isOverseasIP())
                MusicDialogUtil.showTitleDialogDefault(ActivityTracker.getCurrentActivity(), R.string.foreign_user_right_tips);
              return;
            }
          }
          catch (Exception caught)
          {
            e = caught;
            break toLastHandler;
          }
          try
          {
            // openAndPlay runs only if isPlayable(), but saveQueue(false) is called either way.
            this.playbackService.mPlayType = 0;
            this.playbackService.resetPlayInfo();
            if (this.playbackService.isPlayable())
              this.playbackService.openAndPlay();
            this.playbackService.saveQueue(false);
            return;
          }
          catch (Exception caught)
          {
            e = caught;
          }
        }
        JoinPoint joinPoint = Factory.makeJP(secondHandlerPart, this, null, e);
        ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
      }
      JoinPoint joinPoint = Factory.makeJP(PlaybackService$9.thirdHandlerPart, this, null, e);
      ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
      Log.e("PlaybackService00", "startNewMusic error!!!");
      JoinPoint callJoinPoint = Factory.makeJP(printStackTraceCallPart, this, e);
      ExceptionReporter aspect = ExceptionReporter.aspectOf();
      Object[] closureArgs = { this, e, callJoinPoint };
      aspect.aroundPrintStackTrace(new PlaybackService9Task(closureArgs).linkClosureAndJoinPoint(4112), postExecuteExecutionPart);
      // Remove then send leaves exactly one pending message 80 before the skip.
      this.playbackService.mHandler.removeMessages(80);
      this.playbackService.mHandler.sendEmptyMessage(80);
      this.playbackService.skipAfterError(this.playbackService.mRepeatMode);
    }
    catch (Throwable undeclared)
    {
      throw rethrow(undeclared);
    }
  }

  /**
   * Prints the exception's stack trace; the task and join-point arguments are not used.
   */
  static final void printStackTraceAround(PlaybackService$9 task, Exception exception, JoinPoint joinPoint)
  {
    exception.printStackTrace();
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased, so whatever was caught is rethrown as is, without
    // being wrapped.
    throw (T) thrown;
  }
}
