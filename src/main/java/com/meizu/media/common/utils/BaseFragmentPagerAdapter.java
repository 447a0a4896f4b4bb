/*
 * A pager adapter that shows fragments and keeps pages that leave the pager alive for a while
 * instead of removing them at once. instantiateItem and destroyItem queue attach, add and detach
 * operations on one shared FragmentTransaction, which finishUpdate commits and executes. A
 * detached fragment is parked in an LRU cache keyed by its tag, and a remove is queued on that
 * same transaction only when the cache drops it. Subclasses supply getItem and, if item positions
 * can move, getItemId.
 */
package com.meizu.media.common.utils;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * 这里自定义的FragmentPagerAdapter
 * 主要实现缓存机制：移除的Fragment先detach并放入LRU缓存，被挤出缓存时才remove
 * @see android.app.FragmentPagerAdapter
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    private static final boolean DEBUG = false;
    private static final int DEFAULT_CACHE_SIZE = 5;
    private final FragmentManager mFragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and cleared by finishUpdate, so all changes
     * between two finishUpdate calls go into one commit.
     */
    private FragmentTransaction mCurTransaction = null;

    private Fragment mCurrentPrimaryItem = null;
    /**
     * Holds up to five detached fragments; its eviction callback writes into mCurTransaction.
     */
    private android.util.LruCache<String, Fragment> mFragmentCache = new FragmentCache(DEFAULT_CACHE_SIZE);

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        final String fragmentName = makeFragmentName(container.getId(), itemId);
        // The name is taken out of the cache first so the fragment about to be reattached is not
        // removed later; an explicit remove does not trigger a removal in FragmentCache.
        mFragmentCache.remove(fragmentName);
        // Do we already have this fragment?
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentName);
        // A fragment the manager still knows from an earlier detach is simply reattached;
        // otherwise getItem builds a new one, which is added under the same tag.
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
        }
        if (fragment != mCurrentPrimaryItem) {
            // Only the primary item shows its menu; setPrimaryItem turns it on.
            fragment.setMenuVisibility(false);

        }

        return fragment;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment f = (Fragment) object;
        String tag = f.getTag();
        // The cache key falls back to the generated name when the fragment has no tag, so it
        // matches the name instantiateItem looks up.
        if (tag == null)
            tag = makeFragmentName(container.getId(), getItemId(position));
        // The put comes after the transaction is opened because an eviction triggered here queues
        // a remove on it. For example, with five fragments cached, parking a sixth evicts the
        // least recently used one, which is removed in this same transaction.
        mFragmentCache.put(tag, f);
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(View container) {
        if (mCurTransaction != null) {
            // Committing with state loss allowed avoids an exception after state is saved;
            // executePendingTransactions then applies the attaches and adds at once, so the
            // fragment views exist right after the update.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        View fragmentRootView = ((Fragment) object).getView();
        // Walks up from view through its parents until it reaches a parent that is not a View, so
        // a view nested anywhere inside the fragment's root also matches.
        for (Object parentView = view; parentView instanceof View; parentView = ((View) parentView).getParent()) {
            if (parentView == fragmentRootView)
                return true;
        }
        return false;
    }

    /**
     * Return a unique identifier for the item at the given position.
     *
     * <p>
     * The default implementation returns the given position. Subclasses should
     * override this method if the positions of items can change.
     * </p>
     *
     * @param position
     *            Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        return position;
    }

    protected String makeFragmentName(int viewId, long id) {
        // For example, container id 7 and item id 3 give "android:switcher:7:3".
        return "android:switcher:" + viewId + ":" + id;
    }

    private class FragmentCache extends android.util.LruCache<String, Fragment> {

        public FragmentCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Fragment oldValue, Fragment newValue) {
            // Removes the fragment from the manager when the cache evicts it or replaces it with a
            // different fragment under the same key; an explicit remove from the cache leaves it
            // in place.
            if (evicted || newValue != null && oldValue != newValue) {
                mCurTransaction.remove(oldValue);
            }
        }
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
