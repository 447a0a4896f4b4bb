package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackService4Task extends AroundClosure {
   public PlaybackService4Task(Object[] state) {
      super(state);
   }

   // Runs the advised body with the captured target, exception and join point.
   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // State layout is fixed: index 0 target, 1 exception, 2 join point; any other order fails
      // the casts.
      PlaybackService$4.printStackTraceAround((PlaybackService$4)state[0], (Exception)state[1], (JoinPoint)state[2]);
      // Always returns null; run's own args are never read.
      return null;
   }
}
