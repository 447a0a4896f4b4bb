/*
 * Sleep-timer tick that reposts itself on the service's timer handler once a second while time
 * remains. Each run reads the time left and reports the timer mode and remaining time to the
 * callback. Over the final 20 seconds it fades local volume. When the time reaches zero it pauses
 * playback and marks the timer as stopped. A callback failure is reported to ExceptionReporter and
 * printed, and the tick then carries on.
 */
package com.meizu.media.music.player;

import android.util.Log;

import com.meizu.aspect.exception.ExceptionReporter;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PlaybackService$2
  implements Runnable
{
  // Join point metadata for the exception-reporting aspect
  private static JoinPoint.StaticPart exceptionHandlerPart = null;
  private static JoinPoint.EnclosingStaticPart runExecutionPart = null;
  private static JoinPoint.StaticPart printStackTraceCallPart = null;
  final PlaybackService playbackService;

  static
  {
    // Runs when the class loads, so the descriptors exist before run() builds join points from
    // them.
    initStaticParts();
  }

  private static void initStaticParts()
  {
    Factory factory = new Factory("PlaybackService.java", PlaybackService$2.class);
    exceptionHandlerPart = factory.makeSJP("exception-handler",
        factory.makeCatchClauseSig("com.meizu.media.music.player.PlaybackService$10", "java.lang.Exception", "e"), 2515);
    runExecutionPart = factory.makeESJP("method-execution",
        factory.makeMethodSig("1", "run", "com.meizu.media.music.player.PlaybackService$10", "", "", "", "void"), 2512);
    printStackTraceCallPart = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 2516);
  }

  PlaybackService$2(PlaybackService paramPlaybackService)
  {
    this.playbackService = paramPlaybackService;
  }

  @Override
  public void run()
  {
    try
    {
      long timeLeft = this.playbackService.getSleepTimeLeft();
      try
      {
        // The long is cast to int for the callback; an exception here is caught below, so the fade
        // and rescheduling still happen.
        this.playbackService.mCallback.onTimerStateChanged(this.playbackService.mSleepTimerMode, (int)timeLeft);
      }
      catch (Exception e)
      {
        JoinPoint joinPoint = Factory.makeJP(exceptionHandlerPart, this, null, e);
        ExceptionReporter.aspectOf().beforeExceptionHandled(joinPoint, e);
        JoinPoint callJoinPoint = Factory.makeJP(printStackTraceCallPart, this, e);
        ExceptionReporter aspect = ExceptionReporter.aspectOf();
        Object[] closureArgs = { this, e, callJoinPoint };
        aspect.aroundPrintStackTrace(new PlaybackService2Task(closureArgs).linkClosureAndJoinPoint(4112), runExecutionPart);
      }
      if (timeLeft > 0L)
      {
        if (timeLeft <= 20000L)
        {
          Log.i("PlaybackService00", "milliseconds left " + timeLeft);
          // Volume is the remaining share of 20 seconds rounded to two decimals, e.g. 7,350 ms
          // gives 0.3675, then 36.75, rounded to 37, so 0.37; it is skipped while a DLNA device id
          // is set.
          float f = Math.round(100.0F * ((float)timeLeft / 20000.0F)) / 100.0F;
          if (this.playbackService.mDlnaDeviceId == null)
            this.playbackService.setVolume(f);
        }
        // Removing first keeps at most one pending copy of this tick before the next one is posted
        // a second later.
        this.playbackService.mTimerHandler.removeCallbacks(this);
        this.playbackService.mTimerHandler.postDelayed(this, 1000L);
      }
      else
      {
        // Zero or negative time ends the timer: pause(false), then the running flag is cleared,
        // and nothing is reposted, so ticking stops.
        this.playbackService.pause(false);
        this.playbackService.setTimerRunning(false);
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow(undeclared);
    }
  }

  static final void printStackTraceAround(PlaybackService$2 task, Exception exception, JoinPoint joinPoint)
  {
    exception.printStackTrace();
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
