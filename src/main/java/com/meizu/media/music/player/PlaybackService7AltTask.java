package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackService7AltTask extends AroundClosure {
   public PlaybackService7AltTask(Object[] state) {
      super(state);
   }

   // Runs the advised body with the captured target, exception and join point.
   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Same state layout as PlaybackService7Task, but dispatches to handleOtherException instead
      // of handleException.
      PlaybackService$7.printDlnaControlErrorAround((PlaybackService$7)state[0], (Exception)state[1], (JoinPoint)state[2]);
      // Always returns null; args are ignored.
      return null;
   }
}
