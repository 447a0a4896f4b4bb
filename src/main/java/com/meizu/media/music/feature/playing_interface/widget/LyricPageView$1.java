/*
 * Handles the touch actions that the lyric list reports back to its LyricPageView. A seek is
 * clamped against the playing state, sent to the playback service, and resumes playback if it was
 * paused. The static block builds the AspectJ join points at class load, before any instance
 * exists. A RemoteException from the service goes to ExceptionReporter with those join points
 * instead of reaching the caller. Action-mode changes toggle the owner's choice bar, and a tap
 * hides the page.
 */
package com.meizu.media.music.feature.playing_interface.widget;

import android.os.RemoteException;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.music.player.PlaybackServiceProxy;
import com.meizu.media.music.util.PlayingStateHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class LyricPageView$1 implements LyricViewContract.UserActionListener {
   private static JoinPoint.StaticPart exceptionHandlerJoinPoint = null;
   private static JoinPoint.EnclosingStaticPart methodExecutionJoinPoint = null;
   private static JoinPoint.StaticPart printStackTraceJoinPoint = null;
   final LyricPageView owner;

   LyricPageView$1(LyricPageView lyricPageView) {
      this.owner = lyricPageView;
   }

   @Override
   public void onSeek(int progress) {
      try {
         try {
            // Clamps the target before seeking: a negative value becomes 0, and one at or past max
            // becomes max minus 1000 (max 200000 with progress 250000 gives 199000).
            int max = PlayingStateHelper.getPlayingState().getPlayedSeconds();
            if(progress < 0) {
               progress = 0;
            } else if(progress >= max) {
               progress = max - 1000;
            }

            PlaybackServiceProxy.getProxy().seekTo(progress);
            // Seeking alone does not start audio, so a paused player is resumed here with
            // play(-1).
            if(!PlaybackServiceProxy.getProxy().isPlaying()) {
               PlaybackServiceProxy.getProxy().play(-1);
            }
         } catch (RemoteException e) {
            // Both the exception-handler join point and the printStackTrace call join point are
            // built from the static parts that initJoinPoints filled in. The reporter then
            // receives the exception and runs the LyricPageCallback closure against the onSeekTo
            // execution join point.
            JoinPoint handlerJoinPoint = Factory.makeJP(exceptionHandlerJoinPoint, this, null, e);
            ExceptionReporter.getInstance().reportException(handlerJoinPoint, e);
            JoinPoint callJoinPoint = Factory.makeJP(printStackTraceJoinPoint, this, e);
            ExceptionReporter reporter = ExceptionReporter.getInstance();
            LyricPageCallback callback = new LyricPageCallback(new Object[]{this, e, callJoinPoint});
            reporter.run(callback.linkClosureAndJoinPoint(4112), methodExecutionJoinPoint);
         }
      } catch (Throwable thrown) {
         // Anything thrown inside, including by the reporter calls, leaves unwrapped and unchanged
         // even though onSeek declares no checked exceptions.
         throw sneakyThrow(thrown);
      }
   }

   private static void initJoinPoints() {
      Factory factory = new Factory("LyricPageView.java", LyricPageView$1.class);
      exceptionHandlerJoinPoint = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.feature.playing_interface.widget.LyricPageView$1", "android.os.RemoteException", "e"), 163);
      methodExecutionJoinPoint = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onSeekTo", "com.meizu.media.music.feature.playing_interface.widget.LyricPageView$1", "int", "progress", "", "void"), 153);
      printStackTraceJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "android.os.RemoteException", "", "", "", "void"), 164);
   }

   static final void handleException(LyricPageView$1 listener, RemoteException exception, JoinPoint joinPoint) {
      exception.printStackTrace();
   }

   @Override
   public void onActionModeChanged(boolean active) {
      // 0 and 8 are View.VISIBLE and View.GONE, so the choice bar shows only while the lyric list
      // is in action mode.
      this.owner.choiceMode.setVisibility(active?0:8);
   }

   @Override
   public void onTap() {
      this.owner.hideLyric(true);
   }

   // Rethrows whatever the woven advice calls throw without wrapping it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      initJoinPoints();
   }
}
