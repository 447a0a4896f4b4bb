/*
 * Checks the first-run dialog that MusicActivity shows until the user accepts it. launch sets up
 * the activity and idles the main looper, and home looks up the home fragment by tag, which is
 * absent while the dialog is open. Declining finishes the activity without storing consent.
 * Accepting stores consent and shows home, and a second launch then shows no dialog.
 */
package com.meizu.media.music;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.meizu.media.music.fragment.local.LocalMusicFragment;
import com.meizu.media.music.util.InternetPermissionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ruiwei.host.HostRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The first-run dialog: Decline closes the app, Accept remembers the choice and shows the home screen. */
@RunWith(HostRunner.class)
public class InternetPermissionDialogTest {

    /**
     * Kept in a field so tearDown can destroy whichever activity was launched last.
     */
    private ActivityController<MusicActivity> controller;

    private MusicActivity launch() {
        controller = Robolectric.buildActivity(MusicActivity.class).setup();
        // Runs posted work so the dialog or the home fragment is in place before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static LocalMusicFragment home(MusicActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (LocalMusicFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LocalMusicFragment.class.getName());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void declineFinishes() {
        MusicActivity activity = launch();
        // No consent is stored at this point, so the launch shows the dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(home(activity));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(InternetPermissionHelper.isInternetPermissionEnabled());
    }

    @Test
    public void acceptContinuesAndIsRemembered() {
        MusicActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(InternetPermissionHelper.isInternetPermissionEnabled());
        assertNotNull(home(activity));

        // The next start asks no more.
        controller.pause().stop().destroy();
        // Clears the first dialog, so getLatestDialog can only see one shown by the second launch.
        ShadowDialog.reset();
        // The controller now holds the second activity, which tearDown destroys.
        MusicActivity second = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(home(second));
    }
}
