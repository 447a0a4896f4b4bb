/*
 * Prepared listener shared by the service's current and next media players. For the current player
 * it clears the preparing and retry state. It then seeks, starts playback or holds in play state
 * 4, depending on DLNA mode, the seek flags and the removed-item flags. After that it publishes
 * the audio session id, playlist position and metadata and marks the service prepared. For the
 * next player it chains it behind the current one, seeks it for play type 1 and may run the
 * pending next action. If chaining fails, it releases the next player.
 */
package com.meizu.media.music.player;

import android.os.SystemClock;
import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.normandie.media.MediaPlayer;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PlaybackService$6
  implements MediaPlayer.OnPreparedListener
{
  // Join point metadata for the exception-reporting aspect
  private static JoinPoint.StaticPart sessionHandlerPart = null;
  private static JoinPoint.StaticPart nextPlayerHandlerPart = null;
  private static JoinPoint.EnclosingStaticPart onPreparedExecutionPart = null;
  private static JoinPoint.StaticPart printStackTraceCallPart = null;
  final PlaybackService playbackService;

  static
  {
    initStaticParts();
  }

  private static void initStaticParts()
  {
    Factory factory = new Factory("PlaybackService.java", PlaybackService$6.class);
    sessionHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$14", "java.lang.Exception", "<missing>"), 3088);
    nextPlayerHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$14", "java.lang.Exception", "e"), 3110);
    onPreparedExecutionPart = factory.makeESJP("method-execution",
        factory.makeMethodSig("1", "onPrepared", "com.meizu.media.music.player.PlaybackService$14",
        "com.meizu.normandie.media.MediaPlayer", "mp", "", "void"), 3037);
    printStackTraceCallPart = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 3112);
  }

  PlaybackService$6(PlaybackService paramPlaybackService)
  {
    this.playbackService = paramPlaybackService;
  }

  @Override
  public void onPrepared(MediaPlayer paramMediaPlayer)
  {
    try
    {
      // Branching is by identity, so a callback from a player that matches neither field does
      // nothing.
      if (paramMediaPlayer == this.playbackService.mMediaPlayer)
      {
        this.playbackService.mIsPreparing = false;
        this.playbackService.mTryTimes = 0;
        PlaybackService.mPlayState = 2;
        this.playbackService.mIsIgnoreOnError = false;
        // The completion listener is attached only once preparing succeeds; the error listener
        // detaches it on local errors.
        this.playbackService.mMediaPlayer.setOnCompletionListener(this.playbackService.mCompletionListener);
        Log.d("PlaybackService00",
            "mIsNeedSeek: " + this.playbackService.mIsNeedSeek + ", and mSeekPosition: " + this.playbackService.mSeekPosition);
        // Local playback seeks when mIsNeedSeek is set or play type is 1 (the song loader sets
        // type 1 for .cus data); this branch seeks but does not call start.
        if ((this.playbackService.mDlnaDeviceId == null) && ((this.playbackService.mIsNeedSeek) || (this.playbackService.mPlayType == 1)))
        {
          // A seek point past the end skips to the next track, e.g. 300,000 ms into a 240,000 ms
          // track; the return also skips the session, metadata and prepared steps below.
          if (this.playbackService.mSeekPosition > this.playbackService.getDuration())
          {
            Log.i("PlaybackService00", "onPrepared mSeekPosition > getDuration(), so to play next!!!");
            this.playbackService.mSeekPosition = 0;
            this.playbackService.mIsNeedSeek = false;
            this.playbackService.next(false);
            return;
          }
          Log.i("PlaybackService00", "onPrepared seek to:" + this.playbackService.mSeekPosition);
          this.playbackService.seekTo(this.playbackService.mSeekPosition);
        }
        else
        {
          Log.d("PlaybackService00",
              "mLastPlayingItemRemoved: " + this.playbackService.mLastPlayingItemRemoved + " mPlayingItemRemoved: " + this.playbackService.mPlayingItemRemoved);
          // A start needs mLastPlayingItemRemoved false and mPlayingItemRemoved true; any other
          // mix goes to the else branch, which sets exactly that pair before holding.
          if ((!this.playbackService.mLastPlayingItemRemoved) && (this.playbackService.mPlayingItemRemoved))
          {
            // The paused-while-preparing flag is used once: it blocks this start, is cleared, and
            // play state 4 plus message 50 take its place.
            if (this.playbackService.mIsPausedWhenPreparing)
            {
              Log.w("PlaybackService00", "onPrepred paused when preparing unable to start.");
              this.playbackService.mIsPausedWhenPreparing = false;
              PlaybackService.mPlayState = 4;
              this.playbackService.mHandler.sendEmptyMessage(50);
            }
            else
            {
              // Local volume goes back to 1.0 before start, which undoes a sleep-timer fade; DLNA
              // volume is left unchanged.
              if (this.playbackService.mDlnaDeviceId == null)
                this.playbackService.setVolume(1.0F);
              this.playbackService.prepareToStart();
              paramMediaPlayer.start();
              Log.i("PlaybackService00", "onPrepared af start");
              if ((this.playbackService.mDlnaDeviceId != null) && ((this.playbackService.mIsNeedSeek) || (this.playbackService.mPlayType == 1)))
              {
                // For DLNA the seek follows start after a fixed 1.2-second sleep, which blocks the
                // thread running this callback.
                SystemClock.sleep(1200L);
                Log.i("PlaybackService00", "onPrepared seek dlna to:" + this.playbackService.mSeekPosition);
                this.playbackService.seekTo(this.playbackService.mSeekPosition);
              }
              PlaybackService.mPlayState = 3;
              this.playbackService.updatePlayingState();
            }
          }
          else
          {
            this.playbackService.mLastPlayingItemRemoved = false;
            this.playbackService.mPlayingItemRemoved = true;
            Log.w("PlaybackService00", "last playing or not playing music is removed");
            PlaybackService.mPlayState = 4;
            this.playbackService.mHandler.sendEmptyMessage(50);
          }
        }
        // The old id is kept so that onAudioSessionChanged fires only on a real change; if
        // getAudioSessionId throws, the stored id stays and nothing fires, while a failing
        // callback has already stored the new id.
        int oldSessionId = this.playbackService.mAudioSessionId;
        try
        {
          this.playbackService.mAudioSessionId = paramMediaPlayer.getAudioSessionId();
          this.playbackService.mCallback.onAudioSessionIdChanged(this.playbackService.mAudioSessionId);
        }
        catch (Exception e)
        {
          JoinPoint joinPoint = Factory.makeJP(sessionHandlerPart, this, null, e);
          ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
        }
        if (oldSessionId != this.playbackService.mAudioSessionId)
          this.playbackService.onAudioSessionChanged(oldSessionId, this.playbackService.mAudioSessionId);
        this.playbackService.mCallback.onPlaylistPositionChanged(this.playbackService.mPlayingIndex);
        this.playbackService.updateMetadata();
        Log.i("PlaybackService00", "onPrepared mDuration: " + this.playbackService.mDuration + ", mAudioSessionId: " + this.playbackService.mAudioSessionId + " mAddress: " + this.playbackService.mAddress + " mBitrate: " + this.playbackService.mBitrate);
        this.playbackService.setPreparing(false);
        this.playbackService.mIsPrepared = true;
        this.playbackService.notifyPlayStateChanged();
        this.playbackService.onPrepareFinished();
      }
      else if (paramMediaPlayer == this.playbackService.mNextMediaPlayer)
      {
        Log.i("PlaybackService00", "Next media player prepared");
        PlaybackService.mNextPlayerState = 2;
        // With no current player there is nothing to chain to, so the next player is released even
        // though its state was just set to 2.
        if (this.playbackService.mMediaPlayer == null)
        {
          Log.w("PlaybackService00", "mMediaPlayer has been released so to release next media player!");
          this.playbackService.releaseNextMediaPlayer();
          return;
        }
        try
        {
          // If chaining fails, the error is reported, logged and printed and the next player is
          // released; no seek or next action follows.
          this.playbackService.mMediaPlayer.setNextMediaPlayer(this.playbackService.mNextMediaPlayer);
        }
        catch (Exception e)
        {
          JoinPoint joinPoint = Factory.makeJP(nextPlayerHandlerPart, this, null, e);
          ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
          Log.i("PlaybackService00", "setNextMediaPlayer exception: " + e.getMessage());
          JoinPoint callJoinPoint = Factory.makeJP(PlaybackService$6.printStackTraceCallPart, this, e);
          ExceptionReporter aspect = ExceptionReporter.aspectOf();
          Object[] closureArgs = { this, e, callJoinPoint };
          aspect.aroundPrintStackTrace(new PlaybackService6Task(closureArgs).linkClosureAndJoinPoint(4112), onPreparedExecutionPart);
          this.playbackService.releaseNextMediaPlayer();
          return;
        }
        // Only play type 1 with a positive next seek position seeks; the long is cast to int, so a
        // value above Integer.MAX_VALUE would wrap.
        if ((this.playbackService.mNextPlayType == 1) && (this.playbackService.mNextSeekPosition > 0L))
        {
          Log.i("PlaybackService00", "next media seek to:" + this.playbackService.mNextSeekPosition);
          this.playbackService.mNextMediaPlayer.seekTo((int)this.playbackService.mNextSeekPosition);
        }
        if (this.playbackService.mNeedNextAction)
          this.playbackService.handleNextAction();
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow(undeclared);
    }
  }

  static final void printStackTraceAround(PlaybackService$6 listener, Exception exception, JoinPoint joinPoint)
  {
    exception.printStackTrace();
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
