/*
 * Static helpers that show fragments either in an activity's container or in the child fragment
 * manager of the nearest ancestor acting as a first- or second-level container, and that pass
 * result requests and sliding-menu calls up the parent-fragment chain. The class-based overloads
 * create the fragment by reflection, attach the given arguments, then hand it to one of two
 * transaction builders, which replace the container contents, add an open transition and push onto
 * the back stack. Child transactions tag second-level containers with "second_level_tag" so the
 * activity's back handling can find them later.
 */
package com.meizu.media.common.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * clazz needs a public no-argument constructor; any failure while creating it is printed and
     * swallowed, so nothing is shown. The instanceof test also fails when getActivity returns
     * null, so a detached fragment does nothing.
     */
    public static void startFragmentInActivity(Fragment fragment, Class<? extends Fragment> clazz,
            Bundle args, int contianerId, String tag) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof FragmentActivity) {
            try {
                Fragment newFragment = clazz.newInstance();
                newFragment.setArguments(args);
                startFragmentInActivity((FragmentActivity)activity, newFragment, contianerId, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void startFragmentInActivity(Fragment fragment, Fragment newFragment, int contianerId, String tag) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof FragmentActivity) {
            startFragmentInActivity((FragmentActivity)activity, newFragment, contianerId, tag);
        }
    }

    /**
     * Uses commit rather than commitAllowingStateLoss, so unlike addChildFragment a call after the
     * activity saved its state throws an IllegalStateException. A null tag selects the untagged
     * replace.
     */
    public static void startFragmentInActivity(FragmentActivity activity,
            Fragment newFragment, int contianerId, String tag) {
        FragmentTransaction transaction = activity.getSupportFragmentManager()
                .beginTransaction();
        if (tag == null) {
            transaction.replace(contianerId, newFragment);
        } else {
            transaction.replace(contianerId, newFragment, tag);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // A null back-stack name means one pop reverses just this transaction.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Falls back to the fragment's own startActivityForResult when no ancestor implements
     * FirstLevelFragmentContainer; otherwise the container starts it and is given the requesting
     * fragment.
     */
    public static void startActivityForResultInFirstLevel(Fragment fragment, Intent intent,
                                                          int requestCode) {
        FirstLevelFragmentContainer container = getFirstLevelFragmentContainer(fragment);
        if (container == null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            container.startActivityForResult(fragment, intent, requestCode);
        }
    }


    /**
     * The walk starts at the parent, so the fragment itself is never returned even if it
     * implements the interface; the nearest matching ancestor wins, and null means none was found
     * up to the root.
     */
    public static FirstLevelFragmentContainer getFirstLevelFragmentContainer(Fragment fragment) {
        Fragment f = fragment.getParentFragment();
        while (f != null) {
            if (f instanceof FirstLevelFragmentContainer) {
                return (FirstLevelFragmentContainer)f;
            }
            f = f.getParentFragment();
        }

        return null;
    }

    /**
     * Same as startFragmentInFirstLevel but keeps the caller's tag; a null tag behaves exactly
     * like that method.
     */
    public static void startFragmentInFirstLevelWithTag(Fragment fragment, Class<? extends Fragment> clazz,
                                                        Bundle args, String tag) {
        FirstLevelFragmentContainer container = getFirstLevelFragmentContainer(fragment);
        if (container != null) {
            try {
                Fragment newFragment = clazz.newInstance();
                newFragment.setArguments(args);
                // The cast holds because the container was found on the parent-fragment chain and
                // so is a Fragment.
                addChildFragment((Fragment)container, newFragment, container.getContainerId(), tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startFragmentInFirstLevel(Fragment fragment, Class<? extends Fragment> clazz,
                                         Bundle args) {
        FirstLevelFragmentContainer container = getFirstLevelFragmentContainer(fragment);
        if (container != null) {
            try {
                Fragment newFragment = clazz.newInstance();
                newFragment.setArguments(args);
                addChildFragment((Fragment)container, newFragment, container.getContainerId(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nearest ancestor implementing SecondLevelFragmentContainer, excluding the fragment itself;
     * null when there is none.
     */
    public static SecondLevelFragmentContainer getSecondLevelFragmentContainer(Fragment fragment) {
        Fragment f = fragment.getParentFragment();
        while (f != null) {
            if (f instanceof SecondLevelFragmentContainer) {
                return(SecondLevelFragmentContainer)f;
            }
            f = f.getParentFragment();
        }

        return null;
    }

    public static void startFragmentInSecondLevel(Fragment fragment, Class<? extends Fragment> clazz,
                                                 Bundle args) {
        SecondLevelFragmentContainer container = getSecondLevelFragmentContainer(fragment);
        if (container != null) {
            try {
                Fragment newFragment = clazz.newInstance();
                newFragment.setArguments(args);
                addChildFragment((Fragment)container, newFragment, container.getContainerId(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the given fragment's child manager, so back-stack entries land there and not in the
     * activity's manager.
     */
    public static void addChildFragment(Fragment fragment, Fragment newFragment, int containerId, String tag) {
        FragmentTransaction transaction = fragment.getChildFragmentManager()
                .beginTransaction();
        // An explicit tag wins; only an untagged second-level container gets the fixed tag that
        // MediaFragmentActivity.onBackPressed looks up, so the string must match in both places.
        if (tag == null && newFragment instanceof SecondLevelFragmentContainer) {
            tag = "second_level_tag";
        }

        if (tag == null) {
            transaction.replace(containerId, newFragment);
        } else {
            transaction.replace(containerId, newFragment, tag);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        // Allows state loss, so a transaction made after state was saved still commits but may not
        // survive restoration.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Enabled or disabled the sliding window from inside a fragment.
     * @param fragment
     * @param enable
     */
    public static void setFirstLevelSlidingMenu(Fragment fragment, boolean enable) {
        setFirstLevelSlidingMenu(fragment, enable, true);
    }

    /**
     * Only the nearest FirstLevelFragment ancestor is updated, with both flags passed through;
     * with no such ancestor the call does nothing. The two-argument form passes true as the last
     * flag.
     */
    public static void setFirstLevelSlidingMenu(Fragment fragment, boolean enable, boolean enableSlidingSlideWhenEnable) {
        Fragment f = fragment.getParentFragment();
        while(f!= null) {
            if (f instanceof FirstLevelFragment) {
                ((FirstLevelFragment)f).setSlidingWindowState(enable, enableSlidingSlideWhenEnable);
                break;
            }
            f = f.getParentFragment();
        }
    }

    /**
     * Returns the ancestor's own answer, or false when no FirstLevelFragment is above this
     * fragment.
     */
    public static boolean tryCloseSlidingMenu(Fragment fragment){
        Fragment f = fragment.getParentFragment();
        while(f!= null) {
            if (f instanceof FirstLevelFragment) {
                return ((FirstLevelFragment)f).tryCloseSlidingMenu();
            }
            f = f.getParentFragment();
        }
        return false;
    }
}
