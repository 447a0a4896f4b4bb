/*
 * Opens the lyric share picture screen in the container activity with two lyric lines, presses
 * Save and then Share, and checks that both act on the same file. The picture directory is listed
 * before and after Save, so only a file created by this test counts. The decoded picture's width
 * must equal the on-screen list's width, and the share intent must carry that file's path.
 */
package com.meizu.media.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.meizu.media.music.util.InternetPermissionHelper;
import com.ruiwei.host.HostRunner;
import com.ruiwei.media.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fixed screen size keeps the laid-out width of the list, and so of the saved picture, the same
 * on every run.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PreviewSharePicFragmentTest {
    /**
     * Save on the lyric picture (opened as the lyric page opens it) writes a JPEG and closes its
     * wait dialog; Share hands on that file.
     */
    @Test
    public void saveWritesThePictureThatShareHandsOn() throws Exception {
        InternetPermissionHelper.enableInternetPermission();
        Bundle args = new Bundle();
        // The lyric lines the picture is drawn from.
        args.putStringArrayList("lrc_content", new ArrayList<>(Arrays.asList("First line", "Second line")));
        Intent intent = new Intent()
                .putExtra(FragmentContainerActivity.fragmentNameKey, PreviewSharePicFragment.class.getName())
                .putExtra(FragmentContainerActivity.bundleKey, args);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        File dir = new File(PreviewSharePicFragment.sharePicDir);
        // Files already present from earlier runs are recorded so that none of them is taken for
        // the new picture.
        List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : new ArrayList<>();

        activity.findViewById(R.id.save_text).performClick();
        List<File> saved = new ArrayList<>();
        // Each poll rebuilds the list from scratch, and listFiles gives null while the directory
        // does not exist. The wait ends only when exactly one new file decodes as an image, so a
        // file that does not decode yet does not pass.
        HostRunner.await(() -> {
            saved.clear();
            saved.addAll(Arrays.asList(dir.listFiles() == null ? new File[0] : dir.listFiles()));
            saved.removeAll(before);
            return saved.size() == 1 && BitmapFactory.decodeFile(saved.get(0).getPath()) != null;
        });
        Bitmap picture = BitmapFactory.decodeFile(saved.get(0).getPath());
        assertEquals(activity.findViewById(R.id.save_list).getWidth(), picture.getWidth());
        // Passes when no dialog was ever recorded or when the latest one is no longer showing.
        HostRunner.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Share hands the share sheet that picture.
        activity.findViewById(R.id.share_text).performClick();
        HostRunner.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share intent carries the saved file's path as a string extra, not a content URI.
        assertEquals(saved.get(0).getPath(), share.getStringExtra("com.meizu.media.music.MusicResolveActivity.BUNDLE_KEY_SHARE_IMAGE_URL"));
    }
}
