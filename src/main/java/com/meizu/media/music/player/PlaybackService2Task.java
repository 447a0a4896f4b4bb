package com.meizu.media.music.player;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlaybackService2Task extends AroundClosure {
   public PlaybackService2Task(Object[] state) {
      super(state);
   }

   // Runs the advised body with the captured target, exception and join point.
   @Override
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The state array must hold target, exception and join point at indices 0, 1 and 2, or the
      // casts throw.
      PlaybackService$2.printStackTraceAround((PlaybackService$2)state[0], (Exception)state[1], (JoinPoint)state[2]);
      // Always returns null; the args passed in are ignored.
      return null;
   }
}
