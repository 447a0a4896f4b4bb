package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackService7Task extends AroundClosure {
   public PlaybackService7Task(Object[] state) {
      super(state);
   }

   // Runs the advised body with the captured target, exception and join point.
   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Expects target, exception and join point at state indices 0, 1 and 2; a different layout
      // fails the casts.
      PlaybackService$7.printDlnaDiedErrorAround((PlaybackService$7)state[0], (Exception)state[1], (JoinPoint)state[2]);
      // Always returns null; args go unused.
      return null;
   }
}
