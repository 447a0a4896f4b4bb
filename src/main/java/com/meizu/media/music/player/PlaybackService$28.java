/*
 * Binder listener for DLNA renderer-list changes. On each change it fetches the renderer list,
 * logs its size and hands it to the callback. If a DLNA device id is set and that id is missing
 * from the new list, it falls back to local playback. It sets the shared play state, ends a buffer
 * state of 100, drops handler messages 70 and 71 and reports local volume. It then saves the
 * current position as the seek point, switches player, clears the device id and tells the callback
 * that no device is selected. Exceptions are reported to ExceptionReporter and printed, not
 * thrown.
 */
package com.meizu.media.music.player;

import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.normandie.dlna.service.IDlnaServiceListener;
import com.meizu.normandie.dlna.utils.DlnaDevice;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PlaybackService$28 extends IDlnaServiceListener.Stub
{
  // Join point metadata for the exception-reporting aspect
  private static JoinPoint.StaticPart volumeHandlerPart = null;
  private static JoinPoint.EnclosingStaticPart devicesChangedExecutionPart = null;
  private static JoinPoint.StaticPart volumePrintCallPart = null;
  private static JoinPoint.StaticPart devicesHandlerPart = null;
  private static JoinPoint.StaticPart devicesPrintCallPart = null;
  final PlaybackService playbackService;

  static
  {
    initStaticParts();
  }

  private static void initStaticParts()
  {
    Factory factory = new Factory("PlaybackService.java", PlaybackService$28.class);
    volumeHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$34", "java.lang.Exception", "e"), 5328);
    devicesChangedExecutionPart = factory.makeESJP("method-execution",
        factory.makeMethodSig("1", "onDevicesChanged", "com.meizu.media.music.player.PlaybackService$34", "", "", "", "void"),
        5295);
    volumePrintCallPart = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 5329);
    devicesHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$34", "java.lang.Exception", "e"), 5340);
    devicesPrintCallPart = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 5341);
  }

  PlaybackService$28(PlaybackService paramPlaybackService)
  {
    super();
    this.playbackService = paramPlaybackService;
  }

  @Override
  public void onDevicesChanged()
  {
    try
    {
      try
      {
        List list;
        // A null mDlnaService yields an empty list, so the callback still gets a list and any
        // selected device is then treated as gone.
        if (this.playbackService.mDlnaService == null)
          list = new ArrayList<>();
        else
          list = this.playbackService.mDlnaService.getRendererList();
        Log.w("PlaybackService00", "DLNA service listener: player list change, count = " + list.size());
        this.playbackService.mCallback.onDeviceListChanged(list);
        if (this.playbackService.mDlnaDeviceId != null)
        {
          Iterator iterator = list.iterator();
          int deviceGone;
          // Linear scan for the selected id: deviceGone ends as 0 on the first match and as 1 when
          // the iterator runs out, so an empty list always counts as gone.
          while (true)
          {
            if (!iterator.hasNext())
            {
              deviceGone = 1;
              break;
            }
            DlnaDevice device = (DlnaDevice)iterator.next();
            if (this.playbackService.mDlnaDeviceId.equals(device.deviceId))
            {
              deviceGone = 0;
              break;
            }
          }
          if (deviceGone != 0)
          {
            PlaybackService.mPlayState = 4;
            // Only buffer state 100 is switched to 101 and reported; mIsPausedWhenPreparing is set
            // so that onPrepared holds in play state 4 instead of starting playback.
            if (PlaybackService.mBufferState == 100)
            {
              PlaybackService.mBufferState = 101;
              this.playbackService.mCallback.onBufferStateChanged(PlaybackService.mBufferState);
              this.playbackService.mIsPausedWhenPreparing = true;
            }
            this.playbackService.mHandler.removeMessages(70);
            this.playbackService.mHandler.removeMessages(71);
            int streamVolume = this.playbackService.mAudioManager.getStreamVolume(3);
            // The float cast before dividing avoids integer division, which would give 0 for any
            // index below the maximum; e.g. index 9 of max 15 gives 0.6.
            float localVolume = (float)streamVolume / this.playbackService.mAudioManager.getStreamMaxVolume(3);
            Log.i("PlaybackService00", "isDeviceGone getVolume new volume index: " + streamVolume + ", local volume: " + localVolume);
            try
            {
              // This call has its own try, so a failing volume callback is only reported and
              // printed and the fallback steps below still run.
              this.playbackService.mCallback.onVolumeChanged(localVolume);
            }
            catch (Exception e)
            {
              JoinPoint joinPoint = Factory.makeJP(volumeHandlerPart, this, null, e);
              ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
              JoinPoint callJoinPoint = Factory.makeJP(volumePrintCallPart, this, e);
              ExceptionReporter aspect = ExceptionReporter.aspectOf();
              Object[] closureArgs = { this, e, callJoinPoint };
              aspect.aroundPrintStackTrace(new PlaybackService28CallA(closureArgs).linkClosureAndJoinPoint(4112), devicesChangedExecutionPart);
            }
            // Listeners are notified while play state is still 4; it becomes -1 only after
            // switchPlayer(1).
            this.playbackService.notifyPlayStateChanged();
            // The position is saved as mSeekPosition, which onPrepared seeks to when mIsNeedSeek
            // is set or play type is 1.
            this.playbackService.mSeekPosition = this.playbackService.mCurrentPosition;
            this.playbackService.switchPlayer(1);
            PlaybackService.mPlayState = -1;
            this.playbackService.mMediaPlayer.setPlayer(null);
            // The device id is cleared before onDeviceChanged(null), so code reading it during
            // that callback already sees no device.
            this.playbackService.mDlnaDeviceId = null;
            this.playbackService.mCallback.onDeviceChanged((String)null);
          }
          return;
        }
      }
      catch (Exception e)
      {
        // Catches failures from the list fetch, the callbacks and the fallback; a failure midway
        // leaves the steps before it applied, and the method returns normally.
        JoinPoint joinPoint = Factory.makeJP(PlaybackService$28.devicesHandlerPart, this, null, e);
        ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
        JoinPoint callJoinPoint = Factory.makeJP(PlaybackService$28.devicesPrintCallPart, this, e);
        ExceptionReporter aspect = ExceptionReporter.aspectOf();
        Object[] closureArgs = { this, e, callJoinPoint };
        aspect.aroundPrintStackTrace(new PlaybackService28CallB(closureArgs).linkClosureAndJoinPoint(4112), devicesChangedExecutionPart);
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow(undeclared);
    }
  }

  static final void printVolumeErrorAround(PlaybackService$28 listener, Exception exception, JoinPoint joinPoint)
  {
    exception.printStackTrace();
  }

  static final void printDevicesErrorAround(PlaybackService$28 listener, Exception exception, JoinPoint joinPoint)
  {
    exception.printStackTrace();
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
