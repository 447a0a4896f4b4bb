/*
 * Hosts one fragment per activity instance, chosen either by a class name carried in the launch
 * intent or by a shortcut action. The static launchFragment overloads fill an intent with the
 * class name, the arguments bundle and a padding flag. startContainer then points that intent at
 * this activity and hands it to JumpHelper. On first creation initContent registers the activity
 * with MusicActivityManager under a tag built from the intent, trims the oldest registered
 * activities, then builds the fragment and adds it to the content view. If no fragment can be
 * built the activity finishes; onDestroy removes the registration under the same tag.
 */
package com.meizu.media.music.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.common.util.reflect.ReflectClass;
import com.meizu.media.music.activity.base.BaseMusicContentActivity;
import com.meizu.media.music.activity.base.MusicActivityManager;
import com.meizu.media.music.feature.jump.JumpHelper;
import com.meizu.media.music.fragment.base.BaseRecyclerViewFragment;
import com.meizu.media.music.fragment.detail.BaseDetailFragment;
import com.meizu.media.music.util.IntentUriEncoder;
import com.meizu.media.musicuxip.UsageStats;
import com.ruiwei.media.music.R;

public class FragmentContainerActivity extends BaseMusicContentActivity {

    /**
     * Intent extra holding the fully qualified fragment class name; buildFragmentTag also strips
     * this key from its copy of the arguments.
     */
    public static String fragmentNameKey = "fragment_name_key_";
    public static String fragmentPagerPositionKey = "fragment_pager_position";
    public static String bundleKey = "bundle_key";
    /**
     * Key under which this instance is registered with MusicActivityManager; it stays null until
     * initContent runs on a fresh start.
     */
    public String activityTag = null;

    /**
     * Only the class and current arguments are passed on; the new activity builds a fresh instance
     * by reflection, so this fragment object itself is not shown.
     */
    public static void launchFragment(Context context,Fragment fragment){
        launchFragment(context,fragment.getClass(),fragment.getArguments());
    }

    public static void launchFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        launchFragment(context, fragmentClass, bundle, true);
    }
    /**
     * Defaults addToBackStack to false; the three-argument overload above also defaults
     * actionBarPaddingTop to true.
     */
    public static void launchFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle, boolean actionBarPaddingTop) {
        launchFragment(context, fragmentClass, bundle, false, actionBarPaddingTop);
    }

    public static void launchFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle, boolean addToBackStack,
                                      boolean actionBarPaddingTop) {

        if (fragmentClass == null) {
            return;
        }
        // Direct subclasses of BaseDetailFragment never get the action bar top padding
        boolean paddingTop = fragmentClass.getSuperclass()
                == BaseDetailFragment.class ? false : actionBarPaddingTop;
        // Only a direct subclass is matched: a class extending a subclass of BaseDetailFragment
        // keeps the caller's flag.
        Intent intent = new Intent();
       intent.putExtra(".BUNDLE_KEY_ACTION_BAR_PADDING_TOP",paddingTop);
        intent.putExtra(fragmentNameKey, fragmentClass.getName());
        intent.putExtra(bundleKey, bundle);
        startContainer(context, intent, addToBackStack);
    }

    public static void startContainer(Context context, Intent intent, boolean addToBackStack) {

        if (context == null || intent == null) {
            return;
        }
        // Intents built elsewhere with loose extras get them wrapped, so the intent's own extras
        // become the fragment's arguments bundle.
        if (!intent.hasExtra(bundleKey)) {

            intent.putExtra(bundleKey, intent.getExtras());
        }
        intent.setClass(context, FragmentContainerActivity.class);

        JumpHelper.launchActivity(context, intent, addToBackStack);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContent( Bundle savedInstanceState) {

        // On recreation the fragment manager brings back the previously added fragment, so nothing
        // is registered or added again and activityTag stays null.
        if (savedInstanceState != null) {
            return;
        }
        final Intent intent = getIntent();
        activityTag = buildFragmentTag(intent);
        MusicActivityManager.getInstance().addActivity(activityTag,this);
        // The trim runs after this activity is registered, so it counts toward the limit of ten.
        trimBackStack(10);
        Fragment fragment = null;
        try {
            String className = intent.getStringExtra(fragmentNameKey);
            if (!TextUtils.isEmpty(className)) {
                Bundle bundle = intent.getBundleExtra(bundleKey);

                // The class needs a no-argument constructor; any failure here, such as an unknown
                // class or a wrong type, is caught below and leaves fragment null, which finishes
                // the activity.
                ReflectClass reflectClass = new ReflectClass(className);
                fragment = (Fragment) reflectClass.newInstance(new Object[0]);
                fragment.setArguments(bundle);
            }else {
                fragment = createFragmentForAction(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Detail fragments are added under their base class name as tag so they can be found by
        // that name. Other fragments are committed allowing state loss and executed at once, so
        // they are attached before initContent returns.
        if(fragment instanceof BaseDetailFragment){
            getSupportFragmentManager().beginTransaction().add(R.id.content,fragment, BaseDetailFragment.class.getName() ).commit();
        } else if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.content, fragment);
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } else {
            finish();
        }
    }

    /**
     * create fragment for pre-defined short cut action
     */
    private Fragment createFragmentForAction(Intent intent) {
        if (intent == null) {
            return null;
        }
        // A null intent, a null action or an unknown action yields null, which makes initContent
        // finish; each known action also records a usage event.
        String action = intent.getAction();
        if (action == null) {
            return null;
        }
        BaseRecyclerViewFragment<Cursor> fragment = null;
        if ("com.meizu.media.music.FAVORITE".equals(action)) {
            fragment = new CollectSongFragment();
            UsageStats.recordEvent(null, "short_love", null);
        } else if ("com.meizu.media.music.RECENT".equals(action)) {
            fragment = new RecentPlayFragment();
            UsageStats.recordEvent(null, "short_recent", null);
        } else if ("com.meizu.media.music.MYPLAYLIST".equals(action)) {
            fragment = new MyPlayListFragment();
            UsageStats.recordEvent(null, "short_myalbum", null);
        }
        return fragment;
    }

    /**
     * 限制活动的最大数量
     */
    private void trimBackStack(int maxSize) {
        // Finishes the oldest registered activities until at most maxSize remain; for example,
        // with 12 registered and maxSize 10 the loop runs for 12 and 11 and finishes two.
        int currentSize = MusicActivityManager.getInstance().getSize();
        for (int index = currentSize; index > maxSize; index--) {
            MusicActivityManager.getInstance().finishOldestActivity();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        MusicActivityManager.getInstance().removeActivity(activityTag);
    }


    /**
     * Encodes the class name plus a copy of the arguments without the changing keys, so two
     * launches that differ only in show_notify_count get the same tag. Intents without a class
     * name, such as shortcut actions, get the empty string.
     */
    public String buildFragmentTag(Intent intent) {
        if (intent != null && intent.hasExtra(fragmentNameKey)) {
            Intent tagIntent = new Intent();
            tagIntent.putExtra(fragmentNameKey, intent.getStringExtra(fragmentNameKey));
            Bundle bundle = intent.getBundleExtra(bundleKey);
            if (bundle != null) {
                // Cloning keeps the removals out of the bundle the fragment receives.
                bundle = (Bundle) bundle.clone();
                //去掉可变参数来确定tag
                bundle.remove(FragmentContainerActivity.fragmentNameKey);
                bundle.remove("show_notify_count");
                tagIntent.putExtra(bundleKey, bundle);
            }
            return IntentUriEncoder.toUriWithExtras(tagIntent);
        }
        return "";
    }

    public void clearActivityTag(){
        activityTag = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is offered to the content fragment first; the base activity handles it
        // only when the fragment does not consume it.
        if (item.getItemId() == android.R.id.home) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
