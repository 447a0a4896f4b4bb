package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackService6Task extends AroundClosure {
   public PlaybackService6Task(Object[] state) {
      super(state);
   }

   // Runs the advised body with the captured target, exception and join point.
   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // Indices 0, 1 and 2 must hold the target, exception and join point in that order, or a cast
      // throws.
      PlaybackService$6.printStackTraceAround((PlaybackService$6)state[0], (Exception)state[1], (JoinPoint)state[2]);
      // Always returns null regardless of args.
      return null;
   }
}
