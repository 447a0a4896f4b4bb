/*
 * Error listener for the service's current and next media players. It returns true for each error
 * it handles. With a DLNA device selected, errors on the current player at most notify the
 * callback. On local playback, any code other than 100 either aborts an external-file play,
 * retries from the current position while playing, or stops and skips. Code 100 rebuilds the media
 * player. An error on the next player releases it, and an error from any other player returns
 * false.
 */
package com.meizu.media.music.player;

import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.manager.app.ActivityTracker;
import com.meizu.media.music.util.MusicDialogUtil;
import com.meizu.normandie.media.MediaPlayer;
import com.ruiwei.media.music.R;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PlaybackService$7
  implements MediaPlayer.OnErrorListener
{
  // Join point metadata for the exception-reporting aspect
  private static JoinPoint.StaticPart dlnaDiedHandlerPart = null;
  private static JoinPoint.EnclosingStaticPart onErrorExecutionPart = null;
  private static JoinPoint.StaticPart dlnaDiedPrintCallPart = null;
  private static JoinPoint.StaticPart dlnaControlHandlerPart = null;
  private static JoinPoint.StaticPart dlnaControlPrintCallPart = null;
  final PlaybackService playbackService;

  static
  {
    initStaticParts();
  }

  private static void initStaticParts()
  {
    Factory factory = new Factory("PlaybackService.java", PlaybackService$7.class);
    dlnaDiedHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$15", "java.lang.Exception", "e"), 3138);
    onErrorExecutionPart = factory.makeESJP("method-execution",
        factory.makeMethodSig("1", "onError", "com.meizu.media.music.player.PlaybackService$15",
        "com.meizu.normandie.media.MediaPlayer:int:int", "mp:what:extra", "", "boolean"), 3130);
    dlnaDiedPrintCallPart = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 3139);
    dlnaControlHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$15", "java.lang.Exception", "e"), 3146);
    dlnaControlPrintCallPart = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 3147);
  }

  PlaybackService$7(PlaybackService paramPlaybackService)
  {
    this.playbackService = paramPlaybackService;
  }

  @Override
  public boolean onError(MediaPlayer paramMediaPlayer, int what, int extra)
  {
    try
    {
      Log.e("PlaybackService00", "onError: " + what + ", " + extra);
      if (paramMediaPlayer == this.playbackService.mMediaPlayer)
      {
        // Only code 100, or code 1 with extra -9999, reaches the callback, both with the same
        // device-change string; every DLNA error returns true and leaves local playback state
        // untouched.
        if (this.playbackService.mDlnaDeviceId != null)
        {
          if (what == 100)
          {
            Log.e("PlaybackService00", "DLNA player DIE !");
            try
            {
              this.playbackService.mCallback.onDeviceChanged("dlnaerror_to_localandpause");
            }
            catch (Exception e)
            {
              JoinPoint joinPoint = Factory.makeJP(dlnaDiedHandlerPart, this, null, e);
              ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
              JoinPoint callJoinPoint = Factory.makeJP(dlnaDiedPrintCallPart, this, e);
              ExceptionReporter aspect = ExceptionReporter.aspectOf();
              Object[] closureArgs = { this, e, callJoinPoint };
              aspect.aroundPrintStackTrace(new PlaybackService7Task(closureArgs).linkClosureAndJoinPoint(4112), onErrorExecutionPart);
            }
          }
          else if (what == 1)
          {
            if (extra == -9999)
            {
              try
              {
                this.playbackService.mCallback.onDeviceChanged("dlnaerror_to_localandpause");
              }
              catch (Exception e)
              {
                JoinPoint joinPoint = Factory.makeJP(PlaybackService$7.dlnaControlHandlerPart, this, null, e);
                ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
                JoinPoint callJoinPoint = Factory.makeJP(dlnaControlPrintCallPart, this, e);
                ExceptionReporter aspect = ExceptionReporter.aspectOf();
                Object[] closureArgs = { this, e, callJoinPoint };
                aspect.aroundPrintStackTrace(new PlaybackService7AltTask(closureArgs).linkClosureAndJoinPoint(4112), onErrorExecutionPart);
              }
              Log.w("PlaybackService00", "DLNA player can not control, set player null and pause!");
            }
            else
            {
              Log.i("PlaybackService00", "DLNA error code = " + extra);
            }
          }
          return true;
        }
        // Every local error other than 100 first detaches the completion listener and posts
        // message 50, then picks abort, retry or skip.
        if (what != 100)
        {
          this.playbackService.mMediaPlayer.setOnCompletionListener(null);
          this.playbackService.mHandler.sendEmptyMessage(50);
          // A failure on play type 4 shows the failure dialog, resets the type to 0 and stops,
          // with no retry or skip.
          if (this.playbackService.mPlayType == 4)
          {
            Log.e("PlaybackService00", "Play external file failed !");
            MusicDialogUtil.showMessageDialog(ActivityTracker.getCurrentActivity(), this.playbackService.getString(R.string.play_music_failed));
            this.playbackService.mPlayType = 0;
            this.playbackService.stopPlayback();
            return true;
          }
          Log.i("PlaybackService00", "isGPlaying: " + this.playbackService.isGPlaying());
          if (this.playbackService.isPlaying())
          {
            // Up to 5 retries from the current position. onPrepared resets the counter, so it
            // counts failures since the last successful prepare. The sixth error stops playback
            // and calls skipAfterError with the repeat mode.
            if (this.playbackService.mTryTimes < 5)
            {
              this.playbackService.mTryTimes = (1 + this.playbackService.mTryTimes);
              Log.w("PlaybackService00", "When playing error, replay it from current position and mTryTimes: " + this.playbackService.mTryTimes);
              // Clearing mLastDataSource before openCurrent(-1), with mIsNeedSeek set to the
              // current position, lets onPrepared seek back to where the error hit, e.g. 83,000
              // ms.
              this.playbackService.mLastDataSource = null;
              this.playbackService.mIsNeedSeek = true;
              this.playbackService.mSeekPosition = this.playbackService.mCurrentPosition;
              this.playbackService.openCurrent(-1);
            }
            else
            {
              Log.w("PlaybackService00", "To max try playing timesWhen.");
              this.playbackService.mTryTimes = 0;
              this.playbackService.stopPlayback();
              this.playbackService.skipAfterError(this.playbackService.mRepeatMode);
            }
          }
          else
          {
            // When not playing, the error always leads to a stop and a skip; mIsIgnoreOnError is
            // only cleared and logged here.
            if (this.playbackService.mIsIgnoreOnError)
            {
              this.playbackService.mIsIgnoreOnError = false;
              Log.e("PlaybackService00", "mIsIgnoreOnError");
            }
            Log.w("PlaybackService00", "Error occured to play next music automatically !!!");
            this.playbackService.stopPlayback();
            this.playbackService.skipAfterError(this.playbackService.mRepeatMode);
          }
          return true;
        }
        // Code 100 path, logged as the media server dying: pending actions and message 90 are
        // cancelled and state is saved before the old player is reset and released.
        this.playbackService.cancelPendingActions();
        this.playbackService.mHandler.removeMessages(90);
        this.playbackService.saveCurrentState();
        Log.w("PlaybackService00", "media server died, create MediaPlayer again !!!");
        this.playbackService.mMediaPlayer.reset();
        this.playbackService.mMediaPlayer.release();
        this.playbackService.mMediaPlayer = null;
        // The new instance replaces the field, so later callbacks from the old player match
        // neither field here and end at return false.
        this.playbackService.mMediaPlayer = new PlaybackService.PlaybackMediaPlayer(this.playbackService.mContext);
        Log.i("PlaybackService00", "mMediaPlayer = " + this.playbackService.mMediaPlayer.hashCode());
        this.playbackService.mMediaPlayer.setWakeMode(this.playbackService, 1);
        // Stopping and posting message 50 after the rebuild leave playback stopped, not resumed.
        this.playbackService.stopPlayback();
        this.playbackService.mHandler.sendEmptyMessage(50);
        return true;
      }
      // A failing next player is released and the error counts as handled; the current player is
      // not touched.
      if (paramMediaPlayer == this.playbackService.mNextMediaPlayer)
      {
        Log.e("PlaybackService00", "Set next media error !");
        this.playbackService.releaseNextMediaPlayer();
        return true;
      }
      return false;
    }
    catch (Throwable undeclared)
    {
      throw rethrow(undeclared);
    }
  }

  static final void printDlnaDiedErrorAround(PlaybackService$7 listener, Exception exception, JoinPoint joinPoint)
  {
    exception.printStackTrace();
  }

  static final void printDlnaControlErrorAround(PlaybackService$7 listener, Exception exception, JoinPoint joinPoint)
  {
    exception.printStackTrace();
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast to T is erased at run time, so the original throwable, checked or not,
    // propagates unchanged; the RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }
}
