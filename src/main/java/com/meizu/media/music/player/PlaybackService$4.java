/*
 * Info listener for the service's media player that tracks buffering in the shared buffer state.
 * Code 701 sets the state to 100 or 101, reports it and may queue handler message 10 after 500 ms;
 * both happen only when no DLNA device is selected. Code 702 marks buffering as done, reports 101,
 * sets play state 3 if the player is already playing and refreshes the playing state. Other codes
 * change nothing. Every normal return is false.
 */
package com.meizu.media.music.player;

import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.util.MusicTools;
import com.meizu.normandie.media.MediaPlayer;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PlaybackService$4
  implements MediaPlayer.OnInfoListener
{
  // Join point metadata for the exception-reporting aspect
  private static JoinPoint.StaticPart exceptionHandlerPart = null;
  private static JoinPoint.EnclosingStaticPart onInfoExecutionPart = null;
  private static JoinPoint.StaticPart printStackTraceCallPart = null;
  final PlaybackService playbackService;

  static
  {
    initStaticParts();
  }

  private static void initStaticParts()
  {
    Factory factory = new Factory("PlaybackService.java", PlaybackService$4.class);
    exceptionHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$12", "java.lang.Exception", "e"), 2977);
    onInfoExecutionPart = factory.makeESJP("method-execution",
        factory.makeMethodSig("1", "onInfo", "com.meizu.media.music.player.PlaybackService$12",
        "com.meizu.normandie.media.MediaPlayer:int:int", "mp:what:extra", "", "boolean"), 2945);
    printStackTraceCallPart = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 2978);
  }

  PlaybackService$4(PlaybackService paramPlaybackService)
  {
    this.playbackService = paramPlaybackService;
  }

  @Override
  public boolean onInfo(MediaPlayer paramMediaPlayer, int what, int extra)
  {
    try
    {
      try
      {
        // State 100 is chosen only when the last playing item was not removed, the current one is
        // flagged as removed and playback was not paused while preparing; any other mix gives 101,
        // and only the 100 case sets mBufferInfoReceived.
        if (what == 701)
        {
          if ((!this.playbackService.mLastPlayingItemRemoved) && (this.playbackService.mPlayingItemRemoved) && (!this.playbackService.mIsPausedWhenPreparing))
          {
            this.playbackService.mBufferInfoReceived = true;
            PlaybackService.mBufferState = 100;
          }
          else
          {
            PlaybackService.mBufferState = 101;
          }
          Log.i("PlaybackService00", "onInfo 1 mBufferState: " + PlaybackService.mBufferState);
          // With a DLNA device selected, the state is stored but not sent to the callback, and
          // message 10 is not rescheduled.
          if (this.playbackService.mDlnaDeviceId == null)
          {
            this.playbackService.mCallback.onBufferStateChanged(PlaybackService.mBufferState);
            if (this.playbackService.mBufferInfoReceived)
            {
              // Remove then send keeps a single pending message 10, due 500 ms after the latest
              // buffering event.
              this.playbackService.mHandler.removeMessages(10);
              this.playbackService.mHandler.sendEmptyMessageDelayed(10, 500L);
            }
          }
          // Message 1 is dropped on every 701 event, DLNA or not.
          this.playbackService.mHandler.removeMessages(1);
        }
        else if (what == 702)
        {
          MusicTools.logTime("歌曲缓冲完毕:" + this.playbackService.mTitle);
          this.playbackService.mBufferInfoReceived = true;
          PlaybackService.mBufferState = 101;
          Log.i("PlaybackService00", "onInfo 2 mBufferState: " + PlaybackService.mBufferState);
          this.playbackService.mCallback.onBufferStateChanged(PlaybackService.mBufferState);
          // The else branch also runs when the player is playing and the state is already 3, so
          // that case reschedules message 10 too.
          if ((this.playbackService.isPlaying()) && (PlaybackService.mPlayState != 3))
          {
            Log.w("PlaybackService00", "When playing set right play state");
            PlaybackService.mPlayState = 3;
            this.playbackService.notifyPlayStateChanged();
          }
          else
          {
            this.playbackService.mHandler.removeMessages(10);
            this.playbackService.mHandler.sendEmptyMessageDelayed(10, 500L);
          }
          this.playbackService.updatePlayingState();
        }
      }
      catch (Exception e)
      {
        JoinPoint joinPoint = Factory.makeJP(exceptionHandlerPart, this, null, e);
        ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
        JoinPoint callJoinPoint = Factory.makeJP(printStackTraceCallPart, this, e);
        ExceptionReporter aspect = ExceptionReporter.aspectOf();
        Object[] closureArgs = { this, e, callJoinPoint };
        aspect.aroundPrintStackTrace(new PlaybackService4Task(closureArgs).linkClosureAndJoinPoint(4112), onInfoExecutionPart);
      }
      // The result is false for handled and ignored codes alike; an exception from either branch
      // is reported and printed, not thrown.
      return false;
    }
    catch (Throwable undeclared)
    {
      throw rethrow(undeclared);
    }
  }

  static final void printStackTraceAround(PlaybackService$4 listener, Exception exception, JoinPoint joinPoint)
  {
    exception.printStackTrace();
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
