/*
 * Routes fragment requests up the fragment tree and out to the host activity.
 * findFirstLevelFragment climbs parent fragments to the nearest FirstLevelFragment.
 * startActivityForResult uses that ancestor to send the request, and setMusicActivityFlag passes a
 * panel flag to the activity when it is a BaseMusicContentActivity. The static block fills the
 * AspectJ join-point descriptors once, when the class is loaded.
 */
package com.meizu.media.music.util.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meizu.media.music.activity.base.BaseMusicContentActivity;
import com.meizu.media.music.fragment.base.FirstLevelFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FragmentUtils {

    /**
     * Join-point descriptors shared as static state; initJoinPoints assigns all three from the
     * static block, after these null initializers have run.
     */
    private static JoinPoint.StaticPart startFragmentHandler = null;
    private static JoinPoint.EnclosingStaticPart startFragmentExecution = null;
    private static JoinPoint.StaticPart startFragmentCallJoinPoint = null;

    static {
        initJoinPoints();
    }

    /**
     * Builds every descriptor from one Factory bound to this class; the signatures are plain
     * strings, so the parameter type list and names must match the method they describe.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("FragmentUtils.java", FragmentUtils.class);
        startFragmentHandler = factory.makeSJP("exception-handler",
                factory.makeCatchClauseSig("com.meizu.media.music.util.fragment.FragmentUtils", "java.lang.Exception", "e"), 61);
        startFragmentExecution = factory.makeESJP("method-execution",
                factory.makeMethodSig("9", "startFragmentInFirstLevelWithTag", "com.meizu.media.music.util.fragment.FragmentUtils",
                        "android.support.v4.app.Fragment:java.lang.Class:android.os.Bundle:java.lang.String",
                        "fragment:clazz:args:tag", "", "void"), 55);
        startFragmentCallJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 62);
    }

    /**
     * Starts directly when the fragment is itself first-level or has no first-level ancestor;
     * otherwise the ancestor's three-argument overload receives the nested fragment along with the
     * intent and request code.
     */
    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        FirstLevelFragment f = findFirstLevelFragment(fragment);
        if (f == fragment || f == null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            f.startActivityForResult(fragment, intent, requestCode);
        }
    }

    /**
     * Checks the fragment itself before its parents, so a first-level fragment returns itself; a
     * null argument or a chain without a match gives null.
     */
    public static FirstLevelFragment findFirstLevelFragment(Fragment fragment) {
        Fragment f = fragment;
        while (f != null) {
            if (f instanceof FirstLevelFragment) {
                return (FirstLevelFragment) f;
            } else {
                f = f.getParentFragment();
            }
        }
        return null;
    }

    /**
     * Does nothing for a null fragment, or when getActivity returns null or an activity of another
     * type.
     */
    public static void setMusicActivityFlag(Fragment fragment, boolean value) {
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof BaseMusicContentActivity) {
                ((BaseMusicContentActivity) activity).setPanelShown(value);
            }
        }
    }
}
