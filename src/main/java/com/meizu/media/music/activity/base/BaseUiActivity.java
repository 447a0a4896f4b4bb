/*
 * Base activity that lays content under the system bars and makes the status bar icons dark after
 * every setContentView call. A stateSaved flag is set once instance state is saved and cleared on
 * resume or a new intent, and onBackPressed does nothing while it is set. An exception thrown by
 * the back press goes to ExceptionReporter, using join point parts built once at class load. The
 * action bar and a title bar divider drawable are fetched lazily and cached.
 */
package com.meizu.media.music.activity.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.meizu.aspect.exception.ExceptionReporter;
import com.meizu.media.common.R;
import com.meizu.media.common.utils.ActionBarUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class BaseUiActivity extends AppCompatActivity {
    /**
     * Describe the catch clause, the onBackPressed execution and the printStackTrace call;
     * initJoinPoints fills them once, and every instance shares them.
     */
    private static JoinPoint.StaticPart joinPointException;
    private static JoinPoint.EnclosingStaticPart joinPointBackPressed;
    private static JoinPoint.StaticPart joinPointPrintStack;

    static {
        initJoinPoints();
    }

    /**
     * Created on the first setTitleBarAlpha call and reused, so each alpha change acts on the same
     * mutated drawable.
     */
    protected Drawable titleBarDivider = null;

    private ActionBar actionBar;

    /**
     * True from a save of instance state until the next onResume or onNewIntent.
     */
    protected boolean stateSaved = false;

    private static void initJoinPoints() {
        Factory factory = new Factory("BaseUiActivity.java", BaseUiActivity.class);
        joinPointException = factory.makeSJP("exception-handler", factory.makeCatchClauseSig("com.meizu.media.music.activity.base.BaseUiActivity", "java.lang.Exception", "e"), 93);
        joinPointBackPressed = factory.makeESJP("method-execution", factory.makeMethodSig("1", "onBackPressed", "com.meizu.media.music.activity.base.BaseUiActivity", "", "", "", "void"), 90);
        joinPointPrintStack = factory.makeSJP("method-call", factory.makeMethodSig("1", "printStackTrace", "java.lang.Exception", "", "", "", "void"), 94);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int resId) {
        super.setContentView(resId);

        applyImmersiveFlags();
        ActionBarUtils.setDarkStatusBarIcon(this, true);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        applyImmersiveFlags();
        ActionBarUtils.setDarkStatusBarIcon(this, true);
    }

    public void applyImmersiveFlags() {
        // The light status bar flag only exists from API 23, so earlier versions get only the
        // layout and immersive flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // LAYOUT_FULLSCREEN and LAYOUT_HIDE_NAVIGATION let content draw under both bars,
            // LAYOUT_STABLE keeps insets fixed while bars show or hide, and IMMERSIVE_STICKY hides
            // swiped-in bars again.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            0x10 // light navigation bar
            );
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Back presses are allowed again once a new intent arrives.
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Set after super returns.
        stateSaved = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after super returns.
        stateSaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    public void onBackPressed() {
        // While state is saved the back press is dropped, so no back navigation runs between a
        // save and the next resume or new intent.
        if (!stateSaved) {
            try {
                super.onBackPressed();
            } catch (final Exception e) {
                // First reports the exception as caught, then prints it through the reporter's
                // around advice on printStackTrace.
                ExceptionReporter.aspectOf().onExceptionCaught(Factory.makeJP(joinPointException, this, null, e), e);
                // The closure holds this activity, the exception and a call join point, in the
                // order BackPressedExceptionClosure.run reads them.
                ExceptionReporter.aspectOf().aroundPrintStackTrace(new BackPressedExceptionClosure(new Object[]{
                        this, e, Factory.makeJP(joinPointPrintStack, this, e)
                }).linkClosureAndJoinPoint(4112), joinPointBackPressed);
            }
        }
    }

    /**
     * Static so the closure can call it with its stored state; it only prints the exception's
     * stack trace.
     */
    static final void handleBackPressedException(BaseUiActivity baseUiActivity, Exception e, JoinPoint joinPoint) {
        e.printStackTrace();
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    public ActionBar getFlymeActionBar() {
        // A null result is not cached, so a later call queries getSupportActionBar again.
        if (actionBar == null) {
            actionBar = getSupportActionBar();
        }
        return actionBar;
    }

    public Drawable setTitleBarAlpha(int alpha) {
        // mutate gives this activity its own drawable state, so the alpha below does not change
        // other users of the same resource.
        if (titleBarDivider == null) {
            titleBarDivider = getResources().getDrawable(R.drawable.mz_titlebar_background_bottom_divide_white).mutate();
        }
        titleBarDivider.setAlpha(alpha);
        getFlymeActionBar().a(titleBarDivider);
        return titleBarDivider;
    }
}
