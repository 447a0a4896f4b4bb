/*
 * Checked exception type with a message constructor and a no-argument constructor.
 */
package com.meizu.flyme.launchermenu;

public class UnSupportForceTouchException extends Exception{
    public UnSupportForceTouchException(String msg){
        super(msg);
    }
    public UnSupportForceTouchException(){}
}
