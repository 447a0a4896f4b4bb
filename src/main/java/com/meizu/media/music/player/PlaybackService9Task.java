package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackService9Task extends AroundClosure {
   public PlaybackService9Task(Object[] state) {
      super(state);
   }

   // Runs the advised body with the captured target, exception and join point.
   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // State indices 0, 1 and 2 must be target, exception and join point, or the casts throw.
      PlaybackService$9.printStackTraceAround((PlaybackService$9)state[0], (Exception)state[1], (JoinPoint)state[2]);
      // Always returns null; the args are not read.
      return null;
   }
}
