package com.meizu.media.music;

public class DialogForResultClosure extends org.a.b.a.a_2 {
    public DialogForResultClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args)
    {
        // state[0] must be the InterruptedException and state[1] the second argument, in that
        // order.
        Object state[] = this.state;

        DialogForResult.handleInterrupted((InterruptedException) state[0], (org.a.a.a_2) state[1]);
        return null;
    }
}
